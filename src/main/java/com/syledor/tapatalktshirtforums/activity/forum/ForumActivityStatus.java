/*
 * Lets adapters drive their host Activity: progress, dialogs and message-coded UI updates, plus
 * access to the forum's status and tracker.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.CustomTracker;

/**
 * The status callbacks a forum Activity offers to its adapters.
 */
public interface ForumActivityStatus {
	public void showProgress();

	public void closeProgress();

	public ForumStatus getForumStatus();

	public CustomTracker getTracker();

	public void updateDialog(int dlgType);

	public void updateUI(int what, Object data);
}
