/*
 * Opens forums through the navigation screen and reads the application-wide ForumStatus that
 * opening fills in. A saved account signs in with moderator rights and a session cookie, and the
 * version the forum reports is stored under a per-forum key. A refused password leaves a guest
 * session with the same tabs. A forum without private messages drops the Messages tab and starts
 * on the tab chosen beforehand.
 */
package com.syledor.tapatalktshirtforums.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Opening a forum: sign-in, guest, the tabs and the first tab. */
public class OpenForumTest extends ForumTestBase {
	/**
	 * Read afresh on each call from the application, which holds the status of the forum opened
	 * last.
	 */
	private ForumStatus status() {
		return ((Tapatalkpro) nav.getApplication()).getForumStatus();
	}

	@Test
	public void opensWithSavedAccountAndSavesVersion() throws Exception {
		open("forum.example", "morgan", "tee-time");
		assertTrue(status().isLogin());
		assertTrue(status().isCanModerate());
		assertTrue(status().getCookie().startsWith("forum_session="));
		SharedPreferences prefs = nav.getSharedPreferences(ForumNavigationActivity.PREFS, Context.MODE_PRIVATE);
		assertEquals("vb40_4.0", prefs.getString("7|version", null));
		// Tab tags joined by spaces, in order; the first tab shown is Latest unless another
		// initial tab is set.
		assertEquals("Latest Forums Messages More", tabs());
		assertEquals("Latest", nav.getTabHost().getCurrentTabTag());
		assertEquals(TabForumActivity.class.getName(), tabIntent("Forums").getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsForumErrorAndGoesOnAsGuest() throws Exception {
		open("forum.example", "morgan", "oops");
		// The forum's own error text becomes the toast, and opening carries on as guest.
		assertEquals("The password you entered for morgan is incorrect.", ShadowToast.getTextOfLatestToast());
		assertFalse(status().isLogin());
		assertEquals("Latest Forums Messages More", tabs());
	}

	@Test
	public void guestWithoutPmOpensOnInitialTab() throws Exception {
		// initialTab must be set before open, which uses it to choose the first tab.
		initialTab("Forums");
		open("nopm.example", null, null);
		assertFalse(status().isLogin());
		assertEquals("Latest Forums More", tabs());
		assertEquals("Forums", nav.getTabHost().getCurrentTabTag());
	}
}
