/*
 * Parses the old-API new-topic answer, reusing TopicSaxParser's value tree but replacing every
 * hook that calls back. Only this class's own ICallback is ever reached.
 */
package com.syledor.tapatalktshirtforums.saxparser;

import android.app.Activity;

import com.syledor.tapatalktshirtforums.bean.Topic;

import java.util.HashMap;

/**
 * SAX handler of get_new_topic (old API), whose answer is a bare array of topic structs: one Topic
 * per struct (waiting after each until the list has added it), then their number, through
 * ICallback.
 */
public class OldTopicSaxParser extends TopicSaxParser {
	/**
	 * Separate from the base class's callback; every hook that calls back is overridden to use
	 * this one.
	 */
	private ICallback mCallback;

	public OldTopicSaxParser(Activity activity) {
		super(activity);
	}

	public void setCallback(ICallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onBegin() {
		mCallback.onDocBegin();
	}

	@Override
	protected void onEnd() {
		mCallback.onDocEnd();
	}

	@Override
	protected void onMember(String name, Object value) {
	}

	@Override
	protected boolean onItem(String list, HashMap item) {
		// Unlike the base, the wait happens whether or not an adapter is set. setIsAddFinished
		// must be called after each topic, or each one waits up to the timeout.
		expectAdd();
		mCallback.onAddItem(Topic.createTopicBean(item, null, null, mActivity, forumStatus));
		waitForAdd();
		return true;
	}

	@Override
	protected void onListEnd(String list, int count) {
		// Only the top-level array's count is reported.
		if ("".equals(list)) {
			mCallback.onGetTopicNum(count);
		}
	}

	public interface ICallback {
		public void onDocBegin();

		public void onGetTopicNum(int num);

		public void onAddItem(Topic topic);

		public void onDocEnd();
	}
}
