package com.syledor.tapatalktshirtforums.saxparser;

import android.app.Activity;

import com.syledor.tapatalktshirtforums.bean.Topic;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of get_new_topic (old API) responses, reporting one Topic per item through ICallback.
 */
public class OldTopicSaxParser extends DefaultHandler {

	public OldTopicSaxParser(Activity activity) {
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

		public void onDocEnd();
	}
}
