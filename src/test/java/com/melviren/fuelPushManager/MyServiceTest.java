/*
 * Each test drives MyService through a GameExample: it writes timers, starts the service, ticks
 * one second at a time, and then checks the saved timers, the notifications posted and whether the
 * service stopped itself. A restart is modelled by a second GameExample, which shares the
 * application's preferences and notification manager with the first.
 */
package com.melviren.fuelPushManager;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test for each of the service's jobs, the game's part played by GameExample. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest
{
	final GameExample game = new GameExample();

	/** Ticks once per entry and checks which notification IDs each second posts. */
	private void assertPostedEachSecond(List<?>... perSecond)
	{
		// Each list is one second; newlyPosted scans IDs upward, so the expected lists must be in
		// ascending order.
		for (List<?> ids : perSecond)
		{
			game.tick();
			assertEquals(ids, game.newlyPosted());
		}
	}

	@Before
	public void installGame()
	{
		game.installGame();
	}

	@Test
	public void countsDownSavesAndANewStartReloads()
	{
		game.writeTimers("2500,2,3,4,5,6");
		game.start();
		game.tick();
		// One tick takes 1000 off the energy milliseconds (2500 to 1500) and 1 off each other
		// counter.
		assertArrayEquals(new int[] {1500, 1, 2, 3, 4, 5}, game.savedTimers());

		game.service.stopTimer();
		GameExample restarted = new GameExample();
		// The restarted service counts on from what was saved (1500 to 500, 1 to 0), read back
		// through the first instance because the preferences are shared.
		restarted.start();
		restarted.tick();
		assertArrayEquals(new int[] {500, 0, 1, 2, 3, 4}, game.savedTimers());
	}

	@Test
	public void postsEachTypeOnceUnderItsOwnIdWhenItRunsOut()
	{
		game.writeTimers("2500,2,3,4,5,6");
		game.start();
		// Energy goes 2500, 1500, 500, -500 and posts ID 1 on tick 3; a counter of n posts on tick
		// n+1; tick 8 posts nothing, so nothing is posted twice.
		assertPostedEachSecond(emptyList(), emptyList(), asList(1, 2), asList(3), asList(4), asList(5), asList(6), emptyList());
		String[][] texts = {
				{"Energy is Full", "Your Energy is now Full!!\nCome back and take on the enemy ships."},
				{"Come Back!", "Come Back! Take on the enemy ships."},
				{"Your health is full", "Come Back! Take on the enemy ships."},
				{"Daily competition has ended", "Click to Claim Your Reward."},
				{"Weekly competition has ended", "Click to Claim Your Rewards"},
				{"Monthly competition has ended", "Click to Claim Your Rewards"}};
		for (int id = 1; id <= 6; id++)
		{
			Notification posted = shadowOf(game.notifications).getNotification(id);
			assertEquals(texts[id - 1][0], posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(texts[id - 1][1], posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(android.R.drawable.sym_def_app_icon, posted.icon);
			assertTrue(shadowOf(posted.contentIntent).getSavedIntent().filterEquals(
					game.context.getPackageManager().getLaunchIntentForPackage(game.service.PackageName)));
		}
	}

	@Test
	public void stopsItselfOnceEveryTimerIsPastItsWindow()
	{
		game.writeTimers("1000,1,1,1,1,1");
		game.start();
		// With timers of 1000 ms and 1, the service is still running after two ticks but has
		// stopped after the third.
		game.tick();
		game.tick();
		assertFalse(game.stoppedItself());
		game.tick();
		assertTrue(game.stoppedItself());
		int[] last = game.savedTimers();
		// A tick after stopping leaves the saved values as they were, so counting has ended.
		game.tick();
		assertArrayEquals(last, game.savedTimers());
	}

	@Test
	public void zeroesEveryTimerAndStopsWhenTheGameAsks()
	{
		game.writeTimers("2500,2,3,4,5,6");
		game.start();
		game.tick();
		// The static flag is set between ticks; on the next tick every saved timer becomes 0 and
		// isServiceActive is cleared.
		MyService.StopService = true;
		game.tick();
		assertArrayEquals(new int[6], game.savedTimers());
		assertFalse(MyService.isServiceActive);
		assertTrue(game.stoppedItself());

		GameExample restarted = new GameExample();
		// With all six timers saved as 0, a new start posts nothing and stops itself.
		restarted.start();
		restarted.tick();
		assertEquals(emptyList(), restarted.newlyPosted());
		assertTrue(restarted.stoppedItself());
	}

	@Test
	public void energyFiresOnlyOnTheTickItLandsInMinus1000To0()
	{
		game.writeTimers("2000,9,9,9,9,9");
		game.start();
		// Energy reaches 0 on tick 2 without posting and -1000 on tick 3, which posts ID 1; at
		// -2000 on tick 4 nothing is posted.
		assertPostedEachSecond(emptyList(), emptyList(), asList(1), emptyList());
	}

	@Test
	public void aMissingKeyIsNotDueAndPostsNothing()
	{
		// No timers are written, so every key is missing when the service starts.
		game.start();
		game.tick();
		assertEquals(emptyList(), game.newlyPosted());
		assertTrue(game.stoppedItself());
	}
}
