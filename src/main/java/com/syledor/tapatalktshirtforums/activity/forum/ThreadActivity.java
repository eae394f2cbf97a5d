/*
 * Hosts one thread's posts. onCreate resolves the ForumStatus before anything else, because the
 * ThreadAdapter is built from its URL and the menu, the title and the downloads all work through
 * that adapter. Work done on other threads, such as icon batches and attachment downloads, reaches
 * the screen only through updateUI, which queues a message to mUIhandler so that views change on
 * the handler's thread. Multi-quote state lives in multiQuoteIds, and the dialog in actionMulti
 * either spends it or clears it.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.forum.ThreadAdapter;
import com.syledor.tapatalktshirtforums.bean.AttachmentInfo;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.CustomTracker;
import com.syledor.tapatalktshirtforums.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The thread (post list) screen, started with the extras topic_id, topic_title, reply_count,
 * forumid, isNew, forumStatus (else the open forum's) and post_id (land on that post): one page of
 * posts in a ThreadAdapter, page and post counts in the custom title, the other pages through the
 * footer and the menu, multi-quote (multiQuoteIds, actionMulti) and attachment downloads (downFile).
 * mFocusItemPosition is the row of the page landed on or last tapped.
 */
public class ThreadActivity extends Activity implements ForumActivityStatus {
	private static final int REPLY = 1;
	private static final int FIRST_PAGE = 2;
	private static final int LAST_PAGE = 3;
	private static final int DOWNLOADED = 30;
	private static final int DOWNLOAD_FAILED = 31;
	public ArrayList<String> multiQuoteIds = new ArrayList<String>();
	public int mFocusItemPosition;
	private ForumStatus forumStatus;
	private ThreadAdapter mAdapter;

