/*
 * Runs the start of a forum session in a fixed order: get_config, then the sign-in call when a
 * user name is saved, then the tabs. Both answers come back through callBack(), told apart by the
 * method name in slot 0, with the answer in slot 1 and the success flag in slot 2. Progress dialog
 * 0 stays up until the last answer, and showTabs() runs once on each path. setConfig() and login()
 * are static and take the status and engine as arguments.
 */
package com.syledor.tapatalktshirtforums.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.forum.TabConvActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabLatestActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabMoreActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.TabsUtil3;
import com.syledor.tapatalktshirtforums.util.TabsUtil4;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;
import com.syledor.tapatalktshirtforums.util.Util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tab host of a forum session: fetches the forum's config into its ForumStatus, signs in with the
 * saved account (a refusal shows the forum's reason and the session goes on as a guest), then shows
 * the tabs Topics, Forums, PM (unless the forum disables PMs) and More, opening the one that the
 * initial-tab setting names ("Subscribed" opens More with mViewScribedTopic set, which the
 * subscription screens read). A tab switch calls tabChangeAction() on a TabActivityInterface tab.
 */
public class ForumNavigationActivity extends TabActivity implements CallBackInterface {
	/**
	 * Name of the preferences file holding the saved sign-ins, keyed by forum id.
	 */
	public static final String PREFS = "com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity";
	/**
	 * Set when the initial-tab setting names Subscribed, which has no tab of its own.
	 */
	public boolean mViewScribedTopic;
	private ForumStatus forumStatus;
	private TapatalkEngine engine;
	/**
	 * Reported through isOpCancel(); set once the activity is destroyed.
	 */
	private boolean isOpCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first, so this host is reachable through Tapatalkpro.getTabHostActivity()
		// while it runs.
		Tapatalkpro.setTabHostActivity(this);
		// The Application must already hold the chosen forum's status; a null one fails on the
		// next line.
		forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		setTitle(forumStatus.getforumName());
		engine = new TapatalkEngine(forumStatus.getUrl(), this, forumStatus.isSFR(), forumStatus);
		// Dialog 0 stays up across both calls and is dismissed only in callBack().
		showDialog(0);
		engine.call("get_config", new ArrayList());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.connecting_to_server));
		dialog.setIndeterminate(true);
		return dialog;
	}

	@Override
	protected void onDestroy() {
		isOpCancel = true;
		super.onDestroy();
	}

	public void callBack(ArrayList result) {
		// Anything but Boolean.TRUE, null included, counts as failure.
		boolean success = Boolean.TRUE.equals(result.get(2));
		if ("get_config".equals(result.get(0))) {
			if (!success) {
				dismissDialog(0);
				Toast.makeText(this, getString(R.string.forum_error_msg), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			setConfig(forumStatus, (HashMap) result.get(1), this);
			// A saved user name means signing in first; the tabs wait for that answer, so this
			// returns with the dialog still up.
			if (forumStatus.getUser() != null && forumStatus.getUser().length() > 0) {
				login(engine, forumStatus);
				return;
			}
		} else {
			// Every method name other than get_config is taken as the sign-in answer.
			HashMap answer = success ? (HashMap) result.get(1) : null;
			// Signed in only when the answer's result entry is Boolean.TRUE.
			forumStatus.setLogin(answer != null && Boolean.TRUE.equals(answer.get("result")));
			if (forumStatus.isLogin()) {
				forumStatus.setCanPm(flag(answer, "can_pm", false));
				forumStatus.setCanSendPm(flag(answer, "can_send_pm", true));
				forumStatus.setCanModerate(flag(answer, "can_moderate", false));
				forumStatus.setCanSearch(flag(answer, "can_search", true));
				// The config's value is the fallback, so a sign-in answer without can_whosonline
				// keeps it.
				forumStatus.setCanWhoOnline(flag(answer, "can_whosonline", forumStatus.isCanWhoOnline()));
				SharedPreferences.Editor editor = getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
				// Keys are the forum id plus a suffix: forum id 42 gives 42|username, 42|password
				// and 42|version.
				String id = forumStatus.getForumId();
				editor.putString(id + "|username", forumStatus.getUser());
				editor.putString(id + "|password", forumStatus.getRawPassWord());
				editor.putString(id + "|version", forumStatus.getVersion());
				// commit() writes synchronously before the tabs are built.
				editor.commit();
			} else {
				// A refused sign-in carries its reason in result_text; a failed call leaves
				// whatever it put in slot 1, and byte arrays are read as UTF-8.
				Object reason = answer != null ? answer.get("result_text") : result.get(1);
				Toast.makeText(this, reason instanceof byte[] ? new String((byte[]) reason, Charset.forName("UTF-8"))
						: String.valueOf(reason), Toast.LENGTH_LONG).show();
			}
		}
		// Reached after a config with no saved user or after any sign-in answer, so a refusal
		// still opens the tabs, as a guest.
		dismissDialog(0);
		showTabs();
	}

	/** Signs the saved user in with the forum's sign-in method (after its config is set). */
	public static void login(TapatalkEngine engine, ForumStatus forumStatus) {
		ArrayList params = new ArrayList();
		// User name then password, both as UTF-8 byte arrays.
		params.add(forumStatus.getUser().getBytes(Charset.forName("UTF-8")));
		params.add(String.valueOf(forumStatus.getPassWord()).getBytes(Charset.forName("UTF-8")));
		// The method name comes from the forum status, so setConfig() must have run first.
		engine.call(forumStatus.getAuthroizeUserFunction(), params);
	}

	/** The forum's settings (its get_config answer) into a ForumStatus. */
	public static void setConfig(ForumStatus forumStatus, HashMap config, Context context) {
		if (config.get("version") != null) {
			// The version is changed only when the config sends one.
			forumStatus.setmVersion(String.valueOf(config.get("version")), context);
		}
		// Missing keys take the fallbacks given here; a number() value that is not an integer
		// string throws NumberFormatException.
		forumStatus.setApiLevel(number(config, "api_level", 0));
		forumStatus.setGuestOkay(flag(config, "guest_okay", true));
		forumStatus.setSupportGoUnread(flag(config, "goto_unread", false));
		forumStatus.setSupportGoPost(flag(config, "goto_post", false));
		forumStatus.setDisableSearch(flag(config, "disable_search", false));
		forumStatus.setDisableLatest(flag(config, "disable_latest", false));
		forumStatus.setDisablePm(flag(config, "disable_pm", false));
		forumStatus.setDisableBBCode(flag(config, "disable_bbcode", false));
		forumStatus.setMarkSubForum(flag(config, "mark_forum", false));
		forumStatus.setReportPost(flag(config, "report_post", false));
		forumStatus.setReportPm(flag(config, "report_pm", false));
		forumStatus.setMD5(flag(config, "support_md5", false));
		forumStatus.setIsSearchIDEnabled(flag(config, "searchid", false));
		forumStatus.setSupportGetLatest(flag(config, "get_latest_topic", false));
		forumStatus.setSubscribeLoad(flag(config, "subscribe_load", false));
		forumStatus.setSubscribeForum(flag(config, "subscribe_forum", true));
		forumStatus.setPmLoad(flag(config, "pm_load", false));
		forumStatus.setMultiQuote(flag(config, "multi_quote", false));
		forumStatus.setDefaultSmilies(flag(config, "default_smilies", true));
		forumStatus.setMinSearchLength(number(config, "min_search_length", 3));
		// Presence is recorded separately because a missing max_attachment and an explicit 0 both
		// give 0 attachments.
		forumStatus.setHaveMaxAttachmentKey(config.containsKey("max_attachment"));
		forumStatus.setMaxAttachments(number(config, "max_attachment", 0));
		forumStatus.setMaxJpgSize(number(config, "max_jpg_size", 0));
		forumStatus.setMaxPngSize(number(config, "max_png_size", 0));
		forumStatus.setSupportUploadAvatar(flag(config, "upload_avatar", false));
		forumStatus.setSupport_avatar(flag(config, "avatar", false));
		forumStatus.setCanWhoOnline(flag(config, "can_whosonline", true));
		forumStatus.setModDelete(flag(config, "mod_delete", false));
		forumStatus.setModApprove(flag(config, "mod_approve", false));
		forumStatus.setModReport(flag(config, "mod_report", false));
		forumStatus.setDeleteReason(flag(config, "delete_reason", false));
		forumStatus.setModLogin(flag(config, "mod_login", false));
		forumStatus.setNoRerefreshPost(flag(config, "no_refresh_on_post", false));
		if (config.get("reg_url") != null) {
			forumStatus.setRegUrl(String.valueOf(config.get("reg_url")));
		}
		// The forum subscription modes the forum offers: subscribe_forum_mode, mode numbers "0,1,2".
		if (config.get("subscribe_forum_mode") != null) {
			// For example "0, 2" adds the modes "0" and "2", each trimmed.
			for (String mode : String.valueOf(config.get("subscribe_forum_mode")).split(",")) {
				forumStatus.addSubscribeForumMode(mode.trim());
			}
		}
	}

	/** A flag sent as a boolean or as "1"/"0". */
	private static boolean flag(HashMap map, String key, boolean fallback) {
		Object value = map.get(key);
		if (value == null) {
			return fallback;
		}
		// Apart from a Boolean, only text equal to "1" is true: Integer 1 gives true, the string
		// "true" gives false.
		return value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value));
	}

	private static int number(HashMap map, String key, int fallback) {
		Object value = map.get(key);
		// A missing key gives the fallback.
		return value == null ? fallback : Integer.parseInt(String.valueOf(value));
	}

	private void showTabs() {
		// Tabs are tagged by their localized titles, so the initial-tab setting is compared with
		// those same strings.
		TabHost tabHost = getTabHost();
		addTab(tabHost, R.string.forumnavigateactivity_string_TOPICTITLE, TabLatestActivity.class);
		addTab(tabHost, R.string.forumnavigateactivity_string_FORUMTITLE, TabForumActivity.class);
		if (!forumStatus.isDisablePm()) {
			addTab(tabHost, R.string.PM_Title, TabConvActivity.class);
		}
		addTab(tabHost, R.string.forumnavigateactivity_string_MORETITLE, TabMoreActivity.class);
		String initial = TapPreferenceActivity.getInitialTab(this);
		// Subscribed opens More with mViewScribedTopic set.
		if (initial.equals(getString(R.string.forumnavigateactivity_string_SUBSCRIBETITLE))) {
			mViewScribedTopic = true;
			initial = getString(R.string.forumnavigateactivity_string_MORETITLE);
		} else if (initial.equals(getString(R.string.PM_Title)) && forumStatus.isDisablePm()) {
			initial = getString(R.string.forumnavigateactivity_string_TOPICTITLE);
		}
		tabHost.setCurrentTabByTag(initial);
		// Registered after the initial tab is chosen, so that first selection calls no
		// tabChangeAction().
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Each tab's activity is looked up by the tab's tag.
				Activity tab = getLocalActivityManager().getActivity(tabId);
				if (tab instanceof TabActivityInterface) {
					((TabActivityInterface) tab).tabChangeAction();
				}
			}
		});
	}

	private void addTab(TabHost tabHost, int title, Class<? extends Activity> activity) {
		String text = getString(title);
		TabHost.TabSpec spec = tabHost.newTabSpec(text);
		// API level 3 gets a plain text indicator; newer levels get the view from
		// Util.prepareTabView.
		if (Build.VERSION.SDK_INT < 4) {
			TabsUtil3.setTabIndicator(spec, text, null);
		} else {
			TabsUtil4.setTabIndicator(spec, Util.prepareTabView(text, this, forumStatus));
		}
		// Each tab runs its own activity, started from this intent.
		spec.setContent(new Intent(this, activity));
		tabHost.addTab(spec);
	}

	public boolean isOpCancel() {
		return isOpCancel;
	}

	public void setOpCancel(boolean opCancel) {
		isOpCancel = opCancel;
	}

	/**
	 * Engine stage updates are ignored here; the dialog keeps its connecting text.
	 */
	public void updateSubclassDialog(int op) {
	}
}
