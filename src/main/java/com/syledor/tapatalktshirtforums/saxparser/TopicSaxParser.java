package com.syledor.tapatalktshirtforums.saxparser;

import android.app.Activity;

import com.syledor.tapatalktshirtforums.adapter.forum.TopicAdapter;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Topic;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of get_topic/search_topic responses, reporting one Topic per item through ICallback.
 */
public class TopicSaxParser extends DefaultHandler {

	public TopicSaxParser(Activity activity, ForumStatus forumStatus) {
		throw new UnsupportedOperationException();
	}

	public TopicSaxParser(Activity activity, TopicAdapter adapter) {
		throw new UnsupportedOperationException();
	}

	public void setCallback(ICallback callback) {
		throw new UnsupportedOperationException();
	}

	public void setIsAddFinished(boolean isAddFinished) {
		throw new UnsupportedOperationException();
	}

	public interface ICallback {
		public void onDocBegin();

		public void onGetTopicNum(int num);

		public void onAddItem(Topic topic);

		public void onGetSearchID(String searchId);

		public void onGetResultText(String text);

		public void onDocEnd();
	}
}
