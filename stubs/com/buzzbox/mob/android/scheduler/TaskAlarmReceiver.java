/*
 * Part of the replacement for the BuzzBox scheduler SDK (com.buzzbox.mob.android.scheduler), which
 * is not served on Maven Central: the receiver of the alarms SchedulerManager sets. It creates the
 * task named by EXTRA_TASK_CLASS, runs it, and sets the task's alarm for its next due time.
 */
package com.buzzbox.mob.android.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

public class TaskAlarmReceiver extends BroadcastReceiver {

	private static final String TAG = TaskAlarmReceiver.class.getSimpleName();
	public static final String ACTION_RUN_TASK = "com.buzzbox.mob.android.scheduler.RUN_TASK";
	/**
	 * The task's class name.
	 */
	public static final String EXTRA_TASK_CLASS = "com.buzzbox.mob.android.scheduler.TASK_CLASS";

	@Override
	public void onReceive(Context context, Intent intent) {
		String taskClassName = intent.getStringExtra(EXTRA_TASK_CLASS);
		Log.d(TAG, "running task " + taskClassName);
		try {
			Task task = (Task) Class.forName(taskClassName).newInstance();
			task.doWork(new ContextWrapper(context.getApplicationContext()));
		} catch (Exception e) {
			Log.e(TAG, "task " + taskClassName + " failed", e);
		}
		SchedulerManager.getInstance().schedule(context, taskClassName);
	}
}
