package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.syledor.tapatalktshirtforums.activity.forum.ForumActivityStatus;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.bean.Forum;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract list-adapter base of the forum side: engine, forum status, host status, icon loading and shared list state.
 */
public abstract class ForumRootAdapter extends BaseAdapter implements CallBackInterface {
	protected Activity baseContext;
	protected Util.BitMapLoader bmLoader;
	protected Forum mForum;
	protected ForumActivityStatus mStatus;
	protected ForumStatus forumStatus;
	protected HashMap<String, Object> icons;
	public ListView mListView;
	protected String cacheFile;
	protected String cacheFileIcon;
	protected TapatalkEngine engine;
	protected boolean isOpCancel;
	public boolean loadingMore;
	protected boolean tryTwice;
	public int mLongclickItemPosition;

	public ForumRootAdapter(Activity activity, String url) {
		throw new UnsupportedOperationException();
	}

	abstract void parseCallBack(List data);

	public abstract void refresh();

	public Forum getMForum() {
		throw new UnsupportedOperationException();
	}

	protected String getLogoNameFromUrl(String url) {
		throw new UnsupportedOperationException();
	}

	public int getmLongclickItemPosition() {
		throw new UnsupportedOperationException();
	}

	protected void downLoadIconsTopic() {
		throw new UnsupportedOperationException();
	}

	public void forumItemClicked(Forum forum, boolean flag) {
		throw new UnsupportedOperationException();
	}

	public void loginForum(String password) {
		throw new UnsupportedOperationException();
	}

	public void removeItem(int position) {
		throw new UnsupportedOperationException();
	}

	public void showView() {
		throw new UnsupportedOperationException();
	}

	public void updateIcons() {
		throw new UnsupportedOperationException();
	}

	public void markForumRead() {
		throw new UnsupportedOperationException();
	}

	public void callBack(ArrayList callBackArgs) {
		throw new UnsupportedOperationException();
	}

	public boolean isOpCancel() {
		throw new UnsupportedOperationException();
	}

	public void setOpCancel(boolean opCancel) {
		throw new UnsupportedOperationException();
	}

	public void updateSubclassDialog(int op) {
		throw new UnsupportedOperationException();
	}
}
