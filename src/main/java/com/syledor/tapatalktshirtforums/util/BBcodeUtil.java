/*
 * Turns a post's BBCode into a tree of BBElements in a single pass. A recursive Parser scans for
 * tags and collects plain text as HTML in a shared buffer. That buffer becomes a TEXT leaf
 * whenever a block element is met or the input ends. Quote and spoiler bodies are parsed
 * recursively into their own lists, and process then wraps each run of other items in a BLOCK.
 */
package com.syledor.tapatalktshirtforums.util;

import com.syledor.tapatalktshirtforums.bean.ForumStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a post's BBCode into a list of top-level BBElements: QUOTE and SPOIL blocks, and plain
 * blocks holding runs of TEXT (HTML for Html.fromHtml, with bare links and smiley images), IMG,
 * URL and EMAIL leaves. Quotes, spoilers, images and links are always parsed; the bbcode flag
 * ("Show BBCode formatting") only decides whether [b], [i], [u], [s] and [color] style the text
 * or are dropped. The smilies flag decides whether smiley codes become images.
 */
public class BBcodeUtil {
	/**
	 * Group 1 is the slash of a closing tag, group 2 the name, group 3 an '=option' up to the
	 * bracket, and group 4 any other attributes. For example, [quote=Bob;12] gives the option
	 * =Bob;12, while [quote name='Bob'] gives the attributes name='Bob'.
	 */
	private static final Pattern TAG = Pattern.compile("\\[(/?)(\\w+)(=[^\\]]*)?([^\\]]*)\\]");
	private static final Pattern LINK = Pattern.compile(
			"(https?://|www\\.)[^\\s<>\"\\[\\]]*[^\\s<>\"\\[\\].,;:!?)]", Pattern.CASE_INSENSITIVE);
	// A smiley code stands alone: at the start or after a space, and before a space, punctuation or the end.
	private static final Pattern SMILEY = Pattern.compile(
			"(?<![^\\s])(:\\)|:\\(|:D|;\\)|:P|:cool:)(?![^\\s.,!?])", Pattern.CASE_INSENSITIVE);
	/**
	 * These codes are lowercase because SMILEY matches case-insensitively and the found code is
	 * lowercased before lookup. Each index lines up with the drawable arrays below.
	 */
	private static final String[] CODES = { ":)", ":(", ":d", ";)", ":p", ":cool:" };
	// The drawables of each forum kind for CODES, in that order; other kinds use the vb_ set.
	private static final String[] VB = { "vb_smile", "vb_frown", "vb_biggrin", "vb_wink", "vb_tongue", "vb_cool" };
	private static final String[] XF = { "xf_smile", "xf_frown", "xf_biggrin", "xf_wink", "xf_tongue", "xf_cool" };
	private static final String[] PB = { "pb_smile", "pb_sad", "pb_biggrin", "pb_wink", "pb_razz", "pb_cool" };
	private static final String[] IP = { "ipb_smile", "ipb_sad", "ipb_biggrin", "ipb_wink", "ipb_tongue", "ipb_cool" };
	private static final String[] MB = { "mybb_smile", "mybb_sad", "mybb_biggrin", "mybb_wink", "mybb_tongue", "mybb_cool" };
	private static final String[] KN = { "kn_smile", "kn_sad", "kn_grin", "kn_wink", "kn_tongue", "kn_cool" };
	private static final String[] SMF1 = { "smf1_smiley", "smf1_sad", "smf1_grin", "smf1_wink", "smf1_tongue", "smf1_cool" };
	private static final String[] SMF2 = { "smf2_smiley", "smf2_sad", "smf2_grin", "smf2_wink", "smf2_tongue", "smf2_cool" };

	/**
	 * The one caller passes false as the last argument; it changes nothing here.
	 */
	public static List<BBElement> process(String content, ForumStatus forumStatus, boolean smilies, boolean bbcode, boolean flag) {
		Parser parser = new Parser(smilies ? smileyNames(forumStatus) : null, bbcode);
		List<BBElement> items = parser.parse(content, false);
		List<BBElement> result = new ArrayList<BBElement>();
		BBElement block = null;
		// A QUOTE or SPOIL closes the open BLOCK. For example, TEXT, IMG, QUOTE, TEXT becomes
		// BLOCK[TEXT, IMG], QUOTE, BLOCK[TEXT].
		for (int i = 0; i < items.size(); i++) {
			BBElement item = items.get(i);
			if (item.type == "QUOTE" || item.type == "SPOIL") {
				result.add(item);
				block = null;
			} else {
				if (block == null) {
					block = new BBElement("BLOCK", null, null, false);
					block.content = new ArrayList<BBElement>();
					result.add(block);
				}
				block.content.add(item);
			}
		}
		return result;
	}

