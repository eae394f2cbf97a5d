package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in calls of a forum's moderation (a handler of ForumStandIn, on its state), open to a
 * signed-in moderator only: the queue of topics and posts awaiting approval (rows held apart from
 * the forum's topics and posts until approved, seeded from forum/moderate_topics.tsv and
 * forum/moderate_posts.tsv), the reported posts (forum/reports.tsv), and the changes: delete a topic
 * or post (with a reason where the config sets delete_reason), stick, close and approve (mode 1) or
 * their opposites (mode 2), ban a user (who can then no longer sign in) and delete all posts of a
 * user. Where the config sets mod_login, the changes want the moderator sign-in (login_mod) of the
 * session first.
 */
public class ModerationCalls {
	private final ForumStandIn forum;
	public final List<Map<String, String>> heldTopics = Table.load("forum/moderate_topics.tsv");
	public final List<Map<String, String>> heldPosts = Table.load("forum/moderate_posts.tsv");
	public final List<Map<String, String>> reports = Table.load("forum/reports.tsv");
	/** "topic id" or "post id" (prefixed "topic " or "post ") of each deletion, to its reason. */
	public final Map<String, String> deleted = new LinkedHashMap<String, String>();
	/** The session cookies signed in as moderator. */
	private final Set<String> modSessions = new HashSet<String>();

	public ModerationCalls(ForumStandIn forum) {
		this.forum = forum;
	}

	/** [byte[] name, byte[] password]: the session's own moderator account signs in as moderator. */
	public Object login_mod(XmlRpc.Call call) {
		Map<String, String> user = forum.user(call);
		boolean ok = user != null && "1".equals(user.get("is_moderator"))
				&& user.get("username").equalsIgnoreCase(call.text(0)) && user.get("password").equals(call.text(1));
		if (ok) {
			modSessions.add(call.cookies.get(ForumStandIn.SESSION_COOKIE));
		}
		return result(ok ? null : "Wrong moderator name or password.");
	}

	/** [start, end]: the topics awaiting approval, with their total. */
	public Object m_get_moderate_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> user = moderator(call, false);
		List<Object> page = new ArrayList<Object>();
		for (int i = call.integer(0, 0); i <= call.integer(1, 19) && i < heldTopics.size(); i++) {
			Map<String, Object> struct = forum.topicStruct(heldTopics.get(i), user);
			struct.put("is_approved", Boolean.FALSE);
			page.add(struct);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("total_topic_num", Integer.valueOf(heldTopics.size()));
		answer.put("topics", page.toArray());
		return answer;
	}

