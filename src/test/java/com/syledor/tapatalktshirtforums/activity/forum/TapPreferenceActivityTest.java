/*
 * Drives the settings screen under Robolectric and checks the static getters of
 * TapPreferenceActivity that the rest of the app reads from default shared preferences. The helper
 * open builds a fresh activity, and rows flattens its preference list into one line per row. The
 * helper click finds a row by its exact title and clicks it, and store writes one value and
 * returns the application context so a getter can be called inline. The tests cover the default
 * summaries, choices made on screen and read back through a second activity, and the fallback each
 * getter uses for values it does not recognise.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syledor.tapatalktshirtforums.AppTestBase;
import com.syledor.tapatalktshirtforums.adapter.directory.SearchDirectoryProvider;
import com.syledor.tapatalktshirtforums.alarm.NotificationSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen and the rules of the getters the rest of the app reads. */
public class TapPreferenceActivityTest extends AppTestBase {
	/**
	 * Content URI of the search provider's suggestions table. The clear-history check inserts rows
	 * and counts them through this URI.
	 */
	private static final Uri SUGGESTIONS = Uri.parse("content://" + SearchDirectoryProvider.AUTHORITY + "/suggestions");

	private TapPreferenceActivity open() {
		// setup() takes the activity through create, start and resume, so the preference list is
		// populated before any row is read.
		return Robolectric.buildActivity(TapPreferenceActivity.class).setup().get();
	}

