package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for one forum's API server (<forum url>/mobiquo/mobiquo.php) and its files. Its
 * XML-RPC methods are the public methods taking an XmlRpc.Call of the handler objects that
 * getHandlers lists (this one: config and sign-in, refused to a banned user; TopicCalls: the forum
 * tree and topic lists; one per further group of calls), which share this forum's state below,
 * seeded from stubs/data/forum/*.tsv: rows are column-to-text maps (times as "yyyy-MM-dd HH:mm",
 * ids as text), so handlers may add columns and rows. A user row's read_time and the read set
 * ("userId|topicId") tell which topics are unread for that user.
 */
public class ForumStandIn {
	public static final String SESSION_COOKIE = "forum_session";
	private final String host;
	public final Map<String, Object> config = new LinkedHashMap<String, Object>();
	public final List<Map<String, String>> users = Table.load("forum/users.tsv");
	public final List<Map<String, String>> forums = Table.load("forum/forums.tsv");
	public final List<Map<String, String>> topics = Table.load("forum/topics.tsv");
	public final List<Map<String, String>> posts = Table.load("forum/posts.tsv");
	public final Set<String> read = new HashSet<String>();
	/** Session cookie value to user id. */
	public final Map<String, String> sessions = new LinkedHashMap<String, String>();
	private final TopicCalls topicCalls = new TopicCalls(this);
	private final ThreadCalls threadCalls = new ThreadCalls(this);
	public final ConversationCalls conversationCalls = new ConversationCalls(this);
	public final MoreCalls moreCalls = new MoreCalls(this);
	private final NotificationCalls notificationCalls = new NotificationCalls(this);
	public final ModerationCalls moderationCalls = new ModerationCalls(this);

	public ForumStandIn(String host) {
		this.host = host;
		// The "*" rows hold every forum's settings, rows of a host change them for that host.
		for (String pass : new String[] { "*", host }) {
			for (Map<String, String> row : Table.load("forum/config.tsv")) {
				if (pass.equals(row.get("host"))) {
					config.put(row.get("key"), value(row.get("value")));
				}
			}
		}
	}

	public Object[] getHandlers() {
		return new Object[] { this, topicCalls, threadCalls, conversationCalls, moreCalls, notificationCalls,
				moderationCalls };
	}

	/** The forum's settings. */
	public Object get_config(XmlRpc.Call call) {
		return config;
	}

	/**
	 * [byte[] name, byte[] password (MD5 hex where the forum sets support_md5)]: the user's
	 * session cookie and rights, or result false with the forum's reason.
	 */
	public Object login(XmlRpc.Call call) {
		Map<String, String> user = find(users, "username", call.text(0));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		String password = user == null ? null : user.get("password");
		if (password != null && Boolean.TRUE.equals(config.get("support_md5"))) {
			password = md5(password);
		}
		if (user == null || !password.equals(call.text(1))) {
			answer.put("result", Boolean.FALSE);
			answer.put("result_text", bytes(user == null ? "There is no user named " + call.text(0) + "."
					: "The password you entered for " + call.text(0) + " is incorrect."));
			return answer;
		}
		if (user.get("banned") != null) {
			answer.put("result", Boolean.FALSE);
			answer.put("result_text", bytes(user.get("username") + " is banned: " + user.get("banned")));
			return answer;
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, user.get("user_id"));
		call.setCookies.put(SESSION_COOKIE, session);
		boolean moderator = "1".equals(user.get("is_moderator"));
		answer.put("result", Boolean.TRUE);
		answer.put("user_id", user.get("user_id"));
		answer.put("username", bytes(user.get("username")));
		answer.put("icon_url", avatar(user));
		answer.put("can_pm", Boolean.TRUE);
		answer.put("can_send_pm", Boolean.TRUE);
		answer.put("can_moderate", Boolean.valueOf(moderator));
		answer.put("can_search", Boolean.TRUE);
		answer.put("can_whosonline", Boolean.TRUE);
		return answer;
	}

	/** The sign-in of the old API; same parameters and answer as login. */
	public Object authorize_user(XmlRpc.Call call) {
		return login(call);
	}

