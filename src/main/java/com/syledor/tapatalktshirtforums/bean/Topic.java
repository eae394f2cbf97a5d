package com.syledor.tapatalktshirtforums.bean;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.HashMap;

/**
 * Topic bean built from an XML-RPC topic map or a SAX parser; renders its row, opens its thread and builds its long-click dialog.
 */
public class Topic extends BaseBean {

	public static Topic createTopicBean(HashMap map, Util.BitMapLoader loader, Object extra, Activity activity, ForumStatus forumStatus) {
		throw new UnsupportedOperationException();
	}

	public Dialog getLongClickDialog(ForumRootAdapter adapter, Activity activity) {
		throw new UnsupportedOperationException();
	}

	public String getIconUrl() {
		throw new UnsupportedOperationException();
	}

	public String getId() {
		throw new UnsupportedOperationException();
	}

	public String getRealName() {
		throw new UnsupportedOperationException();
	}

	public View getTopicView(View convertView, ViewGroup parent, ForumStatus forumStatus, Activity activity, ForumRootAdapter adapter, boolean flag) {
		throw new UnsupportedOperationException();
	}

	public void openThread(Activity activity, boolean flag, ForumStatus forumStatus) {
		throw new UnsupportedOperationException();
	}

	public void setForumName(String forumName) {
		throw new UnsupportedOperationException();
	}

	public void setNewPost(boolean newPost) {
		throw new UnsupportedOperationException();
	}

	public void setSubscribe(boolean subscribe) {
		throw new UnsupportedOperationException();
	}
}
