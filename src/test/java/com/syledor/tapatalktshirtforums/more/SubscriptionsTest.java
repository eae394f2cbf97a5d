/*
 * Checks the More tab's Subscriptions screen end to end: opening a subscribed forum and coming
 * back, paging through subscribed topics, opening and unsubscribing a topic, and how subscriptions
 * made on the Forums tab appear here. Each step acts through the screen and then waits on screen
 * text, a toast or a server lookup, because loads and removals complete asynchronously.
 */
package com.syledor.tapatalktshirtforums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabMoreActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** More, Subscriptions: the subscribed forums and topics. */
public class SubscriptionsTest extends MoreTestBase {
	@Test
	public void forumsTopicsPagingClicksAndUnsubscribe() throws Exception {
		TabMoreActivity more = more("morgan", "tee-time");
		clickRow(more, "Subscriptions");
		waitText(more, "2 subscribed subforums\nDesign Showcase\nShow your designs\nPrinting Techniques\n");
		clickRow(more, "Design Showcase");
		// The forum row opens its topic list in place with its total, and back returns to the
		// subscriptions list.
		waitText(more, "Total in Design Showcase: 25\n");
		back(more);
		waitText(more, "2 subscribed subforums");

		tab(more, 1);
		waitText(more, "22 subscribed topics\nPink Pizza design\n");
		// The first page shows 21 rows. Selecting row 20, near its end, brings in the next page
		// and raises the count to 23.
		waitRows(more, 21);
		list(more).setSelection(20);
		waitRows(more, 23);
		list(more).setSelection(23);
		waitText(more, "Red Dragon design");
		clickRow(more, "Red Dragon design");
		Intent thread = started(more);
		// The started thread intent carries the topic id as a string extra. Topic 4 is the one
		// unsubscribed next.
		assertEquals("4", thread.getStringExtra("topic_id"));

		longPress(more, "Red Dragon design");
		assertEquals("Unsubscribe", choose(0));
		// The row leaves the list once the toast has shown. Scrolling back to the top then shows
		// the header recounted from 22 to 21, and the server holds no topic 4 subscription for the
		// first user.
		waitFor("the removal", new Callable<Boolean>() {
			public Boolean call() {
				return "Topic unsubscribed.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(screenText(more).contains("Red Dragon design"));
		list(more).setSelection(0);
		waitText(more, "21 subscribed topics\n");
		assertNull(stand().subscription(server.getForum("forum.example").users.get(0), "topic", "4"));
	}

	@Test
	public void subscribingFromTheForumsTabAddsThem() throws Exception {
		// The second user subscribes to one category, one subforum and one topic from the Forums
		// tab, then finds each of them on the More tab.
		open("forum.example", "sam", "cotton42");
		TabForumActivity forums = tab(TabForumActivity.class, "Forums");
		waitText(forums, "T-Shirt Design");
		longPress(forums, "T-Shirt Design");
		// A category offers a single plain subscribe entry, and it reports success by toast at
		// once.
		assertEquals("Subscribe to this forum", choose(0));
		assertEquals("Forum subscribed.", ShadowToast.getTextOfLatestToast());
		clickRow(forums, "T-Shirt Design");
		waitText(forums, "Printing Techniques");
		longPress(forums, "Printing Techniques");
		// A subforum offers four email modes. choose(1) picks instant email, which the server
		// stores as mode 1 for forum 6.
		assertEquals("Subscribe without email|Subscribe with instant email|Subscribe with daily email|"
				+ "Subscribe with weekly email|", entries());
		choose(1);
		clickRow(forums, "Printing Techniques");
		waitText(forums, "Curing times");
		longPress(forums, "Curing times");
		assertEquals("Subscribe", choose(0));
		// The server's total across all users reaches 27 once all three new subscriptions have
		// arrived.
		waitFor("the subscriptions", new Callable<Boolean>() {
			public Boolean call() {
				return stand().subscriptions.size() == 27;
			}
		});
		assertEquals("1", stand().subscription(server.getForum("forum.example").users.get(1), "forum", "6").get("mode"));

		TabMoreActivity more = tab(TabMoreActivity.class, "More");
		waitText(more, "Subscriptions");
		clickRow(more, "Subscriptions");
		waitText(more, "1 subscribed categories\nT-Shirt Design\nAll about designing shirts\n"
				+ "1 subscribed subforums\nPrinting Techniques\n");
		tab(more, 1);
		// The topics tab lists 2 topics: the newly subscribed Curing times, with its author and
		// forum line, and one the user already held.
		waitText(more, "2 subscribed topics\nCuring times\nsam - Printing Techniques");
		waitText(more, "Plastisol or water-based ink?");
	}
}
