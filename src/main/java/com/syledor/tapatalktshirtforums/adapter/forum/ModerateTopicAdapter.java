package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import java.util.List;

/**
 * Moderation queue of topics and posts awaiting approval, shown in the host's switcher.
 */
public class ModerateTopicAdapter extends ForumRootAdapter {

	public ModerateTopicAdapter(Activity activity, String url) {
		super(activity, url);
		throw new UnsupportedOperationException();
	}

	public void setView(ViewAnimator switcher) {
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
