/*
 * Checks the More tab's other screens for a signed-in user and for a guest. The profile shows the
 * user's details and a header with Topics and Posts tabs, whose rows start the thread screen with
 * the right ids. Who's online lists members and guests until Back returns to the menu. A guest
 * gets Vendors and Settings and an empty options menu.
 */
package com.syledor.tapatalktshirtforums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.syledor.tapatalktshirtforums.activity.forum.DisplayUserInfoActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabMoreActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.activity.forum.VendorsActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** More: the profile, who's online, the vendors' page and the settings (the menu a guest gets). */
public class MoreScreensTest extends MoreTestBase {
	@Test
	public void profileWithTopicsAndPosts() throws Exception {
		TabMoreActivity more = more("morgan", "tee-time");
		clickRow(more, "My profile");
		Intent intent = started(more);
		// The profile is opened by user name.
		assertEquals("morgan", intent.getStringExtra("userName"));
		DisplayUserInfoActivity profile = (DisplayUserInfoActivity) next(more, intent);
		waitText(profile, "morgan\nPosts: 32\nJoined: Mar 2, 2019");
		waitText(profile, "Location: Lisbon\nPrinting since 1999\nTopics\nPosts\nStaff meeting notes\n");
		clickRow(profile, "Staff meeting notes");
		assertEquals("38", started(profile).getStringExtra("topic_id"));

		// Tab 1 of the list's header switches to the user's posts; a post row passes both the post
		// and topic ids.
		tab(profile, 1);
		waitText(profile, "Posts\nStaff meeting notes\nmorgan - Staff Room\n");
		clickRow(profile, "First post of Staff meeting notes.");
		Intent thread = started(profile);
		assertEquals("45", thread.getStringExtra("post_id"));
		assertEquals("38", thread.getStringExtra("topic_id"));
	}

	@Test
	public void whosOnlineShowsMembersAndGuests() throws Exception {
		TabMoreActivity more = more("morgan", "tee-time");
		clickRow(more, "Who's online");
		waitText(more, "Members online: 2\nmorgan\nsam\nGuests online: 3\n");
		// Back leaves the online list and restores the More menu in the same activity.
		back(more);
		waitText(more, "Subscriptions\nSearch");
	}

	@Test
	public void vendorsPageAndSettingsAlsoForGuests() throws Exception {
		TabMoreActivity more = more(null, null);
		// A guest's menu ends with these four rows, and preparing the options menu adds nothing.
		assertTrue(screenText(more).endsWith("\nSearch\nWho's online\nVendors\nSettings\n"));
		RoboMenu menu = new RoboMenu(more);
		more.onPrepareOptionsMenu(menu);
		assertEquals(0, menu.size());
		clickRow(more, "Vendors");
		VendorsActivity vendors = (VendorsActivity) next(more, started(more));
		WebView page = first(vendors.getWindow().getDecorView(), WebView.class);
		// The vendors screen loads a fixed page in a WebView.
		assertEquals("https://www.vendor-board.example/mpv/", shadowOf(page).getLastLoadedUrl());
		clickRow(more, "Settings");
		assertEquals(TapPreferenceActivity.class.getName(), started(more).getComponent().getClassName());
	}
}