	private static String[] smileyNames(ForumStatus forumStatus) {
		if (forumStatus.isXF())
			return XF;
		if (forumStatus.isPB())
			return PB;
		if (forumStatus.isIP())
			return IP;
		if (forumStatus.isMB())
			return MB;
		if (forumStatus.isKN())
			return KN;
		if (forumStatus.isSMF1())
			return SMF1;
		if (forumStatus.isSMF())
			return SMF2;
		return VB;
	}

	private static class Parser {
		String[] smilies;
		boolean bbcode;
		/**
		 * out is the list that flush and block currently add to. text is the pending HTML run and
		 * is shared across recursion. quote is stored on every leaf made now.
		 */
		List<BBElement> out;
		StringBuilder text = new StringBuilder();
		boolean quote;

		Parser(String[] smilies, boolean bbcode) {
			this.smilies = smilies;
			this.bbcode = bbcode;
		}

		/** Parses s into leaves and QUOTE/SPOIL containers; quote marks the leaves as quoted. */
		List<BBElement> parse(String s, boolean inQuote) {
			// Saves the caller's target list and quote flag, so a nested parse of a quote body
			// does not leak into the outer list.
			List<BBElement> saved = out;
			boolean savedQuote = quote;
			List<BBElement> items = new ArrayList<BBElement>();
			out = items;
			quote = inQuote;
			Matcher m = TAG.matcher(s);
			int pos = 0;
			while (m.find(pos)) {
				addText(s.substring(pos, m.start()));
				String name = m.group(2).toLowerCase();
				int end = m.group(1).length() == 0 ? findClose(s, name, m.end()) : -1;
				// A handled block skips past its closing tag. A closing tag, an opening tag with
				// no close, or a name block does not know falls through to format instead.
				if (end >= 0 && block(name, m.group(3), m.group(4), s.substring(m.end(), end))) {
					pos = s.indexOf(']', end) + 1;
					continue;
				}
				if (!format(name, m.group(1).length() > 0, m.group(3)))
					addText(m.group());
				pos = m.end();
			}
			addText(s.substring(pos));
			flush();
			out = saved;
			quote = savedQuote;
			return items;
		}

		/** Where the [/name] matching an open tag before from starts, counting nested ones; -1 if none. */
		int findClose(String s, String name, int from) {
			Matcher m = TAG.matcher(s);
			// Same-named tags in between are counted. In [quote][quote]a[/quote][/quote], the
			// first closer brings depth to 1 and the second to 0, matching the outer open tag.
			int depth = 1;
			while (m.find(from)) {
				if (m.group(2).equalsIgnoreCase(name)) {
					depth += m.group(1).length() == 0 ? 1 : -1;
					if (depth == 0)
						return m.start();
				}
				from = m.end();
			}
			return -1;
		}

		/** Adds the element of a block tag; false when name is not one. */
		boolean block(String name, String option, String attrs, String inner) {
			String arg = option == null ? "" : unquote(option.substring(1));
			if (name.equals("quote")) {
				flush();
				BBElement e = new BBElement("QUOTE", null, null, true);
				String author = arg.length() > 0 ? arg : attribute(attrs, "name");
				// An author like Bob;123 keeps only Bob. A ';' in first place is kept, because
				// indexOf must be above 0.
				if (author.indexOf(';') > 0)
					author = author.substring(0, author.indexOf(';'));
				e.content = new ArrayList<BBElement>();
				if (author.length() > 0)
					e.content.add(new BBElement("TEXT", "<b>" + escape(author) + "</b>", null, true));
				// Leaves of a quote body are always marked quoted, whatever the outer flag is.
				e.content.addAll(parse(inner, true));
				out.add(e);
			} else if (name.equals("spoiler") || name.equals("spoil")) {
				flush();
				// A spoiler takes the quote flag of the place it sits, so a spoiler inside a quote
				// stays quoted.
				BBElement e = new BBElement("SPOIL", null, null, quote);
				e.content = parse(inner, quote);
				out.add(e);
			} else if (name.equals("img")) {
				flush();
				out.add(new BBElement("IMG", inner.trim(), null, quote));
			} else if (name.equals("url") || name.equals("email")) {
				flush();
				String description = TAG.matcher(inner).replaceAll("").trim();
				String target = arg.length() > 0 ? arg : inner.trim();
				out.add(new BBElement(name.equals("url") ? "URL" : "EMAIL", target,
						arg.length() > 0 ? description : "", quote));
			} else {
				return false;
			}
			return true;
		}

