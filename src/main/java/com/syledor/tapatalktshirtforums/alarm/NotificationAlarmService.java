package com.syledor.tapatalktshirtforums.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background check for new private messages and subscribed-topic posts, scheduled by setupPings.
 */
public class NotificationAlarmService extends Service {

	public static void setupPings(Context context) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
