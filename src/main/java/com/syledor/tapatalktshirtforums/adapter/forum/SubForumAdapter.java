/*
 * Shows one forum's topics in a list and starts new topics. A radio group above the list switches
 * between three TopicAdapter lists: normal, sticky and announcement. showMode records curMode and
 * builds the chosen list's adapter on first use. It then sets that adapter on the list view and
 * redraws the loading footer and the section title. Every list-adapter method here forwards to the
 * current adapter, so clicks and long-presses act on what is on screen. A new topic goes through
 * prefix dialog 13 when the normal list reports prefixes, then a subject/message dialog whose
 * submit calls the engine, and parseCallBack handles the answer.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.bean.Forum;
import com.syledor.tapatalktshirtforums.bean.Topic;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A forum with topics: a radio group over its TopicAdapter lists of normal, sticky and
 * announcement topics (each list begins with the forum's sub-forums; the sticky and announcement
 * ones are built when first chosen), a section title with the total, the loading footer and the
 * next page on scrolling to the end of the normal list. New topics: the prefix choice (dialog 13)
 * where the forum has prefixes, then a dialog for subject and message that sends
 * getNewTopicFunction(). As a list adapter it stands for the list shown (getCurAdapter()).
 */
public class SubForumAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener {
	/**
	 * Indexed by radio-button position: child 0 is normal, 1 sticky and 2 announcement. EMPTY and
	 * topicAdapters use the same index, so all three must stay in the order of the radio group's
	 * children.
	 */
	private static final String[] MODES = { TopicAdapter.TOPIC_RETRIEVE_MODE_NORMAL,
			TopicAdapter.TOPIC_RETRIEVE_MODE_STICKY, TopicAdapter.TOPIC_RETRIEVE_MODE_ANN };
	private static final int[] EMPTY = { R.string.forumnavigateactivity_no_topic_in_sub,
			R.string.forumnavigateactivity_no_stitcy_topic, R.string.forumnavigateactivity_no_ann_in_sub };
	private Activity mContext;
	private LinearLayout mainView;
	private TextView sectionTitle;
	private RadioGroup modeGroup;
	private View footLay;
	/**
	 * One slot per mode, null until showMode first picks that mode. Slot 0 is filled by the
	 * constructor's showMode(0), which is why canPost, startNewTopic, getPrefixDialog,
	 * cacheTopicData and markForumRead read it without a null check.
	 */
	private TopicAdapter[] topicAdapters = new TopicAdapter[MODES.length];
	private int curMode;
	/** The prefix chosen for the new topic (null for none). */
	private String prefixId;
	/**
	 * Display text of the chosen prefix. It stays null for "no prefix", which hides the prefix
	 * label in the new-topic dialog.
	 */
	private String prefixName;

