/*
 * Drives the notification settings screen and checks that its switches are written to default
 * shared preferences and that the repeating alarm for NotificationAlarmService is set, changed or
 * cancelled to match. scheduledInterval reads the alarm manager's shadow and requires at most one
 * alarm, so each change must replace the previous alarm. The helper favourite saves a forum in the
 * favourites database and, optionally, an account name. The second test calls setupPings directly
 * with different flag and rate values.
 */
package com.syledor.tapatalktshirtforums.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syledor.tapatalktshirtforums.AppTestBase;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;
import com.syledor.tapatalktshirtforums.sqlhelper.FavoriateSqlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The notification settings screen and the alarm it schedules or cancels. */
public class NotificationSettingTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The interval of the one scheduled check, or null when none is scheduled. */
	private Long scheduledInterval() {
		// Null means nothing is scheduled. Otherwise exactly one alarm must exist, so a stale
		// alarm left beside a new one fails here.
		if (alarms().getScheduledAlarms().isEmpty()) {
			return null;
		}
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
		// The alarm's pending intent must start NotificationAlarmService.
		assertEquals(NotificationAlarmService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm.interval;
	}

	private void favourite(String id, String name, String userName) {
		TapatalkForum forum = new TapatalkForum();
		forum.setId(id);
		forum.setName(name);
		forum.setUrl("http://" + id + ".example");
		// Saved through FavoriateSqlHelper into "forums.db" at version 1.
		new FavoriateSqlHelper(app, "forums.db", null, 1).saveFavoriate(forum);
		// A null user name leaves the forum without an account. Such a forum gets no rows on the
		// screen, as "Guest Forum" shows.
		if (userName != null) {
			app.getSharedPreferences("com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity",
					Context.MODE_PRIVATE).edit().putString(id + "|username", userName).commit();
		}
	}

	@Test
	public void switchesAreStoredAndScheduleTheCheck() {
		favourite("7", "Tee Talk", "alice");
		favourite("8", "Guest Forum", null);
		NotificationSetting screen = Robolectric.buildActivity(NotificationSetting.class).setup().get();
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			Preference row = (Preference) rows.getItem(i);
			text.append(row.getTitle()).append(row.getSummary() == null ? "" : ": " + row.getSummary()).append('\n');
		}
		// Only the forum with a saved account gets a heading "name (user)", followed by its two
		// switches.
		assertEquals("Check for new posts: Check your saved accounts for new messages and subscribed topics\n"
				+ "Check interval: Every hour\nTee Talk (alice)\nPrivate messages\nSubscribed topics\n", text.toString());
		// Opening the screen schedules nothing while the master flag is off.
		assertNull(scheduledInterval());

		// Row 0 is the master switch. Turning it on stores the flag and schedules an hourly check
		// by default.
		click(list, 0);
		assertEquals(true, prefs.getBoolean("notification_flag", false));
		assertEquals(Long.valueOf(AlarmManager.INTERVAL_HOUR), scheduledInterval());
		click(list, 1);
		// Item 0 of the interval dialog is "Every 15 minutes". The summary updates, and the alarm
		// is replaced rather than joined by a second one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idleFor(1);
		assertEquals("Every 15 minutes", ((Preference) rows.getItem(1)).getSummary());
		assertEquals(Long.valueOf(AlarmManager.INTERVAL_FIFTEEN_MINUTES), scheduledInterval());

		// The lookup default is false, so this true value was written by the screen itself for
		// forum 7.
		assertEquals(true, prefs.getBoolean("7|notification", false));
		// Rows 3 and 4 are the account's private-message and subscribed-topic switches, stored
		// under "7|notification" and "7|sub_notification".
		click(list, 3);
		assertEquals(false, prefs.getBoolean("7|notification", true));
		click(list, 4);
		assertEquals(false, prefs.getBoolean("7|sub_notification", true));

		// Turning the master switch off cancels the alarm.
		click(list, 0);
		assertNull(scheduledInterval());
	}

	@Test
	public void setupPingsFollowsTheFlagAndTheInterval() {
		NotificationAlarmService.setupPings(app);
		assertNull(scheduledInterval());
		prefs.edit().putBoolean("notification_flag", true).commit();
		NotificationAlarmService.setupPings(app);
		assertEquals(Long.valueOf(AlarmManager.INTERVAL_HOUR), scheduledInterval());
		// Case is ignored ("every 30 MINUTES" gives half an hour), and the unknown "Sometimes"
		// falls back to hourly.
		String[] choices = { "every 30 MINUTES", "Every 4 hours", "Every hour", "Sometimes" };
		long[] intervals = { AlarmManager.INTERVAL_HALF_HOUR, 4 * AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR };
		for (int i = 0; i < choices.length; i++) {
			prefs.edit().putString("notification_checkrate", choices[i]).commit();
			NotificationAlarmService.setupPings(app);
			// Each call leaves exactly one alarm with the new interval.
			assertEquals(Long.valueOf(intervals[i]), scheduledInterval());
		}
		prefs.edit().putBoolean("notification_flag", false).commit();
		NotificationAlarmService.setupPings(app);
		assertNull(scheduledInterval());
	}
}
