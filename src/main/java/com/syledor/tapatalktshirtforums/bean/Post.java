/*
 * Builds a Post from one post struct and serves the list screens that show it. createPostBean
 * decodes the fields through Topic.text and may queue the avatar. getPostView fills a recycled
 * topic row and shares Topic.showAvatar, openThread jumps to the post inside its thread, and
 * getLongClickDialog offers the moderator actions. The row shows authorName, which starts as a
 * copy of the user name that getRealName keeps.
 */
package com.syledor.tapatalktshirtforums.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.syledor.tapatalktshirtforums.util.DialogUtil;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.Date;
import java.util.HashMap;

/**
 * Post bean of search results, user posts and reported posts, built from a post struct
 * (post_id, post_title, topic_id, topic_title, forum_id, forum_name, post_author_name, icon_url:
 * the author's avatar, post_time, short_content; a queued post's is_approved, a reported post's
 * reason and report_by_name); renders its row, opens its thread at the post and builds its
 * long-click dialog.
 */
public class Post extends BaseBean {
	private String id;
	private String title;
	private String topicId;
	private String topicTitle;
	private String forumId;
	private String forumName;
	private String realName;
	private String authorName;
	private String iconUrl;
	private Date postTime;
	private String shortContent;
	private boolean approved;
	/** A reported post's reason, with who reported it. */
	private String reportReason;

	/** The post of a struct; its author's avatar is queued on the loader when one is given. */
	public static Post createPostBean(HashMap map, Util.BitMapLoader loader, Activity activity) {
		Post post = new Post();
		post.id = String.valueOf(map.get("post_id"));
		post.topicId = String.valueOf(map.get("topic_id"));
		post.topicTitle = Topic.text(map.get("topic_title"));
		// Without post_title the row falls back to the topic's title, so it still has a heading
		// whenever topic_title is sent.
		post.title = map.get("post_title") != null ? Topic.text(map.get("post_title")) : post.topicTitle;
		post.forumId = String.valueOf(map.get("forum_id"));
		post.forumName = Topic.text(map.get("forum_name"));
		post.realName = Topic.text(map.get("post_author_name"));
		post.authorName = post.realName;
		post.iconUrl = (String) map.get("icon_url");
		post.postTime = (Date) map.get("post_time");
		post.shortContent = Topic.text(map.get("short_content"));
		post.setModeration(map, activity);
		// The avatar is queued only when a loader is passed, the URL is not empty and the avatar
		// setting is on. PostItemSaxParser passes null, so its posts are never queued here.
		if (loader != null && post.iconUrl != null && post.iconUrl.length() > 0
				&& TapPreferenceActivity.isShowAvatar(activity)) {
			loader.addElement(post, post.iconUrl);
		}
		return post;
	}

	private void setModeration(HashMap map, Activity activity) {
		// Only an explicit false marks the post unapproved; an absent is_approved counts as
		// approved.
		approved = !Boolean.FALSE.equals(map.get("is_approved"));
		// The report line is built only for reported posts, from the reporter's name and the
		// reason through a formatted string resource.
		if (map.get("reason") != null) {
			reportReason = activity.getString(R.string.ModerationActivity_item_report, Topic.text(map
					.get("report_by_name")), Topic.text(map.get("reason")));
		}
	}

	/**
	 * The post's moderator menu (ForumMenuAdapter's post entries): approve or unapprove and delete
	 * act here; the others show the activity's dialog of that id.
	 */
	public Dialog getLongClickDialog(final ForumRootAdapter adapter, final Activity activity) {
		// The menu adapter picks its entries from this post and the forum status; the activity
		// must implement ForumActivityStatus or the cast fails.
		final ForumMenuAdapter menu = new ForumMenuAdapter(activity, this, ((ForumActivityStatus) activity)
				.getForumStatus());
		return new AlertDialog.Builder(activity).setTitle(title).setAdapter(menu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int action = menu.getAction(which);
				if (action == ForumMenuAdapter.APPROVE_POST) {
					// The mode follows the current state: an approved post sends 2 with the
					// unapprove message, and an unapproved one sends 1 with the approve message.
					DialogUtil.moderate(activity, "m_approve_post", id, approved ? 2 : 1, activity
							.getString(approved ? R.string.post_unapprove_successful_msg
									: R.string.post_approve_successful_msg), adapter);
				} else if (action == ForumMenuAdapter.DELETE_POST) {
					DialogUtil.getDeletePostDialog(activity, Post.this, adapter).show();
				} else {
					// Removing first drops any dialog the activity cached for that id, so
					// showDialog builds it again for this post instead of reusing an old one.
					activity.removeDialog(action);
					activity.showDialog(action);
				}
			}
		}).create();
	}

	public String getId() {
		return id;
	}

	public boolean isApproved() {
		return approved;
	}

	public String getAuthorIconUrl() {
		return iconUrl;
	}

	/** The author's user name. */
	public String getRealName() {
		return realName;
	}

	/**
	 * A post row: avatar, title, the author (and the forum when showForum), the time and the start
	 * of the post (and why it was reported).
	 */
	public View getPostView(View convertView, ViewGroup parent, ForumStatus forumStatus, Activity activity,
			ForumRootAdapter adapter, boolean showForum) {
		// A recycled row of another layout has no title view and is inflated anew. The time view
		// then carries the date, a line break, the short content and the report reason on its own
		// line; a post with no time, content c and no reason shows just c. The reply count is
		// blanked because the topicitem layout is shared with topic rows that fill it.
		if (convertView == null || convertView.findViewById(R.id.topictitle) == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.topicitem, parent, false);
		}
		((TextView) convertView.findViewById(R.id.topictitle)).setText(title);
		((TextView) convertView.findViewById(R.id.topicauthor)).setText(showForum && forumName != null ? authorName
				+ " - " + forumName : authorName);
		((TextView) convertView.findViewById(R.id.topictime)).setText((postTime == null ? "" : Util.formatDate(
				postTime, activity) + "\n") + (shortContent == null ? "" : shortContent)
				+ (reportReason == null ? "" : "\n" + reportReason));
		((TextView) convertView.findViewById(R.id.reply_num)).setText("");
		Topic.showAvatar(this, convertView, activity);
		return convertView;
	}

	/** Opens the thread screen at this post. */
	public void openThread(Activity activity, ForumStatus forumStatus) {
		// Unlike a topic, the post id is passed so the thread can open at this post, and the
		// screen is started without waiting for a result.
		Intent intent = new Intent(activity, ThreadActivity.class);
		intent.putExtra("topic_id", topicId);
		intent.putExtra("topic_title", topicTitle);
		intent.putExtra("forumid", forumId);
		intent.putExtra("post_id", id);
		intent.putExtra("forumStatus", forumStatus);
		activity.startActivity(intent);
	}

	/** The author name the row shows. */
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
}
