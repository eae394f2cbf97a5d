package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in calls of a forum's conversations (private messages among several users; a handler of
 * ForumStandIn, on its state): the signed-in user's conversations, one conversation's messages
 * by pages, a new conversation, a reply and an invitation. Seeded from
 * stubs/data/forum/conversations.tsv (participants as "id|id"), conv_messages.tsv and conv_read.tsv
 * (the last message each user has read in a conversation; reading a page marks it all read); each
 * user sees only the conversations they take part in. Ranges are [start, end] with end inclusive.
 */
public class ConversationCalls {
	private final ForumStandIn forum;
	public final List<Map<String, String>> conversations = Table.load("forum/conversations.tsv");
	public final List<Map<String, String>> messages = Table.load("forum/conv_messages.tsv");
	/** "userId|convId" to the last message id that user has read there. */
	private final Map<String, String> readUpTo = new LinkedHashMap<String, String>();

	public ConversationCalls(ForumStandIn forum) {
		this.forum = forum;
		for (Map<String, String> row : Table.load("forum/conv_read.tsv")) {
			readUpTo.put(row.get("user_id") + "|" + row.get("conv_id"), row.get("msg_id"));
		}
	}

	/** The messages of others in the user's conversations that the user has not read yet. */
	public int unreadMessages(String userId) {
		int unread = 0;
		for (Map<String, String> msg : messages) {
			String read = readUpTo.get(userId + "|" + msg.get("conv_id"));
			Map<String, String> conv = ForumStandIn.find(conversations, "conv_id", msg.get("conv_id"));
			if (ids(conv).contains(userId) && !userId.equals(msg.get("author_id"))
					&& Integer.parseInt(msg.get("msg_id")) > (read == null ? 0 : Integer.parseInt(read))) {
				unread++;
			}
		}
		return unread;
	}

