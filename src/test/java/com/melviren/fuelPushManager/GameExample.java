/*
 * Stands in for the game that loads MyService as a plug-in; Robolectric plays Android.
 * It installs the game, writes the timers into TimeToNotify, starts the service and runs
 * it a second at a time, printing the saved timers and each notification as it is posted.
 * Run: mvn -q test -Dtest=GameExample -Dtimers=2500,2,3,4,5,6 [-Dseconds=60] [-DstopAfter=N]
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Each instance builds its own service controller but takes the same Robolectric application, so
 * SharedPreferences and the notification manager are shared between instances in one test;
 * MyServiceTest relies on this when a second instance reloads the timers the first one saved.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	/** The keys MyService reads: energy (ms), reminder, health, daily, weekly, monthly. */
	static final String[] KEYS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};

	final Context context = RuntimeEnvironment.getApplication();
	final ServiceController<MyService> controller = Robolectric.buildService(MyService.class);
	/**
	 * The service object exists here before any lifecycle call; start() later creates and starts
	 * this same instance through the controller.
	 */
	final MyService service = controller.get();
	final NotificationManager notifications = context.getSystemService(NotificationManager.class);
	/**
	 * Indexed by notification ID, so slot 0 is unused and IDs 1 to 6 fit; each slot keeps the last
	 * Notification object reported, so a repost under the same ID counts as new only if the object
	 * differs.
	 */
	private final Notification[] seen = new Notification[KEYS.length + 1];

	/** Installs the game as a device holds it: an app icon and a MAIN/LAUNCHER activity. */
	void installGame()
	{
		PackageInfo game = new PackageInfo();
		game.packageName = service.PackageName;
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = service.PackageName;
		// The tests expect every posted notification to carry this same icon.
		game.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		packages.installPackage(game);
		// The MAIN/LAUNCHER filter added below lets getLaunchIntentForPackage resolve this
		// activity, and MyServiceTest compares each notification's content intent against that
		// launch intent.
		ComponentName main = new ComponentName(service.PackageName, service.PackageName + ".Game");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addActivityIfNotPresent(main);
		packages.addIntentFilterForActivity(main, launcher);
	}

	/** Writes comma-separated timers in the order of KEYS; keys with no value stay unwritten. */
	void writeTimers(String timers)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE).edit();
		// "".split(",") would give one empty value that parseInt rejects, so an empty argument
		// writes nothing.
		String[] values = timers.isEmpty() ? new String[0] : timers.split(",");
		// "2500,2" writes only the energy and reminder keys; more than six values overruns KEYS,
		// and a non-number throws NumberFormatException.
		for (int i = 0; i < values.length; i++)
		{
			editor.putInt(KEYS[i], Integer.parseInt(values[i].trim()));
		}
		// commit writes synchronously, so the values are stored before start() creates the
		// service.
		editor.commit();
	}

	/** Starts the service as Android does. */
	void start()
	{
		controller.create().startCommand(0, 1);
	}

	void tick()
	{
		// Runs everything due on the main looper within one second of simulated time, which is one
		// service tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	int[] savedTimers()
	{
		SharedPreferences settings = context.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		int[] timers = new int[KEYS.length];
		for (int i = 0; i < KEYS.length; i++)
		{
			// A missing key reads as 0, so here an unwritten timer looks the same as a zero one.
			timers[i] = settings.getInt(KEYS[i], 0);
		}
		return timers;
	}

	/** The IDs of the notifications posted since the last call. */
	List<Integer> newlyPosted()
	{
		List<Integer> ids = new ArrayList<>();
		for (int id = 1; id < seen.length; id++)
		{
			Notification posted = shadowOf(notifications).getNotification(id);
			// This is a reference comparison, so it reports only notifications it has not already
			// returned.
			if (posted != null && posted != seen[id])
			{
				seen[id] = posted;
				ids.add(id);
			}
		}
		return ids;
	}

	boolean stoppedItself()
	{
		return shadowOf(service).isStoppedBySelf();
	}

	@Test
	public void play()
	{
		installGame();
		writeTimers(System.getProperty("timers", ""));
		start();
		int seconds = Integer.getInteger("seconds", 60);
		int stopAfter = Integer.getInteger("stopAfter", -1);
		// The stop check comes before each tick, so the loop ends as soon as the service stops
		// itself, even before the seconds run out.
		for (int second = 1; second <= seconds && !stoppedItself(); second++)
		{
			tick();
			System.out.println("second " + second + ": saved " + Arrays.toString(savedTimers()));
			for (int id : newlyPosted())
			{
				Notification posted = shadowOf(notifications).getNotification(id);
				System.out.println("  notification " + id + ": "
						+ posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
						+ posted.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> opens "
						+ shadowOf(posted.contentIntent).getSavedIntent().getComponent().getPackageName());
			}
			// The flag is set after this second's output, so the service first acts on it during
			// the next tick.
			if (second == stopAfter)
			{
				MyService.StopService = true;
			}
		}
		System.out.println(stoppedItself() ? "service stopped itself" : "service still running");
	}
}
