package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in calls of a thread (a handler of ForumStandIn, on its state): a topic's posts by range,
 * at a post and at the viewer's first unread post, quotes, replies and thanks. Further seed posts
 * come from stubs/data/forum/thread_posts.tsv (attachments: file names under stubs/data/files;
 * thanks: the ids of the users who thanked; both "|"-separated). A page viewed records how far the
 * viewer has read the topic, and its last post marks the topic read; a reply makes it unread to
 * the others again. Ranges are [start, end] with end inclusive.
 */
public class ThreadCalls {
	private final ForumStandIn forum;
	/** "user id|topic id" to the number of the topic's posts that user has seen. */
	private final Map<String, Integer> readTo = new HashMap<String, Integer>();

	public ThreadCalls(ForumStandIn forum) {
		this.forum = forum;
		forum.posts.addAll(Table.load("forum/thread_posts.tsv"));
		// A topic's time is its last post's.
		for (Map<String, String> topic : forum.topics) {
			List<Map<String, String>> posts = posts(topic);
			if (posts.size() > 0) {
				topic.put("time", posts.get(posts.size() - 1).get("time"));
			}
		}
	}

	/** [topic id, start, end]: a page of the topic's posts, oldest first. */
	public Object get_thread(XmlRpc.Call call) throws XmlRpc.Fault {
		return thread(topic(call.text(0)), call.integer(1, 0), call.integer(2, 19), call);
	}

	/** [post id, posts per page]: the page holding that post, with its 1-based position. */
	public Object get_thread_by_post(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> post = ForumStandIn.find(forum.posts, "post_id", call.text(0));
		if (post == null) {
			throw new XmlRpc.Fault("No such post.");
		}
		Map<String, String> topic = topic(post.get("topic_id"));
		return page(topic, posts(topic).indexOf(post) + 1, call.integer(1, 20), call);
	}

	/** [topic id, posts per page]: the page holding the viewer's first unread post, else the last post. */
	public Object get_thread_by_unread(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> topic = topic(call.text(0));
		List<Map<String, String>> posts = posts(topic);
		Map<String, String> user = forum.user(call);
		int position = posts.size();
		if (user != null && !forum.read.contains(key(user, topic))) {
			Integer seen = readTo.get(key(user, topic));
			for (int i = seen == null ? 0 : seen; i < posts.size(); i++) {
				if (posts.get(i).get("time").compareTo(user.get("read_time")) > 0) {
					position = i + 1;
					break;
				}
			}
		}
		return page(topic, position, call.integer(1, 20), call);
	}

	/** [post ids joined by "-"]: the posts as quotes (without the quotes they hold), to reply with. */
	public Object get_quote_post(XmlRpc.Call call) throws XmlRpc.Fault {
		StringBuilder text = new StringBuilder();
		for (String id : call.text(0).split("-")) {
			Map<String, String> post = ForumStandIn.find(forum.posts, "post_id", id);
			if (post == null) {
				throw new XmlRpc.Fault("No such post.");
			}
			text.append("[quote name=\"").append(ForumStandIn.find(forum.users, "user_id", post.get("author_id")).get("username"))
					.append("\"]").append(post.get("content").replaceAll("(?s)\\[quote[^\\]]*\\].*?\\[/quote\\]\\s*", "").trim())
					.append("[/quote]\n");
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("post_id", call.text(0));
		answer.put("post_title", ForumStandIn.bytes(""));
		answer.put("post_content", ForumStandIn.bytes(text.toString()));
		return answer;
	}

	/** [forum id, topic id, byte[] subject, byte[] body]: the signed-in user's reply, refused when empty. */
	public Object reply_post(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> user = forum.signedIn(call);
		Map<String, String> topic = topic(call.text(1));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (call.text(3) == null || call.text(3).trim().length() == 0) {
			answer.put("result", Boolean.FALSE);
			answer.put("result_text", ForumStandIn.bytes("The message must not be empty."));
			return answer;
		}
		int before = posts(topic).size();
		Map<String, String> post = new LinkedHashMap<String, String>();
		post.put("post_id", String.valueOf(TopicCalls.nextId(forum.posts, "post_id")));
		post.put("topic_id", topic.get("topic_id"));
		post.put("author_id", user.get("user_id"));
		post.put("time", ForumStandIn.now());
		post.put("content", call.text(3));
		forum.posts.add(post);
		topic.put("time", post.get("time"));
		for (String key : new ArrayList<String>(forum.read)) {
			if (key.endsWith("|" + topic.get("topic_id")) && !key.equals(key(user, topic))) {
				if (!readTo.containsKey(key)) {
					readTo.put(key, Integer.valueOf(before));
				}
				forum.read.remove(key);
			}
		}
		readTo.put(key(user, topic), Integer.valueOf(before + 1));
		forum.read.add(key(user, topic));
		answer.put("result", Boolean.TRUE);
		answer.put("post_id", post.get("post_id"));
		return answer;
	}

	/** The old API's reply, with the same parameters. */
	public Object reply_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		return reply_post(call);
	}

	/** [post id]: the signed-in user thanks the post (not their own, once). */
	public Object thank_post(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> user = forum.user(call);
		Map<String, String> post = ForumStandIn.find(forum.posts, "post_id", call.text(0));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		boolean ok = post != null && canThank(post, user);
		if (ok) {
			List<String> thanks = thanks(post);
			thanks.add(user.get("user_id"));
			post.put("thanks", join(thanks));
		}
		answer.put("result", Boolean.valueOf(ok));
		if (!ok) {
			answer.put("result_text", ForumStandIn.bytes("You cannot thank this post."));
		}
		return answer;
	}

