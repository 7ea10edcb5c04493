/*
 * Replacement for the BuzzBox scheduler SDK (com.buzzbox.mob.android.scheduler.SchedulerManager),
 * which is not served on Maven Central. It does the real work: tasks are kept in SharedPreferences
 * with their cron expression (see CronExpression), and a task's next due time is set as an
 * AlarmManager alarm whose PendingIntent broadcasts to TaskAlarmReceiver; the receiver runs the
 * task and sets the alarm for the time after.
 */
package com.buzzbox.mob.android.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;
import java.util.Map;

public class SchedulerManager {

	private static final String TAG = SchedulerManager.class.getSimpleName();
	/**
	 * Preferences holding one entry per task: key CRON_PREFIX + task class name, value its cron.
	 */
	public static final String PREFERENCES = "com.buzzbox.mob.android.scheduler";
	public static final String CRON_PREFIX = "cron.";

	private static SchedulerManager sInstance;

	private SchedulerManager() {
	}

	public static synchronized SchedulerManager getInstance() {
		if (sInstance == null) {
			sInstance = new SchedulerManager();
		}
		return sInstance;
	}

	/**
	 * Keeps the task with its cron expression; restart sets its alarm.
	 */
	public void saveTask(Context context, String cron, Class<? extends Task> taskClass) {
		getPreferences(context).edit().putString(CRON_PREFIX + taskClass.getName(), cron).commit();
		Log.d(TAG, "saveTask " + taskClass.getName() + " \"" + cron + "\"");
	}

	/**
	 * Sets the alarm of a saved task for its next due time.
	 */
	public void restart(Context context, Class<? extends Task> taskClass) {
		schedule(context, taskClass.getName());
	}

	/**
	 * Sets the alarms of all saved tasks.
	 */
	public void restartAll(Context context) {
		for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
			if (entry.getKey().startsWith(CRON_PREFIX)) {
				schedule(context, entry.getKey().substring(CRON_PREFIX.length()));
			}
		}
	}

	void schedule(Context context, String taskClassName) {
		String cron = getPreferences(context).getString(CRON_PREFIX + taskClassName, null);
		long next = CronExpression.next(cron, System.currentTimeMillis());
		Intent intent = new Intent(context, TaskAlarmReceiver.class);
		intent.setAction(TaskAlarmReceiver.ACTION_RUN_TASK);
		intent.putExtra(TaskAlarmReceiver.EXTRA_TASK_CLASS, taskClassName);
		// One alarm per task: the request code tells the tasks' PendingIntents apart, and a new
		// alarm for the same task replaces the old one.
		PendingIntent operation = PendingIntent.getBroadcast(context, taskClassName.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, next, operation);
		Log.d(TAG, "task " + taskClassName + " due " + new Date(next));
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
