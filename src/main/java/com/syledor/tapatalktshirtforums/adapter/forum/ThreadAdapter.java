package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.activity.forum.ThreadActivity;
import com.syledor.tapatalktshirtforums.bean.AttachmentInfo;
import com.syledor.tapatalktshirtforums.bean.ImageInThread;
import com.syledor.tapatalktshirtforums.bean.PostData;
import com.syledor.tapatalktshirtforums.util.Util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The posts of one page of a thread in the thread screen's list (get_thread; get_thread_by_post
 * and get_thread_by_unread land on a post's page), each rendered by MessageContentAdapter into a
 * PostData, their avatars and pictures loaded on bmLoader; the topic's title heads the list, the
 * previous / next page buttons end it. Replies (quoting posts through get_quote_post) and thanks
 * go from here. currentAttach is the attachment being downloaded.
 */
public class ThreadAdapter extends ForumRootAdapter {
	AttachmentInfo currentAttach;
	public boolean canReply;
	private ThreadActivity mContext;
	private ArrayList<PostData> mDatas = new ArrayList<PostData>();
	private String topicId;
	private String topicTitle;
	private String forumId;
	private int perPage;
	private int page;
	private int totalPost;
	private TextView titleView;
	/** The post whose thanks are on their way. */
	private PostData thanking;