		/** Styles (or, with BBCode formatting off, drops) a formatting tag; false when name is not one. */
		boolean format(String name, boolean close, String option) {
			if (name.equals("b") || name.equals("i") || name.equals("u") || name.equals("s")) {
				if (bbcode)
					text.append(close ? "</" + name + ">" : "<" + name + ">");
			} else if (name.equals("color")) {
				if (bbcode)
					text.append(close ? "</font>" : "<font color=\""
							+ escape(option == null ? "" : unquote(option.substring(1))) + "\">");
			} else if (!(name.equals("size") || name.equals("font") || name.equals("center"))) {
				return false;
			}
			return true;
		}

		/** Appends raw text as HTML: bare links become anchors, smiley codes images, newlines breaks. */
		void addText(String raw) {
			Matcher m = LINK.matcher(raw);
			int pos = 0;
			// Links are cut out before escaping. Each url is escaped once and used both as the
			// href and as the shown text.
			while (m.find()) {
				addPlain(raw.substring(pos, m.start()));
				String url = escape(m.group());
				text.append("<a href=\"").append(url).append("\">").append(url).append("</a>");
				pos = m.end();
			}
			addPlain(raw.substring(pos));
		}

		void addPlain(String raw) {
			StringBuilder html = new StringBuilder();
			int pos = 0;
			if (smilies != null) {
				Matcher m = SMILEY.matcher(raw);
				while (m.find()) {
					html.append(escape(raw.substring(pos, m.start())));
					String code = m.group().toLowerCase();
					for (int i = 0; i < CODES.length; i++)
						if (CODES[i].equals(code))
							html.append("<img src=\"").append(smilies[i]).append("\">");
					pos = m.end();
				}
			}
			html.append(escape(raw.substring(pos)));
			// \r\n is folded to \n first, so Windows line ends give one break instead of two.
			text.append(html.toString().replace("\r\n", "\n").replace("\n", "<br/>"));
		}

		/** Ends the current text run as a TEXT leaf, without the breaks around it. */
		void flush() {
			// Leading and trailing whitespace and breaks are stripped, so text next to a quote or
			// image does not begin or end with blank lines. A run that is empty after this
			// produces no leaf.
			String html = text.toString().replaceAll("^(\\s|<br/>)+", "").replaceAll("(\\s|<br/>)+$", "");
			text.setLength(0);
			if (html.length() > 0)
				out.add(new BBElement("TEXT", html, null, quote));
		}
	}

	private static String attribute(String attrs, String key) {
		// The value can be a double-quoted, single-quoted or unquoted word. An absent key gives an
		// empty string, never null.
		Matcher m = Pattern.compile(key + "=(\"[^\"]*\"|'[^']*'|\\S+)").matcher(attrs);
		return m.find() ? unquote(m.group(1)) : "";
	}

	private static String unquote(String s) {
		s = s.trim();
		// Only a matching pair of quotes is removed: "Bob" becomes Bob, but "Bob' and a lone quote
		// stay as they are.
		if (s.length() > 1 && (s.startsWith("\"") || s.startsWith("'")) && s.endsWith(s.substring(0, 1)))
			s = s.substring(1, s.length() - 1);
		return s;
	}

	private static String escape(String s) {
		// <, > and " become entities, so text and attribute values show those characters instead
		// of being read as markup.
		return s.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * A parsed node: a QUOTE/SPOIL container (or a plain BLOCK at the top) with children in
	 * content, or an IMG/TEXT/URL/EMAIL leaf.
	 */
	public static class BBElement {
		public List<BBElement> content;
		public String type;
		/**
		 * value holds the HTML of a TEXT leaf, the url of an IMG, or the target of a URL or EMAIL.
		 * It is null on containers.
		 */
		private String value;
		private String description;
		private boolean quote;

		BBElement(String type, String value, String description, boolean quote) {
			this.type = type;
			this.value = value;
			this.description = description;
			this.quote = quote;
		}

		public String getDescription() {
			return description;
		}

		public String getType() {
			return type;
		}

		public String getValue() {
			return value;
		}

		public boolean isQuote() {
			return quote;
		}
	}
}
