package com.syledor.tapatalktshirtforums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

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
		waitText(more, "Total in Design Showcase: 25\n");
		back(more);
		waitText(more, "2 subscribed subforums");

		tab(more, 1);
		waitText(more, "22 subscribed topics\nPink Pizza design\n");
		waitRows(more, 21);
		list(more).setSelection(20);
		waitRows(more, 23);
		list(more).setSelection(23);
		waitText(more, "Red Dragon design");
		clickRow(more, "Red Dragon design");
		Intent thread = started(more);
		assertEquals("4", thread.getStringExtra("topic_id"));

		longPress(more, "Red Dragon design");
		assertEquals("Unsubscribe", choose(0));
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
}
