/*
 * Checks the launcher activity under Robolectric in five areas. The splash text stays alone until
 * 2 s, then the menu text appears, and the Settings options item works. A saved favourite opens
 * the favourites screen at once, and each list row starts its own screen. The rate-prompt counter
 * is kept in the activity's preferences. Each test drives time with idleFor and reads started
 * intents from the activity's shadow.
 */
package com.syledor.tapatalktshirtforums.activity.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.syledor.tapatalktshirtforums.AppTestBase;
import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;
import com.syledor.tapatalktshirtforums.sqlhelper.FavoriateSqlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSearchManager;

/** The launcher: splash, menu, favourites first, settings, the rows and the rate prompt. */
public class EntryActivityTest extends AppTestBase {
	/**
	 * The expected screenText after the splash: every visible TextView in tree order, each
	 * followed by a newline; the indented lines are the list rows.
	 */
	private static final String MENU = "T-Shirt Forums\n   Browse forums\n   Search forums\n   Favorites\n"
			+ "   New forums\n   Follow us on Twitter\nVersion 1.0\n";

	/** Records the search the launcher asks for (Robolectric has no search dialog). */
	@Implements(SearchManager.class)
	public static class RecordingSearchManager extends ShadowSearchManager {
		/**
		 * Static so the test can read it after the call; it keeps the last component within this
		 * JVM until another search overwrites it.
		 */
		static ComponentName launchActivity;