	public SubForumAdapter(Activity activity, String url, Forum forum) {
		super(activity, url);
		mContext = activity;
		mForum = forum;
		View header = activity.getLayoutInflater().inflate(R.layout.topic_radio_group, null);
		sectionTitle = (TextView) header.findViewById(R.id.forum_section_title);
		modeGroup = (RadioGroup) header.findViewById(R.id.forum_display_type);
		// The first button is checked before the listener is attached, so this check does not
		// reach showMode; the constructor calls showMode(0) itself further down.
		modeGroup.check(modeGroup.getChildAt(0).getId());
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Turns the checked button's view id into its child index, which is the mode index
				// into MODES, EMPTY and topicAdapters.
				showMode(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		mListView = (ListView) activity.getLayoutInflater().inflate(R.layout.forummainview, null);
		footLay = activity.getLayoutInflater().inflate(R.layout.bottomprogress, null);
		// The footer is added before any adapter is set. From then on showFooter removes it or
		// adds it again for each mode.
		mListView.addFooterView(footLay);
		mListView.setOnItemClickListener(this);
		listenLongClick();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				TopicAdapter normal = topicAdapters[0];
				// Runs only for the normal list. The next page is fetched when the last visible
				// row reaches the row count (footer included), no page is loading and the adapter
				// still wants a footer. Example: 20 rows plus the footer make totalItemCount 21,
				// and first 15 plus 6 visible reaches 21.
				if (curMode == 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& !normal.loadingMore && normal.isFootNeeded()) {
					normal.getTopic();
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		mainView = new LinearLayout(activity);
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.addView(header);
		// Height 0 with weight 1 lets the list take all the height left below the header.
		mainView.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		showMode(0);
		showView();
	}

	/** A signed-in user's long-press: a topic's menu (dialog 5), a sub-forum's subscription (12). */
	private void listenLongClick() {
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Guests get no menu. Positions at or past getCount are the footer, which has no
				// item.
				if (!forumStatus.isLogin() || position >= getCount()) {
					return false;
				}
				mLongclickItemPosition = position;
				// A Topic opens dialog 5; anything else, a sub-forum at the head of the list,
				// opens dialog 12. The dialog is removed first so it is created afresh for the new
				// mLongclickItemPosition instead of being reused.
				int dialog = getItem(position) instanceof Topic ? 5 : 12;
				mContext.removeDialog(dialog);
				mContext.showDialog(dialog);
				return true;
			}
		});
	}

	private void showMode(int mode) {
		curMode = mode;
		// Builds the sticky and announcement lists only when first chosen, handing each
		// TopicAdapter this adapter and its mode string.
		if (topicAdapters[mode] == null) {
			topicAdapters[mode] = new TopicAdapter(mContext, forumStatus.getUrl(), mForum, this, MODES[mode]);
		}
		TopicAdapter adapter = topicAdapters[mode];
		// The footer shows while this list is loading, or for the normal list while it still wants
		// a footer. Sticky and announcement lists are never paged by scrolling here, so once
		// loaded they show no footer.
		showFooter(adapter.loadingMore || mode == 0 && adapter.isFootNeeded());
		mListView.setAdapter(adapter);
		showTitle();
	}

	private void showFooter(boolean show) {
		if (!show) {
			mListView.removeFooterView(footLay);
		} else if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(footLay);
		}
	}

	/** The shown list's total, or that it has none once it is loaded. */
	private void showTitle() {
		TopicAdapter adapter = getCurAdapter();
		if (adapter.getTotalTopicNum() > 0) {
			sectionTitle.setText(mContext.getString(R.string.forumnavigateactivity_string_total_2, adapter
					.getTotalTopicNum(), mForum.getName()));
		} else {
			// While a list is loading with no total yet, the title stays blank rather than showing
			// the empty message too early.
			sectionTitle.setText(adapter.loadingMore ? "" : mContext.getString(EMPTY[curMode], mForum.getName()));
		}
	}

	@Override
	public void showView() {
		mContext.setContentView(mainView);
	}

	/** The prefix choice: the forum's prefixes, and "no prefix" unless the forum requires one. */
	public Dialog getPrefixDialog() {
		TopicAdapter normal = topicAdapters[0];
		final ArrayList<String> ids = new ArrayList<String>();
		final ArrayList<String> names = new ArrayList<String>();
		// The null id for "no prefix" comes first only when a prefix is not required, which keeps
		// ids and names aligned with the dialog's item positions.
		if (!normal.requiredPrefix()) {
			ids.add(null);
			names.add(mContext.getString(R.string.no_prefix));
		}
		for (HashMap prefix : normal.mPrefixes) {
			ids.add(String.valueOf(prefix.get("prefix_id")));
			Object name = prefix.get("prefix_display_name");
			// A prefix name may arrive either as UTF-8 bytes or as a string.
			names.add(name instanceof byte[] ? new String((byte[]) name, Charset.forName("UTF-8")) : (String) name);
		}
		return new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.string_prefixes)).setItems(
				names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefixId = ids.get(which);
						// Choosing "no prefix" leaves prefixName null, so the label is hidden in
						// the next dialog.
						prefixName = prefixId == null ? null : names.get(which);
						showNewTopicDialog();
					}
				}).create();
	}

	public TopicAdapter getCurAdapter() {
		return topicAdapters[curMode];
	}

	public boolean canPost() {
		return topicAdapters[0].canPost();
	}

	void removeFooter() {
		// Hides the footer and redraws the title, which can switch from blank to the empty message
		// now that loading has stopped.
		showFooter(false);
		showTitle();
	}

	void setSectionTitle(int totalTopicNum) {
		// The title is worked out again from the current adapter's own total, so the number passed
		// in is not read.
		showTitle();
	}

	/** Menu "New topic": the prefix choice first where the forum has prefixes. */
	public void startNewTopic() {
		// Clears the last topic's prefix, so a forum without prefixes never sends one left over
		// from before.
		prefixId = null;
		prefixName = null;
		if (topicAdapters[0].hasPrefix()) {
			// Removed first so the prefix dialog is created afresh rather than reused.
			mContext.removeDialog(13);
			mContext.showDialog(13);
		} else {
			showNewTopicDialog();
		}
	}

	private void showNewTopicDialog() {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(mContext.getString(R.string.forumnavigateactivity_menu_newtopic));
		View view = mContext.getLayoutInflater().inflate(R.layout.newtopic, null);
		TextView prefix = (TextView) view.findViewById(R.id.prefix);
		prefix.setText(prefixName);
		prefix.setVisibility(prefixName == null ? View.GONE : View.VISIBLE);
		final EditText subject = (EditText) view.findViewById(R.id.editsubject);
		final EditText body = (EditText) view.findViewById(R.id.editcontent);
		view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A blank or whitespace-only subject or message only shows a toast and leaves the
				// dialog open.
				if (subject.getText().toString().trim().length() == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.createtopicactivity_subject_not_be_empty),
							Toast.LENGTH_LONG).show();
				} else if (body.getText().toString().trim().length() == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.createtopicactivity_content_not_be_empty),
							Toast.LENGTH_LONG).show();
				} else {
					// Parameters in order: forum id, subject as UTF-8 bytes, message with
					// signature, then the prefix id only when one was chosen and the forum's API
					// level is at least 3.
					ArrayList params = new ArrayList();
					params.add(mForum.getId());
					params.add(subject.getText().toString().getBytes(Charset.forName("UTF-8")));
					params.add(withSignature(body.getText().toString()));
					if (prefixId != null && forumStatus.getApiLevel() >= 3) {
						params.add(prefixId);
					}
					engine.call(forumStatus.getNewTopicFunction(), params);
					// The dialog closes right after the call; the outcome arrives later in
					// parseCallBack.
					dialog.dismiss();
				}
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

	/** The answer to a new topic: on success the normal list is fetched again. */
	void parseCallBack(List data) {
		Object result = data.get(1);
		// data[1] is the answer and data[2] the call's success flag; both the call and the forum's
		// "result" must be true.
		if (Boolean.TRUE.equals(data.get(2)) && Boolean.TRUE.equals(((HashMap) result).get("result"))) {
			Toast.makeText(mContext, mContext.getString(R.string.newtopicsuccess), Toast.LENGTH_LONG).show();
			// Checking the first button switches to the normal list through the radio listener, so
			// refresh then reloads the list where the new topic appears.
			modeGroup.check(modeGroup.getChildAt(0).getId());
			refresh();
			return;
		}
		// The failure text is the answer's result_text, or data[1] itself when it is not a map.
		// When neither holds text, a stock message is shown.
		Object reason = result instanceof HashMap ? ((HashMap) result).get("result_text") : result;
		Toast.makeText(mContext, reason instanceof byte[] ? new String((byte[]) reason, Charset.forName("UTF-8"))
				: reason != null ? (String) reason : mContext.getString(R.string.create_topic_failed_message),
				Toast.LENGTH_LONG).show();
	}

	/** Keeps the loaded pages of the normal list for the next visit of this forum. */
	public void cacheTopicData() {
		topicAdapters[0].cacheTopicData();
	}

	@Override
	public void markForumRead() {
		// Only the normal list marks the forum read. Built sticky and announcement lists only
		// clear their new-post marks, and unbuilt ones are skipped.
		topicAdapters[0].markForumRead();
		for (int i = 1; i < topicAdapters.length; i++) {
			if (topicAdapters[i] != null) {
				topicAdapters[i].cleanNewPost();
			}
		}
	}

	public void refresh() {
		getCurAdapter().refresh();
		// The footer is shown at once because the current list is loading again.
		showFooter(true);
		showTitle();
	}

	@Override
	public void removeItem(int position) {
		getCurAdapter().removeItem(position);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row lies past the current adapter's items.
		if (position >= getCount()) {
			return;
		}
		Object item = getItem(position);
		// Sub-forums head each list; every other row is a Topic.
		if (item instanceof Forum) {
			forumItemClicked((Forum) item, false);
		} else {
			((Topic) item).openThread(mContext, false, forumStatus);
		}
	}

	public int getCount() {
		return getCurAdapter().getCount();
	}

	public Object getItem(int position) {
		return getCurAdapter().getItem(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return getCurAdapter().getView(position, convertView, parent);
	}
}
