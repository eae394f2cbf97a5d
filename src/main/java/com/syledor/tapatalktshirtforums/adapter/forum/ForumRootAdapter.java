/*
 * Subclasses get server answers through callBack. A login_forum answer is handled here, and
 * everything else goes to parseCallBack, where data holds the method name at 0, the answer or
 * error at 1 and a success flag at 2. The constructor takes the activity as both context and
 * ForumActivityStatus, and reads the ForumStatus before creating the engine, so the status must be
 * ready whenever a forum list is built. Opening a forum replaces the shown list through the
 * activity's TopicInterface.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.ForumActivityStatus;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.bean.Forum;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;
import com.syledor.tapatalktshirtforums.util.Util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract list-adapter base of the forum side: the forum's engine (its answers go to
 * parseCallBack), the forum status, the hosting activity's status callbacks (the activity must
 * implement ForumActivityStatus), icon loading, shared list state and the actions every forum list
 * offers: opening a forum, the forum password login, mark read.
 */
public abstract class ForumRootAdapter extends BaseAdapter implements CallBackInterface {
	protected Activity baseContext;
	protected Util.BitMapLoader bmLoader;
	protected Forum mForum;
	protected ForumActivityStatus mStatus;
	protected ForumStatus forumStatus;
	protected HashMap<String, Object> icons = new HashMap<String, Object>();
	public ListView mListView;
	protected String cacheFile;
	/** Folder of the icon cache that forum logos are downloaded to. */
	protected String cacheFileIcon = "icons/";
	protected TapatalkEngine engine;
	protected boolean isOpCancel;
	public boolean loadingMore;
	protected boolean tryTwice;
	public int mLongclickItemPosition;
	/** The password-protected forum waiting for loginForum. */
	private Forum protectedForum;

	public ForumRootAdapter(Activity activity, String url) {
		baseContext = activity;
		// This cast fails for an activity that does not implement ForumActivityStatus.
		mStatus = (ForumActivityStatus) activity;
		forumStatus = mStatus.getForumStatus();
		engine = new TapatalkEngine(url, this, TapPreferenceActivity.getSFR(activity), forumStatus);
	}

	abstract void parseCallBack(List data);

	public abstract void refresh();

	public Forum getMForum() {
		return mForum;
	}

	/** The cache name a logo URL is downloaded to. */
	protected String getLogoNameFromUrl(String url) {
		// The same URL always maps to the same cache name under icons/.
		return cacheFileIcon + Util.getMD5(url);
	}

	public int getmLongclickItemPosition() {
		return mLongclickItemPosition;
	}

	/**
	 * Downloads the icons queued on bmLoader; each finished batch reaches the activity as
	 * updateUI(14), which redraws the list.
	 */
	protected void downLoadIconsTopic() {
		// Starts no thread when the subclass built no loader or nothing is queued.
		if (bmLoader == null || bmLoader.getCount() == 0) {
			return;
		}
		// Captured so that a later change to bmLoader does not change what this thread waits on.
		final Util.BitMapLoader loader = bmLoader;
		loader.startDownload();
		new Thread() {
			public void run() {
				// Runs at least once, redrawing after each wait until the loader reports that
				// every download is finished.
				do {
					loader.waitForDownload();
					mStatus.updateUI(14, null);
				} while (!loader.isDownloadFinished());
			}
		}.start();
	}

	/**
	 * Opens a forum of a list: a link forum in the browser, a password-protected one after its
	 * password (dialog 22, then loginForum; passwordChecked is true once it is given), a forum with
	 * only sub-forums as a SubOnlyForumAdapter, any other as a SubForumAdapter. The new list is
	 * handed to the activity, which keeps the shown one for Back.
	 */
	public void forumItemClicked(Forum forum, boolean passwordChecked) {
		// A forum with a non-empty URL is a link: it opens in the browser, and nothing else
		// happens.
		if (forum.getUrl() != null && forum.getUrl().length() > 0) {
			baseContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forum.getUrl())));
			return;
		}
		if (forum.isProtected() && !passwordChecked) {
			protectedForum = forum;
			// Removed first, so the dialog is created anew instead of reusing an earlier instance.
			baseContext.removeDialog(22);
			baseContext.showDialog(22);
			return;
		}
		ForumRootAdapter adapter;
		if (forum.isSubOnly()) {
			adapter = new SubOnlyForumAdapter(baseContext, forumStatus.getUrl(), forum);
		} else {
			adapter = new SubForumAdapter(baseContext, forumStatus.getUrl(), forum);
		}
		((TopicInterface) baseContext).setTabAdapter(adapter);
	}

	/** Sends the password of the protected forum last clicked. */
	public void loginForum(String password) {
		ArrayList params = new ArrayList();
		params.add(protectedForum.getId());
		// The password is sent as UTF-8 bytes.
		params.add(password.getBytes(Charset.forName("UTF-8")));
		engine.call("login_forum", params);
	}

	/** The body of a post, followed by the chosen signature where the forum takes signatures. */
	protected byte[] withSignature(String body) {
		// On a forum without signature support, no signature is looked up at all.
		String signature = forumStatus.isSupportSignature() ? TapPreferenceActivity.getSingature(baseContext, null,
				forumStatus.getSigType()) : null;
		// A missing or empty signature adds nothing. Otherwise two newlines separate it from the
		// body, so "hi" and "sig" give "hi\n\nsig".
		return (signature == null || signature.length() == 0 ? body : body + "\n\n" + signature).getBytes(Charset
				.forName("UTF-8"));
	}

	public void removeItem(int position) {
	}

	public void showView() {
	}

	public void updateIcons() {
		notifyDataSetChanged();
	}

	/** Marks the whole forum read. */
	public void markForumRead() {
		// Sends the request and clears the status's new-post state at once, without waiting for
		// the answer.
		engine.call("mark_all_as_read", new ArrayList());
		forumStatus.cleanNewPost();
		notifyDataSetChanged();
		Toast.makeText(baseContext, baseContext.getString(R.string.mark_entireforum_message), Toast.LENGTH_LONG)
				.show();
	}

	public void callBack(ArrayList callBackArgs) {
		if ("login_forum".equals(callBackArgs.get(0))) {
			Object result = callBackArgs.get(1);
			// Success needs both the call's flag and a true result in the answer. The forum then
			// opens again with the password check skipped.
			if (Boolean.TRUE.equals(callBackArgs.get(2)) && Boolean.TRUE.equals(((HashMap) result).get("result"))) {
				forumItemClicked(protectedForum, true);
			} else {
				Toast.makeText(baseContext, baseContext.getString(R.string.login_forum_fail), Toast.LENGTH_LONG).show();
			}
			return;
		}
		// Every other answer, successful or failed, goes to the subclass.
		parseCallBack(callBackArgs);
	}

	public boolean isOpCancel() {
		return isOpCancel;
	}

	public void setOpCancel(boolean opCancel) {
		isOpCancel = opCancel;
	}

	public void updateSubclassDialog(int op) {
		// Passes op straight on to the activity's updateDialog.
		mStatus.updateDialog(op);
	}
}
