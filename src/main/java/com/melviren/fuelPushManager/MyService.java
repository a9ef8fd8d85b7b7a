/*
 * Runs a once-a-second countdown over six timers kept in the "TimeToNotify" preferences and posts
 * a notification as each one expires. onCreate posts the mUpdateTime runnable, and each run calls
 * updateTime. On its first tick updateTime loads the counters; on every tick it decrements and
 * saves them, notifies for any counter that has just crossed zero, then either reposts itself or
 * stops the service. When the static StopService flag is true, the next tick instead zeroes every
 * stored counter and stops.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service

{
	/**
	 * Marks whether the counters have been loaded into the fields; while false, the next tick
	 * reloads them from preferences.
	 */
	public static boolean isServiceActive = false;
	
	/**
	 * Read on every tick, so setting it takes effect within about a second.
	 */
	public  static boolean StopService = false;
	
	public  static String EnergyText;
	public static String ReminderText;
	private final Handler mHandler = new Handler();
	public final String PackageName="com.gs.wwII.pacific.naval.battle";
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Resetting both flags makes the first tick of a new instance reload the counters rather
		// than count stale field values.
		isServiceActive = false;
		StopService = false;
		stopTimer();
		 Log.e("", " Service Start");
		// The first tick runs after one second, so one second is deducted before any check.
		mHandler.postDelayed(mUpdateTime, 1000);
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        // If the system kills and recreates the service, onCreate runs again and resumes from the
        // values saved on the last tick.
        return START_STICKY;
    }
    
    public IBinder onBind(Intent intent)
    {
		return null;
    }
    
    public void stopTimer()
    {
    	try
    	{
    		mHandler.removeCallbacks(mUpdateTime);
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
    
	Runnable mUpdateTime = new Runnable()
	{
        public void run()
        {
    		try 
     	{
				updateTime();
			} catch (Exception e) 
			{
				// An exception in a tick stops the service without reposting, which ends the
				// countdown.
				stopSelf();
			}
         }
	};
	
	// Energy counter is in milliseconds, the others count one per tick
	int energyPushTimeLeft,reminderTimeLeft,healthTimeLeft,dailyTimeLeft,weaklyTimeLeft,monthlyTimeLeft;
	
	void updateTime()
    {
    	Log.e("", " timer started ");
    	if(StopService)
    	{
    		mHandler.removeCallbacks(mUpdateTime);
    		Log.e("", " pause service called");
    		SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			
			// Writing 0 makes the load step turn each counter into -1 on the next start, so
			// nothing fires from leftover values.
			prefEditor.putInt("TimeInMilis", 0);
			prefEditor.commit();
			
			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();
			
			prefEditor.putInt("healthTimer", 0);
			prefEditor.commit();
			
			prefEditor.putInt("dailyLeaderBoardTimer", 0);
			prefEditor.commit();
			
			prefEditor.putInt("weaklyLeaderBoardTimer", 0);
			prefEditor.commit();
			
			prefEditor.putInt("MonthlyLeaderBoardTimer", 0);
			prefEditor.commit();
			
    		isServiceActive = false;
    		stopSelf();
    		}
    	else
    	{
    		if(!isServiceActive)
    		{
    			isServiceActive = true;
    			SharedPreferences settings = getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
	    		 // Only runs once per instance; later ticks work from the fields and use
	    		 // preferences only for saving.
	    		 energyPushTimeLeft = settings.getInt("TimeInMilis", 0);
	    		 Log.e("", " energyPushTime = "+energyPushTimeLeft);
	    		 reminderTimeLeft = settings.getInt("ReminderCallDuration", 0);
	    		 Log.e("", " timeReminder = "+reminderTimeLeft);
	    		 healthTimeLeft = settings.getInt("healthTimer", 0);
	    		 dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", 0);
	    		 weaklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", 0);
	    		 monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);
	    		 // A stored 0 (zeroed by a stop request, or a missing key) means nothing is due, so it
	    		 // starts past its firing window.
	    		 if(energyPushTimeLeft==0) energyPushTimeLeft = -1;
	    		 if(reminderTimeLeft==0) reminderTimeLeft = -1;
	    		 if(healthTimeLeft==0) healthTimeLeft = -1;
	    		 if(dailyTimeLeft==0) dailyTimeLeft = -1;
	    		 if(weaklyTimeLeft==0) weaklyTimeLeft = -1;
	    		 if(monthlyTimeLeft==0) monthlyTimeLeft = -1;
    		}
    		// For example, a stored 2500 becomes 1500, 500 and then -500 over three ticks.
    		energyPushTimeLeft = energyPushTimeLeft - 1000;
   		 	Log.e("", ""+energyPushTimeLeft);
	   		SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			// Each counter is saved on every tick, so a restarted service carries on from where it
			// stopped.
			prefEditor.putInt("TimeInMilis",energyPushTimeLeft);
			prefEditor.commit();
			reminderTimeLeft--;
			Log.e("", ""+reminderTimeLeft);
			prefEditor.putInt("ReminderCallDuration",reminderTimeLeft);
			prefEditor.commit();
			healthTimeLeft--;
			Log.e("", ""+healthTimeLeft);
			prefEditor.putInt("healthTimer",healthTimeLeft);
			prefEditor.commit();
			dailyTimeLeft--;
			Log.e("", ""+dailyTimeLeft);
			prefEditor.putInt("dailyLeaderBoardTimer",dailyTimeLeft);
			prefEditor.commit();
			weaklyTimeLeft--;
			Log.e("", ""+weaklyTimeLeft);
			prefEditor.putInt("weaklyLeaderBoardTimer",weaklyTimeLeft);
			prefEditor.commit();
			monthlyTimeLeft--;
			Log.e("", ""+monthlyTimeLeft);
			prefEditor.putInt("MonthlyLeaderBoardTimer",monthlyTimeLeft);
			prefEditor.commit();
			
			
			// With 2500 stored, the third tick reaches -500, which lies in the window, so the
			// energy notice fires once. A stored 0 goes straight from -1 to -1001 and skips the
			// window.
			if(energyPushTimeLeft<0 && energyPushTimeLeft>=-1000)
			{
				showPush("Energy is Full", "Your Energy is now Full!!\nCome back and take on the enemy ships.",1);
			}
			// The other counters step by 1, so this fires only on the tick that first reaches -1.
			if(reminderTimeLeft<0 && reminderTimeLeft>=-1)
			{
				showPush("Come Back!", "Come Back! Take on the enemy ships.",2);
			}
			if(healthTimeLeft<0 && healthTimeLeft>=-1)
			{
				showPush("Your health is full", "Come Back! Take on the enemy ships.",3);
			}
			if(dailyTimeLeft<0 && dailyTimeLeft>=-1)
			{
				showPush("Daily competition has ended", "Click to Claim Your Reward.",4);
			}
			if(weaklyTimeLeft<0 && weaklyTimeLeft>=-1)
			{
				showPush("Weekly competition has ended", "Click to Claim Your Rewards",5);
			}
			if(monthlyTimeLeft<0 && monthlyTimeLeft>=-1)
			{
				showPush("Monthly competition has ended", "Click to Claim Your Rewards",6);
			}
			
		
			
			// Stops only once every counter is past its window. For example, a stored 0 reaches -2
			// or -1001 on the first tick, so a set of all-zero counters stops after a single tick.
			if(monthlyTimeLeft<-1 && weaklyTimeLeft<-1 && dailyTimeLeft<-1 && healthTimeLeft<-1 && reminderTimeLeft<-1 && energyPushTimeLeft<-1000)
			{
				Log.e("", " Stopping Service ");
				stopSelf();
			}
			else
			{
				 // Otherwise the next tick is scheduled, and the chain continues one second at a
				 // time.
				 mHandler.postDelayed(mUpdateTime, 1000);
			}
    	}
       
    }
	
	 void showPush(CharSequence title,CharSequence text,int ID)
     {
    	 Log.e("showPush", title.toString());
     	  NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
     	  int icon;
			
     	try {
     		// Uses the icon of the package named by PackageName so the notification shows that
     		// app's icon.
     		icon = getPackageManager().getApplicationInfo(PackageName, 0).icon;
			} catch (PackageManager.NameNotFoundException e1) {
				// If that package is not found, the icon is looked up by the name "app_icon".
				// getIdentifier returns 0 when no such resource exists.
				icon = getResources().getIdentifier("app_icon", "drawable", PackageName);
				e1.printStackTrace();
			}  		
          	final Notification notification = new Notification(icon, title, System.currentTimeMillis());
	        Intent launch = getPackageManager().getLaunchIntentForPackage(PackageName);
	        // The ID is used as the request code, so each notification type keeps its own
	        // PendingIntent. FLAG_CANCEL_CURRENT replaces the earlier one of the same type.
	        PendingIntent intent = PendingIntent.getActivity(this, ID, launch, PendingIntent.FLAG_CANCEL_CURRENT);
	        notification.setLatestEventInfo(this, title, text, intent);
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
	
	        if (mNotificationManager != null)
	        {
	        	// Posting under the same ID replaces an earlier notification of that type rather
	        	// than stacking another.
	        	mNotificationManager.notify(ID, notification);
	        }
			
	}
	
    
}
