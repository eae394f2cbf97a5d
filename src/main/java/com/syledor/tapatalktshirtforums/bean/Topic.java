/*
 * Turns one topic struct into a Topic and serves the topic lists that show it. createTopicBean
 * decodes the fields and may queue the avatar, and getTopicView fills a recycled row. showAvatar
 * and text are shared with Post and TapatalkForum. The long-press menu changes the subscription
 * flag on this object or opens a moderator dialog, and openThread starts the thread screen with
 * the topic's extras.
 */
package com.syledor.tapatalktshirtforums.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.ForumActivityStatus;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.activity.forum.ThreadActivity;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumMenuAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.SubscribeForumAdapter;
import com.syledor.tapatalktshirtforums.util.Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

/**
 * Topic bean built from a topic struct (topic_id, topic_title, prefix, forum_id, forum_name,
 * topic_author_name, icon_url: the author's avatar, reply_count, last_reply_time, new_post,
 * is_subscribed), whether from a call's answer or from a SAX parser; renders its row and opens its
 * thread. Serializable, as topic lists are cached.
 */
public class Topic extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String prefix;
	private String forumId;
	private String forumName;
	private String realName;
	private String iconUrl;
	private int replyCount;
	private Date lastReplyTime;
	private boolean newPost;
	private boolean subscribe;
	private boolean sticky;
	private boolean closed;
	private boolean approved;

	/** The topic of a struct; its avatar is queued on the loader when one is given. */
	public static Topic createTopicBean(HashMap map, Util.BitMapLoader loader, Object extra, Activity activity,
			ForumStatus forumStatus) {
		Topic topic = new Topic();
		// String.valueOf keeps numeric and string ids alike as text.
		topic.id = String.valueOf(map.get("topic_id"));
		topic.title = text(map.get("topic_title"));
		topic.prefix = text(map.get("prefix"));
		topic.forumId = String.valueOf(map.get("forum_id"));
		topic.forumName = text(map.get("forum_name"));
		topic.realName = text(map.get("topic_author_name"));
		topic.iconUrl = (String) map.get("icon_url");
		// An absent reply_count counts as 0; a present one must be an int value.
		topic.replyCount = map.get("reply_count") == null ? 0 : (Integer) map.get("reply_count");
		topic.lastReplyTime = (Date) map.get("last_reply_time");
		// Only an explicit true sets these flags; an absent member means false.
		topic.newPost = Boolean.TRUE.equals(map.get("new_post"));
		topic.subscribe = Boolean.TRUE.equals(map.get("is_subscribed"));
		topic.setModeration(map);
		// Queued only with a loader, a non-empty URL and avatars turned on. The SAX parsers pass
		// null, so their topics are never queued here.
		if (loader != null && topic.iconUrl != null && topic.iconUrl.length() > 0
				&& TapPreferenceActivity.isShowAvatar(activity)) {
			loader.addElement(topic, topic.iconUrl);
		}
		return topic;
	}

	/** The state a moderator changes: is_sticky, is_closed, is_approved (approved when absent). */
	private void setModeration(HashMap map) {
		sticky = Boolean.TRUE.equals(map.get("is_sticky"));
		closed = Boolean.TRUE.equals(map.get("is_closed"));
		// This is the reverse of the other two flags: only an explicit false makes the topic
		// unapproved.
		approved = !Boolean.FALSE.equals(map.get("is_approved"));
	}

	/** Text sent as base64 (UTF-8 bytes) or as a string. */
	static String text(Object value) {
		// A base64 value arrives from the parsers as decoded bytes.
		if (value instanceof byte[]) {
			try {
				return new String((byte[]) value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported by Java, so this is not reached in practice.
				throw new RuntimeException(e);
			}
		}
		// Strings pass through and null stays null; any other type throws ClassCastException.
		return (String) value;
	}

	/** The topic's long-press menu (ForumMenuAdapter's topic entries); a choice runs onMenuAction. */
	public Dialog getLongClickDialog(final ForumRootAdapter adapter, final Activity activity) {
		// The activity must be a ForumActivityStatus; TOPIC_MENU selects the topic entries of the
		// shared menu adapter.
		final ForumMenuAdapter menu = new ForumMenuAdapter(activity, ForumMenuAdapter.TOPIC_MENU, this,
				((ForumActivityStatus) activity).getForumStatus());
		return new AlertDialog.Builder(activity).setTitle(title).setAdapter(menu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the shown position, mapped to an action id before dispatch.
				onMenuAction(menu.getAction(which), adapter, activity);
			}
		}).create();
	}

	/**
	 * Subscribes or unsubscribes; an unsubscribed topic leaves the subscribed-topic list it was
	 * chosen from. A moderator's entry shows the activity's dialog of that id, built anew for this
	 * topic.
	 */
	private void onMenuAction(int action, final ForumRootAdapter adapter, Activity activity) {
		if (action == ForumMenuAdapter.SUBSCRIBE) {
			Forum.sendSubscription(activity, "subscribe_topic", id, null, activity
					.getString(R.string.subscribe_topic_message), new Runnable() {
				public void run() {
					// The flag changes only inside the Runnable handed to Forum.sendSubscription,
					// not when the choice is made.
					subscribe = true;
				}
			});
		} else if (action == ForumMenuAdapter.UNSUBSCRIBE) {
			Forum.sendSubscription(activity, "unsubscribe_topic", id, null, activity
					.getString(R.string.unsubscribe_topic_message), new Runnable() {
				public void run() {
					subscribe = false;
					// Only a SubscribeForumAdapter with its topic list present removes the row;
					// elsewhere only the flag changes.
					if (adapter instanceof SubscribeForumAdapter
							&& ((SubscribeForumAdapter) adapter).mSubscribeTopicAdapter != null) {
						((SubscribeForumAdapter) adapter).mSubscribeTopicAdapter.removeItem(Topic.this);
					}
				}
			});
		} else {
			// Removing first drops any dialog cached for that id, so showDialog builds it again
			// for this topic.
			activity.removeDialog(action);
			activity.showDialog(action);
		}
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getId() {
		return id;
	}

	public String getRealName() {
		return realName;
	}

	public boolean isSubscribe() {
		return subscribe;
	}

	public boolean isSticky() {
		return sticky;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isApproved() {
		return approved;
	}

	/**
	 * A topic row: avatar, title (bold while it has new posts; with its prefix where the settings
	 * show topic prefixes; a lock before it while closed), author (and the forum when showForum),
	 * last reply time and replies.
	 */
	public View getTopicView(View convertView, ViewGroup parent, ForumStatus forumStatus, Activity activity,
			ForumRootAdapter adapter, boolean showForum) {
		// A recycled row of another layout has no title view and is inflated anew.
		if (convertView == null || convertView.findViewById(R.id.topictitle) == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.topicitem, parent, false);
		}
		TextView titleView = (TextView) convertView.findViewById(R.id.topictitle);
		// A prefix Sale with the title Shirt shows as [Sale] Shirt. An empty prefix, or the
		// setting turned off, shows only the title.
		boolean showPrefix = prefix != null && prefix.length() > 0 && TapPreferenceActivity.isShowTopicPrefix(activity);
		titleView.setText(showPrefix ? "[" + prefix + "] " + title : title);
		// Style and lock are set in every case, so a recycled row never keeps the bold or the lock
		// of an earlier topic.
		titleView.setTypeface(null, newPost ? Typeface.BOLD : Typeface.NORMAL);
		titleView.setCompoundDrawablesWithIntrinsicBounds(closed ? R.drawable.topic_locked : 0, 0, 0, 0);
		((TextView) convertView.findViewById(R.id.topicauthor)).setText(showForum && forumName != null ? realName
				+ " - " + forumName : realName);
		((TextView) convertView.findViewById(R.id.topictime)).setText(lastReplyTime == null ? "" : Util.formatDate(
				lastReplyTime, activity));
		((TextView) convertView.findViewById(R.id.reply_num)).setText(String.valueOf(replyCount));
		// Same avatar handling as post rows.
		showAvatar(this, convertView, activity);
		return convertView;
	}

	/**
	 * The row's avatar (bean's downloaded icon, else the default one), shown where the settings
	 * show avatars.
	 */
	static void showAvatar(BaseBean bean, View row, Activity activity) {
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		// The image is still set below even when the icon is hidden.
		icon.setVisibility(TapPreferenceActivity.isShowAvatar(activity) ? View.VISIBLE : View.GONE);
		// The downloaded file is read once and kept on the bean, so later redraws of this row
		// reuse the bitmap.
		if (bean.getIcon() == null && bean.getLocalIconUri() != null) {
			bean.setIcon(Util.getRemotePic(bean.getLocalIconUri(), 2));
		}
		if (bean.getIcon() != null) {
			icon.setImageBitmap(bean.getIcon());
		} else {
			icon.setImageResource(R.drawable.default_avatar);
		}
	}

	/**
	 * Opens the thread screen with the extras it reads (request code 8 lets the list redraw on return);
	 * the flag is unused, every caller passes false.
	 */
	public void openThread(Activity activity, boolean flag, ForumStatus forumStatus) {
		// A post opens the same screen with post_id; a topic instead passes its reply count and
		// its new flag.
		Intent intent = new Intent(activity, ThreadActivity.class);
		intent.putExtra("topic_id", id);
		intent.putExtra("topic_title", title);
		intent.putExtra("reply_count", replyCount);
		intent.putExtra("forumid", forumId);
		intent.putExtra("isNew", newPost);
		intent.putExtra("forumStatus", forumStatus);
		activity.startActivityForResult(intent, 8);
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	public void setNewPost(boolean newPost) {
		this.newPost = newPost;
	}

	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}
}
