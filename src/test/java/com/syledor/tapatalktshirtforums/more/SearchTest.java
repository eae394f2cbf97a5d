/*
 * Searches forums through the system search path, with the RecordingSearchManager shadow. The More
 * tab's Search row and a forum's search key hand the launching screen and optional app data to the
 * search manager. The test then plays the system's part by starting SearchPostActivity with a
 * search intent. That screen finishes at once, and the results appear once the More tab is paused
 * and resumed. They are paged 20 at a time, or only one page on a forum without search ids.
 */
package com.syledor.tapatalktshirtforums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syledor.tapatalktshirtforums.activity.forum.SearchPostActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabMoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** More, Search (and the search key inside a forum): topics and posts found, paged by search id. */
@Config(shadows = MoreTestBase.RecordingSearchManager.class)
public class SearchTest extends MoreTestBase {
	/** The screen the system search starts for a query typed into it. */
	private SearchPostActivity search(String query, Bundle appData) {
		// Builds the intent the system would send: the search action, the query and, when given,
		// the app data the launching screen passed.
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(nav, SearchPostActivity.class).putExtra(
				SearchManager.QUERY, query);
		if (appData != null) {
			intent.putExtra(SearchManager.APP_DATA, appData);
		}
		return Robolectric.buildActivity(SearchPostActivity.class, intent).setup().get();
	}

	@Test
	public void topicsAndPostsFoundFromMore() throws Exception {
		ActivityController<TabMoreActivity> controller = moreTab("forum.example", "sam", "cotton42");
		TabMoreActivity more = controller.get();
		clickRow(more, "Search");
		// More starts the search with no app data, so all forums are searched.
		assertEquals(more.getComponentName(), RecordingSearchManager.from);
		assertNull(RecordingSearchManager.appData);
		// The manifest names SearchPostActivity as the default searchable, which is how the system
		// routes the query.
		assertEquals(SearchPostActivity.class.getName(), more.getPackageManager().getApplicationInfo(
				more.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable"));
		// The search screen finishes straight after handing on the query.
		assertTrue(search("design", null).isFinishing());
		// Pausing and resuming makes the More tab pick up the query and show the results.
		controller.pause().resume();
		waitText(more, "25 results for \"design\"\nMaroon Dragon design\nmorgan - Design Showcase\n");
		waitRows(more, 20);
		list(more).setSelection(20);
		waitRows(more, 25);
		// Selecting row 20 brought the last 5 of 25, and the server still counts one search, so
		// the second page did not repeat it.
		assertEquals(1, stand().searches.size());
		list(more).setSelection(24);
		waitText(more, "Red Dragon design");
		clickRow(more, "Red Dragon design");
		assertEquals("4", started(more).getStringExtra("topic_id"));

		// Tab 1 lists matching posts under the same heading; a post row passes both post and topic
		// ids.
		tab(more, 1);
		waitText(more, "25 results for \"design\"\nMaroon Dragon design\nmorgan - Design Showcase\n");
		waitText(more, "First post of Maroon Dragon design.");
		clickRow(more, "Maroon Dragon design");
		Intent thread = started(more);
		assertEquals("34", thread.getStringExtra("post_id"));
		assertEquals("28", thread.getStringExtra("topic_id"));
	}

	@Test
	public void searchKeyInsideAForumSearchesThatForum() throws Exception {
		open("forum.example", "sam", "cotton42");
		TabForumActivity forums = tab(TabForumActivity.class, "Forums");
		waitText(forums, "T-Shirt Design");
		clickRow(forums, "T-Shirt Design");
		waitText(forums, "Printing Techniques");
		clickRow(forums, "Printing Techniques");
		waitText(forums, "Curing times");
		forums.onSearchRequested();
		// Inside a forum the search key passes that forum's id as app data, and the results
		// heading names the forum.
		assertEquals("6", RecordingSearchManager.appData.getString("forum_id"));
		SearchPostActivity search = search("print", RecordingSearchManager.appData);
		waitText(search, "1 results for \"print\" @ Printing Techniques\nDirect-to-garment printers compared\n");
	}

	@Test
	public void queryUnderTheMinimumIsRefused() throws Exception {
		ActivityController<TabMoreActivity> controller = moreTab("forum.example", "sam", "cotton42");
		// A two-character query is refused with a toast; the More menu stays unchanged and no
		// search reaches the server.
		assertTrue(search("ab", null).isFinishing());
		assertEquals("Search text must be at least 3 characters.", ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		waitText(controller.get(), "Search\nMy profile\nWho's online\nVendors\n");
		assertTrue(stand().searches.isEmpty());
	}

	@Test
	public void withoutSearchIdsOnlyTheFirstPage() throws Exception {
		ActivityController<TabMoreActivity> controller = moreTab("oldforum.example", "sam", "cotton42");
		search("design", null);
		controller.pause().resume();
		TabMoreActivity more = controller.get();
		waitText(more, "20 results for \"design\"\n");
		list(more).setSelection(20);
		// Nothing on screen marks a finished load here, so the test idles about 30 rounds before
		// checking that the count is still 20 and that one search was made.
		for (int i = 0; i < 30; i++) {
			idleFor(20);
			Thread.sleep(10);
		}
		waitRows(more, 20);
		assertEquals(1, server.getForum("oldforum.example").moreCalls.searches.size());
	}
}
