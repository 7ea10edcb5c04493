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

import com.buzzbox.mob.android.scheduler.CronExpression;
import com.buzzbox.mob.android.scheduler.SchedulerManager;
import com.fenvinor.mobile.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** J23: the daily reminder StartActivity schedules on first launch, and the cron rule it uses. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private static final String DAILY = "0 8 * * 1,2,3,4,5,6,7";

	/** The first 8:00 strictly after the given time, in the default time zone. */
	private static long next8(long after) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(after);
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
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
		assertEquals(next8(before) == trigger ? trigger : next8(System.currentTimeMillis()), trigger);
	}

	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis();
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
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNext8(before, alarm.triggerAtTime);

		// the alarm runs ReminderTask: the reminder opens the app, and the alarm is set again
		before = System.currentTimeMillis();
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification reminder = shadowOf(notifications).getNotification(ReminderTask.NOTIFICATION_ID);
		assertNotNull(reminder);
		assertEquals(StartActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertNext8(before, alarms.getNextScheduledAlarm().triggerAtTime);

		// a later launch of the same version schedules nothing new
		Robolectric.buildActivity(StartActivity.class, launcher).setup();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void cronRuleEdgeCases() {
		// around 8:00 (the next time strictly after the given one)
		assertEquals(at(2024, Calendar.MARCH, 15, 8, 0), CronExpression.next(DAILY, at(2024, Calendar.MARCH, 15, 7, 59) + 59000));
		assertEquals(at(2024, Calendar.MARCH, 16, 8, 0), CronExpression.next(DAILY, at(2024, Calendar.MARCH, 15, 8, 0)));
		assertEquals(at(2024, Calendar.MARCH, 16, 8, 0), CronExpression.next(DAILY, at(2024, Calendar.MARCH, 15, 8, 1)));
		// day of week: 2024-03-16 is a Saturday; 7 is Sunday, 1 Monday
		assertEquals(at(2024, Calendar.MARCH, 17, 8, 0), CronExpression.next("0 8 * * 7", at(2024, Calendar.MARCH, 16, 9, 0)));
		assertEquals(at(2024, Calendar.MARCH, 18, 8, 0), CronExpression.next("0 8 * * 1", at(2024, Calendar.MARCH, 16, 9, 0)));
		// end of month, end of year, and a week across the year (2024-12-29 is a Sunday)
		assertEquals(at(2024, Calendar.MARCH, 1, 8, 0), CronExpression.next(DAILY, at(2024, Calendar.FEBRUARY, 29, 8, 30)));
		assertEquals(at(2025, Calendar.JANUARY, 1, 8, 0), CronExpression.next(DAILY, at(2024, Calendar.DECEMBER, 31, 23, 59)));
		assertEquals(at(2025, Calendar.JANUARY, 5, 8, 0), CronExpression.next("0 8 * * 7", at(2024, Calendar.DECEMBER, 29, 8, 0)));
	}
}
