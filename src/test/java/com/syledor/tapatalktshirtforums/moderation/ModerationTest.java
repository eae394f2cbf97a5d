/*
 * Runs the moderator's everyday jobs end to end, checking each toast, the refreshed screen and the
 * record the server keeps. The queue is reached from More; there one topic is approved and a post
 * is deleted with a reason. Reported posts show who reported what and open the thread at the
 * reported post. A Design Showcase topic is closed and reopened, another is stuck and a third
 * deleted, then the author is banned and all of their posts removed.
 */
package com.syledor.tapatalktshirtforums.moderation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabModerateActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabMoreActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabReportActivity;
import com.syledor.tapatalktshirtforums.activity.forum.ThreadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.Callable;

import standin.ForumStandIn;
import standin.ModerationCalls;

/** The moderator's jobs: the moderation queue, the reported posts, moderating a topic. */
public class ModerationTest extends ModerationTestBase {
	@Test
	public void queueApproveAndDelete() throws Exception {
		TabMoreActivity more = more("morgan", "tee-time");
		clickRow(more, "Moderation");
		TabModerateActivity queue = (TabModerateActivity) next(more, started(more));
		waitText(queue, "Topics awaiting approval: 1\nPurple Whale design\nriley - Design Showcase\n");
		waitText(queue, "Posts awaiting approval: 1\nSeventies sunset print\nriley - Vintage Prints\n");
		assertTrue(screenText(queue).contains("Cheap shirts in my shop, visit now!"));

		// A queue row gets the same long-press menu as a forum row; entry 2, Moderate, opens the
		// toggle list, where an unapproved topic offers Approve at index 2.
		longPress(queue, "Purple Whale design");
		assertEquals("Subscribe|Delete|Moderate|Ban the author|Delete all posts of the author|", entries());
		choose(2);
		assertEquals("Stick|Close|Approve|", entries());
		choose(2);
		waitToast("Topic approved.");
		// Approving moves the topic out of the queue and leaves the posts section as it was.
		waitText(queue, "No topics await approval.\nPosts awaiting approval: 1\n");

		longPress(queue, "Cheap shirts");
		// A waiting post's menu starts with Approve, and entry 1 deletes it with a reason.
		assertEquals("Approve|Delete|Ban the author|Delete all posts of the author|", entries());
		choose(1);
		confirm("Advertising");
		waitToast("Post deleted.");
		waitText(queue, "No topics await approval.\nNo posts await approval.\n");
		// The server keys deletions by kind and id, here post 901, with the reason given.
		assertEquals("Advertising", moderation("forum.example").deleted.get("post 901"));

		TabForumActivity forums = designShowcase();
		// The approved topic now shows among the forum's topics.
		waitText(forums, "Purple Whale design\nriley");
	}

	@Test
	public void reportedPostsWithReasonsOpenAtThePost() throws Exception {
		TabMoreActivity more = more("morgan", "tee-time");
		clickRow(more, "Reported posts");
		final TabReportActivity reports = (TabReportActivity) next(more, started(more));
		waitText(reports, "Seventies sunset print\nsam - Vintage Prints\n");
		// Each report line gives the reporter and the reason under the post's text.
		assertTrue(screenText(reports).contains("Sunset reply 12.\nReported by sam: Off-topic\n"));
		assertTrue(screenText(reports).contains("First post of New here.\nReported by riley: Duplicate of another topic\n"));

		longPress(reports, "First post of New here.");
		assertEquals("Unapprove|Delete|Ban the author|Delete all posts of the author|", entries());
		choose(1);
		confirm("Duplicate");
		waitToast("Post deleted.");
		// Deleting a reported post removes its report, leaving one.
		waitFor("the reports without it", new Callable<Boolean>() {
			public Boolean call() {
				return list(reports).getCount() == 1;
			}
		});
		clickRow(reports, "Sunset reply 12.");
		// Clicking a report passes the post id, so the thread opens at that post.
		Intent intent = started(reports);
		assertEquals("4011", intent.getStringExtra("post_id"));
		ThreadActivity thread = (ThreadActivity) next(reports, intent);
		waitText(thread, "Sunset reply 12.");

		// With the server's reports cleared, a freshly built report screen shows a toast instead
		// of rows.
		moderation("forum.example").reports.clear();
		Robolectric.buildActivity(TabReportActivity.class).setup();
		waitToast("No reported posts.");
	}

	@Test
	public void moderateATopic() throws Exception {
		open("forum.example", "morgan", "tee-time");
		TabForumActivity forums = designShowcase();
		ForumStandIn forum = server.getForum("forum.example");
		Map<String, String> goldBike = ForumStandIn.find(forum.topics, "topic_id", "27");
		waitText(forums, "Gold Bike design");

		press(forums, "Gold Bike design");
		assertEquals("Subscribe|Delete|Moderate|Ban the author|Delete all posts of the author|", entries());
		// Moderate, then Close; the server's topic map turns closed to 1, and the next menu offers
		// Open in its place.
		choose(2);
		assertEquals("Stick|Close|Unapprove|", entries());
		choose(1);
		waitToast("Topic closed.");
		assertEquals("1", goldBike.get("closed"));
		press(forums, "Gold Bike design");
		choose(2);
		assertEquals("Stick|Open|Unapprove|", entries());
		choose(1);
		waitToast("Topic opened.");
		assertEquals("0", goldBike.get("closed"));

		// Entry 2 then entry 0 makes the topic sticky; the server sets its mode to TOP and the
		// list reloads.
		press(forums, "Maroon Dragon design");
		choose(2);
		choose(0);
		waitToast("Topic made sticky.");
		assertEquals("TOP", ForumStandIn.find(forum.topics, "topic_id", "28").get("mode"));
		waitText(forums, "Total in Design Showcase: 24\nVintage Prints\nOld-school designs\nGold Bike design");

		press(forums, "Teal Taco design");
		choose(1);
		confirm("Duplicate");
		waitToast("Topic deleted.");
		// Deleting takes the forum's total down by one, from 24 to 23.
		waitText(forums, "Total in Design Showcase: 23\n");
		assertFalse(screenText(forums).contains("Teal Taco design"));
		assertEquals("Duplicate", moderation("forum.example").deleted.get("topic 26"));

		// Entry 3 bans the topic's author and entry 4 deletes all of their posts; that job asks
		// for no reason, so confirm gets null.
		press(forums, "Gold Bike design");
		choose(3);
		confirm("Spamming");
		waitToast("sam is banned.");
		assertEquals("Spamming", ForumStandIn.find(forum.users, "username", "sam").get("banned"));
		press(forums, "Gold Bike design");
		choose(4);
		confirm(null);
		waitToast("All posts of sam deleted.");
		// Author id 2 has nothing left in either topics or posts.
		assertTrue(ForumStandIn.filter(forum.topics, "author_id", "2").isEmpty());
		assertTrue(ForumStandIn.filter(forum.posts, "author_id", "2").isEmpty());
	}
}