	private Map<String, String> topic(String id) throws XmlRpc.Fault {
		Map<String, String> topic = ForumStandIn.find(forum.topics, "topic_id", id);
		if (topic == null) {
			throw new XmlRpc.Fault("No such topic.");
		}
		return topic;
	}

	/** The topic's posts, oldest first. */
	private List<Map<String, String>> posts(Map<String, String> topic) {
		List<Map<String, String>> posts = ForumStandIn.filter(forum.posts, "topic_id", topic.get("topic_id"));
		Collections.sort(posts, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int byTime = a.get("time").compareTo(b.get("time"));
				return byTime != 0 ? byTime : Integer.parseInt(a.get("post_id")) - Integer.parseInt(b.get("post_id"));
			}
		});
		return posts;
	}

	private Map<String, Object> page(Map<String, String> topic, int position, int perPage, XmlRpc.Call call) {
		int start = (position - 1) / perPage * perPage;
		Map<String, Object> answer = thread(topic, start, start + perPage - 1, call);
		answer.put("position", Integer.valueOf(position));
		return answer;
	}

	private Map<String, Object> thread(Map<String, String> topic, int start, int end, XmlRpc.Call call) {
		Map<String, String> viewer = forum.user(call);
		List<Map<String, String>> posts = posts(topic);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("total_post_num", Integer.valueOf(posts.size()));
		answer.put("forum_id", topic.get("forum_id"));
		answer.put("topic_id", topic.get("topic_id"));
		answer.put("topic_title", ForumStandIn.bytes(topic.get("title")));
		answer.put("prefix", forum.topicStruct(topic, viewer).get("prefix"));
		answer.put("can_reply", Boolean.valueOf(viewer != null));
		List<Object> page = new ArrayList<Object>();
		for (int i = start; i <= end && i < posts.size(); i++) {
			page.add(postStruct(posts.get(i), viewer));
		}
		answer.put("posts", page.toArray());
		if (viewer != null && page.size() > 0) {
			Integer seen = readTo.get(key(viewer, topic));
			readTo.put(key(viewer, topic), Integer.valueOf(Math.max(seen == null ? 0 : seen, start + page.size())));
			if (start + page.size() == posts.size()) {
				forum.read.add(key(viewer, topic));
			}
		}
		return answer;
	}

	private Map<String, Object> postStruct(Map<String, String> post, Map<String, String> viewer) {
		Map<String, String> author = ForumStandIn.find(forum.users, "user_id", post.get("author_id"));
		Map<String, Object> struct = new LinkedHashMap<String, Object>();
		struct.put("post_id", post.get("post_id"));
		struct.put("post_title", ForumStandIn.bytes(""));
		struct.put("post_content", ForumStandIn.bytes(post.get("content")));
		struct.put("post_author_id", author.get("user_id"));
		struct.put("post_author_name", ForumStandIn.bytes(author.get("username")));
		struct.put("icon_url", forum.avatar(author));
		struct.put("post_time", ForumStandIn.time(post.get("time")));
		struct.put("can_thank", Boolean.valueOf(canThank(post, viewer)));
		List<Object> thanks = new ArrayList<Object>();
		for (String id : thanks(post)) {
			Map<String, Object> thank = new LinkedHashMap<String, Object>();
			thank.put("userid", id);
			thank.put("username", ForumStandIn.bytes(ForumStandIn.find(forum.users, "user_id", id).get("username")));
			thanks.add(thank);
		}
		struct.put("thanks_info", thanks.toArray());
		List<Object> attachments = new ArrayList<Object>();
		for (String name : split(post.get("attachments"))) {
			Map<String, Object> attachment = new LinkedHashMap<String, Object>();
			attachment.put("content_type", name.matches(".*\\.(png|jpg|jpeg|gif)$") ? "image" : "other");
			// Files are served by name under any path of the forum's host.
			attachment.put("url", forum.logo(name).replace("/logos/", "/attachments/"));
			attachment.put("filename", ForumStandIn.bytes(name));
			attachment.put("filesize", Integer.valueOf(Table.bytes("files/" + name).length));
			attachments.add(attachment);
		}
		struct.put("attachments", attachments.toArray());
		return struct;
	}

	private boolean canThank(Map<String, String> post, Map<String, String> user) {
		return user != null && !user.get("user_id").equals(post.get("author_id"))
				&& !thanks(post).contains(user.get("user_id"));
	}

	private static List<String> thanks(Map<String, String> post) {
		return split(post.get("thanks"));
	}

	private static List<String> split(String cell) {
		List<String> list = new ArrayList<String>();
		for (String item : (cell == null ? "" : cell).split("\\|")) {
			if (item.length() > 0) {
				list.add(item);
			}
		}
		return list;
	}

	/** The items as one cell, separated by "|". */
	static String join(List<String> list) {
		StringBuilder text = new StringBuilder();
		for (String item : list) {
			text.append(text.length() > 0 ? "|" : "").append(item);
		}
		return text.toString();
	}

	private static String key(Map<String, String> user, Map<String, String> topic) {
		return user.get("user_id") + "|" + topic.get("topic_id");
	}
}