	public ThreadAdapter(Activity activity, String url) {
		super(activity, url);
		mContext = (ThreadActivity) activity;
		Intent intent = activity.getIntent();
		topicId = intent.getStringExtra("topic_id");
		topicTitle = intent.getStringExtra("topic_title");
		forumId = String.valueOf(intent.getExtras().get("forumid"));
		perPage = TapPreferenceActivity.getPostPerPageChoice(activity);
		bmLoader = new Util.BitMapLoader();
		mListView = (ListView) activity.findViewById(R.id.list);
		titleView = new TextView(activity);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setPadding(6, 6, 6, 6);
		titleView.setText(topicTitle);
		mListView.addHeaderView(titleView, null, false);
		View foot = activity.getLayoutInflater().inflate(R.layout.threadfoot, null);
		foot.findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (page > 0)
					getPage(page - 1);
			}
		});
		foot.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (page + 1 < getPageCount())
					getPage(page + 1);
			}
		});
		mListView.addFooterView(foot, null, false);
		mListView.setAdapter(this);
		land(intent.getStringExtra("post_id"), intent.getIntExtra("reply_count", 0), intent.getBooleanExtra("isNew",
				false));
	}

	/**
	 * Opens the thread at the given post where the forum can, else as the landing setting says:
	 * the first unread post (of a topic with new posts, where the forum can), the first or the
	 * last post.
	 */
	private void land(String postId, int replyCount, boolean isNew) {
		String land = TapPreferenceActivity.getLandBehavior(mContext);
		ArrayList params = new ArrayList();
		if (postId != null && postId.length() > 0 && forumStatus.isSupportGoPost()) {
			params.add(postId);
			params.add(perPage);
			engine.call("get_thread_by_post", params);
		} else if (isNew && forumStatus.isSupportGoUnread()
				&& land.equals(mContext.getString(R.string.jump_unread_first_unread))) {
			params.add(topicId);
			params.add(perPage);
			engine.call("get_thread_by_unread", params);
		} else if (land.equals(mContext.getString(R.string.jump_unread_latest_post))) {
			getPage(replyCount / perPage);
			mContext.mFocusItemPosition = replyCount % perPage;
		} else {
			getPage(0);
		}
	}

	public void getPage(int page) {
		this.page = page;
		mContext.mFocusItemPosition = 0;
		ArrayList params = new ArrayList();
		params.add(topicId);
		params.add(page * perPage);
		params.add(page * perPage + perPage - 1);
		engine.call("get_thread", params);
	}

	public int getPageCount() {
		return Math.max(1, (totalPost + perPage - 1) / perPage);
	}

	/** Opens the reply dialog with the text given (quotes, or nothing). */
	public void reply(String text) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(mContext.getString(R.string.reply_post));
		View view = mContext.getLayoutInflater().inflate(R.layout.newtopic, null);
		view.findViewById(R.id.prefix).setVisibility(View.GONE);
		view.findViewById(R.id.editsubject).setVisibility(View.GONE);
		final EditText body = (EditText) view.findViewById(R.id.editcontent);
		body.setText(text);
		view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (body.getText().toString().trim().length() == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.createtopicactivity_content_not_be_empty),
							Toast.LENGTH_LONG).show();
					return;
				}
				ArrayList params = new ArrayList();
				params.add(forumId);
				params.add(topicId);
				params.add(new byte[0]);
				params.add(withSignature(body.getText().toString()));
				engine.call(forumStatus.getReplyPostFunction(), params);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/** Fetches the posts (ids joined by "-") as quotes, then opens the reply dialog with them. */
	public void quote(String postIds) {
		ArrayList params = new ArrayList();
		params.add(postIds);
		engine.call("get_quote_post", params);
	}

	public void thank(PostData post) {
		thanking = post;
		ArrayList params = new ArrayList();
		params.add(post.postId);
		engine.call("thank_post", params);
	}

	void parseCallBack(List data) {
		String method = data.get(0).toString();
		Object result = data.get(1);
		if (!Boolean.TRUE.equals(data.get(2))) {
			Toast.makeText(mContext, String.valueOf(result), Toast.LENGTH_LONG).show();
		} else if (method.startsWith("get_thread")) {
			showPage((HashMap) result);
		} else if (method.equals("get_quote_post")) {
			reply(text(((HashMap) result).get("post_content")));
		} else if (!Boolean.TRUE.equals(((HashMap) result).get("result"))) {
			Object reason = ((HashMap) result).get("result_text");
			Toast.makeText(mContext, reason instanceof byte[] ? text(reason) : String.valueOf(reason),
					Toast.LENGTH_LONG).show();
		} else if (method.equals("thank_post")) {
			if (thanking.thanksUsers == null)
				thanking.thanksUsers = new ArrayList<String>();
			thanking.thanksUsers.add(forumStatus.getUser());
			thanking.canThank = false;
			notifyDataSetChanged();
		} else {
			// A reply: the thread opens at the new post, the last one.
			Toast.makeText(mContext, mContext.getString(R.string.replytopicsuccess), Toast.LENGTH_LONG).show();
			getPage(totalPost / perPage);
			mContext.mFocusItemPosition = totalPost % perPage;
		}
	}

	/** Shows a page of the thread, at the post it lands on (position, where given). */
	private void showPage(HashMap map) {
		totalPost = (Integer) map.get("total_post_num");
		topicId = (String) map.get("topic_id");
		forumId = (String) map.get("forum_id");
		topicTitle = text(map.get("topic_title"));
		canReply = Boolean.TRUE.equals(map.get("can_reply"));
		if (map.get("position") != null) {
			int position = (Integer) map.get("position") - 1;
			page = position / perPage;
			mContext.mFocusItemPosition = position % perPage;
		}
		mDatas.clear();
		bmLoader.clearDatas();
		Object[] posts = (Object[]) map.get("posts");
		for (int i = 0; i < posts.length; i++) {
			HashMap post = (HashMap) posts[i];
			PostData pData = new PostData();
			// One renderer a post, as the renderer keeps the position of the post it renders last.
			new MessageContentAdapter(mContext, this, forumStatus, bmLoader).getThreadView(pData, post,
					(Object[]) post.get("attachments"), i);
			mDatas.add(pData);
		}
		String prefix = text(map.get("prefix"));
		titleView.setText(prefix.length() > 0 && TapPreferenceActivity.isShowThreadPrefix(mContext) ? "[" + prefix
				+ "] " + topicTitle : topicTitle);
		mContext.updateTitle(page + 1, getPageCount(), totalPost);
		notifyDataSetChanged();
		// The first post shows under the title.
		int focus = Math.min(mContext.mFocusItemPosition, mDatas.size() - 1);
		mListView.setSelection(focus > 0 ? mListView.getHeaderViewsCount() + focus : 0);
		downLoadIconsTopic();
	}

	/**
	 * Shows the pictures loaded so far, each in its holder, and hides the progress bars of those
	 * loaded or, once all are done, failed.
	 */
	@Override
	public void updateIcons() {
		boolean finished = bmLoader.isDownloadFinished();
		for (int i = 0; i < mDatas.size(); i++) {
			for (ImageInThread bean : mDatas.get(i).mBeans) {
				if (bean.pb.getVisibility() == View.VISIBLE && (bean.getLocalIconUri() != null || finished)) {
					if (bean.getLocalIconUri() != null)
						bean.iv.setImage(bean.getLocalIconUri());
					bean.pb.setVisibility(View.GONE);
				}
			}
		}
		notifyDataSetChanged();
	}

	private static String text(Object bytes) {
		return bytes == null ? "" : new String((byte[]) bytes, Charset.forName("UTF-8"));
	}

	public PostData getPost(int position) {
		return mDatas.get(position);
	}

	public void refresh() {
		getPage(page);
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

	/** A post's row: avatar, author, time, its content and attachments, and who thanked it. */
	public View getView(int position, View convertView, ViewGroup parent) {
		PostData post = mDatas.get(position);
		View row = mContext.getLayoutInflater().inflate(R.layout.threaditem, parent, false);
		((TextView) row.findViewById(R.id.post_author_name)).setText(post.authorDisplayName != null
				? post.authorDisplayName : post.authorName);
		((TextView) row.findViewById(R.id.post_reply_time)).setText(post.replyTime);
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		icon.setVisibility(TapPreferenceActivity.isShowAvatar(mContext) ? View.VISIBLE : View.GONE);
		if (post.getIcon() == null && post.getLocalIconUri() != null)
			post.setIcon(Util.getRemotePic(post.getLocalIconUri(), 2));
		if (post.getIcon() != null)
			icon.setImageBitmap(post.getIcon());
		else
			icon.setImageResource(R.drawable.default_avatar);
		move(post.content, (ViewGroup) row.findViewById(R.id.post_content));
		move(post.attach, (ViewGroup) row.findViewById(R.id.post_attach));
		TextView thanks = (TextView) row.findViewById(R.id.post_thanks);
		thanks.setVisibility(post.thanksUsers == null ? View.GONE : View.VISIBLE);
		if (post.thanksUsers != null) {
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < post.thanksUsers.size(); i++)
				names.append(i > 0 ? ", " : "").append(post.thanksUsers.get(i));
			thanks.setText(mContext.getString(R.string.QuickAction_Thanks) + ": " + names);
		}
		return row;
	}

	/** Puts a post's view into a row, taking it out of the row that showed it before. */
	private static void move(View view, ViewGroup into) {
		if (view == null)
			return;
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		into.addView(view);
	}
}
