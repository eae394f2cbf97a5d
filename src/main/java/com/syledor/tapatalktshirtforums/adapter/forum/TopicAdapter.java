/*
 * Fills a list view with a forum's child forums followed by its topics, fetched page by page
 * through a SAX-parsed "get_topic" call or restored from a per-forum, per-mode cache file. The
 * constructor first seeds the child forums. It then either loads cached topics and paging state or
 * starts the first fetch. Parser callbacks never touch the list directly: each posts a Message to
 * mUIHandler, which appends topics, updates the section title and footer on the given
 * SubForumAdapter, and shows error toasts. mStart advances by one page per finished document and,
 * compared with total_topic_num, decides whether more pages can be requested.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syledor.gif.GifView;
import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.bean.BaseBean;
import com.syledor.tapatalktshirtforums.bean.Forum;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.saxparser.TopicSaxParser;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicAdapter extends ForumRootAdapter {
	public static final String TOPIC_RETRIEVE_MODE_ANN = "ANN";
	public static final String TOPIC_RETRIEVE_MODE_NORMAL = "";
	public static final String TOPIC_RETRIEVE_MODE_STICKY = "TOP";
	private Activity mContext;
	protected Boolean isFootAdd = false;
	private ArrayList<BaseBean> mDatas = new ArrayList<BaseBean>();
	private ArrayList<Forum> mChildForums = new ArrayList<Forum>();
	private TopicSaxParser mTopicParser;
	public ArrayList<HashMap> mPrefixes = new ArrayList<HashMap>();
	public Boolean requiredPrefix = true;
	private int mCountPerpage = 10;
	private int mStart = 0;
	public boolean canPost = true;
	public boolean canUpload = true;

	/**
	 * Message codes for mUIHandler; SAX_CLOSE_PROGRESS carries the total topic count as an
	 * Integer.
	 */
	private int SAX_CLOSE_PROGRESS = 0;
	private int SAX_UPDATE_ITEM = 1;
	private int SAX_UPDATE_END = 2;
	private int SAX_UPDATE_BEGIN = 3;
	private int SAX_DISPLAY_ERROR = 4;
	private TopicAdapter mThis;
	String mMode;
	private int total_topic_num;

	public int getTotalTopicNum() {
		return total_topic_num;
	}

	public boolean canPost() {
		return canPost;
	}

	public void cleanNewPost() {
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i) instanceof Topic) {
				((Topic) mDatas.get(i)).setNewPost(false);
			}
		}
	}

	public boolean canUpload() {
		return canUpload;
	}

	@Override
	public void setOpCancel(boolean isOpCancel) {
		this.isOpCancel = isOpCancel;
	}

	public void getTopic() {
		// Fetches only while topics remain, or on the first page, where mStart == 0 lets the call
		// go out before total_topic_num is known. With 10 per page and 25 topics, calls go out at
		// mStart 0, 10 and 20 and stop at 30.
		if (mStart < total_topic_num || mStart == 0) {
			loadingMore = true;
			tryTwice = false;
			setOpCancel(false);
			ArrayList para = new ArrayList();
			para.add(mForum.getId());
			para.add(mStart);
			// The end index is inclusive: mStart 10 with 10 per page asks for topics 10 to 19.
			para.add(mStart + mCountPerpage - 1);
			// Normal mode is the empty string and sends no mode argument; "ANN" or "TOP" is sent
			// as a fourth parameter.
			if (mMode != null && mMode.length() != 0) {
				para.add(mMode);
			}
			engine.saxcall(mTopicParser, "get_topic", para);
		}

	}

	@Override
	void parseCallBack(List result) {
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public void removeItem(int position) {
		mDatas.remove(position);
	}

	public Forum getForum() {
		return mForum;
	}

	public TopicAdapter(Activity c, String url, Forum thisforum, final SubForumAdapter subForumAdapter) {
		this(c, url, thisforum, subForumAdapter, TOPIC_RETRIEVE_MODE_NORMAL);
	}

	private Handler mUIHandler;

	public TopicAdapter(Activity c, String url, Forum thisforum, final SubForumAdapter subForumAdapter, String mode) {
		super(c, url);
		mMode = mode;
		mContext = c;
		((TopicInterface) mContext).setActiveAdapter(this);
		// There is one cache file per forum id and mode, under the forum's cache path.
		cacheFile = "session/" + forumStatus.getCachePath() + "/" + "getTopic" + mMode + ".cache." + thisforum.getId();
		bmLoader = new Util.BitMapLoader();
		mForum = thisforum;
		mStart = 0;
		mChildForums.clear();
		mStatus.getTracker().trackPageView("/TapatalkSubForumView");
		// Servers reporting API level 4 or higher start with canPost false.
		if (forumStatus.getApiLevel() >= 4) {
			canPost = false;
		}
		mThis = this;
		mTopicParser = new TopicSaxParser(mContext, this);
		mTopicParser.setCallback(new TopicSaxParser.ICallback() {

			@Override
			public void onGetTopicNum(int n) {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_CLOSE_PROGRESS;
				msg.obj = n;
				mUIHandler.sendMessage(msg);
			}

			@Override
			public void onDocEnd() {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_END;
				// loadingMore is cleared and mStart moves on one page before the UI is told, so
				// the next getTopic call asks for the following page.
				loadingMore = false;
				mStart += mCountPerpage;
				mUIHandler.sendMessage(msg);
			}

			@Override
			public void onDocBegin() {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_BEGIN;
				mUIHandler.sendMessage(msg);
			}

			@Override
			public void onGetResultText(String message) {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_DISPLAY_ERROR;
				msg.obj = message;
				mUIHandler.sendMessage(msg);
			}

			@Override
			
			public void onAddItem(Topic topic) {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_ITEM;
				msg.obj = topic;
				mUIHandler.sendMessage(msg);
			}

			@Override
			public void onGetSearchID(String id) {
			}

		});
		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SAX_CLOSE_PROGRESS) {
					total_topic_num = (Integer) msg.obj;
					subForumAdapter.setSectionTitle(total_topic_num);
				}
				if (msg.what == SAX_UPDATE_ITEM) {
					((Topic) msg.obj).setForumName(mForum.getName());
					subForumAdapter.setSectionTitle(total_topic_num);
					mDatas.add((Topic) msg.obj);
					if (TapPreferenceActivity.isShowAvatar(mContext) && msg.obj instanceof Topic) {
						if (((Topic) msg.obj).getIconUrl() != null && ((Topic) msg.obj).getIconUrl().length() > 0) {
							bmLoader.addElement(((Topic) msg.obj), ((Topic) msg.obj).getIconUrl());
						}
					}
					notifyDataSetChanged();
					// Signals the parser after each topic has been added to the list.
					mTopicParser.setIsAddFinished(true);
				}
				if (msg.what == SAX_UPDATE_END) {
					// The footer is removed when no pages remain, and also whenever the mode is
					// null or non-empty, so only normal mode keeps a footer for paging.
					if (!isFootNeeded() || mMode == null || mMode.length() != 0) {
						subForumAdapter.removeFooter();
					}
					downLoadIconsTopic();
					notifyDataSetChanged();
				}
				if (msg.what == SAX_UPDATE_BEGIN) {
					notifyDataSetChanged();
					bmLoader.clearDatas();
				}
				if (msg.what == SAX_DISPLAY_ERROR) {
					String message = (String) msg.obj;
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				}
			}
		};

		// A child forum whose logo is already cached gets its icon from the cache if it has none;
		// otherwise the logo is queued for download.
		if (thisforum.getChildForums() != null && thisforum.getChildForums().size() > 0) {

			for (int i = 0; i < thisforum.getChildForums().size(); i++) {
				Forum forum = thisforum.getChildForums().get(i);
				String theurl = forum.getUrl();
				if (forum.getLogoURL() != null && forum.getLogoURL().length() > 0) {
					if (Util.checkCacheData(getLogoNameFromUrl(forum.getLogoURL())))
					{
						if (forum.getIcon() == null) {
							forum.setIcon(Util.getForumScaledIcon(forum.getLogoURL(), mContext, cacheFileIcon));
							forum.setLocalIconUri(getLogoNameFromUrl(forum.getLogoURL()));
						}
					} else {
						if (forum.getLogoURL() != null && forum.getLogoURL().length() > 0) {
							bmLoader.addElement(forum, forum.getLogoURL());
						}
					}
				}
				// Only child forums without a URL of their own become list items.
				if (theurl == null || theurl.length() <= 0) {
					mChildForums.add(forum);
				}
			}
		}
		if (mChildForums != null) {
			mDatas.addAll(mChildForums);
		}
		notifyDataSetChanged();
		boolean cacheExists = Util.checkCacheData(cacheFile);
		// A cached map replaces mDatas wholesale with the list saved by cacheTopicData, so the
		// child forums added just above are dropped in favour of whatever that saved list held.
		if (cacheExists) {
			bmLoader.clearDatas();
			HashMap data = (HashMap) Util.getCacheData(cacheFile);
			// "total_topic_num" and "start" must be present, since unboxing a missing value throws
			// NullPointerException; "prefixes" and "requiredPrefix" are optional.
			total_topic_num = (Integer) data.get("total_topic_num");
			mDatas = (ArrayList<BaseBean>) data.get("topics");
			if (data.containsKey("prefixes")) {
				mPrefixes = (ArrayList<HashMap>) data.get("prefixes");
			}
			if (data.containsKey("requiredPrefix")) {
				requiredPrefix = (Boolean) data.get("requiredPrefix");
			}
			mStart = (Integer) data.get("start");
			for (int i = 0; i < mDatas.size(); i++) {
				if (TapPreferenceActivity.isShowAvatar(mContext) && mDatas.get(i) instanceof Topic) {
					Topic topic = (Topic) mDatas.get(i);
					if (topic.getIconUrl() != null && topic.getIconUrl().length() > 0) {
						bmLoader.addElement(topic, topic.getIconUrl());
					}
				}
			}
			// Topic avatars are queued only when the avatar preference is on.
			downLoadIconsTopic();
		} else {
			getTopic();
		}
	}

	@Override
	public int getViewTypeCount() {
		// Type 2 is a Forum, 1 a Topic and 0 anything else.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (getItem(position) instanceof Forum) {
			return 2;
		} else if (getItem(position) instanceof Topic)
			return 1;
		else
			return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// item的类型：forum，topic, foot
		if (getItem(position) instanceof Forum) {
			convertView = Forum.getForumView((Forum) getItem(position), convertView, parent, forumStatus, mContext);
		} else {
			// Every item that is not a Forum is cast to Topic here.
			convertView = ((Topic) getItem(position)).getTopicView(convertView, parent, forumStatus, mContext, this,
					false);
		}
		return convertView;
	}

	public boolean requiredPrefix() {
		return requiredPrefix;
	}

	public boolean hasPrefix() {
		return mPrefixes.size() > 0;
	}

	public boolean isFootNeeded() {
		// After two pages of 10 with 25 topics, mStart is 20, so this is true; after the third
		// page it is 30 and false.
		return mStart < total_topic_num;
	}

	@Override
	public void refresh() {
		setOpCancel(false);
		mStart = 0;
		mDatas.clear();
		// Child forums are put back in front of the list before the first page is fetched again
		// from mStart 0.
		if (mChildForums != null & mChildForums.size() > 0) {
			mDatas.addAll(mChildForums);
		}
		notifyDataSetChanged();
		getTopic();
	}

	public void cacheTopicData() {
		// Nothing is written while the count is zero, which includes the time before any count has
		// arrived.
		if (this.total_topic_num != 0) {
			HashMap cacheMap = new HashMap();
			cacheMap.put("total_topic_num", this.total_topic_num);
			cacheMap.put("topics", mDatas);
			cacheMap.put("start", mStart);
			cacheMap.put("prefixes", mPrefixes);
			cacheMap.put("requiredPrefix", requiredPrefix);
			Util.cacheData(cacheFile, cacheMap);
		}
	}

	@Override
	public void markForumRead() {
		tryTwice = false;
		ArrayList para = new ArrayList();
		para.add(mForum.getId());
		// The local new-post flags are cleared right after the request is sent, without waiting
		// for its result.
		engine.call("mark_all_as_read", para);
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i) instanceof Topic) {
				((Topic) mDatas.get(i)).setNewPost(false);
			}
		}
		forumStatus.cleanNewPost(mForum.getId());
		notifyDataSetChanged();
		Toast.makeText(baseContext,
				String.format(baseContext.getString(com.syledor.tapatalktshirtforums.activity.R.string.mark_subforum_message),
						mForum.getName()), Toast.LENGTH_LONG).show();
	}

	public void destroy() {
		// Closes any GifView icon held for a listed topic before the icon map and the list are
		// emptied.
		for (int i = 0; i < getCount(); i++) {
			if (this.getItem(i) instanceof Topic) {
				Topic m = (Topic) this.getItem(i);
				if (icons.get(m.getId()) != null && icons.get(m.getId()) instanceof GifView) {
					((GifView) icons.get(m.getId())).close();
				}
				icons.remove(m.getId());
			}
		}
		icons.clear();
		mDatas.clear();
	}

}
