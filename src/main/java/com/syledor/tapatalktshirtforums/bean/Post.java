package com.syledor.tapatalktshirtforums.bean;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.HashMap;

/**
 * Post bean of search results, user posts and reported posts; renders its row, opens its thread and builds its long-click dialog.
 */
public class Post extends BaseBean {

	public static Post createPostBean(HashMap map, Util.BitMapLoader loader, Activity activity) {
		throw new UnsupportedOperationException();
	}

	public Dialog getLongClickDialog(ForumRootAdapter adapter, Activity activity) {
		throw new UnsupportedOperationException();
	}

	public String getAuthorIconUrl() {
		throw new UnsupportedOperationException();
	}

	public String getRealName() {
		throw new UnsupportedOperationException();
	}

	public View getPostView(View convertView, ViewGroup parent, ForumStatus forumStatus, Activity activity, ForumRootAdapter adapter, boolean flag) {
		throw new UnsupportedOperationException();
	}

	public void openThread(Activity activity, ForumStatus forumStatus) {
		throw new UnsupportedOperationException();
	}

	public void setAuthorName(String authorName) {
		throw new UnsupportedOperationException();
	}
}
