package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of a forum's unread-count call (a handler of ForumStandIn, on its state): the signed-in
 * user's unread conversation messages and subscribed topics with posts they have not read.
 * Subscriptions are MoreCalls' (seeded from stubs/data/forum/subscriptions.tsv).
 */
public class NotificationCalls {
	private final ForumStandIn forum;

	public NotificationCalls(ForumStandIn forum) {
		this.forum = forum;
	}

	/** [] for a signed-in user: inbox_unread_count and subscribed_topic_unread_count. */
	public Object get_inbox_stat(XmlRpc.Call call) throws XmlRpc.Fault {
		Map<String, String> user = forum.user(call);
		if (user == null) {
			throw new XmlRpc.Fault("Please sign in.");
		}
		int messages = forum.conversationCalls.unreadMessages(user.get("user_id"));
		int topics = 0;
		for (Map<String, String> row : ForumStandIn.filter(forum.moreCalls.subscriptions, "user_id", user.get("user_id"))) {
			if ("topic".equals(row.get("kind"))) {
				topics += forum.isUnread(user, ForumStandIn.find(forum.topics, "topic_id", row.get("id"))) ? 1 : 0;
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("inbox_unread_count", Integer.valueOf(messages));
		answer.put("subscribed_topic_unread_count", Integer.valueOf(topics));
		return answer;
	}
}
