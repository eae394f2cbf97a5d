/*
 * Runs the whole notification path under Robolectric: favourites and accounts are saved, the
 * alarm's intent starts NotificationAlarmService, and the posted notifications are read back from
 * the notification manager's shadow. The service signs in to each saved account whose switches
 * allow it and posts one notification per account with unread private messages or subscribed
 * topics. Its content intent leads through FavoriateForumActivity to ForumNavigationActivity with
 * that account. The favourites screen shows each account's switch state, and per-forum keys under
 * the forum id take precedence over older keys under the forum URL.
 */
package com.syledor.tapatalktshirtforums.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.syledor.tapatalktshirtforums.AppTestBase;
import com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity;
import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.activity.directory.FavoriateForumActivity;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;
import com.syledor.tapatalktshirtforums.sqlhelper.FavoriateSqlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The alarm's check of the saved accounts, its notifications, and the switches it follows. */
public class NotificationsTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * The accounts file keeps "<id>|username" and "<id>|password", and in one test keys under a
	 * forum URL.
	 */
	private final SharedPreferences accounts = app.getSharedPreferences(ForumNavigationActivity.PREFS,
			Context.MODE_PRIVATE);
	private final NotificationManager manager = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	/** A favourite directory forum (http://forum<id>.example/), with an account saved under its id. */
	private void favourite(String id, String name, String user, String password) {
		TapatalkForum forum = new TapatalkForum();
		forum.setId(id);
		forum.setName(name);
		forum.setUrl("http://forum" + id + ".example/");
		// Uses the app's own database name and version, so the service reads the same table.
		new FavoriateSqlHelper(app, app.getString(R.string.database_name), null,
				Integer.parseInt(app.getString(R.string.database_version))).saveFavoriate(forum);
		if (user != null) {
			accounts.edit().putString(id + "|username", user).putString(id + "|password", password).commit();
		}
		// No refresh of the favourites by id while these tests look at them.
		accounts.edit().putLong("favUpdateTime", System.currentTimeMillis()).commit();
	}

	/** Runs the service as the alarm starts it, until it stops itself. */
	private void runCheck(Intent ping) throws Exception {
		// The service is created and sent one start command with flags 0 and start id 1. The check
		// finishes asynchronously, so the helper waits until the service has stopped itself.
		final NotificationAlarmService service = Robolectric.buildService(NotificationAlarmService.class, ping)
				.create().startCommand(0, 1).get();
		waitFor("the check", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
	}

	/** The posted notifications, "title: text" sorted. */
	private String notifications() {
		ArrayList<String> lines = new ArrayList<String>();
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// Title and text come from the notification extras. Sorting makes the result
			// independent of posting order.
			lines.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		Collections.sort(lines);
		return lines.toString();
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void theAlarmNotifiesASavedAccountOfItsUnreadItems() throws Exception {
		favourite("1", "Tee Collectors", "sam", "cotton42");
		favourite("13", "Screen Printers Guild", "morgan", "tee-time");
		favourite("14", "Tee Meetups", null, null);

		// Notifications on: the alarm is set; its run notifies sam, who has an unread message and an
		// unread subscribed topic, and not morgan, who has read everything.
		NotificationSetting settings = Robolectric.buildActivity(NotificationSetting.class).setup().get();
		ListView rows = settings.getListView();
		click(rows, 0);
		// Replays the exact intent held by the scheduled alarm, so the service starts as the alarm
		// would start it.
		Intent ping = shadowOf(shadowOf(alarms()).getScheduledAlarms().get(0).operation).getSavedIntent();
		runCheck(ping);
		// One notification for the account with unread items and none for the account that has
		// read everything. The guest forum is never checked.
		assertEquals("[Tee Collectors: sam: 1 unread private messages, 1 subscribed topics with unread posts]",
				notifications());

		// A click on it opens that forum with the account, from the favourites screen.
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		// The content intent targets FavoriateForumActivity. Building it with that intent makes it
		// start ForumNavigationActivity straight away.
		Activity favs = Robolectric.buildActivity(FavoriateForumActivity.class,
				shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
		assertEquals(ForumNavigationActivity.class.getName(),
				shadowOf(favs).getNextStartedActivity().getComponent().getClassName());
		// The forum to open is handed over on the application object, so its URL and user are
		// checked there.
		ForumStatus opened = ((Tapatalkpro) favs.getApplication()).getForumStatus();
		assertEquals("http://forum1.example/ sam", opened.getUrl() + " " + opened.getUser());

		// With sam's switches off, the next run posts nothing.
		click(rows, 6);
		click(rows, 7);
		// Clears the first run's notification, so the next assertion sees only what the second run
		// posts.
		manager.cancelAll();
		runCheck(ping);
		assertEquals("[]", notifications());

		// Notifications off: the alarm is cancelled and the favourites say so.
		click(rows, 0);
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
		favs = Robolectric.buildActivity(FavoriateForumActivity.class).setup().get();
		waitText(favs, "morgan\n@ Screen Printers Guild\nNotification Off \nsam\n@ Tee Collectors\nNotification Off \n");
	}

	@Test
	public void theSwitchesPickWhatIsCheckedAsTheFavouritesShow() throws Exception {
		favourite("2", "Band Shirts Forum", "sam", "cotton42");
		favourite("3", "Graphic Tee Lounge", null, null);
		accounts.edit().putString("http://forum3.example/|username", "sam")
				.putString("http://forum3.example/|password", "cotton42").commit();
		favourite("4", "Blank Tee Reviews", "sam", "cotton42");
		// An account may be saved under the url. The PM switch under the forum id wins over the older
		// one under its url, which counts when the id has none; the topic switch is on unless off.
		prefs.edit().putBoolean("notification_flag", true).putBoolean("http://forum2.example/|notification", false)
				.putBoolean("2|notification", true).putBoolean("2|sub_notification", false)
				.putBoolean("http://forum3.example/|notification", false).putBoolean("4|notification", false)
				.putBoolean("4|sub_notification", false).commit();

		// Forum 2's id key overrides its URL key, so it shows PM only. Forum 4 has both switches
		// off. Forum 3 has no id keys, so its URL PM switch (off) applies, and its topic switch
		// defaults to on.
		Activity favs = Robolectric.buildActivity(FavoriateForumActivity.class).setup().get();
		waitText(favs, "sam\n@ Band Shirts Forum\nPM Notification\nsam\n@ Blank Tee Reviews\nNotification Off \n"
				+ "sam\n@ Graphic Tee Lounge\nTopic Notification\n");

		// A plain intent with no alarm extras also runs the check.
		runCheck(new Intent(app, NotificationAlarmService.class));
		assertEquals("[Band Shirts Forum: sam: 1 unread private messages, "
				+ "Graphic Tee Lounge: sam: 1 subscribed topics with unread posts]",
				notifications());
		// An account with both switches off is not even signed in to.
		assertTrue(server.getForum("forum4.example").sessions.isEmpty());
	}

	@Test
	public void aRefusedSignInOrAGuestIsNotNotified() throws Exception {
		// Forum 1's password is refused, and forum 2 has no account, so neither yields a
		// notification.
		favourite("1", "Tee Collectors", "sam", "wrong");
		favourite("2", "Band Shirts Forum", null, null);
		runCheck(new Intent(app, NotificationAlarmService.class));
		assertEquals("[]", notifications());
		// The refused sign-in leaves no session recorded on the server.
		assertTrue(server.getForum("forum1.example").sessions.isEmpty());
	}
}