	/** [start, end]: the user's conversations, latest message first, with their count. */
	public Object get_conversations(XmlRpc.Call call) throws XmlRpc.Fault {
		String userId = forum.signedIn(call).get("user_id");
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> conv : conversations) {
			if (ids(conv).contains(userId)) {
				mine.add(conv);
			}
		}
		Collections.sort(mine, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int byTime = last(b).get("time").compareTo(last(a).get("time"));
				return byTime != 0 ? byTime : Integer.parseInt(b.get("conv_id")) - Integer.parseInt(a.get("conv_id"));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (int i = call.integer(0, 0); i <= call.integer(1, 19) && i < mine.size(); i++) {
			Map<String, String> conv = mine.get(i);
			List<Map<String, String>> msgs = ForumStandIn.filter(messages, "conv_id", conv.get("conv_id"));
			Map<String, Object> struct = new LinkedHashMap<String, Object>();
			struct.put("conv_id", conv.get("conv_id"));
			struct.put("conv_subject", ForumStandIn.bytes(conv.get("subject")));
			struct.put("reply_count", Integer.valueOf(msgs.size() - 1));
			struct.put("participant_count", Integer.valueOf(ids(conv).size()));
			struct.put("start_user_id", msgs.get(0).get("author_id"));
			struct.put("start_conv_time", ForumStandIn.time(msgs.get(0).get("time")));
			struct.put("last_user_id", last(conv).get("author_id"));
			struct.put("last_conv_time", ForumStandIn.time(last(conv).get("time")));
			struct.put("participants", participants(conv));
			list.add(struct);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", Boolean.TRUE);
		answer.put("conversation_count", Integer.valueOf(mine.size()));
		answer.put("list", list.toArray());
		return answer;
	}

	/** [conv id, start, end]: a page of the conversation's messages, oldest first, with the total. */
	public Object get_conversation(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> conv = mine(call, call.text(0));
		List<Map<String, String>> msgs = ForumStandIn.filter(messages, "conv_id", conv.get("conv_id"));
		List<Object> list = new ArrayList<Object>();
		for (int i = call.integer(1, 0); i <= call.integer(2, 19) && i < msgs.size(); i++) {
			Map<String, Object> struct = new LinkedHashMap<String, Object>();
			struct.put("msg_id", msgs.get(i).get("msg_id"));
			struct.put("msg_author_id", msgs.get(i).get("author_id"));
			struct.put("post_time", ForumStandIn.time(msgs.get(i).get("time")));
			struct.put("msg_content", ForumStandIn.bytes(msgs.get(i).get("content")));
			list.add(struct);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("conv_id", conv.get("conv_id"));
		answer.put("conv_subject", ForumStandIn.bytes(conv.get("subject")));
		answer.put("total_message_num", Integer.valueOf(msgs.size()));
		answer.put("participants", participants(conv));
		answer.put("list", list.toArray());
		readUpTo.put(forum.signedIn(call).get("user_id") + "|" + conv.get("conv_id"), last(conv).get("msg_id"));
		return answer;
	}

	/** [byte[][] user names, byte[] subject, byte[] body]: a conversation of the user with them. */
	public Object new_conversation(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> user = forum.signedIn(call);
		List<String> ids = new ArrayList<String>();
		ids.add(user.get("user_id"));
		Object[] names = (Object[]) call.get(0);
		for (int i = 0; i < names.length; i++) {
			String name = text(names[i]).trim();
			Map<String, String> recipient = ForumStandIn.find(forum.users, "username", name);
			if (recipient == null) {
				return refusal("There is no user named " + name + ".");
			}
			if (!ids.contains(recipient.get("user_id"))) {
				ids.add(recipient.get("user_id"));
			}
		}
		if (ids.size() < 2 || call.text(1).trim().length() == 0 || call.text(2).trim().length() == 0) {
			return refusal("A conversation needs a recipient, a subject and a message.");
		}
		Map<String, String> conv = new LinkedHashMap<String, String>();
		conv.put("conv_id", String.valueOf(TopicCalls.nextId(conversations, "conv_id")));
		conv.put("subject", call.text(1));
		conv.put("participants", ThreadCalls.join(ids));
		conversations.add(conv);
		add(conv, user, call.text(2));
		Map<String, Object> answer = result();
		answer.put("conv_id", conv.get("conv_id"));
		return answer;
	}

	/** [conv id, byte[] body]: the user's message added to the conversation. */
	public Object reply_conversation(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> conv = mine(call, call.text(0));
		if (call.text(1).trim().length() == 0) {
			return refusal("The message must not be empty.");
		}
		Map<String, Object> answer = result();
		answer.put("msg_id", add(conv, forum.user(call), call.text(1)).get("msg_id"));
		return answer;
	}

	/** [byte[][] user names, conv id]: those users added to the conversation's participants. */
	public Object invite_participant(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> conv = mine(call, call.text(1));
		List<String> ids = ids(conv);
		Object[] names = (Object[]) call.get(0);
		for (int i = 0; i < names.length; i++) {
			String name = text(names[i]).trim();
			Map<String, String> invited = ForumStandIn.find(forum.users, "username", name);
			if (invited == null) {
				return refusal("There is no user named " + name + ".");
			}
			if (ids.contains(invited.get("user_id"))) {
				return refusal(invited.get("username") + " already takes part in this conversation.");
			}
			ids.add(invited.get("user_id"));
		}
		conv.put("participants", ThreadCalls.join(ids));
		return result();
	}

	private Map<String, String> add(Map<String, String> conv, Map<String, String> author, String content) {
		Map<String, String> msg = new LinkedHashMap<String, String>();
		msg.put("msg_id", String.valueOf(TopicCalls.nextId(messages, "msg_id")));
		msg.put("conv_id", conv.get("conv_id"));
		msg.put("author_id", author.get("user_id"));
		msg.put("time", ForumStandIn.now());
		msg.put("content", content);
		messages.add(msg);
		return msg;
	}

	/** The participants' user id to {username, icon_url}. */
	private Map<String, Object> participants(Map<String, String> conv) {
		Map<String, Object> participants = new LinkedHashMap<String, Object>();
		for (String id : ids(conv)) {
			Map<String, String> user = ForumStandIn.find(forum.users, "user_id", id);
			Map<String, Object> struct = new LinkedHashMap<String, Object>();
			struct.put("username", ForumStandIn.bytes(user.get("username")));
			struct.put("icon_url", forum.avatar(user));
			participants.put(id, struct);
		}
		return participants;
	}

	private Map<String, String> last(Map<String, String> conv) {
		List<Map<String, String>> msgs = ForumStandIn.filter(messages, "conv_id", conv.get("conv_id"));
		return msgs.get(msgs.size() - 1);
	}

	/** A conversation the signed-in user takes part in, else a fault. */
	private Map<String, String> mine(XmlRpc.Call call, String convId) throws XmlRpc.Fault {
		Map<String, String> conv = ForumStandIn.find(conversations, "conv_id", convId);
		if (conv == null || !ids(conv).contains(forum.signedIn(call).get("user_id"))) {
			throw new XmlRpc.Fault(21, "You cannot view this conversation.");
		}
		return conv;
	}

	private static List<String> ids(Map<String, String> conv) {
		return new ArrayList<String>(Arrays.asList(conv.get("participants").split("\\|")));
	}

	private static String text(Object value) {
		return value instanceof byte[] ? new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8)
				: String.valueOf(value);
	}

	private static Map<String, Object> result() {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", Boolean.TRUE);
		return answer;
	}

	private static Map<String, Object> refusal(String reason) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", Boolean.FALSE);
		answer.put("result_text", ForumStandIn.bytes(reason));
		return answer;
	}
}