	/** The signed-in user of a call (by its session cookie), or null for a guest. */
	public Map<String, String> user(XmlRpc.Call call) {
		String id = sessions.get(call.cookies.get(SESSION_COOKIE));
		return id == null ? null : find(users, "user_id", id);
	}

	/** The signed-in user of the call's session, else a fault. */
	public Map<String, String> signedIn(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> user = user(call);
		if (user == null) {
			throw new XmlRpc.Fault(20, "Please sign in first.");
		}
		return user;
	}

	/** The first row whose column holds the value (ignoring case), or null. */
	public static Map<String, String> find(List<Map<String, String>> table, String column, String value) {
		for (Map<String, String> row : table) {
			if (row.get(column) != null && row.get(column).equalsIgnoreCase(value)) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose column holds the value. */
	public static List<Map<String, String>> filter(List<Map<String, String>> table, String column, String value) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table) {
			if (value.equals(row.get(column))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Whether a signed-in user has not read the topic since its last post. */
	public boolean isUnread(Map<String, String> user, Map<String, String> topic) {
		return user != null && topic.get("time").compareTo(user.get("read_time")) > 0
				&& !read.contains(user.get("user_id") + "|" + topic.get("topic_id"));
	}

	/** The topic struct of a topic row, as the viewer (null for a guest) sees it. */
	public Map<String, Object> topicStruct(Map<String, String> topic, Map<String, String> viewer) {
		Map<String, String> forum = find(forums, "forum_id", topic.get("forum_id"));
		Map<String, String> author = find(users, "user_id", topic.get("author_id"));
		Map<String, Object> struct = new LinkedHashMap<String, Object>();
		struct.put("forum_id", topic.get("forum_id"));
		struct.put("forum_name", bytes(forum.get("name")));
		struct.put("topic_id", topic.get("topic_id"));
		struct.put("topic_title", bytes(topic.get("title")));
		struct.put("prefix", bytes(prefixes(forum).containsKey(topic.get("prefix")) ? prefixes(forum).get(
				topic.get("prefix")) : ""));
		struct.put("topic_author_id", author.get("user_id"));
		struct.put("topic_author_name", bytes(author.get("username")));
		struct.put("icon_url", avatar(author));
		struct.put("last_reply_time", time(topic.get("time")));
		struct.put("reply_count", Integer.valueOf(Math.max(0, filter(posts, "topic_id", topic.get("topic_id")).size() - 1)));
		struct.put("new_post", Boolean.valueOf(isUnread(viewer, topic)));
		struct.put("is_closed", Boolean.valueOf("1".equals(topic.get("closed"))));
		struct.put("is_sticky", Boolean.valueOf("TOP".equals(topic.get("mode"))));
		struct.put("is_subscribed", Boolean.valueOf(moreCalls.subscription(viewer, "topic", topic.get("topic_id")) != null));
		return struct;
	}

	/** A forum's prefixes (its "id:name|id:name" column) by id, in order. */
	public static Map<String, String> prefixes(Map<String, String> forum) {
		Map<String, String> prefixes = new LinkedHashMap<String, String>();
		for (String prefix : forum.get("prefixes").split("\\|")) {
			if (prefix.length() > 0) {
				prefixes.put(prefix.split(":")[0], prefix.split(":")[1]);
			}
		}
		return prefixes;
	}

	public String avatar(Map<String, String> user) {
		return "http://" + host + "/avatars/" + user.get("username") + ".png";
	}

	public String logo(String name) {
		return "http://" + host + "/logos/" + name;
	}

	public static Date time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static byte[] bytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes(text))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A config cell: true/false as a boolean, digits as an int, else text. */
	private static Object value(String cell) {
		if (cell.equals("true") || cell.equals("false")) {
			return Boolean.valueOf(cell);
		}
		return cell.matches("\\d+") ? Integer.valueOf(cell) : cell;
	}

	/**
	 * Icons, avatars and attachments: a file of that name from stubs/data/files, else the
	 * placeholder picture for any image path.
	 */
	public byte[] getFile(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] file = Table.bytes("files/" + name);
		if (file == null && name.matches(".*\\.(png|jpg|jpeg|gif)$")) {
			file = Table.bytes("files/placeholder.png");
		}
		return file;
	}
}
