package com.syledor.tapatalktshirtforums.util;

import com.syledor.tapatalktshirtforums.bean.ForumStatus;

import java.util.List;

/**
 * Parses a post's BBCode into a list of top-level BBElements.
 */
public class BBcodeUtil {

	public static List<BBElement> process(String content, ForumStatus forumStatus, boolean smilies, boolean bbcode, boolean flag) {
		throw new UnsupportedOperationException();
	}

	/**
	 * A parsed node: a QUOTE/SPOIL container with children in content, or an IMG/TEXT/URL/EMAIL leaf.
	 */
	public static class BBElement {
		public List<BBElement> content;
		public String type;

		public String getDescription() {
			throw new UnsupportedOperationException();
		}

		public String getType() {
			throw new UnsupportedOperationException();
		}

		public String getValue() {
			throw new UnsupportedOperationException();
		}

		public boolean isQuote() {
			throw new UnsupportedOperationException();
		}
	}
}
