/*
 * Opens forum 7 from a plain activity, builds ForumNavigationActivity from the intent it starts,
 * and keeps it in nav for subclass tests. Tab contents are only recorded by Robolectric, so tab()
 * builds a tab's activity from the intent held in that tab's spec. Screen helpers walk the view
 * tree depth-first to find views and gather text. Waiting helpers poll with waitFor, since the
 * forum's answers arrive after the call that asks for them.
 */
package com.syledor.tapatalktshirtforums.forum;

import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import android.widget.HeaderViewListAdapter;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.AppTestBase;
import com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Opens a forum as a directory or favourites list does (TapatalkForum.openTapatalkForum) and
 * waits for its tab host to show the tabs.
 */
public abstract class ForumTestBase extends AppTestBase {
	/**
	 * Set by open(); tabs(), tabIntent() and tab() read it, so open() must run first.
	 */
	protected ForumNavigationActivity nav;

	/**
	 * Committed at once, so an activity built next reads the value.
	 */
	protected static void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value)
				.commit();
	}

	/** Opens forum 7 at http://host/ with that saved account (none when user is null). */
	protected ForumNavigationActivity open(String host, String user, String password) throws Exception {
		// A plain activity opens the forum; only the intent it records is used.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		if (user != null) {
			list.getSharedPreferences(ForumNavigationActivity.PREFS, Context.MODE_PRIVATE).edit()
					.putString("7|username", user).putString("7|password", password).commit();
		}
		HashMap<String, Object> struct = new HashMap<String, Object>();
		struct.put("id", "7");
		// The name is passed as UTF-8 bytes rather than a String.
		struct.put("name", "Tee Talk".getBytes("UTF-8"));
		struct.put("url", "http://" + host + "/");
		TapatalkForum.getForum(struct, null).openTapatalkForum(list);
		Intent intent = shadowOf(list).getNextStartedActivity();
		nav = Robolectric.buildActivity(ForumNavigationActivity.class, intent).setup().get();
		// The tabs are added after setup, so the caller waits until the tab host has children.
		waitFor("the tabs", new Callable<Boolean>() {
			public Boolean call() {
				return nav.getTabHost().getChildCount() > 0;
			}
		});
		return nav;
	}

	/** The tab labels, in order. */
	protected String tabs() {
		StringBuilder text = new StringBuilder();
		TabHost host = nav.getTabHost();
		for (int i = 0; i < host.getChildCount(); i++) {
			// Every child must be a TextView, or the cast throws. Labels are joined by spaces with
			// the last one trimmed, for example "Forums Latest More".
			text.append(((TextView) host.getChildAt(i)).getText()).append(' ');
		}
		return text.toString().trim();
	}

	/** The activity the tab host starts for the tab (Robolectric's tab host only records it). */
	protected Intent tabIntent(String tag) {
		// This also changes nav's current tab. An unknown tag leaves no current spec, and null is
		// returned.
		nav.getTabHost().setCurrentTabByTag(tag);
		return shadowOf(nav.getTabHost()).getCurrentTabSpec() == null ? null : shadowOf(
				shadowOf(nav.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/** Builds a tab's activity as the tab host would start it. */
	protected <T extends Activity> T tab(Class<T> type, String tag) {
		return Robolectric.buildActivity(type, tabIntent(tag)).setup().get();
	}

	/** Waits until the screen shows the text. */
	protected static void waitText(final Activity activity, final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				// Idling 20 before each check lets queued main-thread work run first.
				idleFor(20);
				return screenText(activity).contains(text);
			}
		});
	}

	/** The list view on the screen. */
	protected static ListView list(Activity activity) {
		return first(activity.getWindow().getDecorView(), ListView.class);
	}

	/** The first view of that type under the root. */
	protected static <T extends View> T first(View view, Class<T> type) {
		// Pre-order: a matching parent wins over its children, earlier children win over later
		// ones, and null means nothing matched.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the shown row holding the text. */
	protected static void clickRow(Activity activity, String text) {
		ListView list = list(activity);
		int i = row(list, text);
		// The list position is the first visible position plus the child index; for example, first
		// visible 4 and child 2 give position 6, with id 0.
		list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
	}

	/** The index among the list's shown children of the row holding the text. */
	protected static int row(ListView list, String text) {
		// Only shown rows are searched, so a row scrolled out of view throws AssertionError.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String text(View view) {
		// Each TextView adds its text and a newline, depth-first, so a row reads like "Vintage
		// Prints\nOld-school designs\n".
		String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	protected static void back(Activity activity) {
		// Only the key-down event is sent, straight to the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Signs in (none when user is null) and opens the Design Showcase forum in the Forums tab. */
	protected TabForumActivity showcase(String user, String password) throws Exception {
		open("forum.example", user, password);
		TabForumActivity tab = tab(TabForumActivity.class, "Forums");
		waitText(tab, "T-Shirt Design");
		clickRow(tab, "T-Shirt Design");
		waitText(tab, "Design Showcase");
		clickRow(tab, "Design Showcase");
		// With 25 topics the first page is only partly in when the total shows.
		waitText(tab, "Total in Design Showcase: 25\n");
		// The first page's topics arrive one by one after its total: a user waits for them.
		final ListView topics = list(tab);
		waitFor("the first page", new Callable<Boolean>() {
			public Boolean call() {
				// The list has header or footer views, so its adapter is a HeaderViewListAdapter;
				// the wrapped ForumRootAdapter clears loadingMore when the page is in.
				return !((ForumRootAdapter) ((HeaderViewListAdapter) topics.getAdapter()).getWrappedAdapter()).loadingMore;
			}
		});
		return tab;
	}

	protected static void initialTab(String tab) {
		// Read when the navigation activity is built, so it must be called before open().
		setting(TapPreferenceActivity.TABPREF, tab);
	}
}