		@Implementation
		protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
				Bundle appSearchData, boolean globalSearch) {
			RecordingSearchManager.launchActivity = launchActivity;
		}
	}

	private EntryActivity launch() {
		return Robolectric.buildActivity(EntryActivity.class).setup().get();
	}

	private EntryActivity launchPastSplash() {
		EntryActivity launcher = launch();
		// 2000 ms is exactly when the splash gives way to the menu, as splashThenMenuAndSettings
		// checks.
		idleFor(2000);
		return launcher;
	}

	private String started(EntryActivity launcher) {
		// Reading takes the recorded intent off the shadow, so each call sees the next start; with
		// none recorded, the call throws.
		return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashThenMenuAndSettings() {
		EntryActivity launcher = launch();
		assertEquals("T-Shirt Forums\n", screenText(launcher));
		// At 1900 ms the splash is still shown; the next 100 ms reach the 2000 ms switch.
		idleFor(1900);
		assertEquals("T-Shirt Forums\n", screenText(launcher));
		idleFor(100);
		assertEquals(MENU, screenText(launcher));
		// With no favourite saved, the end of the splash starts no other screen.
		assertNull(shadowOf(launcher).getNextStartedActivity());

		MenuBuilder menu = new MenuBuilder(launcher);
		launcher.onPrepareOptionsMenu(menu);
		// Preparing twice must still leave one item, so the menu is not added again on each
		// prepare.
		launcher.onPrepareOptionsMenu(menu);
		assertEquals(1, menu.size());
		MenuItem settings = menu.getItem(0);
		assertEquals("Settings", settings.getTitle().toString());
		launcher.onOptionsItemSelected(settings);
		assertEquals(TapPreferenceActivity.class.getName(), started(launcher));
	}

	@Test
	public void savedFavouriteOpensFavouritesFirst() {
		TapatalkForum forum = new TapatalkForum();
		forum.setId("7");
		forum.setName("Tee Talk");
		forum.setUrl("http://teetalk.example");
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// The favourite is saved before the launcher is built, in the database file and version
		// the app opens.
		new FavoriateSqlHelper(context, "forums.db", null, 1).saveFavoriate(forum);

		EntryActivity launcher = launch();
		// With a favourite saved, the favourites screen starts during setup without waiting for
		// the splash, and the menu shows at once.
		assertEquals(FavoriateForumActivity.class.getName(), started(launcher));
		assertEquals(MENU, screenText(launcher));
		idleFor(2000);
		// Even after 2 s, this path does not count toward the rate prompt.
		assertFalse(launcher.getPreferences(Context.MODE_PRIVATE).contains("start_count_for_rate"));
	}

	@Test
	@Config(shadows = RecordingSearchManager.class)
	public void rowsStartTheirScreens() throws Exception {
		EntryActivity launcher = launchPastSplash();
		ListView list = (ListView) launcher.findViewById(R.id.entrylist);
		// Positions follow MENU's rows: 0 is the title line, 1 to 5 are the entries and 6 is the
		// version line.
		list.performItemClick(null, 1, 1);
		assertEquals(CategoryActivity.class.getName(), started(launcher));
		list.performItemClick(null, 3, 3);
		assertEquals(FavoriateForumActivity.class.getName(), started(launcher));
		list.performItemClick(null, 4, 4);
		assertEquals(TapatalkNewForumActivity.class.getName(), started(launcher));
		list.performItemClick(null, 5, 5);
		Intent twitter = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("http://www.twitter.com/exampleapp", twitter.getDataString());
		list.performItemClick(null, 0, 0);
		// The title and version rows start nothing, so no intent is pending after both clicks.
		list.performItemClick(null, 6, 6);
		assertNull(shadowOf(launcher).getNextStartedActivity());

		// Search asks for the launcher's default searchable: the directory search.
		list.performItemClick(null, 2, 2);
		// Search goes through SearchManager rather than an intent, so the shadow records the
		// component that was passed.
		assertEquals(launcher.getComponentName(), RecordingSearchManager.launchActivity);
		// That component's manifest metadata names the directory search as its searchable.
		assertEquals(SearchDirectoryActivity.class.getName(), launcher.getPackageManager()
				.getActivityInfo(RecordingSearchManager.launchActivity, PackageManager.GET_META_DATA).metaData
				.getString("android.app.default_searchable"));
	}

	@Test
	public void ratePromptOnlyOnTwentiethSplashLaunchUnlessTurnedOff() {
		EntryActivity launcher = launchPastSplash();
		// The first launch past the splash counts 1.
		assertEquals(1, launcher.getPreferences(Context.MODE_PRIVATE).getInt("start_count_for_rate", 0));
		// getPreferences is keyed by the activity class, so writing through the first instance
		// sets what later launches read; at 18, the next launch counts 19 and shows no dialog.
		launcher.getPreferences(Context.MODE_PRIVATE).edit().putInt("start_count_for_rate", 18).commit();
		assertNull(shadowOf(launchPastSplash()).getLastShownDialogId());

		EntryActivity twentieth = launchPastSplash();
		// Dialog id 2 is the rate prompt, shown when the count reaches 20.
		assertEquals(Integer.valueOf(2), shadowOf(twentieth).getLastShownDialogId());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate this app", shadowOf(prompt).getTitle().toString());
		// The positive button opens the store page for the app's package; idleFor(1) runs the work
		// the click posted.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(1);
		assertEquals("market://details?id=com.syledor.tapatalktshirtforums.activity",
				shadowOf(twentieth).getNextStartedActivity().getDataString());
		// Launch 21 shows no dialog, so the prompt fires on the twentieth launch only.
		assertNull(shadowOf(launchPastSplash()).getLastShownDialogId());

		launcher.getPreferences(Context.MODE_PRIVATE).edit().putInt("start_count_for_rate", 19).commit();
		// should_rate set to false in this second preferences file turns the prompt off, so launch
		// 20 is counted but shows nothing.
		launcher.getSharedPreferences("com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity",
				Context.MODE_PRIVATE).edit().putBoolean("should_rate", false).commit();
		assertNull(shadowOf(launchPastSplash()).getLastShownDialogId());
		// The counter still advances to 20 while the prompt is off.
		assertEquals(20, launcher.getPreferences(Context.MODE_PRIVATE).getInt("start_count_for_rate", 0));
	}
}
