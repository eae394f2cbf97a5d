/*
 * Checks the rules an opened forum follows: the config flags parsed into ForumStatus, the sign-in
 * call and password hashing chosen per forum, topic page caching until refresh, prefix choice,
 * guest menus and password-protected forums. Each test opens forum 7 on a host whose server config
 * decides these rules. status() reads the application-wide ForumStatus, which each open replaces.
 */
package com.syledor.tapatalktshirtforums.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabLatestActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The rules beneath the forum jobs. */
public class ForumRulesTest extends ForumTestBase {
	private ForumStatus status() {
		return ((Tapatalkpro) nav.getApplication()).getForumStatus();
	}

	@Test
	public void configFlagsGoIntoForumStatus() throws Exception {
		// Opened as a guest on forum.example, so only the parsed config is under test.
		open("forum.example", null, null);
		ForumStatus status = status();
		assertEquals(4, status.getApiLevel());
		assertTrue(status.isVB());
		assertTrue(status.isSupportGetLatest() && status.isMarkSubForum() && status.isSearchIDEnabled());
		assertTrue(status.isSubscribeLoad() && status.isMultiQuote() && status.isSupportGoUnread());
		assertFalse(status.isDisablePm() || status.isMD5());
		assertTrue(status.isHaveMaxAttachmentKey());
		assertEquals(4, status.getMaxAttachments());
		assertEquals("register.php", status.getRegUrl());
		assertEquals("login", status.getAuthroizeUserFunction());
	}

	@Test
	public void loginFollowsTheForumsApi() throws Exception {
		// MD5 passwords where the forum asks for them.
		open("nopm.example", "sam", "cotton42");
		assertTrue(status().isMD5());
		assertTrue(status().isLogin());
		// The old API signs in with authorize_user; "Subscribed" opens More on subscribed topics.
		initialTab("Subscribed");
		open("oldforum.example", "sam", "cotton42");
		assertEquals("authorize_user", status().getAuthroizeUserFunction());
		assertFalse(status().isSupportGetLatest());
		assertTrue(status().isLogin());
		assertEquals("More", nav.getTabHost().getCurrentTabTag());
		assertTrue(nav.mViewScribedTopic);
	}

	@Test
	public void topicPagesAreCachedUntilRefresh() throws Exception {
		TabForumActivity tab = showcase("morgan", "tee-time");
		// One sub-forum row plus 10 topics; selecting the last loaded row loads the next page,
		// giving 21.
		ForumTreeTest.waitRows(tab, 11);
		list(tab).setSelection(10);
		ForumTreeTest.waitRows(tab, 21);
		// After Back, the server gains a copy of topic 5 with a new id, title and time, so its
		// total becomes 26.
		back(tab);
		Map<String, String> fresh = new HashMap<String, String>(server.getForum("forum.example").topics.get(5));
		fresh.put("topic_id", "99");
		fresh.put("title", "Fresh topic");
		fresh.put("time", "2024-06-01 10:00");
		server.getForum("forum.example").topics.add(fresh);
		waitText(tab, "Design Showcase");
		// Reopening shows the cached 21 rows, without the new topic.
		clickRow(tab, "Design Showcase");
		ForumTreeTest.waitRows(tab, 21);
		assertFalse(screenText(tab).contains("Fresh topic"));
		// Menu item 7 drops the cache: the new total and topic appear, and the list is back to a
		// first page of 11 rows.
		ForumTreeTest.menu(tab, 7);
		waitText(tab, "Total in Design Showcase: 26\n");
		waitText(tab, "Fresh topic");
		ForumTreeTest.waitRows(tab, 11);
	}

	@Test
	public void prefixChoiceFollowsTheForum() throws Exception {
		TabForumActivity tab = showcase("sam", "cotton42");
		clickRow(tab, "Vintage Prints");
		waitText(tab, "Total in Vintage Prints: 2\n");
		// Vintage Prints offers no prefixes, so menu item 1 goes straight to the subject editor;
		// Printing Techniques has two, so a chooser list comes first.
		ForumTreeTest.menu(tab, 1);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editsubject) != null);
		ShadowDialog.getLatestDialog().dismiss();
		// Two Backs climb from Vintage Prints through Design Showcase to T-Shirt Design, which
		// lists Printing Techniques.
		back(tab);
		back(tab);
		waitText(tab, "Printing Techniques");
		clickRow(tab, "Printing Techniques");
		waitText(tab, "Total in Printing Techniques: 3\n");
		ForumTreeTest.menu(tab, 1);
		ListAdapter prefixes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		assertEquals("Screen Digital", prefixes.getItem(0) + " " + prefixes.getItem(1));
		assertEquals(2, prefixes.getCount());
	}

	@Test
	public void guestViewAndProtectedForum() throws Exception {
		TabForumActivity tab = showcase(null, null);
		RoboMenu menu = new RoboMenu(tab);
		tab.onPrepareOptionsMenu(menu);
		// A guest's menu lacks items 1 and 17 but keeps 7.
		assertTrue(menu.findItem(1) == null && menu.findItem(17) == null && menu.findItem(7) != null);
		TabLatestActivity latest = tab(TabLatestActivity.class, "Latest");
		waitText(latest, "38 latest topics");
		// A guest's Latest tab has no Unread or Participated views.
		assertFalse(screenText(latest).contains("Unread") || screenText(latest).contains("Participated"));

		back(tab);
		back(tab);
		waitText(tab, "Staff Room");
		clickRow(tab, "Staff Room");
		// A protected forum asks for a password. A wrong one gives a toast and the forum stays
		// closed, so the row is clicked again for a second try.
		forumPassword("wrong");
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "Wrong forum password.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		clickRow(tab, "Staff Room");
		forumPassword("staff");
		waitText(tab, "Staff meeting notes");
	}

	private void forumPassword(String password) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The password field is found by type as the first EditText in the dialog.
		first(dialog.getWindow().getDecorView(), EditText.class).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
