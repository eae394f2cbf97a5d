package com.syledor.tapatalktshirtforums.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Topic;

/**
 * Static factories of the moderation dialogs, and the progress-dialog stage text.
 */
public class DialogUtil {

	public static Dialog getBanDialog(Activity activity, String userName, ForumRootAdapter adapter) {
		throw new UnsupportedOperationException();
	}

	public static Dialog getDeleteAllPostDialog(Activity activity, String userName) {
		throw new UnsupportedOperationException();
	}

	public static Dialog getDeleteDialog(Activity activity, Topic topic, ForumRootAdapter adapter) {
		throw new UnsupportedOperationException();
	}

	public static Dialog getLoginModDialog(Activity activity, ForumStatus forumStatus, ForumRootAdapter adapter) {
		throw new UnsupportedOperationException();
	}

	public static Dialog getModerateDialog(Activity activity, ForumStatus forumStatus, ForumRootAdapter adapter, Topic topic) {
		throw new UnsupportedOperationException();
	}

	public static void updateProgressDialog(ProgressDialog dialog, int stage, Activity activity) {
		throw new UnsupportedOperationException();
	}
}
