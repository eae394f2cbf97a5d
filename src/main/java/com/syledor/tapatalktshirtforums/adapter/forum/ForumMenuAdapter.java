package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Topic;

import java.util.ArrayList;

/**
 * List of the long-click actions for a topic, post or subscribed forum, shown in a dialog. Each
 * row is an action code (getAction), so a menu may leave out entries: a subscribed forum's menu
 * (FORUM_MENU) is unsubscribe (row 0) and change the subscription; a topic's (TOPIC_MENU) offers a
 * signed-in user to subscribe or to unsubscribe.
 */
public class ForumMenuAdapter extends BaseAdapter {
	public static final int FORUM_MENU = 4;
	public static final int TOPIC_MENU = 5;
	public static final int UNSUBSCRIBE = 0;
	public static final int CHANGE_SUBSCRIPTION = 1;
	public static final int SUBSCRIBE = 2;
	private Activity mContext;
	private ArrayList<Integer> actions = new ArrayList<Integer>();
	private ArrayList<String> names = new ArrayList<String>();

	public ForumMenuAdapter(Activity activity, int menuType, Topic topic, ForumStatus forumStatus) {
		mContext = activity;
		if (menuType == FORUM_MENU) {
			add(UNSUBSCRIBE, R.string.forumnavigateactivity_dlg_item_unsubscribeforum);
			add(CHANGE_SUBSCRIPTION, R.string.change_subscribe_mode);
		} else if (menuType == TOPIC_MENU && forumStatus.isLogin()) {
			if (topic.isSubscribe()) {
				add(UNSUBSCRIBE, R.string.ForumMenuAdapter_topic_menu_unsubscribe);
			} else {
				add(SUBSCRIBE, R.string.ForumMenuAdapter_topic_menu_subscribe);
			}
		}
	}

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
			convertView = mContext.getLayoutInflater().inflate(android.R.layout.select_dialog_item, parent, false);
		}
		((TextView) convertView).setText(names.get(position));
		return convertView;
	}
}
