/*
 * Builds AlertDialogs for moderator actions on a topic or post. Every confirm handler packs its
 * arguments into a params list and calls send, which runs the named call with a TapatalkEngine for
 * the activity's forum status. Typed text is sent as UTF-8 bytes, ids as strings and modes as
 * Integers. The callback decides success from the reply map, shows a toast, and on success asks
 * the adapter to reload.
 */
package com.syledor.tapatalktshirtforums.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.ForumActivityStatus;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumMenuAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Post;
import com.syledor.tapatalktshirtforums.bean.Topic;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static factories of the moderation dialogs (the activity is a ForumActivityStatus, whose forum
 * they moderate): each sends its call when confirmed; when the forum agrees, the message shows and
 * the given adapter's list loads again, else the forum's reason shows. updateProgressDialog shows an
 * engine progress stage.
 */
public class DialogUtil {
	/**
	 * Indexed by progress stage, in the order updateProgressDialog documents.
	 */
	private static final int[] STAGES = { R.string.connecting_to_server, R.string.sending_request_to_server,
			R.string.receiving_from_server, R.string.processing };

	/** Bans the user, with the reason asked for (m_ban_user). */
	public static Dialog getBanDialog(final Activity activity, final String userName, final ForumRootAdapter adapter) {
		final View view = LayoutInflater.from(activity).inflate(R.layout.ban_reason, null);
		return new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.ban_dialog_header, userName))
				.setView(view).setPositiveButton(activity.getString(R.string.dlg_positive_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Params are [user name, reason], both as UTF-8 bytes. The reason
								// is read from the field when the button is pressed, not when the
								// dialog is built.
								ArrayList params = new ArrayList();
								params.add(bytes(userName));
								params.add(bytes(((EditText) view.findViewById(R.id.ban_reason)).getText().toString()));
								send(activity, "m_ban_user", params, activity.getString(R.string.ban_successful_msg,
										userName), adapter);
							}
						}).setNegativeButton(activity.getString(R.string.dlg_negative_button), null).create();
	}

	/** Asks before deleting every post of the user (m_delete_post_by_user). */
	public static Dialog getDeleteAllPostDialog(final Activity activity, final String userName) {
		return new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.forumnavigateactivity_dlg_item_delete))
				.setMessage(activity.getString(R.string.delete_all_post_msg, userName)).setPositiveButton(
						activity.getString(R.string.dlg_positive_button), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ArrayList params = new ArrayList();
								params.add(bytes(userName));
								// No adapter is given, so nothing reloads after this call and only
								// the message shows.
								send(activity, "m_delete_post_by_user", params, activity.getString(
										R.string.ModerationActivity_total_delete_post, userName), null);
							}
						}).setNegativeButton(activity.getString(R.string.dlg_negative_button), null).create();
	}

	/** Asks before deleting the topic (m_delete_topic), with a reason where the forum wants one. */
	public static Dialog getDeleteDialog(Activity activity, Topic topic, ForumRootAdapter adapter) {
		return getDeleteDialog(activity, "m_delete_topic", topic.getId(), R.string.delete_successful_msg, adapter);
	}

	/** The same for a post (m_delete_post). */
	public static Dialog getDeletePostDialog(Activity activity, Post post, ForumRootAdapter adapter) {
		return getDeleteDialog(activity, "m_delete_post", post.getId(), R.string.delete_post_successful_msg, adapter);
	}

	private static Dialog getDeleteDialog(final Activity activity, final String method, final String id,
			final int message, final ForumRootAdapter adapter) {
		// The reason field exists only when the forum asks for a delete reason. Otherwise
		// setView(null) adds no field and an empty reason is sent.
		final View view = status(activity).isDeleteReason() ? LayoutInflater.from(activity).inflate(
				R.layout.deletetopic, null) : null;
		return new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.ForumMenuAdapter_topic_menu_delete))
				.setMessage(activity.getString(R.string.delete_reason_dialog_title)).setView(view).setPositiveButton(
						activity.getString(R.string.dlg_positive_button), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ArrayList params = new ArrayList();
								// The id goes as a plain string and the reason as UTF-8 bytes, so
								// params are [id, reason].
								params.add(id);
								params.add(bytes(view == null ? "" : ((EditText) view.findViewById(R.id.editcontent))
										.getText().toString()));
								send(activity, method, params, activity.getString(message), adapter);
							}
						}).setNegativeButton(activity.getString(R.string.dlg_negative_button), null).create();
	}

	/** The moderator sign-in (login_mod), the signed-in user's name filled in. */
	public static Dialog getLoginModDialog(final Activity activity, ForumStatus forumStatus,
			final ForumRootAdapter adapter) {
		final View view = LayoutInflater.from(activity).inflate(R.layout.loginmod, null);
		((EditText) view.findViewById(R.id.username_edit)).setText(forumStatus.getUser());
		return new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.login_mod_dialog_title))
				.setView(view).setPositiveButton(activity.getString(R.string.login_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ArrayList params = new ArrayList();
								params.add(bytes(((EditText) view.findViewById(R.id.username_edit)).getText().toString()));
								params.add(bytes(((EditText) view.findViewById(R.id.password_edit)).getText().toString()));
								send(activity, "login_mod", params, activity.getString(R.string.dialog_mod_message),
										adapter);
							}
						}).setNegativeButton(activity.getString(R.string.dlg_negative_button), null).create();
	}

	/**
	 * Stick or unstick, close or open, and (where the forum lets approve) approve or unapprove the
	 * topic, each as its state asks.
	 */
	public static Dialog getModerateDialog(final Activity activity, ForumStatus forumStatus,
			final ForumRootAdapter adapter, final Topic topic) {
		// Each entry is {call name, mode, label string, success message string}. The mode is 2 to
		// undo a state the topic has and 1 to set it, so a sticky topic offers unstick with mode
		// 2.
		final ArrayList<Object[]> entries = new ArrayList<Object[]>();
		entries.add(topic.isSticky() ? new Object[] { "m_stick_topic", 2, R.string.ForumMenuAdapter_topic_menu_unstick,
				R.string.unsticky_successful_msg } : new Object[] { "m_stick_topic", 1,
				R.string.ForumMenuAdapter_topic_menu_stick, R.string.sticky_successful_msg });
		entries.add(topic.isClosed() ? new Object[] { "m_close_topic", 2, R.string.ForumMenuAdapter_topic_menu_open,
				R.string.open_successful_msg } : new Object[] { "m_close_topic", 1,
				R.string.ForumMenuAdapter_topic_menu_close, R.string.close_successful_msg });
		if (forumStatus.isModApprove()) {
			entries.add(topic.isApproved() ? new Object[] { "m_approve_topic", 2,
					R.string.ForumMenuAdapter_topic_menu_unapprove, R.string.unapprove_successful_msg } : new Object[] {
					"m_approve_topic", 1, R.string.ForumMenuAdapter_topic_menu_approve, R.string.approve_successful_msg });
		}
		// names follows the order of entries, so the index the list passes to onClick picks the
		// matching entry.
		String[] names = new String[entries.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = activity.getString((Integer) entries.get(i)[2]);
		}
		return new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.ForumMenuAdapter_topic_menu_moderate))
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Object[] entry = entries.get(which);
						moderate(activity, (String) entry[0], topic.getId(), (Integer) entry[1], activity
								.getString((Integer) entry[3]), adapter);
					}
				}).create();
	}

	/**
	 * The moderator dialogs the topic lists' activities create: DELETE, BAN the author,
	 * DELETE_ALL_POSTS of the author, MODERATE, else (LOGIN_MOD) the moderator sign-in.
	 */
	public static Dialog getTopicDialog(int id, Activity activity, ForumStatus forumStatus,
			ForumRootAdapter adapter, Topic topic) {
		switch (id) {
		case ForumMenuAdapter.DELETE:
			return getDeleteDialog(activity, topic, adapter);
		case ForumMenuAdapter.BAN:
			return getBanDialog(activity, topic.getRealName(), adapter);
		case ForumMenuAdapter.DELETE_ALL_POSTS:
			return getDeleteAllPostDialog(activity, topic.getRealName());
		case ForumMenuAdapter.MODERATE:
			return getModerateDialog(activity, forumStatus, adapter, topic);
		}
		// Any other id, LOGIN_MOD included, gives the moderator sign-in.
		return getLoginModDialog(activity, forumStatus, adapter);
	}

	/** Sends a change of a topic or post: [id, mode] (1 does, 2 undoes). */
	public static void moderate(Activity activity, String method, String id, int mode, String message,
			ForumRootAdapter adapter) {
		ArrayList params = new ArrayList();
		params.add(id);
		// The mode is sent as an Integer, not as bytes, so params are for example [id, 2] to
		// unstick.
		params.add(Integer.valueOf(mode));
		send(activity, method, params, message, adapter);
	}

	/** Shows the engine's progress stage (0 connecting, 1 sending, 2 receiving, 3 processing). */
	public static void updateProgressDialog(ProgressDialog dialog, int stage, Activity activity) {
		if (dialog != null) {
			// A stage outside 0 to 3 clears the message instead of throwing.
			dialog.setMessage(stage >= 0 && stage < STAGES.length ? activity.getString(STAGES[stage]) : "");
		}
	}

	private static ForumStatus status(Activity activity) {
		// Throws ClassCastException when the activity is not a ForumActivityStatus.
		return ((ForumActivityStatus) activity).getForumStatus();
	}

	private static byte[] bytes(String text) {
		return text.getBytes(Charset.forName("UTF-8"));
	}

	/**
	 * Sends a moderation call. When the forum agrees, the message shows (if any), a moderator sign-in
	 * is kept in the forum status and the adapter (if any) loads its list again; else the forum's
	 * reason shows.
	 */
	private static void send(final Activity activity, final String method, ArrayList params, final String message,
			final ForumRootAdapter adapter) {
		final ForumStatus forumStatus = status(activity);
		new TapatalkEngine(forumStatus.getUrl(), new CallBackInterface() {
			public void callBack(ArrayList result) {
				// The callback list carries the reply at index 1 and the call's success flag at
				// index 2. Success needs both that flag and a reply map whose result is TRUE.
				Object answer = result.get(1);
				boolean ok = Boolean.TRUE.equals(result.get(2)) && answer instanceof HashMap
						&& Boolean.TRUE.equals(((HashMap) answer).get("result"));
				// The failure text is the result_text of a reply map, or the reply itself when it
				// is not a map.
				Object reason = answer instanceof HashMap ? ((HashMap) answer).get("result_text") : answer;
				if (ok) {
					if ("login_mod".equals(method)) {
						// After a successful login_mod, the forum status gets setModLogin(false).
						forumStatus.setModLogin(false);
					}
					if (adapter != null) {
						adapter.refresh();
					}
				}
				if (!ok || message != null) {
					// A byte[] reason is decoded as UTF-8, other objects are shown by toString,
					// and a null reason falls back to the generic forum error text.
					Toast.makeText(activity, ok ? message : reason instanceof byte[] ? new String((byte[]) reason,
							Charset.forName("UTF-8")) : reason != null ? reason.toString() : activity
							.getString(R.string.forum_error_msg), Toast.LENGTH_LONG).show();
				}
			}

			// The call is never reported as cancelled, and stage updates from the engine are
			// ignored.
			public boolean isOpCancel() {
				return false;
			}

			public void setOpCancel(boolean opCancel) {
			}

			public void updateSubclassDialog(int op) {
			}
		}, TapPreferenceActivity.getSFR(activity), forumStatus).call(method, params);
	}
}
