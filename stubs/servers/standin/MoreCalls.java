package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in calls of a forum's "More" screens (a handler of ForumStandIn, on its state): the
 * signed-in user's subscribed forums and topics (seeded from forum/subscriptions.tsv: kind forum
 * or topic, the forum's subscription mode), subscribing and unsubscribing, topic and post search
 * (results kept under a search id for the later pages; only_in limits them to forums), a user's
 * profile (forum/profiles.tsv), topics and posts, and who is online (the signed-in sessions and
 * the visitors of forum/online.tsv). Ranges are [start, end] with end inclusive.
 */
public class MoreCalls {
	private final ForumStandIn forum;
	public final List<Map<String, String>> subscriptions = Table.load("forum/subscriptions.tsv");
	private final List<Map<String, String>> profiles = Table.load("forum/profiles.tsv");
	private final List<Map<String, String>> online = Table.load("forum/online.tsv");
	/** Search id to the rows found (topics or posts). */
	public final Map<String, List<Map<String, String>>> searches = new LinkedHashMap<String, List<Map<String, String>>>();

	public MoreCalls(ForumStandIn forum) {
		this.forum = forum;
	}

	/** The user's subscription of that kind and id, or null. */
	public Map<String, String> subscription(Map<String, String> user, String kind, String id) {
		for (Map<String, String> row : subscriptions) {
			if (user != null && row.get("user_id").equals(user.get("user_id")) && row.get("kind").equals(kind)
					&& row.get("id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** {forums: the forum structs of the user's subscribed forums}. */
	public Object get_subscribed_forum(XmlRpc.Call call) throws XmlRpc.Fault {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : mine(forum.signedIn(call), "forum")) {
			Map<String, String> f = ForumStandIn.find(forum.forums, "forum_id", row.get("id"));
			Map<String, Object> struct = new LinkedHashMap<String, Object>();
			struct.put("forum_id", f.get("forum_id"));
			struct.put("forum_name", ForumStandIn.bytes(f.get("name")));
			struct.put("description", ForumStandIn.bytes(f.get("description")));
			if (f.get("logo").length() > 0) {
				struct.put("logo_url", forum.logo(f.get("logo")));
			}
			struct.put("subscribe_mode", Integer.valueOf(row.get("mode").length() == 0 ? 0 : Integer.parseInt(row
					.get("mode"))));
			list.add(struct);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("forums", list.toArray());
		return answer;
	}

	/** [start, end] (none: all): the user's subscribed topics, newest first, with the total. */
	public Object get_subscribed_topic(XmlRpc.Call call) {
		Map<String, String> user = forum.user(call);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (user == null) {
			answer.put("result", Boolean.FALSE);
			answer.put("result_text", ForumStandIn.bytes("Please sign in first."));
			return answer;
		}
		List<Map<String, String>> topics = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : mine(user, "topic")) {
			topics.add(ForumStandIn.find(forum.topics, "topic_id", row.get("id")));
		}
		answer.put("result", Boolean.TRUE);
		answer.put("total_topic_num", Integer.valueOf(topics.size()));
		answer.put("topics", topicPage(topics, call.size() > 0 ? call.integer(0, 0) : 0,
				call.size() > 1 ? call.integer(1, 0) : topics.size() - 1, user));
		return answer;
	}

	/** [forum id, mode (optional)]: subscribes the user to the forum, or changes the mode. */
	public Object subscribe_forum(XmlRpc.Call call) throws XmlRpc.Fault {
		return subscribe(call, "forum", forum.forums, "forum_id");
	}

	/** [forum id]. */
	public Object unsubscribe_forum(XmlRpc.Call call) throws XmlRpc.Fault {
		return unsubscribe(call, "forum");
	}

	/** [topic id]. */
	public Object subscribe_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		return subscribe(call, "topic", forum.topics, "topic_id");
	}

	/** [topic id]. */
	public Object unsubscribe_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		return unsubscribe(call, "topic");
	}

	private Object subscribe(XmlRpc.Call call, String kind, List<Map<String, String>> table, String column)
			throws XmlRpc.Fault {
		Map<String, String> user = forum.signedIn(call);
		if (ForumStandIn.find(table, column, call.text(0)) == null) {
			return result(false, "There is no such " + kind + ".");
		}
		Map<String, String> row = subscription(user, kind, call.text(0));
		if (row == null) {
			row = new LinkedHashMap<String, String>();
			row.put("user_id", user.get("user_id"));
			row.put("kind", kind);
			row.put("id", call.text(0));
			subscriptions.add(row);
		}
		row.put("mode", call.size() > 1 ? call.text(1) : "");
		return result(true, null);
	}

	private Object unsubscribe(XmlRpc.Call call, String kind) throws XmlRpc.Fault {
		Map<String, String> row = subscription(forum.signedIn(call), kind, call.text(0));
		if (row == null) {
			return result(false, "You are not subscribed to this " + kind + ".");
		}
		subscriptions.remove(row);
		return result(true, null);
	}

	/**
	 * [byte[] query, start, end, search id or "", {only_in: [forum ids]} (optional)]: the topics
	 * whose title or posts hold the query.
	 */
	public Object search_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		List<Map<String, String>> found = searched(call);
		if (found == null) {
			found = new ArrayList<Map<String, String>>();
			for (Map<String, String> topic : newestFirst(forum.topics)) {
				boolean hit = contains(topic.get("title"), call.text(0));
				for (Map<String, String> post : ForumStandIn.filter(forum.posts, "topic_id", topic.get("topic_id"))) {
					hit |= contains(post.get("content"), call.text(0));
				}
				if (hit && visible(topic.get("forum_id"), call)) {
					found.add(topic);
				}
			}
		}
		Map<String, Object> answer = searchAnswer(found, "total_topic_num");
		answer.put("topics", topicPage(found, call.integer(1, 0), call.integer(2, 19), forum.user(call)));
		return answer;
	}

