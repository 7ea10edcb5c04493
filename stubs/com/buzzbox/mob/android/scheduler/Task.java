/*
 * Part of the replacement for the BuzzBox scheduler SDK (com.buzzbox.mob.android.scheduler), which
 * is not served on Maven Central: the work a scheduled task does. A task class needs a public
 * no-argument constructor; TaskAlarmReceiver creates it and calls doWork when the task is due.
 */
package com.buzzbox.mob.android.scheduler;

import android.content.ContextWrapper;

public interface Task {

	void doWork(ContextWrapper ctx);
}
