/*
 * Holds what the thread screen needs to draw and act on one post, and offers the tap menu of quick
 * actions for it. The capability flags decide which actions appear. A chosen action goes back to
 * the thread's ThreadAdapter or to the activity's multi-quote list.
 */
package com.syledor.tapatalktshirtforums.bean;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.ThreadActivity;
import com.syledor.tapatalktshirtforums.adapter.forum.ThreadAdapter;

import java.util.ArrayList;

/**
 * Render state of one post in a thread: content, author, capability flags, thanks and in-thread images.
 */
public class PostData extends BaseBean {
	public ArrayList<ImageInThread> mBeans = new ArrayList<ImageInThread>();
	public ArrayList<String> thanksUsers;
	public LinearLayout attach;
	public LinearLayout content;
	public String authorDisplayName;
	public String authorName;
	public String postId;
	public String post_content;
	public String replyTime;
	public boolean allowSmilies = true;
	public boolean canApprove;
	public boolean canBan;
	public boolean canDelete;
	public boolean canEdit;
	public boolean canThank;
	/**
	 * Defaults: a post counts as approved and allows smilies unless these are set otherwise.
	 */
	public boolean isApprove = true;
	public boolean isBan;
	public boolean isDeleted;
	public boolean isOnline;
	public int postCount;

	/**
	 * The quick action of a tap on the post's text (v, in the thread screen): Reply, Quote and
	 * Multi-quote where the viewer may reply (Multi-quote where the forum offers it), Thanks where
	 * the post allows it.
	 */
	public void showQuickAction(View v) {
		// The view must belong to a ThreadActivity, since its context is cast to one.
		final ThreadActivity activity = (ThreadActivity) v.getContext();
		final ThreadAdapter adapter = activity.getThreadAdapter();
		// String resource ids serve both as the labels and as the keys the click is matched on.
		final ArrayList<Integer> actions = new ArrayList<Integer>();
		if (adapter.canReply) {
			actions.add(R.string.QuickAction_Reply);
			actions.add(R.string.QuickAction_Quote);
			if (activity.getForumStatus().isMultiQuote())
				actions.add(R.string.QuickAction_Multi);
		}
		if (canThank)
			actions.add(R.string.QuickAction_Thanks);
		// With nothing allowed, no dialog is shown at all.
		if (actions.isEmpty())
			return;
		String[] items = new String[actions.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = activity.getString(actions.get(i));
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the shown items, which are in the same order as actions. Any id
				// that is not Reply, Quote or Multi-quote can only be Thanks.
				int action = actions.get(which);
				if (action == R.string.QuickAction_Reply)
					adapter.reply("");
				else if (action == R.string.QuickAction_Quote)
					adapter.quote(postId);
				else if (action == R.string.QuickAction_Multi)
					activity.multiQuoteIds.add(postId);
				else
					adapter.thank(PostData.this);
			}
		}).show();
	}
}
