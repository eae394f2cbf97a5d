package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in calls of a forum's tree and topic lists (a handler of ForumStandIn, on its state): the
 * forum tree, a forum's topic pages (normal, sticky "TOP", announcement "ANN"), the latest,
 * unread and participated lists, the old API's new-topic list, a new topic, mark read and the
 * password of a protected forum. Ranges are [start, end] with end inclusive.
 */
public class TopicCalls {
	private final ForumStandIn forum;
	/** "session cookie|forum id" of the protected forums a session has given the password of. */
	private final Set<String> unlocked = new HashSet<String>();

	public TopicCalls(ForumStandIn forum) {
		this.forum = forum;
	}

	/** The forum tree: the top forums, each with its sub-forums under "child". */
	public Object get_forum(XmlRpc.Call call) {
		return children("0", forum.user(call));
	}

	private Object[] children(String parentId, Map<String, String> viewer) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : ForumStandIn.filter(forum.forums, "parent_id", parentId)) {
			Map<String, Object> struct = new LinkedHashMap<String, Object>();
			struct.put("forum_id", row.get("forum_id"));
			struct.put("forum_name", ForumStandIn.bytes(row.get("name")));
			struct.put("description", ForumStandIn.bytes(row.get("description")));
			struct.put("parent_id", parentId);
			if (row.get("logo").length() > 0) {
				struct.put("logo_url", forum.logo(row.get("logo")));
			}
			if (row.get("url").length() > 0) {
				struct.put("url", row.get("url"));
			}
			struct.put("sub_only", Boolean.valueOf("1".equals(row.get("sub_only"))));
			struct.put("is_protected", Boolean.valueOf(row.get("password").length() > 0));
			boolean newPost = false;
			for (Map<String, String> topic : topicsUnder(row.get("forum_id"))) {
				newPost |= forum.isUnread(viewer, topic);
			}
			struct.put("new_post", Boolean.valueOf(newPost));
			Object[] child = children(row.get("forum_id"), viewer);
			if (child.length > 0) {
				struct.put("child", child);
			}
			list.add(struct);
		}
		return list.toArray();
	}

	/** The topics of a forum and of all its sub-forums. */
	private List<Map<String, String>> topicsUnder(String forumId) {
		List<Map<String, String>> topics = new ArrayList<Map<String, String>>(ForumStandIn.filter(forum.topics,
				"forum_id", forumId));
		for (Map<String, String> child : ForumStandIn.filter(forum.forums, "parent_id", forumId)) {
			topics.addAll(topicsUnder(child.get("forum_id")));
		}
		return topics;
	}

	/**
	 * [forum id, start, end, mode ("TOP" sticky, "ANN" announcements, absent for the others)]: a
	 * page of the forum's topics, newest first, with the total, whether the viewer may post, and
	 * the forum's prefixes.
	 */
	public Object get_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> row = ForumStandIn.find(forum.forums, "forum_id", call.text(0));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (row == null || row.get("password").length() > 0
				&& !unlocked.contains(call.cookies.get(ForumStandIn.SESSION_COOKIE) + "|" + call.text(0))) {
			answer.put("result", Boolean.FALSE);
			answer.put("result_text", ForumStandIn.bytes(row == null ? "No such forum." : "This forum is password protected."));
			return answer;
		}
		String mode = call.size() > 3 ? call.text(3) : "";
		List<Map<String, String>> topics = new ArrayList<Map<String, String>>();
		for (Map<String, String> topic : ForumStandIn.filter(forum.topics, "forum_id", call.text(0))) {
			if (topic.get("mode").equals(mode)) {
				topics.add(topic);
			}
		}
		answer.put("total_topic_num", Integer.valueOf(topics.size()));
		answer.put("forum_id", row.get("forum_id"));
		answer.put("forum_name", ForumStandIn.bytes(row.get("name")));
		answer.put("can_post", Boolean.valueOf(forum.user(call) != null && !"1".equals(row.get("sub_only"))));
		answer.put("can_upload", Boolean.FALSE);
		answer.put("require_prefix", Boolean.valueOf("1".equals(row.get("require_prefix"))));
		List<Object> prefixes = new ArrayList<Object>();
		for (Map.Entry<String, String> prefix : ForumStandIn.prefixes(row).entrySet()) {
			Map<String, Object> struct = new LinkedHashMap<String, Object>();
			struct.put("prefix_id", prefix.getKey());
			struct.put("prefix_display_name", ForumStandIn.bytes(prefix.getValue()));
			prefixes.add(struct);
		}
		answer.put("prefixes", prefixes.toArray());
		answer.put("topics", page(topics, call.integer(1, 0), call.integer(2, 9), forum.user(call)));
		return answer;
	}

	/** [start, end]: every forum's topics, newest first. */
	public Object get_latest_topic(XmlRpc.Call call) {
		return list(forum.topics, call);
	}

	/** [start, end]: the topics the signed-in user has not read. */
	public Object get_unread_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		List<Map<String, String>> topics = new ArrayList<Map<String, String>>();
		for (Map<String, String> topic : forum.topics) {
			if (forum.isUnread(forum.signedIn(call), topic)) {
				topics.add(topic);
			}
		}
		return list(topics, call);
	}

	/** [start, end]: the topics the signed-in user has posted in. */
	public Object get_participated_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		String userId = forum.signedIn(call).get("user_id");
		List<Map<String, String>> topics = new ArrayList<Map<String, String>>();
		for (Map<String, String> topic : forum.topics) {
			for (Map<String, String> post : ForumStandIn.filter(forum.posts, "topic_id", topic.get("topic_id"))) {
				if (post.get("author_id").equals(userId)) {
					topics.add(topic);
					break;
				}
			}
		}
		return list(topics, call);
	}

	/** The old API's list: the 20 newest topics, as a bare array. */
	public Object get_new_topic(XmlRpc.Call call) {
		List<Map<String, String>> topics = newestFirst(forum.topics);
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < topics.size() && i < 20; i++) {
			list.add(forum.topicStruct(topics.get(i), forum.user(call)));
		}
		return list.toArray();
	}

	/**
	 * [forum id, byte[] subject, byte[] body, prefix id (optional)]: a new topic of the signed-in
	 * user with its first post, refused with a reason when the forum does not take it.
	 */
	public Object new_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> user = forum.signedIn(call);
		Map<String, String> row = ForumStandIn.find(forum.forums, "forum_id", call.text(0));
		String prefix = call.size() > 3 ? call.text(3) : "";
		String refusal = null;
		if (row == null || "1".equals(row.get("sub_only"))) {
			refusal = "You cannot post in this forum.";
		} else if (call.text(1).trim().length() == 0 || call.text(2).trim().length() == 0) {
			refusal = "The subject and the message must not be empty.";
		} else if ("1".equals(row.get("require_prefix")) && !ForumStandIn.prefixes(row).containsKey(prefix)) {
			refusal = "Please choose a prefix for your topic.";
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", Boolean.valueOf(refusal == null));
		if (refusal != null) {
			answer.put("result_text", ForumStandIn.bytes(refusal));
			return answer;
		}
		String time = ForumStandIn.now();
		Map<String, String> topic = new LinkedHashMap<String, String>();
		topic.put("topic_id", String.valueOf(nextId(forum.topics, "topic_id")));
		topic.put("forum_id", row.get("forum_id"));
		topic.put("title", call.text(1));
		topic.put("prefix", prefix);
		topic.put("author_id", user.get("user_id"));
		topic.put("mode", "");
		topic.put("time", time);
		forum.topics.add(topic);
		Map<String, String> post = new LinkedHashMap<String, String>();
		post.put("post_id", String.valueOf(nextId(forum.posts, "post_id")));
		post.put("topic_id", topic.get("topic_id"));
		post.put("author_id", user.get("user_id"));
		post.put("time", time);
		post.put("content", call.text(2));
		forum.posts.add(post);
		forum.read.add(user.get("user_id") + "|" + topic.get("topic_id"));
		answer.put("topic_id", topic.get("topic_id"));
		return answer;
	}

	/** The old API's new topic: [forum id, byte[] subject, byte[] body]. */
	public Object create_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		return new_topic(call);
	}

	/** [forum id (optional)]: marks that forum's topics, or all topics, read for the user. */
	public Object mark_all_as_read(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> user = forum.signedIn(call);
		if (call.size() == 0) {
			user.put("read_time", ForumStandIn.now());
		} else {
			for (Map<String, String> topic : topicsUnder(call.text(0))) {
				forum.read.add(user.get("user_id") + "|" + topic.get("topic_id"));
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", Boolean.TRUE);
		return answer;
	}

	/** [forum id, byte[] password]: opens a protected forum to this session. */
	public Object login_forum(XmlRpc.Call call) {
		Map<String, String> row = ForumStandIn.find(forum.forums, "forum_id", call.text(0));
		boolean ok = row != null && row.get("password").length() > 0 && row.get("password").equals(call.text(1));
		if (ok) {
			unlocked.add(call.cookies.get(ForumStandIn.SESSION_COOKIE) + "|" + call.text(0));
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", Boolean.valueOf(ok));
		return answer;
	}

	private Map<String, Object> list(List<Map<String, String>> topics, XmlRpc.Call call) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", Boolean.TRUE);
		answer.put("total_topic_num", Integer.valueOf(topics.size()));
		answer.put("topics", page(topics, call.integer(0, 0), call.integer(1, 19), forum.user(call)));
		return answer;
	}

	private Object[] page(List<Map<String, String>> topics, int start, int end, Map<String, String> viewer) {
		List<Object> page = new ArrayList<Object>();
		List<Map<String, String>> sorted = newestFirst(topics);
		for (int i = start; i <= end && i < sorted.size(); i++) {
			page.add(forum.topicStruct(sorted.get(i), viewer));
		}
		return page.toArray();
	}

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> topics) {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(topics);
		Collections.sort(sorted, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int byTime = b.get("time").compareTo(a.get("time"));
				return byTime != 0 ? byTime : Integer.parseInt(b.get("topic_id")) - Integer.parseInt(a.get("topic_id"));
			}
		});
		return sorted;
	}

	static int nextId(List<Map<String, String>> table, String column) {
		int max = 0;
		for (Map<String, String> row : table) {
			max = Math.max(max, Integer.parseInt(row.get(column)));
		}
		return max + 1;
	}
}
