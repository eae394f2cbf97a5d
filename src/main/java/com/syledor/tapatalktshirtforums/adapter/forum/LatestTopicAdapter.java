package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalktshirtforums.bean.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of latest, unread or participated topics (mFlag), rendered from a streaming topic parser.
 */
public class LatestTopicAdapter extends ForumRootAdapter {
	static final int SAX_UPDATE_BEGIN = 0;
	static final int SAX_UPDATE_ITEM = 1;
	static final int SAX_UPDATE_END = 2;
	static final int SAX_CLOSE_PROGRESS = 3;
	static final int SAX_DISPLAY_ERROR = 4;
	static final String LATEST = "latest";
	static final String UNREAD = "unread";
	static final String PARTICIPATED = "participated";

	protected ArrayList<Topic> mDatas;
	protected Handler mUIHandler;
	protected String mFlag;
	protected boolean loadingMoreLatest;
	protected int mCountPerpage;
	protected int mLastStart;
	protected int total_num;

	public LatestTopicAdapter(Activity activity, String url, String flag) {
		super(activity, url);
		throw new UnsupportedOperationException();
	}

	protected void initialLatestTopicParser() {
		throw new UnsupportedOperationException();
	}

	public void getTopic() {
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
