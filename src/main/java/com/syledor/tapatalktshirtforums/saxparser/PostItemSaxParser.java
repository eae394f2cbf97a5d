/*
 * Hands on search results as Post objects while the XML-RPC answer is still being read, using
 * TopicSaxParser's tree building with hooks of its own.
 */
package com.syledor.tapatalktshirtforums.saxparser;

import android.app.Activity;

import com.syledor.tapatalktshirtforums.bean.Post;

import java.util.HashMap;

/**
 * SAX handler of search_post responses, reporting through ICallback on the engine's worker thread:
 * the total (total_post_num), the search id and one Post per struct of "posts" as soon as it is
 * read. The value tree is TopicSaxParser's.
 */
public class PostItemSaxParser extends TopicSaxParser {
	private ICallback mCallback;

	public PostItemSaxParser(Activity activity) {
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
		if ("total_post_num".equals(name)) {
			// The total arrives as an int and is reported through onGetTopicNum, the same method
			// used for topics.
			mCallback.onGetTopicNum((Integer) value);
		} else if ("search_id".equals(name)) {
			mCallback.onGetSearchID((String) value);
		}
	}

	@Override
	protected boolean onItem(String list, HashMap item) {
		// Structs of any other list stay in the tree.
		if (!"posts".equals(list)) {
			return false;
		}
		// No acknowledgment is awaited here, unlike topic parsing, so posts are handed on as fast
		// as they are read.
		mCallback.onAddItem(Post.createPostBean(item, null, mActivity));
		return true;
	}

	public interface ICallback {
		public void onDocBegin();

		public void onGetTopicNum(int num);

		public void onGetSearchID(String searchId);

		public void onAddItem(Post post);

		public void onDocEnd();
	}
}
