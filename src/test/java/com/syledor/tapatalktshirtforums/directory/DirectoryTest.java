/*
 * Drives the forum directory through Robolectric-built activities, checking what each screen lists
 * and what a tap on a row does. Tests start from the launcher's entry list or build an activity
 * directly with the extras it reads. They then poll the screen text until the expected rows
 * appear. Opening a forum is checked twice: the favourite ids saved in the database, and the
 * started ForumNavigationActivity with the application's forum status. Search tests also read the
 * suggestions content provider, and the failure test sets an outage on the server's directory
 * before the first load.
 */
package com.syledor.tapatalktshirtforums.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TabWidget;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.directory.EntryActivity;
import com.syledor.tapatalktshirtforums.activity.directory.SearchDirectoryActivity;
import com.syledor.tapatalktshirtforums.activity.directory.SubCategoryActivity;
import com.syledor.tapatalktshirtforums.activity.directory.TapatalkNetworkActivity;
import com.syledor.tapatalktshirtforums.adapter.directory.SearchDirectoryProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The directory from the launcher: browse, search, active forums, and the rules beneath them.
 */
public class DirectoryTest extends DirectoryTestBase {

	@Test
	public void browseToAForumSavesAndOpensIt() throws Exception {
		// Row 0 of the categories list is the "14 forums" count, so the categories themselves
		// start at row 1: Apparel 1, Printing 2, Community 3.
		Activity categories = fromLauncher(1);
		waitText(categories, "14 forums\nApparel\nPrinting\nCommunity");
		// Once the rows are shown, no dialog may still be up, so the loading dialog must be
		// dismissed when the load completes.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(list(categories), 1);
		Activity apparel = next(categories);
		assertTrue(apparel instanceof SubCategoryActivity);
		waitText(apparel, "12 forums @ Apparel\nT-Shirts\nHoodies");

		click(list(apparel), 1);
		Activity tshirts = next(apparel);
		// A leaf category lands on the forum list, with its three sort tabs above the total and
		// the forums.
		waitText(tshirts, "Popular\nName\nDate\nTotal 11 forums @ T-Shirts\nTee Collectors\nVintage and rare tees");

		click(list(tshirts), 1);
		// One tap on a forum row both saves its id as a favourite and opens its url.
		assertEquals("[1]", favouriteIds(tshirts).toString());
		assertOpened(tshirts, "http://forum1.example/");
	}

	@Test
	public void aLeafOpensItsForumsAndAParentItsChildren() throws Exception {
		Activity categories = fromLauncher(1);
		waitText(categories, "Community");
		// Printing has no children, so it opens the forum list at once; Community has one child,
		// so it opens a subcategory list first.
		click(list(categories), 2);
		waitText(next(categories), "Total 1 forums @ Printing\nScreen Printers Guild");

		click(list(categories), 3);
		Activity community = next(categories);
		waitText(community, "1 forums @ Community\nMeetups");
		click(list(community), 1);
		Activity meetups = next(community);
		// A leaf below a subcategory also opens TapatalkNetworkActivity.
		assertTrue(meetups instanceof TapatalkNetworkActivity);
		waitText(meetups, "Total 1 forums @ Meetups\nTee Meetups");
	}

	@Test
	public void forumsPageAsTheListEndsAndEachTabHasItsOrder() throws Exception {
		// The forum list takes the category from these two extras, so building it directly skips
		// the browse steps.
		Intent intent = new Intent().putExtra("category_id", "11").putExtra("category_name", "T-Shirts");
		final Activity tshirts = Robolectric.buildActivity(TapatalkNetworkActivity.class, intent).setup().get();
		waitText(tshirts, "Tee Collectors");
		final ListView popular = list(tshirts);
		assertEquals(1, popular.getFooterViewsCount());
		// The first page holds 10 of the 11 forums: 1 count row + 10 forums + 1 paging footer =
		// 12.
		assertEquals(1 + 10 + 1, popular.getCount());

		// Scrolled to the end (again, as a finger would, until the next layout pass has run).
		waitFor("the last page", new Callable<Boolean>() {
			public Boolean call() {
				// Selecting the last position, the footer, asks for the next page; this is
				// repeated because the list only reacts after a layout pass.
				popular.setSelection(popular.getCount() - 1);
				idleFor(20);
				// The footer is removed once the last page is in, so its absence marks the end of
				// paging.
				return popular.getFooterViewsCount() == 0;
			}
		});
		// 1 count row + all 11 forums, and no footer.
		assertEquals(1 + 11, popular.getCount());
		waitText(tshirts, "Zany Tee Swap");

		TabWidget tabs = (TabWidget) tshirts.findViewById(android.R.id.tabs);
		// Tab 1 orders by name (Anime Tees before Band Shirts Forum); tab 2 orders by date and
		// puts Zany Tee Swap first.
		tabs.getChildTabViewAt(1).performClick();
		waitText(tshirts, "Total 11 forums @ T-Shirts\nAnime Tees\nShirts from shows and games\nBand Shirts Forum");
		tabs.getChildTabViewAt(2).performClick();
		waitText(tshirts, "Total 11 forums @ T-Shirts\nZany Tee Swap\nTrade your shirts\nAnime Tees");
	}

