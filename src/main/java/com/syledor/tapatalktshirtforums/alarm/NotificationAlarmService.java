package com.syledor.tapatalktshirtforums.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.syledor.tapatalktshirtforums.activity.R;

/**
 * Background check for new private messages and subscribed-topic posts, scheduled by setupPings.
 */
public class NotificationAlarmService extends Service {

	/**
	 * Schedules the repeating check at the chosen interval while notification_flag is on, and
	 * cancels it when it is off. Scheduling again replaces the earlier alarm.
	 */
	public static void setupPings(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent ping = PendingIntent.getService(context, 0,
				new Intent(context, NotificationAlarmService.class), 0);
		if (prefs.getBoolean(NotificationSetting.NOTIFICATIONFLAG, false)) {
			long interval = getCheckInterval(context, prefs.getString(NotificationSetting.CHECKRATE, ""));
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
					+ interval, interval, ping);
		} else {
			alarmManager.cancel(ping);
		}
	}

	/**
	 * Maps a check-rate choice to milliseconds; an empty or unrecognised choice gives the default,
	 * one hour.
	 */
	private static long getCheckInterval(Context context, String choice) {
		if (choice.equalsIgnoreCase(context.getString(R.string.notification_checkrate_1))) {
			return AlarmManager.INTERVAL_FIFTEEN_MINUTES;
		} else if (choice.equalsIgnoreCase(context.getString(R.string.notification_checkrate_2))) {
			return AlarmManager.INTERVAL_HALF_HOUR;
		} else if (choice.equalsIgnoreCase(context.getString(R.string.notification_checkrate_4))) {
			return 4 * AlarmManager.INTERVAL_HOUR;
		}
		return AlarmManager.INTERVAL_HOUR;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
