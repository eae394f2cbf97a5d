/*
 * Builds two parallel lists in the constructor: action codes and their labels. The dialog shows
 * the labels, and the caller maps a chosen row back with getAction, so row numbers differ from
 * codes wherever entries are skipped. For example, a signed-in moderator's post menu, on a forum
 * that allows approving and deleting, holds APPROVE_POST, DELETE_POST, BAN and DELETE_ALL_POSTS at
 * rows 0 to 3.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Post;
import com.syledor.tapatalktshirtforums.bean.Topic;

import java.util.ArrayList;

/**
 * List of the long-click actions for a topic, post or subscribed forum, shown in a dialog. Each
 * row is an action code (getAction), so a menu may leave out entries: a subscribed forum's menu
 * (FORUM_MENU) is unsubscribe (row 0) and change the subscription; a topic's (TOPIC_MENU) offers a
 * signed-in user to subscribe or to unsubscribe, and a topic's or post's menu its moderator entries
 * (addModeration).
 */
public class ForumMenuAdapter extends BaseAdapter {
	public static final int FORUM_MENU = 4;
	public static final int TOPIC_MENU = 5;
	public static final int UNSUBSCRIBE = 0;
	public static final int CHANGE_SUBSCRIPTION = 1;
	public static final int SUBSCRIBE = 2;
	/** A post's moderator entries that act at once: approve (or unapprove) it, delete it. */
	public static final int APPROVE_POST = 6;
	public static final int DELETE_POST = 7;
	/** Moderator entries that show the activity's dialog of that id. */
	public static final int DELETE = 27;
	public static final int LOGIN_MOD = 32;
	public static final int BAN = 35;
	public static final int DELETE_ALL_POSTS = 36;
	public static final int MODERATE = 38;
	private Activity mContext;
	private ArrayList<Integer> actions = new ArrayList<Integer>();
	private ArrayList<String> names = new ArrayList<String>();

	public ForumMenuAdapter(Activity activity, int menuType, Topic topic, ForumStatus forumStatus) {
		mContext = activity;
		// Any other menuType, or a topic menu for a signed-out user, leaves both lists empty, and
		// the dialog has no rows.
		if (menuType == FORUM_MENU) {
			add(UNSUBSCRIBE, R.string.forumnavigateactivity_dlg_item_unsubscribeforum);
			add(CHANGE_SUBSCRIPTION, R.string.change_subscribe_mode);
		} else if (menuType == TOPIC_MENU && forumStatus.isLogin()) {
			// Follows the topic's current state, so exactly one of unsubscribe or subscribe is
			// offered.
			if (topic.isSubscribe()) {
				add(UNSUBSCRIBE, R.string.ForumMenuAdapter_topic_menu_unsubscribe);
			} else {
				add(SUBSCRIBE, R.string.ForumMenuAdapter_topic_menu_subscribe);
			}
			addModeration(forumStatus, null);
		}
	}

	/** A post's menu: its moderator entries. */
	public ForumMenuAdapter(Activity activity, Post post, ForumStatus forumStatus) {
		mContext = activity;
		addModeration(forumStatus, post);
	}

	/**
	 * The moderator entries (of a topic when post is null), for a signed-in user the forum lets
	 * moderate: while the forum wants the moderator sign-in, only that; else approve or unapprove
	 * (a post, where the forum lets approve), delete (where the forum lets delete), moderate (a
	 * topic), ban the author and delete all posts of the author (where the forum lets delete).
	 */
	private void addModeration(ForumStatus forumStatus, Post post) {
		// Needs both the sign-in and the moderate right. Without either, nothing is added.
		if (!forumStatus.isLogin() || !forumStatus.isCanModerate()) {
			return;
		}
		// While the moderator sign-in is pending, every other moderator entry is withheld.
		if (forumStatus.isModLogin()) {
			add(LOGIN_MOD, R.string.login_mod_dialog_title);
			return;
		}
		if (post != null && forumStatus.isModApprove()) {
			// The label flips with the post's state, but the stored action is APPROVE_POST either
			// way.
			add(APPROVE_POST, post.isApproved() ? R.string.ThreadActivity_dlgitem_unapprove
					: R.string.ThreadActivity_dlgitem_approve);
		}
		if (forumStatus.isModDelete()) {
			// One label serves both cases. Whether post is null decides which code is stored.
			add(post == null ? DELETE : DELETE_POST, R.string.ForumMenuAdapter_topic_menu_delete);
		}
		if (post == null) {
			add(MODERATE, R.string.ForumMenuAdapter_topic_menu_moderate);
		}
		// Ban is offered to every moderator who gets past the checks above, with no further right
		// checked.
		add(BAN, R.string.ban_button);
		if (forumStatus.isModDelete()) {
			add(DELETE_ALL_POSTS, R.string.forumnavigateactivity_dlg_item_delete);
		}
	}

	/**
	 * One call per row keeps actions and names at the same index.
	 */
	private void add(int action, int name) {
		actions.add(action);
		names.add(mContext.getString(name));
	}

	/** The action of a row. */
	public int getAction(int position) {
		return actions.get(position);
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) {
		return names.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates a row only when none is recycled. The cast below relies on this layout
			// being a TextView.
			convertView = mContext.getLayoutInflater().inflate(android.R.layout.select_dialog_item, parent, false);
		}
		((TextView) convertView).setText(names.get(position));
		return convertView;
	}
}