	/** [start, end]: the replies awaiting approval (not the first posts of held topics), with their total. */
	public Object m_get_moderate_post(XmlRpc.Call call) throws XmlRpc.Fault {
		moderator(call, false);
		List<Map<String, String>> replies = new ArrayList<Map<String, String>>();
		for (Map<String, String> post : heldPosts) {
			if (ForumStandIn.find(heldTopics, "topic_id", post.get("topic_id")) == null) {
				replies.add(post);
			}
		}
		List<Object> page = new ArrayList<Object>();
		for (int i = call.integer(0, 0); i <= call.integer(1, 19) && i < replies.size(); i++) {
			Map<String, Object> struct = postStruct(replies.get(i));
			struct.put("is_approved", Boolean.FALSE);
			page.add(struct);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("total_post_num", Integer.valueOf(replies.size()));
		answer.put("posts", page.toArray());
		return answer;
	}

	/** The reported posts still in the forum, each with its reason and who reported it. */
	public Object m_get_report_post(XmlRpc.Call call) throws XmlRpc.Fault {
		moderator(call, false);
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> report : reports) {
			Map<String, String> post = ForumStandIn.find(forum.posts, "post_id", report.get("post_id"));
			if (post != null) {
				Map<String, Object> struct = postStruct(post);
				struct.put("reason", ForumStandIn.bytes(report.get("reason")));
				struct.put("report_by_name", ForumStandIn.bytes(ForumStandIn.find(forum.users, "user_id",
						report.get("user_id")).get("username")));
				list.add(struct);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("total_report_num", Integer.valueOf(list.size()));
		answer.put("reports", list.toArray());
		return answer;
	}

	/** [topic id, byte[] reason]: removes the topic (held or not) with its posts. */
	public Object m_delete_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		moderator(call, true);
		Map<String, String> topic = row(forum.topics, heldTopics, "topic_id", call.text(0));
		if (missingReason(call.text(1))) {
			return result("Please give a reason for deleting.");
		}
		forum.topics.remove(topic);
		heldTopics.remove(topic);
		forum.posts.removeAll(ForumStandIn.filter(forum.posts, "topic_id", topic.get("topic_id")));
		heldPosts.removeAll(ForumStandIn.filter(heldPosts, "topic_id", topic.get("topic_id")));
		deleted.put("topic " + topic.get("topic_id"), call.text(1));
		return result(null);
	}

	/** [post id, byte[] reason]: removes the post (held or not). */
	public Object m_delete_post(XmlRpc.Call call) throws XmlRpc.Fault {
		moderator(call, true);
		Map<String, String> post = row(forum.posts, heldPosts, "post_id", call.text(0));
		if (missingReason(call.text(1))) {
			return result("Please give a reason for deleting.");
		}
		forum.posts.remove(post);
		heldPosts.remove(post);
		deleted.put("post " + post.get("post_id"), call.text(1));
		return result(null);
	}

	/** [topic id, mode]: 1 makes the topic sticky, 2 a normal topic again. */
	public Object m_stick_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		moderator(call, true);
		row(forum.topics, heldTopics, "topic_id", call.text(0)).put("mode", call.integer(1, 1) == 1 ? "TOP" : "");
		return result(null);
	}

