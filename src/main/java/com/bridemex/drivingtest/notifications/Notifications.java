/*
 * Both paths go through schedule, which either cancels the single pending alarm or sets it for a
 * whole hour some days ahead. It reads every setting from RemoteConfig on each call.
 */
package com.bridemex.drivingtest.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bridemex.drivingtest.RemoteConfig;
import com.bridemex.drivingtest.SplashActivity;
import com.bridemex.lgvtheorytestfree.R;

import java.util.Calendar;

/**
 * The study reminder. Opening the app sets it the ordinary number of days ahead at the configured
 * hour; a reminder that fires shows a notification that opens the app and sets the next one the
 * large number of days ahead.
 */
public class Notifications extends BroadcastReceiver {

	/**
	 * Channel for the reminders, created on Android 8 and later each time a reminder fires.
	 */
	private static final String CHANNEL_ID = "study_reminders";

	public static void schedule(Context context) {
		schedule(context, RemoteConfig.getNotifyOrdinaryFrequency());
	}

	/** With reminders disabled, cancels any reminder set before. */
	static void schedule(Context context, int days) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and the same target give one matching PendingIntent each time, so a new
		// alarm replaces the old one and cancel finds it.
		PendingIntent reminder = PendingIntent.getBroadcast(context, 0, new Intent(context, Notifications.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (!RemoteConfig.isLocalNotifyEnabled()) {
			alarmManager.cancel(reminder);
			return;
		}
		// E.g. at 21:30 with days 1 and notify time 9, the alarm falls on the next day at
		// 09:00:00.000.
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DAY_OF_YEAR, days);
		time.set(Calendar.HOUR_OF_DAY, RemoteConfig.getNotifyTime());
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), reminder);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
		// NEW_TASK is needed to start an activity from a receiver's context.
		Intent open = new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The fixed id 1 makes a new reminder replace one that is still shown.
		manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.notify_title))
				.setContentText(context.getString(R.string.notify_text))
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build());
		schedule(context, RemoteConfig.getNotifyLargeFrequency());
	}
}
