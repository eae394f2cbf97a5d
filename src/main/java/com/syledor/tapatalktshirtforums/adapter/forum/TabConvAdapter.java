/*
 * Lists the signed-in user's conversations 20 at a time in its own list view, which it makes the
 * activity's content. getConversations sends an inclusive start/end range, and parseCallBack
 * appends the page and advances mLastStart. It also starts avatar downloads, whose finished
 * batches come back through mUIHandler to redraw rows. onScroll asks for the next page only when
 * the end is in view, nothing is loading and mLastStart is still below the forum's total. The
 * static helpers participants, downloadIcons, errorText and text are shared with
 * TabConvDetailAdapter.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabConvDetailActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.bean.Conversation;
import com.syledor.tapatalktshirtforums.bean.Participant;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversation (PM) list of TabConvActivity, which it fills with its own list view: the signed-in
 * user's conversations (get_conversations), 20 a page, the next page fetched on scrolling to the
 * end; rows come from Conversation.getConversationView, a click opens TabConvDetailActivity with
 * the conversation as the "conv" extra.
 */
public class TabConvAdapter extends ForumRootAdapter implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	/**
	 * Message code sent by the download thread. TabConvDetailAdapter's handler checks for the same
	 * code.
	 */
	static final int ICONS_DOWNLOADED = 14;
	private ArrayList<Conversation> mDatas = new ArrayList<Conversation>();
	private int mCountPerpage = 20;
	private int mLastStart;
	private int total_num;
	private Handler mUIHandler;

	public TabConvAdapter(Activity activity, String url) {
		super(activity, url);
		bmLoader = new Util.BitMapLoader();
		// Created on the constructing thread, so notifyDataSetChanged runs on that thread's looper
		// and not on the download thread.
		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == ICONS_DOWNLOADED) {
					notifyDataSetChanged();
				}
			}
		};
		mListView = (ListView) activity.getLayoutInflater().inflate(R.layout.forummainview, null);
		mListView.setAdapter(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		activity.setContentView(mListView);
		getConversations();
	}

	private void getConversations() {
		// Set before the call so onScroll does not ask for the same page again while this one is
		// pending.
		loadingMore = true;
		ArrayList params = new ArrayList();
		params.add(mLastStart);
		// Inclusive range: the first page asks for 0 to 19, the next for 20 to 39.
		params.add(mLastStart + mCountPerpage - 1);
		engine.call("get_conversations", params);
	}

	void parseCallBack(List data) {
		// Cleared before the error check so that after a failure scrolling can ask again.
		loadingMore = false;
		String error = errorText(data);
		if (error != null) {
			Toast.makeText(baseContext, error, Toast.LENGTH_LONG).show();
			return;
		}
		HashMap answer = (HashMap) data.get(1);
		total_num = (Integer) answer.get("conversation_count");
		Object[] list = (Object[]) answer.get("list");
		// Drops the previous page's queued icons, so only this page's avatars are downloaded.
		bmLoader.clearDatas();
		for (int i = 0; i < list.length; i++) {
			mDatas.add(createConversation((HashMap) list[i]));
		}
		// Advances by a full page even when fewer came back. onScroll's check against total_num
		// stops further requests: with 45 conversations, pages at 0, 20 and 40 leave mLastStart at
		// 60.
		mLastStart += mCountPerpage;
		downloadIcons(bmLoader, mUIHandler);
		notifyDataSetChanged();
	}

	/** A conversation of the list, its participants' avatars queued on the loader. */
	private Conversation createConversation(HashMap map) {
		Conversation conv = new Conversation();
		conv.setConv_id(String.valueOf(map.get("conv_id")));
		conv.setConv_subject(text(map.get("conv_subject")));
		conv.setReply_count(String.valueOf(map.get("reply_count")));
		conv.setParticipant_count(String.valueOf(map.get("participant_count")));
		conv.setStart_user_id(String.valueOf(map.get("start_user_id")));
		conv.setLast_user_id(String.valueOf(map.get("last_user_id")));
		conv.setStart_conv_time((Date) map.get("start_conv_time"));
		conv.setLast_conv_time((Date) map.get("last_conv_time"));
		conv.partcipated = participants((Map) map.get("participants"), bmLoader, baseContext);
		return conv;
	}

	/**
	 * The participants of a conversation answer (user id to {username, icon_url}), their avatars
	 * queued on the loader where avatars are shown.
	 */
	static HashMap<String, Participant> participants(Map map, Util.BitMapLoader loader, Activity activity) {
		HashMap<String, Participant> participants = new HashMap<String, Participant>();
		// Keys are user ids, stored as strings so getView can compare them with getLast_user_id.
		for (Object id : map.keySet()) {
			Map user = (Map) map.get(id);
			Participant participant = new Participant();
			participant.setUserName(text(user.get("username")));
			String icon = (String) user.get("icon_url");
			// An avatar is queued only for a non-empty URL and when the show-avatar preference is
			// on; other participants get no icon.
			if (icon != null && icon.length() > 0 && TapPreferenceActivity.isShowAvatar(activity)) {
				loader.addElement(participant, icon);
			}
			participants.put(String.valueOf(id), participant);
		}
		return participants;
	}

	/**
	 * Downloads the queued icons in the background; each finished batch posts ICONS_DOWNLOADED to
	 * the handler, which redraws the list.
	 */
	static void downloadIcons(final Util.BitMapLoader loader, final Handler handler) {
		// With nothing queued, no download is started and no thread is made.
		if (loader.getCount() == 0) {
			return;
		}
		loader.startDownload();
		new Thread() {
			public void run() {
				// Posts after every finished wait until the loader reports done, so rows redraw as
				// avatars arrive instead of only at the end.
				do {
					loader.waitForDownload();
					handler.sendEmptyMessage(ICONS_DOWNLOADED);
				} while (!loader.isDownloadFinished());
			}
		}.start();
	}

	/** The failure of an answer: the engine's error or the forum's result text; null on success. */
	public static String errorText(List data) {
		// data[2] is the call's success flag. When it is not true, data[1] holds the engine's
		// error.
		if (!Boolean.TRUE.equals(data.get(2))) {
			return String.valueOf(data.get(1));
		}
		// A successful call can still carry result false with the forum's own message.
		if (data.get(1) instanceof Map && Boolean.FALSE.equals(((Map) data.get(1)).get("result"))) {
			return text(((Map) data.get(1)).get("result_text"));
		}
		return null;
	}

	/** A text field sent as UTF-8 bytes or as a string. */
	public static String text(Object value) {
		if (value instanceof byte[]) {
			try {
				return new String((byte[]) value, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}
		// null becomes an empty string; any other value uses its toString.
		return value == null ? "" : value.toString();
	}

	public void refresh() {
		// Resets paging so the next request starts at 0. total_num 0 also stops onScroll from
		// paging until the first answer arrives.
		mDatas.clear();
		mLastStart = 0;
		total_num = 0;
		notifyDataSetChanged();
		getConversations();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loadingMore
				&& mLastStart < total_num) {
			getConversations();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(baseContext, TabConvDetailActivity.class);
		// The position indexes mDatas directly because this list has no header or footer rows.
		intent.putExtra("conv", mDatas.get(position));
		baseContext.startActivity(intent);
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

	/**
	 * The row builder finds the second and third avatars through Conversation's shared
	 * other_1_id/other_2_id, so they are set to this conversation's participants other than the
	 * last poster first.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Conversation conv = mDatas.get(position);
		// Reset for every row so ids from the row drawn before do not carry over.
		Conversation.other_1_id = null;
		Conversation.other_2_id = null;
		for (String id : conv.partcipated.keySet()) {
			if (id.equals(conv.getLast_user_id())) {
				continue;
			}
			// Takes the first two ids other than the last poster, in the map's iteration order;
			// any further participants are left out. Example: participants {a, b, c, d} with last
			// poster b give a and c, or another pair, depending on iteration order.
			if (Conversation.other_1_id == null) {
				Conversation.other_1_id = id;
			} else if (Conversation.other_2_id == null) {
				Conversation.other_2_id = id;
			}
		}
		return Conversation.getConversationView(conv, convertView, baseContext);
	}
}
