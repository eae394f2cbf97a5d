package com.syledor.tapatalktshirtforums.bean;

import android.view.View;
import android.widget.LinearLayout;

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
	public boolean isApprove = true;
	public boolean isBan;
	public boolean isDeleted;
	public boolean isOnline;
	public int postCount;

	public void showQuickAction(View v) {
		throw new UnsupportedOperationException();
	}
}
