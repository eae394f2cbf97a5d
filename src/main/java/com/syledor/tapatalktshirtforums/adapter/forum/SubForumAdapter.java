package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Forum browser listing a forum's sub-forums and its TopicAdapter lists of normal, sticky and announcement topics.
 */
public class SubForumAdapter extends ForumRootAdapter {

	public SubForumAdapter(Activity activity, String url, com.syledor.tapatalktshirtforums.bean.Forum forum) {
		super(activity, url);
		throw new UnsupportedOperationException();
	}

	public Dialog getPrefixDialog() {
		throw new UnsupportedOperationException();
	}

	public ForumRootAdapter getCurAdapter() {
		throw new UnsupportedOperationException();
	}

	public boolean canPost() {
		throw new UnsupportedOperationException();
	}

	void removeFooter() {
		throw new UnsupportedOperationException();
	}

	void setSectionTitle(int totalTopicNum) {
		throw new UnsupportedOperationException();
	}

	public void startNewTopic() {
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