	/** [topic id, mode]: 1 closes the topic, 2 opens it again. */
	public Object m_close_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		moderator(call, true);
		row(forum.topics, heldTopics, "topic_id", call.text(0)).put("closed", call.integer(1, 1) == 1 ? "1" : "0");
		return result(null);
	}

	/** [topic id, mode]: 1 moves a held topic and its posts into the forum, 2 holds it again. */
	public Object m_approve_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		moderator(call, true);
		Map<String, String> topic = row(forum.topics, heldTopics, "topic_id", call.text(0));
		boolean approve = call.integer(1, 1) == 1;
		move(topic, approve ? heldTopics : forum.topics, approve ? forum.topics : heldTopics);
		List<Map<String, String>> from = approve ? heldPosts : forum.posts;
		for (Map<String, String> post : ForumStandIn.filter(from, "topic_id", topic.get("topic_id"))) {
			move(post, from, approve ? forum.posts : heldPosts);
		}
		return result(null);
	}

	/** [post id, mode]: 1 moves a held post into its topic (its last post then), 2 holds it again. */
	public Object m_approve_post(XmlRpc.Call call) throws XmlRpc.Fault {
		moderator(call, true);
		Map<String, String> post = row(forum.posts, heldPosts, "post_id", call.text(0));
		boolean approve = call.integer(1, 1) == 1;
		move(post, approve ? heldPosts : forum.posts, approve ? forum.posts : heldPosts);
		Map<String, String> topic = ForumStandIn.find(forum.topics, "topic_id", post.get("topic_id"));
		if (approve && topic != null && post.get("time").compareTo(topic.get("time")) > 0) {
			topic.put("time", post.get("time"));
		}
		return result(null);
	}

	/** [byte[] user name, byte[] reason]: bans the user (their sessions end; sign-ins are refused). */
	public Object m_ban_user(XmlRpc.Call call) throws XmlRpc.Fault {
		moderator(call, true);
		Map<String, String> user = named(call.text(0));
		if (call.text(1) == null || call.text(1).trim().length() == 0) {
			return result("Please give a reason for the ban.");
		}
		user.put("banned", call.text(1));
		forum.sessions.values().removeAll(Collections.singleton(user.get("user_id")));
		return result(null);
	}

	/** [byte[] user name]: removes every post of the user, and the topics they started. */
	public Object m_delete_post_by_user(XmlRpc.Call call) throws XmlRpc.Fault {
		moderator(call, true);
		String id = named(call.text(0)).get("user_id");
		for (Map<String, String> topic : ForumStandIn.filter(forum.topics, "author_id", id)) {
			forum.topics.remove(topic);
			forum.posts.removeAll(ForumStandIn.filter(forum.posts, "topic_id", topic.get("topic_id")));
		}
		forum.posts.removeAll(ForumStandIn.filter(forum.posts, "author_id", id));
		return result(null);
	}

	/** The signed-in moderator; for a change also signed in as moderator where the forum wants it. */
	private Map<String, String> moderator(XmlRpc.Call call, boolean change) throws XmlRpc.Fault {
		Map<String, String> user = forum.user(call);
		if (user == null || !"1".equals(user.get("is_moderator"))) {
			throw new XmlRpc.Fault(20, "You are not allowed to moderate this forum.");
		}
		if (change && Boolean.TRUE.equals(forum.config.get("mod_login"))
				&& !modSessions.contains(call.cookies.get(ForumStandIn.SESSION_COOKIE))) {
			throw new XmlRpc.Fault(21, "Please sign in as moderator first.");
		}
		return user;
	}

	private boolean missingReason(String reason) {
		return Boolean.TRUE.equals(forum.config.get("delete_reason")) && (reason == null || reason.trim().length() == 0);
	}

	private static Map<String, String> row(List<Map<String, String>> table, List<Map<String, String>> held, String column,
			String id) throws XmlRpc.Fault {
		Map<String, String> row = ForumStandIn.find(table, column, id);
		row = row != null ? row : ForumStandIn.find(held, column, id);
		if (row == null) {
			throw new XmlRpc.Fault("No such item.");
		}
		return row;
	}

	private Map<String, String> named(String name) throws XmlRpc.Fault {
		Map<String, String> user = ForumStandIn.find(forum.users, "username", name);
		if (user == null) {
			throw new XmlRpc.Fault("There is no user named " + name + ".");
		}
		return user;
	}

	private static void move(Map<String, String> row, List<Map<String, String>> from, List<Map<String, String>> to) {
		if (from.remove(row)) {
			to.add(row);
		}
	}

	/** A post of the forum or of the queue, as post lists show it. */
	private Map<String, Object> postStruct(Map<String, String> post) {
		Map<String, String> topic = ForumStandIn.find(forum.topics, "topic_id", post.get("topic_id"));
		topic = topic != null ? topic : ForumStandIn.find(heldTopics, "topic_id", post.get("topic_id"));
		Map<String, String> author = ForumStandIn.find(forum.users, "user_id", post.get("author_id"));
		Map<String, Object> struct = new LinkedHashMap<String, Object>();
		struct.put("post_id", post.get("post_id"));
		struct.put("topic_id", topic.get("topic_id"));
		struct.put("topic_title", ForumStandIn.bytes(topic.get("title")));
		struct.put("forum_id", topic.get("forum_id"));
		struct.put("forum_name", ForumStandIn.bytes(ForumStandIn.find(forum.forums, "forum_id", topic.get("forum_id"))
				.get("name")));
		struct.put("post_author_name", ForumStandIn.bytes(author.get("username")));
		struct.put("icon_url", forum.avatar(author));
		struct.put("post_time", ForumStandIn.time(post.get("time")));
		struct.put("short_content", ForumStandIn.bytes(post.get("content")));
		return struct;
	}

	/** The answer of a change: result true, or false with the reason. */
	private static Map<String, Object> result(String refusal) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", Boolean.valueOf(refusal == null));
		if (refusal != null) {
			answer.put("result_text", ForumStandIn.bytes(refusal));
		}
		return answer;
	}
}
