/*
 * Follows the daily reminder from first launch through one run. Launching StartActivity must save
 * ReminderTask's cron in the scheduler's preferences and set a single alarm at the next 8:00.
 * Firing that alarm must post the reminder notification, which opens StartActivity, and set the
 * following alarm. A second launch must set no alarm. next8 and assertNext8 work out the expected
 * time and allow for the clock moving on between the reading taken here and the one taken by the
 * app code.
 */
package com.fenvinor.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.buzzbox.mob.android.scheduler.SchedulerManager;
import com.fenvinor.mobile.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The daily reminder StartActivity schedules on first launch. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Minute 0, hour 8, any day of the month, any month, and days of the week 1 to 7, which with 7
	 * as Sunday covers every day: one run a day at 8:00.
	 */
	private static final String DAILY = "0 8 * * 1,2,3,4,5,6,7";

	/** The first 8:00 strictly after the given time, in the default time zone. */
	private static long next8(long after) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(after);
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// An equal time does not count as after: after at today 07:59 gives today 08:00, while
		// after at exactly today 08:00:00.000 gives tomorrow 08:00.
		if (c.getTimeInMillis() <= after) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}

	/**
	 * The alarm is set for the first 8:00 after the moment it was set, which lies between before
	 * and now (app code reads the machine's clock).
	 */
	private static void assertNext8(long before, long trigger) {
		// Passes when the trigger equals next8(before); otherwise it must equal next8 of the
		// current time, and the two differ only if 8:00 passed while the test ran. Example: before
		// at 07:59:59.999 and the app reading 08:00:00.001 gives tomorrow 08:00, which next8(now)
		// also gives.
		assertEquals(next8(before) == trigger ? trigger : next8(System.currentTimeMillis()), trigger);
	}

	@Test
	public void firstLaunchSchedulesReminderThatRunsAt8() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		long before = System.currentTimeMillis();
		Robolectric.buildActivity(StartActivity.class, launcher).setup();
		assertEquals(DAILY, app.getSharedPreferences(SchedulerManager.PREFERENCES, Context.MODE_PRIVATE)
				.getString(SchedulerManager.CRON_PREFIX + ReminderTask.class.getName(), null));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// peek leaves the alarm in the scheduled list, so fireAlarm can still run it.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNext8(before, alarm.triggerAtTime);

		// the alarm runs ReminderTask: the reminder opens the app, and the alarm is set again
		before = System.currentTimeMillis();
		// The alarm's broadcast reaches its receiver only when the main looper runs, which is why
		// the looper is idled on the next line.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification reminder = shadowOf(notifications).getNotification(ReminderTask.NOTIFICATION_ID);
		assertNotNull(reminder);
		assertEquals(StartActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Unlike peek, getNextScheduledAlarm removes the alarm from the list, so the empty check
		// after the next launch sees only alarms that this launch set.
		assertNext8(before, alarms.getNextScheduledAlarm().triggerAtTime);

		// a later launch of the same version schedules nothing new
		Robolectric.buildActivity(StartActivity.class, launcher).setup();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
