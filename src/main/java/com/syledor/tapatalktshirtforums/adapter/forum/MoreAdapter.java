package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import java.util.List;

/**
 * Builds the "More" tab menu in the given switcher and keeps the list currently shown in subscribeForumAdapter.
 */
public class MoreAdapter extends ForumRootAdapter {
	public ForumRootAdapter subscribeForumAdapter;

	public MoreAdapter(Activity activity, String url) {
		super(activity, url);
		throw new UnsupportedOperationException();
	}

	public MoreAdapter(Activity activity, String url, ViewAnimator switcher) {
		super(activity, url);
		throw new UnsupportedOperationException();
	}

	public ViewGroup getSearchLayout() {
		throw new UnsupportedOperationException();
	}

	public void openProfile() {
		throw new UnsupportedOperationException();
	}

	public void openWhosOnline() {
		throw new UnsupportedOperationException();
	}

	void parseCallBack(List data) {
		throw new UnsupportedOperationException();
	}

	public void refresh() {
		throw new UnsupportedOperationException();
	}

	public int getCount() {
		throw new UnsupportedOperationException();
	}

	public Object getItem(int position) {
		throw new UnsupportedOperationException();
	}

	public long getItemId(int position) {
		throw new UnsupportedOperationException();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException();
	}
}
