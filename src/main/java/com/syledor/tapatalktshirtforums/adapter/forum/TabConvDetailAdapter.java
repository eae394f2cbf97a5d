package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalktshirtforums.bean.Conversation;

import java.util.List;

/**
 * Paged list of one conversation's messages.
 */
public class TabConvDetailAdapter extends ForumRootAdapter {
	public int currentPage;
	public int totalPage;
	public int totalCount;

	public TabConvDetailAdapter(Activity activity, String url) {
		super(activity, url);
		throw new UnsupportedOperationException();
	}

	public TabConvDetailAdapter(Activity activity, String url, Conversation conv) {
		super(activity, url);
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
