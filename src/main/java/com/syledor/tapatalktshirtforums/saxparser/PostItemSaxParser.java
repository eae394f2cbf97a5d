package com.syledor.tapatalktshirtforums.saxparser;

import android.app.Activity;

import com.syledor.tapatalktshirtforums.bean.Post;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of search_post responses, reporting one Post per item through ICallback.
 */
public class PostItemSaxParser extends DefaultHandler {

	public PostItemSaxParser(Activity activity) {
		throw new UnsupportedOperationException();
	}

	public void setCallback(ICallback callback) {
		throw new UnsupportedOperationException();
	}

	public interface ICallback {
		public void onDocBegin();

		public void onGetTopicNum(int num);

		public void onGetSearchID(String searchId);

		public void onAddItem(Post post);

		public void onDocEnd();
	}
}
