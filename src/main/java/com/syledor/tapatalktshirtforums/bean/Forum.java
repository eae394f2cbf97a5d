package com.syledor.tapatalktshirtforums.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Forum bean with id, name, url, logo and child forums; renders its row and performs mark-read and (un)subscribe.
 */
public class Forum extends BaseBean {

	public static Forum createForumBean(HashMap<String, Object> map, ForumStatus forumStatus, Activity activity, Util.BitMapLoader loader, String cacheFileIcon, Object extra) {
		throw new UnsupportedOperationException();
	}

	public static View getForumView(Forum forum, View convertView, ViewGroup parent, ForumStatus forumStatus, Activity activity) {
		throw new UnsupportedOperationException();
	}

	public AlertDialog getSubscribeDialog(ForumRootAdapter adapter, Activity activity) {
		throw new UnsupportedOperationException();
	}

	public ArrayList<Forum> getChildForums() {
		throw new UnsupportedOperationException();
	}

	public String getId() {
		throw new UnsupportedOperationException();
	}

	public String getLogoURL() {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		throw new UnsupportedOperationException();
	}

	public String getUrl() {
		throw new UnsupportedOperationException();
	}

	public void markForumRead(ForumRootAdapter adapter, Activity activity) {
		throw new UnsupportedOperationException();
	}

	public void unSubscribeForum(ForumRootAdapter adapter, Activity activity) {
		throw new UnsupportedOperationException();
	}
}
