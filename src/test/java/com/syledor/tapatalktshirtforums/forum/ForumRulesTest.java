package com.syledor.tapatalktshirtforums.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;

import org.junit.Test;

/** The rules beneath the forum jobs. */
public class ForumRulesTest extends ForumTestBase {
	private ForumStatus status() {
		return ((Tapatalkpro) nav.getApplication()).getForumStatus();
	}

	@Test
	public void configFlagsGoIntoForumStatus() throws Exception {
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
}