	/**
	 * Built with the activity, so it is bound to the thread that creates the activity. What 14
	 * redraws the adapter's rows after icon downloads. DOWNLOADED shows the View button of the
	 * AttachmentInfo sent as obj. DOWNLOAD_FAILED shows a long toast.
	 */
	private Handler mUIhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 14) {
				mAdapter.updateIcons();
			} else if (msg.what == DOWNLOADED) {
				((AttachmentInfo) msg.obj).viewButton.setVisibility(View.VISIBLE);
			} else if (msg.what == DOWNLOAD_FAILED) {
				Toast.makeText(ThreadActivity.this, getString(R.string.download_no_sdcard_dlg_msg), Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forumStatus = (ForumStatus) getIntent().getSerializableExtra("forumStatus");
		// Some in-post links start this screen without the forum status.
		if (forumStatus == null)
			forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		// The custom-title feature must be requested before setContentView, or the window throws.
		// updateTitle fills this title later.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.threadview);
		// Built last, because forumStatus must already be set when its URL is read here.
		mAdapter = new ThreadAdapter(this, forumStatus.getUrl());
	}

	public ThreadAdapter getThreadAdapter() {
		return mAdapter;
	}

	/** For example page 2 of 3 with 23 posts: "2/3 pages" and "23 posts". */
	public void updateTitle(int mPage, int totalPage, int mPost) {
		// Sets the title layout each time, before page_text and post_text are looked up inside it.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.thread_title);
		((TextView) findViewById(R.id.page_text)).setText(mPage + "/" + totalPage + " "
				+ getString(R.string.ThreadActivity_currentpage_4));
		((TextView) findViewById(R.id.post_text)).setText(mPost + " " + getString(R.string.ThreadActivity_currentpage_3));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Called on every menu opening, so group 0 is dropped first. Without this the entries
		// would duplicate, and the reply entry would not follow canReply as it changes.
		menu.removeGroup(0);
		if (mAdapter.canReply)
			menu.add(0, REPLY, 0, getString(R.string.reply_post));
		menu.add(0, FIRST_PAGE, 1, getString(R.string.ThreadActivity_firstpage_string));
		menu.add(0, LAST_PAGE, 2, getString(R.string.ThreadActivity_lastpage_string));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == REPLY) {
			mAdapter.reply("");
		} else if (item.getItemId() == FIRST_PAGE) {
			// Pages count from 0, so the last page is getPageCount() - 1. For example, 3 pages
			// gives page 2.
			mAdapter.getPage(0);
		} else if (item.getItemId() == LAST_PAGE) {
			mAdapter.getPage(mAdapter.getPageCount() - 1);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A tap on a post while posts wait to be quoted: reply quoting them all, add the tapped post
	 * (at mFocusItemPosition) to them, or clear them.
	 */
	public void actionMulti() {
		// Read once while the dialog is built, so the buttons act on the post tapped now even if
		// mFocusItemPosition moves later.
		final String postId = mAdapter.getPost(mFocusItemPosition).postId;
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
				getString(R.string.multi_quote_string, multiQuoteIds.size()));
		builder.setPositiveButton(getString(R.string.multi_quote_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Joins the queued ids with '-', so [11, 15, 20] becomes "11-15-20". The list is
				// cleared before quoting, so the next tap starts with nothing queued.
				StringBuilder ids = new StringBuilder();
				for (int i = 0; i < multiQuoteIds.size(); i++)
					ids.append(i > 0 ? "-" : "").append(multiQuoteIds.get(i));
				multiQuoteIds.clear();
				mAdapter.quote(ids.toString());
			}
		});
		// The add button appears only for a post not yet queued, so an id never enters the list
		// twice.
		if (!multiQuoteIds.contains(postId)) {
			builder.setNeutralButton(getString(R.string.QuickAction_Multi), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					multiQuoteIds.add(postId);
				}
			});
		}
		builder.setNegativeButton(getString(R.string.multi_quote_cancel_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel drops every queued post, not only the tapped one.
				multiQuoteIds.clear();
			}
		});
		builder.show();
	}

	/**
	 * Downloads an attachment into the download folder (the forum's cookies go along on its own
	 * host); once saved, info's localUri and mimeType are filled and its View button shows.
	 */
	public void downFile(final String url, final AttachmentInfo info) {
		// The path is the preferred download folder plus the attachment's name. A file of the same
		// name there is truncated and rewritten.
		final File file = new File(TapPreferenceActivity.getDownloadLocation(this), info.name);
		// Host names are compared ignoring case. An attachment on another host gets no cookies at
		// all.
		final String cookie = Util.getHost(url).equalsIgnoreCase(Util.getHost(forumStatus.getUrl())) ? forumStatus
				.getCookie() : null;
		// Network and file work runs off the main thread, and results come back only through
		// updateUI.
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (cookie != null)
						conn.setRequestProperty("Cookie", cookie);
					// Only a 200 answer is saved. Any other code, or any exception, ends in
					// DOWNLOAD_FAILED below.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// Creates the download folder and its parents if they are missing.
						file.getParentFile().mkdirs();
						InputStream in = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						int n;
						// Copies in 8192-byte chunks until read reports the end of the stream.
						while ((n = in.read(buffer)) > 0)
							out.write(buffer, 0, n);
						out.close();
						in.close();
						// Takes the text after the last dot, lower-cased, so "Photo.JPG" gives
						// "jpg". A name with no dot yields the whole name, because lastIndexOf
						// returns -1 and substring then starts at 0.
						String extension = info.name.substring(info.name.lastIndexOf('.') + 1).toLowerCase();
						info.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						// Falls back to the server's Content-Type when MimeTypeMap does not know
						// the extension.
						if (info.mimeType == null)
							info.mimeType = conn.getContentType();
						info.localUri = file.getAbsolutePath();
						updateUI(DOWNLOADED, info);
						// Returns so that the failure message below is sent only when the save did
						// not complete.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateUI(DOWNLOAD_FAILED, info);
			}
		}.start();
	}

	public void showProgress() {
	}

	public void closeProgress() {
	}

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	public CustomTracker getTracker() {
		// This screen has no tracker, so callers get null.
		return null;
	}

	public void updateDialog(int dlgType) {
	}

	public void updateUI(int what, Object data) {
		// Safe to call from any thread. The message goes to mUIhandler with data as its obj.
		mUIhandler.sendMessage(mUIhandler.obtainMessage(what, data));
	}
}
