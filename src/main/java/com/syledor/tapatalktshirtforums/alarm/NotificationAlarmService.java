package com.syledor.tapatalktshirtforums.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity;
import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.directory.FavoriateForumActivity;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;
import com.syledor.tapatalktshirtforums.sqlhelper.FavoriateSqlHelper;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Background check for new private messages and subscribed-topic posts, scheduled by setupPings.
 * Each start checks every favourite forum with a saved account whose switches are on (sign in,
 * then get_inbox_stat) and posts one notification per account with unread items; a click opens
 * that forum from the favourites screen. The service stops when every check has answered.
 */
public class NotificationAlarmService extends Service {
	/** Checks still waiting for the forum. */
	private int running;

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
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ArrayList<TapatalkForum> forums = new FavoriateSqlHelper(this, getString(R.string.database_name), null,
				Integer.parseInt(getString(R.string.database_version))).getFavrivate();
		for (int i = 0; i < forums.size(); i++) {
			TapatalkForum forum = forums.get(i);
			ForumStatus forumStatus = forum.getForumStatus(this);
			// The switches as FavoriateForumAdapter reads them: the PM switch under the id, else
			// under the url, else on; the topic switch under the id, else on.
			String pmKey = prefs.contains(forum.getId() + "|notification") ? forum.getId() + "|notification"
					: forum.getUrl() + "|notification";
			boolean pm = prefs.getBoolean(pmKey, true);
			boolean topic = prefs.getBoolean(forum.getId() + "|sub_notification", true);
			if (forumStatus.getUser() != null && (pm || topic)) {
				running++;
				new AccountCheck(forum, forumStatus, pm, topic).engine.call("get_config", new ArrayList());
			}
		}
		if (running == 0) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	/**
	 * One account's check, chained through the engine's answers: config, sign-in, unread counts.
	 */
	private class AccountCheck implements CallBackInterface {
		private TapatalkForum forum;
		private ForumStatus forumStatus;
		private TapatalkEngine engine;
		private boolean pm;
		private boolean topic;

		AccountCheck(TapatalkForum forum, ForumStatus forumStatus, boolean pm, boolean topic) {
			this.forum = forum;
			this.forumStatus = forumStatus;
			this.pm = pm;
			this.topic = topic;
			engine = new TapatalkEngine(forumStatus.getUrl(), this, forumStatus.isSFR(), forumStatus);
		}

		public void callBack(ArrayList result) {
			HashMap answer = Boolean.TRUE.equals(result.get(2)) ? (HashMap) result.get(1) : null;
			if (answer != null && "get_config".equals(result.get(0))) {
				ForumNavigationActivity.setConfig(forumStatus, answer, NotificationAlarmService.this);
				ForumNavigationActivity.login(engine, forumStatus);
				return;
			}
			if (answer != null && "get_inbox_stat".equals(result.get(0))) {
				notifyUnread(forum, forumStatus.getUser(), pm ? count(answer, "inbox_unread_count") : 0,
						topic ? count(answer, "subscribed_topic_unread_count") : 0);
			} else if (answer != null && Boolean.TRUE.equals(answer.get("result"))) {
				engine.call("get_inbox_stat", new ArrayList());
				return;
			}
			if (--running == 0) {
				stopSelf();
			}
		}

		public boolean isOpCancel() {
			return false;
		}

		public void setOpCancel(boolean opCancel) {
		}

		public void updateSubclassDialog(int op) {
		}
	}

	private static int count(HashMap answer, String key) {
		Object value = answer.get(key);
		return value == null ? 0 : Integer.parseInt(String.valueOf(value));
	}

	/** Posts (or replaces) the account's notification when it has unread items. */
	private void notifyUnread(TapatalkForum forum, String user, int messages, int topics) {
		if (messages == 0 && topics == 0) {
			return;
		}
		String text = user + ":";
		if (messages > 0) {
			text += " " + getString(R.string.unread_private_messages, messages);
		}
		if (topics > 0) {
			text += (messages > 0 ? ", " : " ") + getString(R.string.unread_posts, topics);
		}
		int id = forum.getId().hashCode();
		Intent open = new Intent(this, FavoriateForumActivity.class);
		open.putExtra("forum_id", forum.getId());
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.notification)
				.setContentTitle(forum.getName()).setContentText(text).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
