package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;

import com.syledor.tapatalktshirtforums.bean.AttachmentInfo;

import java.util.ArrayList;

/**
 * The thread (post list) screen: multi-quote, focused post and attachment download.
 */
public class ThreadActivity extends Activity {
	public ArrayList<String> multiQuoteIds;
	public int mFocusItemPosition;

	public void actionMulti() {
		throw new UnsupportedOperationException();
	}

	public void downFile(String url, AttachmentInfo info) {
		throw new UnsupportedOperationException();
	}
}
