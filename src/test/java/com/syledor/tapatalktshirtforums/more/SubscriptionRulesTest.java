/*
 * Drives the subscriptions screen of the More tab and checks the rules beneath its lists. These
 * rules cover the section headers with their counts, which rows react to a press, and what an
 * unsubscribe or a mode change does to the screen, the local table and the server's records. Both
 * tests start from a signed-in activity and read the outcome through the screen text, the latest
 * dialog and the server's subscription lookup. Each step waits for the previous asynchronous
 * result before acting.
 */
package com.syledor.tapatalktshirtforums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabMoreActivity;
import com.syledor.tapatalktshirtforums.bean.Forum;
import com.syledor.tapatalktshirtforums.sqlhelper.SubscribeForumSqlHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The rules beneath the subscription lists. */
public class SubscriptionRulesTest extends MoreTestBase {
	/**
	 * Builds a new helper on each call over the database named by the app's database_name string,
	 * at version 1. Saves made here show on the screen, and removals made on the screen show in
	 * get().
	 */
	private SubscribeForumSqlHelper local(TabMoreActivity more) {
		return new SubscribeForumSqlHelper(more, more.getString(R.string.database_name), null, 1);
	}

	@Test
	public void sectionTitlesCountsAndForumUnsubscribeRemoval() throws Exception {
		TabMoreActivity more = more("morgan", "tee-time");
		HashMap<String, Object> general = new HashMap<String, Object>();
		general.put("forum_id", "1");
		general.put("forum_name", "General");
		general.put("sub_only", Boolean.TRUE);
		// Seeds one forum bean marked sub_only into the local table under the forum URL. The
		// expected text then shows it as the single subscribed category, above the two subforums
		// that come from the server.
		local(more).save("http://forum.example/", Forum.createForumBean(general, null, null, null, null, null));
		clickRow(more, "Subscriptions");
		waitText(more, "1 subscribed categories\nGeneral\n2 subscribed subforums\nDesign Showcase\nShow your designs\n"
				+ "Printing Techniques\n");
		// The tab header holds nothing to act on.
		ListView list = list(more);
		// Remembers the latest dialog so the long press and click on row 0, the header, can be
		// shown to open no new dialog and start no activity.
		Dialog shown = ShadowDialog.getLatestDialog();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		list.performItemClick(null, 0, 0);
		assertEquals(shown, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(more).getNextStartedActivity());

		longPress(more, "Printing Techniques");
		// A subforum row offers two actions, and index 0 is Unsubscribe.
		assertEquals("Unsubscribe|Change subscription|", entries());
		choose(0);
		// The subforum count drops from 2 to 1 on screen first. The server record for forum 6 is
		// polled separately because its removal finishes later.
		waitText(more, "1 subscribed categories\nGeneral\n1 subscribed subforums\nDesign Showcase\n");
		assertFalse(screenText(more).contains("Printing Techniques"));
		// The forum's first user, whose subscriptions the server lookups below read.
		final Map<String, String> morgan = server.getForum("forum.example").users.get(0);
		waitFor("the unsubscription", new Callable<Boolean>() {
			public Boolean call() {
				return stand().subscription(morgan, "forum", "6") == null;
			}
		});

		// Unsubscribing the local category removes its whole section: the categories header goes,
		// the More list's heading lines return above the subforum section, and the local table for
		// the URL ends up empty.
		longPress(more, "General");
		choose(0);
		waitText(more, "T-Shirt Forums\nForums\nTopics\n1 subscribed subforums\nDesign Showcase\n");
		assertTrue(local(more).get("http://forum.example/").isEmpty());

		longPress(more, "Design Showcase");
		// choose returns the picked entry's text. The second action opens the mode list, where
		// index 3 is the weekly email entry, and the server record for forum 5 is then polled
		// until its mode is 3.
		assertEquals("Change subscription", choose(1));
		assertEquals("Subscribe with weekly email", choose(3));
		waitFor("the new mode", new Callable<Boolean>() {
			public Boolean call() {
				return "3".equals(stand().subscription(morgan, "forum", "5").get("mode"));
			}
		});
	}

	@Test
	public void subscribedStartTabOpensTheTopicsOnce() throws Exception {
		// With Subscribed as the start tab, the More tab opens straight on the subscribed topics.
		// Going back shows the plain More menu, and reopening Subscriptions lands on the forums
		// list, so the jump happens only once.
		initialTab("Subscribed");
		open("forum.example", "morgan", "tee-time");
		TabMoreActivity more = tab(TabMoreActivity.class, "More");
		waitText(more, "22 subscribed topics\nPink Pizza design\n");
		// Nor does the footer that loads the next page.
		ListView list = list(more);
		// The topics list has one footer. A long press at its position, the last of getCount, must
		// leave the latest dialog unchanged.
		assertEquals(1, list.getFooterViewsCount());
		Dialog shown = ShadowDialog.getLatestDialog();
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getCount() - 1, 0);
		assertEquals(shown, ShadowDialog.getLatestDialog());
		back(more);
		waitText(more, "Subscriptions\nSearch\nMy profile\nWho's online\nModeration\nReported posts\nVendors\n");
		// The second visit shows the subforums first, not the topics tab again.
		clickRow(more, "Subscriptions");
		waitText(more, "2 subscribed subforums\nDesign Showcase\n");
	}
}
