package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalktshirtforums.bean.AttachmentInfo;
import com.syledor.tapatalktshirtforums.bean.PostData;

import java.util.List;

/**
 * Post adapter of a thread; records the attachment being downloaded and gives the post for quick actions.
 */
public class ThreadAdapter extends ForumRootAdapter {
	AttachmentInfo currentAttach;

	public ThreadAdapter(Activity activity, String url) {
		super(activity, url);
		throw new UnsupportedOperationException();
	}

	PostData getPost(int position) {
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