	/** Each row of the settings list: its title, then ": " and its summary when it has one. */
	private String rows(TapPreferenceActivity settings) {
		StringBuilder text = new StringBuilder();
		// The adapter's items are the Preference objects themselves, category headers included,
		// which is why titles such as "General" appear as plain rows in the expected text.
		ListAdapter adapter = settings.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference preference = (Preference) adapter.getItem(i);
			text.append(preference.getTitle());
			// An empty summary is treated like null, so such a row prints only its title, as "Show
			// avatars" does.
			if (preference.getSummary() != null && preference.getSummary().length() > 0) {
				text.append(": ").append(preference.getSummary());
			}
			text.append('\n');
		}
		return text.toString();
	}

	private void click(TapPreferenceActivity settings, String title) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Needs an exact title match, and the first matching row wins.
			if (((Preference) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
				// No row view is passed, and the position doubles as the item id.
				list.performItemClick(null, i, i);
				// Lets the click's follow-up work, such as showing a choice dialog, run before the
				// caller looks for it.
				idleFor(1);
				return;
			}
		}
		// Fails with the missing title rather than doing nothing, so a renamed row shows up at
		// once.
		throw new AssertionError("no row " + title);
	}

	private int suggestionCount(Context context) {
		// Null projection and selection return every stored suggestion. The cursor is closed once
		// it has been counted.
		Cursor cursor = context.getContentResolver().query(SUGGESTIONS, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void everySettingShowsItsSummaryAndKeepsChoices() throws Exception {
		TapPreferenceActivity settings = open();
		String model = android.os.Build.MODEL;
		// These are the summaries of a fresh store. The time row shows a sample "1:00 PM" in
		// 12-hour form, and the signature row folds in Build.MODEL.
		assertEquals("General\nTheme: Light\nStart tab: Latest\nNotifications: Choose how you are notified\n"
				+ "Layout\nFont size: Normal\nShow BBCode formatting\nShow smilies\nShow avatars\n"
				+ "Use 24-hour time: 1:00 PM\nTopic prefixes: Show in threads\nImages\nDownload folder: /sdcard/download/\n"
				+ "Signatures\nSignature: Sent from my " + model + " using T-Shirt Forums\nCustom signature\n"
				+ "Threads\nPosts per page: 10 posts per page\nWhen opening a topic: Go to first unread post\n"
				+ "Miscellaneous\nAlternative connection mode\n"
				+ "Add to favorites automatically: Save each forum you open to favorites\n"
				+ "Clear search history: Remove saved search suggestions\n", rows(settings));

		click(settings, "Font size");
		// Index 2 of the font-size dialog reads back as 21 from getFontSize and as "Very large" in
		// the summary.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		click(settings, "Posts per page");
		// Index 3 of the posts-per-page dialog reads back as 40: index 0 is the default 10, and
		// each step adds 10.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// A checkbox row flips on a click, and avatars are on by default, so one click turns them
		// off.
		click(settings, "Show avatars");
		assertEquals(21, TapPreferenceActivity.getFontSize(settings));
		assertEquals(40, TapPreferenceActivity.getPostPerPageChoice(settings));
		assertEquals(false, TapPreferenceActivity.isShowAvatar(settings));
		// A second, separate activity shows the new summaries, which proves the choices were
		// persisted and not just held by the first screen.
		String reopened = rows(open());
		assertEquals(true, reopened.contains("Font size: Very large\n"));
		assertEquals(true, reopened.contains("Posts per page: 40 posts per page\n"));

		// Notifications opens the notification settings.
		click(settings, "Notifications");
		assertEquals(NotificationSetting.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// Clear search history asks first, then clears the directory's suggestions.
		// A saved directory search, as the search provider stores it.
		ContentValues query = new ContentValues();
		query.put("display1", "tees");
		query.put("query", "tees");
		query.put("date", System.currentTimeMillis());
		// Inserted through the provider itself, with the display1, query and date columns, so the
		// clear action sees it as a real saved search.
		settings.getContentResolver().insert(SUGGESTIONS, query);
		assertEquals(1, suggestionCount(settings));
		click(settings, "Clear search history");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Clear all recent searches?", shadowOf(confirm).getMessage().toString());
		// Still one row: showing the confirmation alone clears nothing.
		assertEquals(1, suggestionCount(settings));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(1);
		assertEquals(0, suggestionCount(settings));
	}

	/**
	 * Booleans are stored with putBoolean; any other value is cast to String, so other types would
	 * throw ClassCastException. commit() writes synchronously, so the next getter reads the new
	 * value.
	 */
	private Context store(String key, Object value) {
		Context app = RuntimeEnvironment.getApplication();
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
		}
		return app;
	}

	@Test
	public void signatureChoices() {
		String model = Build.MODEL;
		String fallback = "Sent from my " + model + " using T-Shirt Forums";
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(fallback, TapPreferenceActivity.getSingature(app, 1));
		// The stored "no SIGNATURE" choice makes the getter return null rather than a string.
		assertNull(TapPreferenceActivity.getSingature(store(TapPreferenceActivity.SIGNPREFENCE, "no SIGNATURE"), 1));
		store(TapPreferenceActivity.SIGNPREFENCE, "Sent from my %s");
		// The "%s" in the stored choice is replaced with the device model.
		assertEquals("Sent from my " + model, TapPreferenceActivity.getSingature(app, 1));
		store(TapPreferenceActivity.SIGNPREFENCE, "Use custom signature");
		// The custom choice with no custom text stored yields an empty string, not null.
		assertEquals("", TapPreferenceActivity.getSingature(app, 1));
		store(TapPreferenceActivity.CUSTOMERSIGNPREFENCE, "Cheers, Al");
		assertEquals("Cheers, Al", TapPreferenceActivity.getSingature(app, 1));
		// With 2 as the second argument, the result is the fallback even though a custom signature
		// is stored.
		assertEquals(fallback, TapPreferenceActivity.getSingature(app, 2));
		// The settings screen shows the custom choice's own label as the summary.
		assertEquals(true, rows(open()).contains("Signature: Use custom signature\n"));
		// An unrecognised choice falls back to the default sentence.
		assertEquals(fallback, TapPreferenceActivity.getSingature(store(TapPreferenceActivity.SIGNPREFENCE, "Other"), 1));
	}

	@Test
	public void postsPerPageAndFontSize() {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(10, TapPreferenceActivity.getPostPerPageChoice(app));
		assertEquals(0, TapPreferenceActivity.getFontSize(app));
		for (int i = 1; i <= 5; i++) {
			assertEquals(i * 10, TapPreferenceActivity.getPostPerPageChoice(store(TapPreferenceActivity.POSTCOUNTPREF, i * 10 + "")));
		}
		// Only 10 to 50 in steps of 10 are accepted; "15" falls back to the default 10.
		assertEquals(10, TapPreferenceActivity.getPostPerPageChoice(store(TapPreferenceActivity.POSTCOUNTPREF, "15")));
		assertEquals(0, TapPreferenceActivity.getFontSize(store(TapPreferenceActivity.FONTSIZE, "Normal")));
		// Case does not matter in these examples: "large" gives 17 and "Very Large" gives 21.
		// "Normal" and an unknown "Huge" both give 0.
		assertEquals(17, TapPreferenceActivity.getFontSize(store(TapPreferenceActivity.FONTSIZE, "large")));
		assertEquals(21, TapPreferenceActivity.getFontSize(store(TapPreferenceActivity.FONTSIZE, "Very Large")));
		assertEquals(0, TapPreferenceActivity.getFontSize(store(TapPreferenceActivity.FONTSIZE, "Huge")));
	}

	private String prefixes(Context context) {
		// Returns the pair as "topic/thread", so one assertion checks both getters.
		return TapPreferenceActivity.isShowTopicPrefix(context) + "/" + TapPreferenceActivity.isShowThreadPrefix(context);
	}

	@Test
	public void prefixRules() {
		// The default shows prefixes only in threads, which matches the "Show in threads" summary
		// on screen.
		assertEquals("false/true", prefixes(RuntimeEnvironment.getApplication()));
		assertEquals("false/false", prefixes(store(TapPreferenceActivity.PREFIX, "Hide prefixes")));
		assertEquals("true/false", prefixes(store(TapPreferenceActivity.PREFIX, "Show in topic lists")));
		assertEquals("false/true", prefixes(store(TapPreferenceActivity.PREFIX, "show in THREADS")));
		// An unrecognised value turns both on.
		assertEquals("true/true", prefixes(store(TapPreferenceActivity.PREFIX, "Other")));
	}

	private String getters(Context app) {
		// Ten getters joined by "/" in a fixed order. The download path has its own slashes, so
		// "//sdcard/download//" in the expected text is separator, path, separator.
		return TapPreferenceActivity.getTheme(app) + "/" + TapPreferenceActivity.isLightTheme(app) + "/"
				+ TapPreferenceActivity.getInitialTab(app) + "/" + TapPreferenceActivity.getLandBehavior(app) + "/"
				+ TapPreferenceActivity.getDownloadLocation(app) + "/" + TapPreferenceActivity.is24TimeFormat(app) + "/"
				+ TapPreferenceActivity.isAutoAddFav(app) + "/" + TapPreferenceActivity.isShowAvatar(app) + "/"
				+ TapPreferenceActivity.isEnableSmilies(app) + "/" + TapPreferenceActivity.isEnableBBCode(app);
	}

	@Test
	public void otherGettersReturnTheStoredChoiceOrTheirDefault() {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("Light/true/Latest/Go to first unread post//sdcard/download//false/true/true/true/true",
				getters(app));
		store(TapPreferenceActivity.THREADTHEME, "dark");
		store(TapPreferenceActivity.TABPREF, "messages");
		store(TapPreferenceActivity.DOWNLOADLOCATION, "/sdcard/tees/");
		store(TapPreferenceActivity.AUTOADDFAV, false);
		store(TapPreferenceActivity.SMILIES, false);
		store(TapPreferenceActivity.BBCODE, false);
		// The stored time format counts only once the user has chosen it on the settings screen.
		store(TapPreferenceActivity.TIMEFORMAT, true);
		// Stored through the class's own setter rather than the store helper.
		TapPreferenceActivity.setLandBehavior(app, "Go to last post");
		// Worked through: "dark" makes isLightTheme false, and "messages" comes back as
		// "Messages". The sixth field, the time format, is still false although TIMEFORMAT is
		// true.
		assertEquals("dark/false/Messages/Go to last post//sdcard/tees//false/false/true/false/false", getters(app));
		store(TapPreferenceActivity.TIMEFORMATDEFAULT, true);
		// Only with both TIMEFORMATDEFAULT and TIMEFORMAT true does the getter report 24-hour
		// time.
		assertEquals(true, TapPreferenceActivity.is24TimeFormat(app));
	}
}
