/*
 * Parser callbacks never touch the list directly. Each one posts to mUIHandler, so mDatas and the
 * view change only on the handler's thread. A page ends with SAX_UPDATE_END, which advances
 * mLastStart, shows the total and starts icon downloads. getTopic asks for the range starting at
 * mLastStart; onScroll calls it again at the list's end while more topics remain; refresh starts
 * over from 0.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabLatestActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.saxparser.TopicSaxParser;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of latest, unread or participated topics (mFlag: get_latest_topic,
 * get_unread_topic, get_participated_topic), 20 a page, streamed by a TopicSaxParser; the next page
 * is fetched on scrolling to the end. The list view is its own (mListView), the total goes to the
 * TabLatestActivity's tv, a click opens the topic's thread.
 */
public class LatestTopicAdapter extends ForumRootAdapter implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	static final int SAX_UPDATE_BEGIN = 0;
	static final int SAX_UPDATE_ITEM = 1;
	static final int SAX_UPDATE_END = 2;
	static final int SAX_CLOSE_PROGRESS = 3;
	static final int SAX_DISPLAY_ERROR = 4;
	public static final String LATEST = "latest";
	public static final String UNREAD = "unread";
	public static final String PARTICIPATED = "participated";

	protected ArrayList<Topic> mDatas = new ArrayList<Topic>();
	protected Handler mUIHandler;
	protected String mFlag;
	protected boolean loadingMoreLatest;
	protected int mCountPerpage = 20;
	protected int mLastStart;
	protected int total_num;
	private TopicSaxParser mTopicParser;

	public LatestTopicAdapter(Activity activity, String url, String flag) {
		super(activity, url);
		mFlag = flag;
		bmLoader = new Util.BitMapLoader();
		// The adapter owns this list view, and the tab shows it.
		mListView = (ListView) activity.getLayoutInflater().inflate(R.layout.forummainview, null);
		mListView.setAdapter(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		// The parser and handler must exist before getTopic hands the parser to the engine.
		initialLatestTopicParser();
		getTopic();
	}

	protected void initialLatestTopicParser() {
		mTopicParser = new TopicSaxParser(baseContext, forumStatus);
		mTopicParser.setCallback(new TopicSaxParser.ICallback() {
			public void onDocBegin() {
				mUIHandler.sendEmptyMessage(SAX_UPDATE_BEGIN);
			}

			public void onGetTopicNum(int num) {
				mUIHandler.sendMessage(mUIHandler.obtainMessage(SAX_CLOSE_PROGRESS, num));
			}

			public void onAddItem(Topic topic) {
				mUIHandler.sendMessage(mUIHandler.obtainMessage(SAX_UPDATE_ITEM, topic));
			}

			public void onGetSearchID(String searchId) {
			}

			public void onGetResultText(String text) {
				mUIHandler.sendMessage(mUIHandler.obtainMessage(SAX_DISPLAY_ERROR, text));
			}

			public void onDocEnd() {
				mUIHandler.sendEmptyMessage(SAX_UPDATE_END);
			}
		});
		// Created after the callbacks that use it but before any parse starts, so no callback
		// finds it null.
		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SAX_UPDATE_BEGIN) {
					// A new document drops icons queued for earlier pages.
					bmLoader.clearDatas();
				} else if (msg.what == SAX_CLOSE_PROGRESS) {
					// The server's total, which onScroll compares with mLastStart to decide
					// whether more pages exist.
					total_num = (Integer) msg.obj;
				} else if (msg.what == SAX_UPDATE_ITEM) {
					Topic topic = (Topic) msg.obj;
					mDatas.add(topic);
					// Avatars are queued only when the preference shows them and the topic has a
					// non-empty icon URL.
					if (TapPreferenceActivity.isShowAvatar(baseContext) && topic.getIconUrl() != null
							&& topic.getIconUrl().length() > 0) {
						bmLoader.addElement(topic, topic.getIconUrl());
					}
					notifyDataSetChanged();
				} else if (msg.what == SAX_UPDATE_END) {
					loadingMoreLatest = false;
					// Advances by a full page even when fewer topics came, so the first page moves
					// 0 to 20.
					mLastStart += mCountPerpage;
					showTotal();
					downLoadIconsTopic();
					notifyDataSetChanged();
				} else if (msg.what == SAX_DISPLAY_ERROR) {
					Toast.makeText(baseContext, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		};
	}

	/** Writes this list's total into the tab's title. */
	public void showTotal() {
		int title = mFlag.equals(UNREAD) ? R.string.forumnavigateactivity_string_unread_total
				: mFlag.equals(PARTICIPATED) ? R.string.forumnavigateactivity_string_participated_total
						: R.string.forumnavigateactivity_string_latest_total;
		((TabLatestActivity) baseContext).tv.setText(baseContext.getString(title, total_num));
	}

	public void getTopic() {
		loadingMoreLatest = true;
		tryTwice = false;
		ArrayList params = new ArrayList();
		// The range is inclusive: with mLastStart at 20 and 20 per page, the request covers 20 to
		// 39.
		params.add(mLastStart);
		params.add(mLastStart + mCountPerpage - 1);
		engine.saxcall(mTopicParser, mFlag.equals(UNREAD) ? "get_unread_topic"
				: mFlag.equals(PARTICIPATED) ? "get_participated_topic" : "get_latest_topic", params);
	}

	/** A failed request (no answer from the forum). */
	void parseCallBack(List data) {
		// Clears the loading flag so that scrolling can ask again.
		loadingMoreLatest = false;
		Toast.makeText(baseContext, String.valueOf(data.get(1)), Toast.LENGTH_LONG).show();
	}

	public void refresh() {
		// Starts over from the first page. total_num at 0 also stops onScroll from asking for more
		// until the new total arrives.
		mDatas.clear();
		mLastStart = 0;
		total_num = 0;
		notifyDataSetChanged();
		getTopic();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Asks only when the last row is visible, no request is running, and fewer than total_num
		// topics have been requested. With a total of 45, requests start at 0, 20 and 40, then
		// stop once mLastStart reaches 60.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loadingMoreLatest
				&& mLastStart < total_num) {
			getTopic();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows map one to one onto mDatas, so position indexes it directly.
		mDatas.get(position).openThread(baseContext, false, forumStatus);
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return mDatas.get(position).getTopicView(convertView, parent, forumStatus, baseContext, this, true);
	}
}
