/*
 * Checks BBcodeUtil.process, which turns post text into a list of BBElement. Top-level BLOCK,
 * QUOTE and SPOIL elements hold content lists of TEXT, URL, EMAIL, IMG or nested QUOTE leaves. The
 * helpers build a ForumStatus of a given forum kind and flatten a list into its type names, so
 * each test compares the tree's shape first and then the values, descriptions and quote flags of
 * chosen leaves.
 */
package com.syledor.tapatalktshirtforums.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.BBcodeUtil.BBElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** How post BBCode becomes the element tree that MessageContentAdapter renders. */
@RunWith(RobolectricTestRunner.class)
public class BBcodeUtilTest {

	/**
	 * Only the version is set, and the tests below show it deciding which smiley names the parser
	 * emits.
	 */
	private static ForumStatus forum(String version) {
		ForumStatus status = new ForumStatus();
		status.setmVersion(version, RuntimeEnvironment.getApplication());
		return status;
	}

	private static List<BBElement> parse(String text, String version, boolean smilies, boolean bbcode) {
		return BBcodeUtil.process(text, forum(version), smilies, bbcode, false);
	}

	private static String types(List<BBElement> elements) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < elements.size(); i++)
			s.append(elements.get(i).getType()).append(' ');
		// Joins the types with single spaces, for example BLOCK QUOTE BLOCK SPOIL.
		return s.toString().trim();
	}

	@Test
	public void quotesAndSpoilersNestWithTheirContent() {
		List<BBElement> top = parse("Hi [quote=\"ann;12\"]outer\n[quote name='bob']inner[/quote][/quote]\n"
				+ "after [spoiler]hidden [img]http://forum.example/a.png[/img][/spoiler]", "vb4", true, true);
		// Text before and between block tags becomes its own BLOCK, so Hi, the quote, after and
		// the spoiler give four top-level elements.
		assertEquals("BLOCK QUOTE BLOCK SPOIL", types(top));
		// assertSame checks that the type is the same string object as the literal, not just an
		// equal one.
		assertSame("QUOTE", top.get(1).type);
		assertSame("SPOIL", top.get(3).type);

		List<BBElement> quote = top.get(1).content;
		// A quote's content starts with its author in bold, whichever form names it: =\"ann;12\"
		// drops the part from the semicolon on, and name='bob' uses the quoted value.
		assertEquals("TEXT TEXT QUOTE", types(quote));
		assertEquals("<b>ann</b>", quote.get(0).getValue());
		assertEquals("outer", quote.get(1).getValue());
		// isQuote marks text inside a quote, so the text after the quote and the image in the
		// spoiler report false.
		assertTrue(quote.get(1).isQuote());
		List<BBElement> inner = quote.get(2).content;
		assertEquals("<b>bob</b>", inner.get(0).getValue());
		assertEquals("inner", inner.get(1).getValue());
		assertTrue(inner.get(1).isQuote());

		assertEquals("after", top.get(2).content.get(0).getValue());
		assertFalse(top.get(2).content.get(0).isQuote());
		List<BBElement> spoiler = top.get(3).content;
		assertEquals("TEXT IMG", types(spoiler));
		assertEquals("http://forum.example/a.png", spoiler.get(1).getValue());
		assertFalse(spoiler.get(1).isQuote());
	}

	@Test
	public void linksAndEmailsBecomeTheirOwnLeaves() {
		List<BBElement> block = parse("[url=\"http://forum.example/t/5\"]the [b]topic[/b][/url] and [URL]http://b.example/[/URL]"
				+ " [email]me@c.example[/email] [email=me@c.example]write me[/email] see www.d.example/x?a=1&b=2.", "vb4", true, true)
				.get(0).content;
		// The url tag with inner bold becomes one URL leaf whose description is the plain text
		// with tags stripped. A bare URL tag has an empty description, both email forms give EMAIL
		// leaves, and the rest stays TEXT.
		assertEquals("URL TEXT URL EMAIL EMAIL TEXT", types(block));
		assertEquals("http://forum.example/t/5", block.get(0).getValue());
		assertEquals("the topic", block.get(0).getDescription());
		assertEquals("http://b.example/", block.get(2).getValue());
		assertEquals("", block.get(2).getDescription());
		assertEquals("me@c.example", block.get(3).getValue());
		assertEquals("write me", block.get(4).getDescription());
		// A bare www link in plain text is wrapped in an anchor inside the TEXT value rather than
		// made a URL leaf, and the final dot stays outside it.
		assertEquals("see <a href=\"www.d.example/x?a=1&b=2\">www.d.example/x?a=1&b=2</a>.", block.get(5).getValue());
	}

	@Test
	public void smiliesFollowTheForumKindAndTheFlag() {
		String text = ":) hi ;) :P, a:) :cool:";
		// Smileys are replaced only where they stand apart: a:) stays, while :P followed by a
		// comma is still replaced. The image names depend on the forum kind.
		assertEquals("<img src=\"vb_smile\"> hi <img src=\"vb_wink\"> <img src=\"vb_tongue\">, a:) <img src=\"vb_cool\">",
				parse(text, "vb4", true, true).get(0).content.get(0).getValue());
		assertEquals("<img src=\"xf_smile\"> hi <img src=\"xf_wink\">",
				parse(":) hi ;)", "xf1", true, true).get(0).content.get(0).getValue());
		assertEquals("<img src=\"smf2_smiley\">", parse(":)", "sm-2", true, true).get(0).content.get(0).getValue());
		assertEquals("<img src=\"pb_sad\">", parse(":(", "pb3", true, true).get(0).content.get(0).getValue());
		// With the smiley flag off, the text is left exactly as given.
		assertEquals(text, parse(text, "vb4", false, true).get(0).content.get(0).getValue());
	}

	@Test
	public void formattingFollowsTheBBCodeFlagAndTextIsEscaped() {
		String text = "[b]bold[/b] [color=red]red[/color] <i>x</i> [size=4]big[/size] [foo]\nline";
		// Formatting tags become HTML, size keeps only its text, unknown tags stay literal, raw
		// HTML is escaped and a newline becomes <br/>. With the BBCode flag off, the tags are
		// stripped, but escaping and line breaks remain.
		assertEquals("<b>bold</b> <font color=\"red\">red</font> &lt;i&gt;x&lt;/i&gt; big [foo]<br/>line",
				parse(text, "vb4", true, true).get(0).content.get(0).getValue());
		assertEquals("bold red &lt;i&gt;x&lt;/i&gt; big [foo]<br/>line",
				parse(text, "vb4", true, false).get(0).content.get(0).getValue());
		// Structure does not depend on the formatting flag; an unclosed block tag stays text.
		assertEquals("QUOTE", types(parse("[quote]q[/quote]", "vb4", true, false)));
		// An unclosed quote opens no block: everything, including the dangling img tag, stays one
		// text leaf with no description.
		List<BBElement> open = parse("[quote]never closed [img]x", "vb4", true, true);
		assertEquals("[quote]never closed [img]x", open.get(0).content.get(0).getValue());
		assertNull(open.get(0).content.get(0).getDescription());
	}
}
