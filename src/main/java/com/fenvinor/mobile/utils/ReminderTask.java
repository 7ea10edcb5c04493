/*
 * Posts the reminder notification each time the scheduler runs this task. doWork builds an intent
 * for StartActivity and wraps it in a pending intent. It then posts a notification carrying that
 * intent to the system notification manager under its own id.
 */
package com.fenvinor.mobile.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.buzzbox.mob.android.scheduler.Task;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.activity.StartActivity;

/**
 * The daily reminder that StartActivity schedules: when it runs it posts a notification that
 * opens the app.
 */
public class ReminderTask implements Task {

	/**
	 * Push notifications use id 0, so the reminder does not replace them.
	 */
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void doWork(ContextWrapper ctx) {
		Intent intent = new Intent(ctx, StartActivity.class);
		// The task runs outside any activity, so starting StartActivity from the notification
		// needs a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
		// extras each run. FLAG_IMMUTABLE keeps other apps from changing the intent.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// setAutoCancel removes the notification once it is tapped, so an opened reminder does not
		// linger.
		Notification notification = new NotificationCompat.Builder(ctx)
				.setContentTitle(ctx.getString(R.string.app_name))
				.setContentText("Time for a healthy meal! See what we suggest for you today.")
				.setSmallIcon(R.drawable.progress_carrot_pressed)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
