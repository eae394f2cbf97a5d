/*
 * Opens a forum session and builds its More tab, and gives the tests helpers that wait for text or
 * row counts, click, long-press and pick dialog entries. Many helpers idle the main looper briefly
 * before reading the screen, so work posted by earlier steps shows up first.
 * RecordingSearchManager stands in for the system search with a shadow that only records its last
 * call; tests enable it through Config.
 */
package com.syledor.tapatalktshirtforums.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TabHost;

import com.syledor.tapatalktshirtforums.AppTestBase;
import com.syledor.tapatalktshirtforums.activity.forum.TabMoreActivity;
import com.syledor.tapatalktshirtforums.forum.ForumTestBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;

import java.util.concurrent.Callable;

import standin.MoreCalls;

/** The More tab of a signed-in forum session, and the helpers its tests share. */
public abstract class MoreTestBase extends ForumTestBase {
	/** Keeps what a screen asks the system search for (Robolectric has no search UI). */
	@Implements(android.app.SearchManager.class)
	public static class RecordingSearchManager extends ShadowSearchManager {
		/**
		 * Static, so a test reads the last call without holding the shadow instance.
		 */
		static Bundle appData;
		static ComponentName from;

		@Implementation
		protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
				Bundle appSearchData, boolean globalSearch) {
			// Only the launching component and the app data are kept; the query arguments are
			// dropped and no search screen opens.
			from = launchActivity;
			appData = appSearchData;
		}
	}

	protected TabMoreActivity more(String user, String password) throws Exception {
		return moreTab("forum.example", user, password).get();
	}

	/** The More tab (its controller: the tests pause and resume it). */
	protected ActivityController<TabMoreActivity> moreTab(String host, String user, String password) throws Exception {
		open(host, user, password);
		// The More tab is built with the intent of the navigation screen's More tab and set up
		// through resume.
		ActivityController<TabMoreActivity> more = Robolectric.buildActivity(TabMoreActivity.class, tabIntent("More"))
				.setup();
		// Vendors shows for guests and members alike, so it marks the menu as loaded.
		waitText(more.get(), "Vendors");
		return more;
	}

	protected MoreCalls stand() {
		// Counters of the More calls on the default forum, such as the searches made.
		return server.getForum("forum.example").moreCalls;
	}

	/** The shown list's rows less its headers and footers. */
	protected static void waitRows(final Activity activity, final int rows) throws Exception {
		waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				idleFor(20);
				ListView list = list(activity);
				// Example: an adapter count of 22 with one header and one footer counts as 20
				// rows.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
			}
		});
	}

	/** Chooses a tab of the list's header (scrolled back to it). */
	protected static void tab(Activity activity, int tab) {
		// Scrolls to the top first, as the header's TabHost is only among the child views while
		// that row is shown.
		list(activity).setSelection(0);
		idleFor(20);
		first(activity.getWindow().getDecorView(), TabHost.class).setCurrentTab(tab);
		idleFor(1);
	}

	/** Waits until the screen shows the text; the screen's text when it does not. */
	protected static void waitText(Activity activity, String text) throws Exception {
		// Idles first so text posted by the last step is laid out before the base wait starts.
		idleFor(20);
		AppTestBase.waitText(activity, text);
	}

	/** The list on screen. */
	protected static ListView list(Activity activity) {
		return AppTestBase.list(activity);
	}

	/** Clicks the shown row holding the text. */
	protected static void clickRow(Activity activity, String text) {
		ListView list = list(activity);
		// row gives the index among the visible children; the adapter position adds the first
		// visible position, so child 2 with first visible 10 is position 12.
		list.performItemClick(list.getChildAt(row(list, text)), list.getFirstVisiblePosition() + row(list, text), 0);
		idleFor(1);
	}

	/** Long-presses the shown row holding the text. */
	protected static void longPress(Activity activity, String text) {
		ListView list = list(activity);
		int i = row(list, text);
		// Calls the long-click listener directly, with the same position arithmetic as clickRow.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
		idleFor(1);
	}

	/** Chooses the entry of the dialog shown last. */
	protected static String choose(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		// The name is read before the click, as picking may dismiss the dialog or replace its
		// list.
		String name = String.valueOf(list.getAdapter().getItem(which));
		// Passes null as the view and the index as both position and id.
		list.performItemClick(null, which, which);
		idleFor(1);
		return name;
	}

	/** The entries of the dialog shown last. */
	protected static String entries() {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each entry is followed by a bar, so an empty list gives an empty string and three
			// entries read A|B|C|.
			text.append(list.getAdapter().getItem(i)).append('|');
		}
		return text.toString();
	}

	protected static Intent started(Activity activity) {
		// Pops the next started intent, so each call sees a later one; null when none is queued.
		return shadowOf(activity).getNextStartedActivity();
	}
}
