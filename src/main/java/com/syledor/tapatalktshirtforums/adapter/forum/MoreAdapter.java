/*
 * Sets up four switcher children in a fixed order, which the rest of the class reaches by index,
 * then fills the menu from the forum status. Menu rows are parallel lists of item codes and
 * labels, and onItemClick switches on the code, so a row's position depends on which rows were
 * added. Who's online and the subscriptions load into their own children. The only answer parsed
 * here is the one from get_online_users. updateIcons redraws the subscription and search lists as
 * well as this one.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.activity.forum.DisplayUserInfoActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabModerateActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabReportActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.activity.forum.VendorsActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the "More" tab in the given switcher: child 0 the menu (this adapter's rows), 1 who's
 * online, 2 the search results (getSearchLayout), 3 the subscriptions (a SubscribeForumAdapter).
 * subscribeForumAdapter is the list shown (this adapter until the subscriptions open). The menu
 * offers subscriptions and the profile to a signed-in user, search and who's online where the forum
 * allows them, the moderation queue and the reported posts to a moderator (where the forum lets
 * approve, and moderate reports), the vendors' page and the settings; buildMenu is where further
 * rows go.
 */
public class MoreAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener {
	private static final int SUBSCRIPTIONS = 0;
	private static final int SEARCH = 1;
	private static final int PROFILE = 2;
	private static final int ONLINE = 3;
	private static final int VENDORS = 4;
	private static final int SETTINGS = 5;
	private static final int MODERATION = 6;
	private static final int REPORTS = 7;
	/**
	 * Starts as this adapter, so updateIcons always has a list to redraw.
	 */
	public ForumRootAdapter subscribeForumAdapter = this;
	private Activity mContext;
	private ViewAnimator mSwitcher;
	private ArrayList<Integer> items = new ArrayList<Integer>();
	private ArrayList<String> names = new ArrayList<String>();
	private ViewAnimator searchLayout;
	private FrameLayout subscribeLayout;
	/** Who's online: the members' title, the member names, the guests' title. */
	private ArrayList<String> online = new ArrayList<String>();
	private BaseAdapter onlineAdapter;

	public MoreAdapter(Activity activity, String url, ViewAnimator switcher) {
		super(activity, url);
		mContext = activity;
		mSwitcher = switcher;
		ListView menu = new ListView(activity);
		menu.setAdapter(this);
		menu.setOnItemClickListener(this);
		// The order of addView fixes the child indexes 0 to 3 that setDisplayedChild uses.
		mSwitcher.addView(menu);
		ListView onlineList = new ListView(activity);
		onlineAdapter = new OnlineAdapter();
		onlineList.setAdapter(onlineAdapter);
		mSwitcher.addView(onlineList);
		searchLayout = new ViewAnimator(activity);
		mSwitcher.addView(searchLayout);
		subscribeLayout = new FrameLayout(activity);
		mSwitcher.addView(subscribeLayout);
		mSwitcher.setDisplayedChild(0);
		// The menu has nothing to load: marked as loading, the tab offers no Refresh over it (the
		// tab's refresh knows only the subscription and forum lists).
		loadingMore = true;
		buildMenu();
		// The "Subscribed" start tab opens the subscribed topics once.
		if (Tapatalkpro.getTabHostActivity().mViewScribedTopic) {
			openSubscriptions();
			Tapatalkpro.getTabHostActivity().mViewScribedTopic = false;
		}
	}

	private void buildMenu() {
		// Cleared first, so a refresh rebuilds the menu instead of appending to it.
		items.clear();
		names.clear();
		if (forumStatus.isLogin()) {
			add(SUBSCRIPTIONS, R.string.Subscribe_Title);
		}
		// Search needs both conditions: the forum must not disable it, and it must allow it.
		if (!forumStatus.isDisableSearch() && forumStatus.isCanSearch()) {
			add(SEARCH, R.string.Search);
		}
		if (forumStatus.isLogin()) {
			add(PROFILE, R.string.MoreAdapter_mstring_0);
		}
		if (forumStatus.isCanWhoOnline()) {
			add(ONLINE, R.string.MoreAdapter_mstring_2);
		}
		if (forumStatus.isLogin() && forumStatus.isCanModerate()) {
			// Moderation rows need the sign-in and the moderate right, and then each row's own
			// right.
			addModeration();
		}
		// Vendors and settings are always listed, in the last two rows.
		add(VENDORS, R.string.forumnavigateactivity_string_VENDORSTITLE);
		add(SETTINGS, R.string.Settings);
	}

	private void addModeration() {
		if (forumStatus.isModApprove()) {
			add(MODERATION, R.string.MoreAdapter_mstring_3);
		}
		if (forumStatus.isModReport()) {
			add(REPORTS, R.string.MoreAdapter_mstring_4);
		}
	}