	/** The same parameters as search_topic: the posts that hold the query, newest first. */
	public Object search_post(XmlRpc.Call call) throws XmlRpc.Fault {
		List<Map<String, String>> found = searched(call);
		if (found == null) {
			found = new ArrayList<Map<String, String>>();
			for (Map<String, String> post : newestFirst(forum.posts)) {
				Map<String, String> topic = ForumStandIn.find(forum.topics, "topic_id", post.get("topic_id"));
				if (contains(post.get("content"), call.text(0)) && visible(topic.get("forum_id"), call)) {
					found.add(post);
				}
			}
		}
		Map<String, Object> answer = searchAnswer(found, "total_post_num");
		answer.put("posts", postPage(found, call.integer(1, 0), call.integer(2, 19)));
		return answer;
	}

	/** The results kept under the call's search id, or null for a new search. */
	private List<Map<String, String>> searched(XmlRpc.Call call) throws XmlRpc.Fault {
		String id = call.text(3);
		if (id == null || id.length() == 0) {
			return null;
		}
		if (!searches.containsKey(id)) {
			throw new XmlRpc.Fault(3, "The search has expired.");
		}
		return searches.get(id);
	}

	private Map<String, Object> searchAnswer(List<Map<String, String>> found, String total) {
		String id = null;
		for (Map.Entry<String, List<Map<String, String>>> search : searches.entrySet()) {
			id = search.getValue() == found ? search.getKey() : id;
		}
		if (id == null) {
			id = "search-" + (searches.size() + 1);
			searches.put(id, found);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put(total, Integer.valueOf(found.size()));
		answer.put("search_id", id);
		return answer;
	}

	/** Not in a password forum, and in one of only_in's forums when given. */
	private boolean visible(String forumId, XmlRpc.Call call) {
		if (ForumStandIn.find(forum.forums, "forum_id", forumId).get("password").length() > 0) {
			return false;
		}
		if (!(call.get(4) instanceof Map)) {
			return true;
		}
		for (Object id : (Object[]) ((Map) call.get(4)).get("only_in")) {
			if (forumId.equals(String.valueOf(id))) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(String text, String query) {
		return text.toLowerCase().contains(query.toLowerCase());
	}

	/** [byte[] user name]: the user's profile, with the profile row's fields where the user has a row. */
	public Object get_user_info(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> user = named(call);
		Map<String, String> profile = ForumStandIn.find(profiles, "user_id", user.get("user_id"));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("user_id", user.get("user_id"));
		answer.put("username", ForumStandIn.bytes(user.get("username")));
		answer.put("post_count", Integer.valueOf(ForumStandIn.filter(forum.posts, "author_id", user.get("user_id"))
				.size()));
		answer.put("is_online", Boolean.valueOf(onlineIds().contains(user.get("user_id"))));
		answer.put("icon_url", forum.avatar(user));
		if (profile != null) {
			answer.put("reg_time", ForumStandIn.time(profile.get("reg_time")));
			answer.put("display_text", ForumStandIn.bytes(profile.get("display_text")));
			Map<String, Object> location = new LinkedHashMap<String, Object>();
			location.put("name", ForumStandIn.bytes("Location"));
			location.put("value", ForumStandIn.bytes(profile.get("location")));
			answer.put("custom_fields_list", new Object[] { location });
		}
		return answer;
	}

	/** [byte[] user name]: the topics the user started, newest first (a bare array). */
	public Object get_user_topic(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> user = named(call);
		List<Map<String, String>> topics = ForumStandIn.filter(forum.topics, "author_id", user.get("user_id"));
		return topicPage(topics, 0, topics.size() - 1, forum.user(call));
	}

	/** [byte[] user name]: the user's posts, newest first (a bare array). */
	public Object get_user_reply_post(XmlRpc.Call call) throws XmlRpc.Fault {
		List<Map<String, String>> posts = ForumStandIn.filter(forum.posts, "author_id", named(call).get("user_id"));
		return postPage(newestFirst(posts), 0, posts.size() - 1);
	}

	/** The members online (signed-in sessions and seeded visitors) and the number of guests. */
	public Object get_online_users(XmlRpc.Call call) {
		List<Object> list = new ArrayList<Object>();
		for (String id : onlineIds()) {
			Map<String, String> user = ForumStandIn.find(forum.users, "user_id", id);
			Map<String, Object> struct = new LinkedHashMap<String, Object>();
			struct.put("user_id", id);
			struct.put("user_name", ForumStandIn.bytes(user.get("username")));
			struct.put("icon_url", forum.avatar(user));
			list.add(struct);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("member_count", Integer.valueOf(list.size()));
		answer.put("guest_count", Integer.valueOf(ForumStandIn.filter(online, "user_id", "").size()));
		answer.put("list", list.toArray());
		return answer;
	}

	private Set<String> onlineIds() {
		Set<String> ids = new LinkedHashSet<String>(forum.sessions.values());
		for (Map<String, String> visitor : online) {
			if (visitor.get("user_id").length() > 0) {
				ids.add(visitor.get("user_id"));
			}
		}
		return ids;
	}

	private Map<String, String> named(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> user = ForumStandIn.find(forum.users, "username", call.text(0));
		if (user == null) {
			throw new XmlRpc.Fault(4, "There is no user named " + call.text(0) + ".");
		}
		return user;
	}

	private List<Map<String, String>> mine(Map<String, String> user, String kind) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : subscriptions) {
			if (row.get("user_id").equals(user.get("user_id")) && row.get("kind").equals(kind)) {
				rows.add(row);
			}
		}
		return rows;
	}

	private Object[] topicPage(List<Map<String, String>> topics, int start, int end, Map<String, String> viewer) {
		List<Object> page = new ArrayList<Object>();
		List<Map<String, String>> sorted = newestFirst(topics);
		for (int i = start; i <= end && i < sorted.size(); i++) {
			page.add(forum.topicStruct(sorted.get(i), viewer));
		}
		return page.toArray();
	}

	private Object[] postPage(List<Map<String, String>> posts, int start, int end) {
		List<Object> page = new ArrayList<Object>();
		for (int i = start; i <= end && i < posts.size(); i++) {
			Map<String, String> post = posts.get(i);
			Map<String, String> topic = ForumStandIn.find(forum.topics, "topic_id", post.get("topic_id"));
			Map<String, String> f = ForumStandIn.find(forum.forums, "forum_id", topic.get("forum_id"));
			Map<String, String> author = ForumStandIn.find(forum.users, "user_id", post.get("author_id"));
			boolean first = ForumStandIn.filter(forum.posts, "topic_id", topic.get("topic_id")).get(0) == post;
			Map<String, Object> struct = new LinkedHashMap<String, Object>();
			struct.put("post_id", post.get("post_id"));
			struct.put("post_title", ForumStandIn.bytes((first ? "" : "Re: ") + topic.get("title")));
			struct.put("topic_id", topic.get("topic_id"));
			struct.put("topic_title", ForumStandIn.bytes(topic.get("title")));
			struct.put("forum_id", f.get("forum_id"));
			struct.put("forum_name", ForumStandIn.bytes(f.get("name")));
			struct.put("post_author_id", author.get("user_id"));
			struct.put("post_author_name", ForumStandIn.bytes(author.get("username")));
			struct.put("icon_url", forum.avatar(author));
			struct.put("post_time", ForumStandIn.time(post.get("time")));
			String content = post.get("content");
			struct.put("short_content", ForumStandIn.bytes(content.length() > 100 ? content.substring(0, 100) : content));
			page.add(struct);
		}
		return page.toArray();
	}

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(rows);
		Collections.sort(sorted, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get("time").compareTo(a.get("time"));
			}
		});
		return sorted;
	}

	private static Map<String, Object> result(boolean ok, String text) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", Boolean.valueOf(ok));
		if (text != null) {
			answer.put("result_text", ForumStandIn.bytes(text));
		}
		return answer;
	}
}
