/*
 * Drives the Topics tab of a signed-in forum through its three display modes. It checks that
 * scrolling to the last row of the first page loads the rest, and it checks the extras handed to
 * the thread screen when a row is clicked. A second case opens a forum that answers only the older
 * calls. There the list must stay at one page and offer no unread mode.
 */
package com.syledor.tapatalktshirtforums.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabLatestActivity;
import com.syledor.tapatalktshirtforums.activity.forum.ThreadActivity;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The Topics tab: latest, unread and participated topics, the old-style list, opening a topic. */
public class LatestTopicsTest extends ForumTestBase {
	/**
	 * Polls until the adapter's count equals count exactly, so an overshoot keeps the wait going
	 * just as a shortfall does.
	 */
	private void waitCount(final TabLatestActivity tab, final int count) throws Exception {
		waitFor(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list(tab).getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void latestUnreadParticipatedAndMoreOnScrolling() throws Exception {
		open("forum.example", "morgan", "tee-time");
		final TabLatestActivity tab = tab(TabLatestActivity.class, "Latest");
		waitText(tab, "38 latest topics");
		assertTrue(screenText(tab).contains("Staff meeting notes"));
		waitCount(tab, 20);
		// Selecting row 19, the last of the first 20, is what triggers the next page; 38 rows
		// means the remaining 18 arrived.
		list(tab).setSelection(19);
		waitCount(tab, 38);
		RadioGroup group = (RadioGroup) tab.findViewById(R.id.latest_display_type);
		// Child 1 of the radio group switches to unread topics and child 2 to participated ones;
		// each switch refetches and replaces the count line.
		group.getChildAt(1).performClick();
		waitText(tab, "5 unread topics");
		waitCount(tab, 5);
		group.getChildAt(2).performClick();
		waitText(tab, "21 participated topics");

		clickRow(tab, "Staff meeting notes");
		// The clicked topic shows as new with no replies, so the thread screen gets isNew true and
		// reply_count 0; the defaults -1 and false make a missing extra fail.
		Intent thread = shadowOf(tab).getNextStartedActivity();
		assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("38", thread.getStringExtra("topic_id"));
		assertEquals("Staff meeting notes", thread.getStringExtra("topic_title"));
		assertEquals("8", thread.getStringExtra("forumid"));
		assertEquals(0, thread.getIntExtra("reply_count", -1));
		assertTrue(thread.getBooleanExtra("isNew", false));
		assertTrue(thread.getSerializableExtra("forumStatus") instanceof ForumStatus);
	}

	@Test
	public void forumWithoutNewerCallsGetsOldStyleList() throws Exception {
		// Opened as guest, with null credentials.
		open("oldforum.example", null, null);
		TabLatestActivity tab = tab(TabLatestActivity.class, "Latest");
		waitText(tab, "20 latest topics");
		assertTrue(screenText(tab).contains("Staff meeting notes"));
		// This forum offers no Unread choice.
		assertTrue(!screenText(tab).contains("Unread"));
		list(tab).setSelection(19);
		// No change on screen marks a finished load, so a fixed pause plus idling give any
		// next-page request time to land; the count must still be 20.
		Thread.sleep(300);
		idleFor(100);
		assertEquals(20, list(tab).getAdapter().getCount());
	}
}