	private void add(int item, int name) {
		items.add(item);
		names.add(mContext.getString(name));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Switches on the stored code, not the position. For example, signed out on a forum that
		// allows search, row 0 is SEARCH.
		switch (items.get(position)) {
		case SUBSCRIPTIONS:
			openSubscriptions();
			break;
		case SEARCH:
			// The forum's searchable (SearchPostActivity) hands the query back through ForumStatus.
			mContext.startSearch(null, false, null, false);
			break;
		case PROFILE:
			openProfile();
			break;
		case ONLINE:
			openWhosOnline();
			break;
		case MODERATION:
			mContext.startActivity(new Intent(mContext, TabModerateActivity.class));
			break;
		case REPORTS:
			mContext.startActivity(new Intent(mContext, TabReportActivity.class));
			break;
		case VENDORS:
			mContext.startActivity(new Intent(mContext, VendorsActivity.class));
			break;
		case SETTINGS:
			mContext.startActivity(new Intent(mContext, TapPreferenceActivity.class));
			break;
		}
	}

	/** The subscribed forums and topics, in child 3. */
	private void openSubscriptions() {
		// Builds a new adapter on each opening and hands it subscribeLayout. It replaces the list
		// that updateIcons redraws.
		subscribeForumAdapter = new SubscribeForumAdapter(mContext, forumStatus.getUrl(), subscribeLayout);
	}

	/** The signed-in user's profile. */
	public void openProfile() {
		mContext.startActivity(new Intent(mContext, DisplayUserInfoActivity.class).putExtra("userName", forumStatus
				.getUser()));
	}

	/** Who's online, in child 1. */
	public void openWhosOnline() {
		// Clears the old list and shows it empty at once, before the answer arrives.
		online.clear();
		onlineAdapter.notifyDataSetChanged();
		mSwitcher.setDisplayedChild(1);
		engine.call("get_online_users", new ArrayList());
	}

	public ViewGroup getSearchLayout() {
		return searchLayout;
	}

	@Override
	void parseCallBack(List data) {
		// On failure the text reaches the activity as updateUI(13).
		if (!Boolean.TRUE.equals(data.get(2))) {
			HashMap<String, Object> error = new HashMap<String, Object>();
			error.put("errormessage", data.get(1));
			mStatus.updateUI(13, error);
			return;
		}
		HashMap answer = (HashMap) data.get(1);
		Object[] members = (Object[]) answer.get("list");
		// The first row is the members' title with member_count, the last row is the guests' title
		// with guest_count, and the names go in between.
		online.add(mContext.getString(R.string.WhosOnlineAdapter_members, answer.get("member_count")));
		for (int i = 0; i < members.length; i++) {
			HashMap member = (HashMap) members[i];
			// Prefers display_name and falls back to user_name when display_name is missing.
			Object name = member.get("display_name") != null ? member.get("display_name") : member.get("user_name");
			// A name may arrive as UTF-8 bytes or as a String.
			online.add(name instanceof byte[] ? new String((byte[]) name, Charset.forName("UTF-8")) : (String) name);
		}
		online.add(mContext.getString(R.string.WhosOnlineAdapter_guest, answer.get("guest_count")));
		onlineAdapter.notifyDataSetChanged();
	}

	/** The menu again (it follows the sign-in and the forum's settings). */
	public void refresh() {
		// Re-reads the sign-in and the forum's rights, so rows appear or vanish after a sign-in.
		buildMenu();
		notifyDataSetChanged();
	}

	/** Redraws the lists whose icons were downloaded. */
	@Override
	public void updateIcons() {
		// Always redraws the current list first, then its nested topic list or its current
		// sub-list, whichever it has.
		subscribeForumAdapter.notifyDataSetChanged();
		if (subscribeForumAdapter instanceof SubscribeForumAdapter
				&& ((SubscribeForumAdapter) subscribeForumAdapter).mSubscribeTopicAdapter != null) {
			((SubscribeForumAdapter) subscribeForumAdapter).mSubscribeTopicAdapter.notifyDataSetChanged();
		} else if (subscribeForumAdapter instanceof SubForumAdapter) {
			((SubForumAdapter) subscribeForumAdapter).getCurAdapter().notifyDataSetChanged();
		}
		// When search results exist, they sit at child 0 of searchLayout and are redrawn in place.
		if (searchLayout.getChildCount() > 0) {
			((ListView) searchLayout.getChildAt(0)).invalidateViews();
		}
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) {
		return names.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return row(names.get(position), convertView, parent);
	}

	/**
	 * Shared by the menu and the online names. The cast relies on simple_list_item_1 being a
	 * single TextView.
	 */
	private View row(String text, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(text);
		return convertView;
	}

	/** Who's online: the members' title, the members, the guests' title. */
	private class OnlineAdapter extends BaseAdapter {
		public int getCount() {
			return online.size();
		}

		public Object getItem(int position) {
			return online.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The first and last rows are the two titles, and every other row is a name. With 3
			// members, row 0 is a title, rows 1 to 3 are names and row 4 is the guests' title.
			return position == 0 || position == online.size() - 1 ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Read-only list: no row accepts clicks.
			return false;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 1) {
				return row(online.get(position), convertView, parent);
			}
			// A recycled view here is always a title, because the two view types keep rows apart.
			TextView title = convertView != null ? (TextView) convertView : (TextView) LayoutInflater.from(mContext)
					.inflate(R.layout.sectiontitle, parent, false);
			title.setText(online.get(position));
			return title;
		}
	}
}
