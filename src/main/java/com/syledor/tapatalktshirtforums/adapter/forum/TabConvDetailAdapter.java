/*
 * Shows one conversation's messages in the activity's list view (R.id.list), paged by the
 * posts-per-page setting. The constructor estimates the totals from the reply count, and
 * getMessages asks for the next inclusive range. parseCallBack turns each message into a post map,
 * lets MessageContentAdapter fill a PostData, and updates the counts and title from the answer.
 * getView puts each PostData's prebuilt content view into a recycled pmitem row. Avatar downloads
 * reuse TabConvAdapter's helpers and redraw through this adapter's handler.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.bean.Conversation;
import com.syledor.tapatalktshirtforums.bean.PostData;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of one conversation's messages (get_conversation), oldest first, as many a page as
 * the posts-per-page setting; the next page is fetched on scrolling to the end. Each message is
 * rendered by MessageContentAdapter into a pmitem row with its author, avatar and time.
 * currentPage (pages shown), totalPage and totalCount (messages) start from the conversation's
 * reply count and follow the forum's answers into the activity's title.
 */
public class TabConvDetailAdapter extends ForumRootAdapter implements AbsListView.OnScrollListener {
	public int currentPage;
	public int totalPage;
	public int totalCount;
	private Conversation conv;
	private ArrayList<PostData> mDatas = new ArrayList<PostData>();
	private MessageContentAdapter contentAdapter;
	private int mCountPerpage;
	private int mLastStart;
	private Handler mUIHandler;

	public TabConvDetailAdapter(Activity activity, String url, Conversation conv) {
		super(activity, url);
		this.conv = conv;
		mCountPerpage = TapPreferenceActivity.getPostPerPageChoice(activity);
		bmLoader = new Util.BitMapLoader();
		contentAdapter = new MessageContentAdapter(activity, this, forumStatus, bmLoader);
		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == TabConvAdapter.ICONS_DOWNLOADED) {
					notifyDataSetChanged();
				}
			}
		};
		mListView = (ListView) activity.findViewById(R.id.list);
		mListView.setOnScrollListener(this);
		// Replies plus the opening message: 9 replies give 10 messages. This estimate holds only
		// until the first answer's total_message_num replaces it.
		totalCount = Integer.parseInt(conv.getReply_count()) + 1;
		currentPage = 1;
		countPages();
		getMessages();
	}

	private void countPages() {
		// Ceiling division with at least one page: 21 messages at 10 a page give (21 + 9) / 10 =
		// 3, and 0 messages give 1.
		totalPage = Math.max(1, (totalCount + mCountPerpage - 1) / mCountPerpage);
	}

	private void getMessages() {
		loadingMore = true;
		ArrayList params = new ArrayList();
		params.add(conv.getConv_id());
		params.add(mLastStart);
		params.add(mLastStart + mCountPerpage - 1);
		engine.call("get_conversation", params);
	}

	/** Each message becomes a post map (author and avatar from the participants) for the renderer. */
	void parseCallBack(List data) {
		loadingMore = false;
		String error = TabConvAdapter.errorText(data);
		if (error != null) {
			Toast.makeText(baseContext, error, Toast.LENGTH_LONG).show();
			return;
		}
		HashMap answer = (HashMap) data.get(1);
		Map participants = (Map) answer.get("participants");
		Object[] list = (Object[]) answer.get("list");
		bmLoader.clearDatas();
		for (int i = 0; i < list.length; i++) {
			HashMap msg = (HashMap) list[i];
			// Author name and avatar come from the answer's participants map, keyed by
			// msg_author_id.
			Map author = (Map) participants.get(msg.get("msg_author_id"));
			HashMap post = new HashMap();
			post.put("post_id", msg.get("msg_id"));
			post.put("post_author_name", author.get("username"));
			post.put("icon_url", author.get("icon_url"));
			post.put("post_time", msg.get("post_time"));
			post.put("post_content", msg.get("msg_content"));
			PostData postData = new PostData();
			// mDatas.size() is the position this post takes once it is added just below.
			contentAdapter.getThreadView(postData, post, null, mDatas.size());
			mDatas.add(postData);
		}
		mLastStart += mCountPerpage;
		totalCount = (Integer) answer.get("total_message_num");
		// Pages loaded so far: after the second page at 10 a page, mLastStart is 20 and
		// currentPage is 2.
		currentPage = mLastStart / mCountPerpage;
		countPages();
		showTitle();
		TabConvAdapter.downloadIcons(bmLoader, mUIHandler);
		notifyDataSetChanged();
	}

	/** The counts into the title that TabConvDetailActivity.updateTitle laid out. */
	private void showTitle() {
		// Both text views belong to the activity's title layout, not to this list.
		TextView pageText = (TextView) baseContext.findViewById(R.id.page_text);
		pageText.setText(currentPage + "/" + totalPage + " " + baseContext.getString(R.string.ThreadActivity_currentpage_4));
		TextView postText = (TextView) baseContext.findViewById(R.id.post_text);
		postText.setText(totalCount + " " + baseContext.getString(R.string.ThreadActivity_currentpage_3));
	}

	public void refresh() {
		mDatas.clear();
		// totalCount and the title keep their values until the reloaded first page replaces them.
		mLastStart = 0;
		notifyDataSetChanged();
		getMessages();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loadingMore
				&& mLastStart < totalCount) {
			getMessages();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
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
		View row = convertView != null ? convertView : baseContext.getLayoutInflater().inflate(R.layout.pmitem,
				parent, false);
		PostData post = mDatas.get(position);
		((TextView) row.findViewById(R.id.msgauthor)).setText(post.authorName);
		((TextView) row.findViewById(R.id.msgtime)).setText(post.replyTime);
		ImageView icon = (ImageView) row.findViewById(R.id.msgauthoricon);
		if (post.getLocalIconUri() != null) {
			// Util.getRemotePic is called only the first time; the bitmap is kept on the PostData
			// and reused on later redraws.
			if (post.getIcon() == null) {
				post.setIcon(Util.getRemotePic(post.getLocalIconUri()));
			}
			icon.setImageBitmap(post.getIcon());
		} else {
			icon.setImageResource(R.drawable.default_avatar);
		}
		LinearLayout body = (LinearLayout) row.findViewById(R.id.msgtextbody);
		// A view can have only one parent, so the row's old content is cleared and the post's
		// content is detached from any row that held it before being added here.
		body.removeAllViews();
		if (post.content.getParent() != null) {
			((ViewGroup) post.content.getParent()).removeView(post.content);
		}
		body.addView(post.content);
		return row;
	}
}