	@Test
	public void searchListsMatchesSavesOpensAndKeepsTheQuery() throws Exception {
		EntryActivity entry = launcher();
		// Entry row 2 leads to search; the search activity itself is then built by search() with
		// the query.
		click((ListView) entry.findViewById(R.id.entrylist), 2);
		Activity search = search("print");
		// "print" matches one forum by its description ("Prints, ...") and one by its name.
		waitText(search, "2 matching forums\nGraphic Tee Lounge\nPrints, art and slogans\nScreen Printers Guild");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The title row opens and saves nothing.
		click(list(search), 0);
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals("[]", favouriteIds(search).toString());

		// Row 2 is Screen Printers Guild, id 13.
		click(list(search), 2);
		assertEquals("[13]", favouriteIds(search).toString());
		assertOpened(search, "http://forum13.example/");

		// The provider keeps past queries under /suggestions; its first row must hold "print" in
		// the "query" column.
		final Uri suggestions = Uri.parse("content://" + SearchDirectoryProvider.AUTHORITY + "/suggestions");
		final Activity activity = search;
		// Polled, as the query may be stored after the activity is built.
		waitFor("the kept query", new Callable<Boolean>() {
			public Boolean call() {
				Cursor cursor = activity.getContentResolver().query(suggestions, null, null, null, null);
				boolean kept = cursor.moveToFirst() && "print".equals(cursor.getString(cursor.getColumnIndex("query")));
				cursor.close();
				return kept;
			}
		});

		// Two characters are under the three-character minimum: a toast is shown and the activity
		// finishes.
		Activity tooShort = search("pr");
		assertEquals("Search text must be at least 3 characters.", ShadowToast.getTextOfLatestToast());
		assertTrue(tooShort.isFinishing());
	}

	@Test
	public void activeForumsListThePopularOnesAndOpenThem() throws Exception {
		Activity active = fromLauncher(4);
		// Launcher entry 4 lists active forums under "New forums". All 10 come in one page with no
		// footer, so there are 1 + 10 rows.
		waitText(active, "Total 10 forums @ New forums\nTee Collectors\nVintage and rare tees\nScreen Printers Guild");
		assertEquals(0, list(active).getFooterViewsCount());
		assertEquals(1 + 10, list(active).getCount());

		// Row 2 is Screen Printers Guild, forum 13.
		click(list(active), 2);
		assertOpened(active, "http://forum13.example/");
	}

	@Test
	public void aFailedDirectoryCallShowsItsError() throws Exception {
		// Set before the launch so that the first directory call fails. The server's message is
		// shown as a toast, the list stays empty and no dialog stays up.
		server.getDirectory().outage = "The directory is down";
		Activity categories = fromLauncher(1);
		waitToast("The directory is down");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list(categories).getCount());

		// A failing search shows the app's own directory error string rather than the server's
		// message.
		search("tee");
		waitToast(categories.getString(R.string.directory_error_msg));
	}

	/**
	 * Builds the search activity as the system delivers a search: ACTION_SEARCH with the text
	 * under SearchManager.QUERY.
	 */
	private static Activity search(String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(SearchDirectoryActivity.class, intent).setup().get();
	}

	/**
	 * Waits until the latest toast has exactly this text; an earlier toast with other text keeps
	 * it waiting.
	 */
	private static void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
