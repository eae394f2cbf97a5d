/*
 * Static helpers around a cache tree under the external storage directory, with icons/, ads/ and
 * session/ folders. They store cached data as serialized HashMaps and decode downloaded files into
 * bitmaps. They also cover formatting, MD5 naming and tab views. Cache names are relative to the
 * cache root unless they start with '/'. BitMapLoader fills icons/ from a worker thread, naming
 * each file by the MD5 of its URL, and getForumScaledIcon reads the same names back.
 */
package com.syledor.tapatalktshirtforums.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.bean.BaseBean;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Static helpers: the file cache (icons, ads, cached session data), remote pictures, formatting,
 * digests and tab indicators. BitMapLoader downloads queued icons in the background.
 */
public class Util {
	/**
	 * Computed when the class loads; createCacheDir assigns it again from the current root before
	 * creating the folder.
	 */
	public static String cacheAdsPath = getCacheRoot() + "ads/";

	private static String getCacheRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/tshirtforums/";
	}

	private static File getCacheFile(String name) {
		// An absolute path is used as given: 'icons/ab' becomes the cache root plus 'icons/ab',
		// while '/x/y' stays '/x/y'.
		return name.startsWith("/") ? new File(name) : new File(getCacheRoot() + name);
	}

	public static void createCacheDir() {
		cacheAdsPath = getCacheRoot() + "ads/";
		new File(cacheAdsPath).mkdirs();
		new File(getCacheRoot() + "icons/").mkdirs();
		new File(getCacheRoot() + "session/").mkdirs();
	}

	/**
	 * Drops the cached session data (topic pages); icons and ads stay.
	 */
	public static void cleanCache() {
		delete(new File(getCacheRoot() + "session/"));
	}

	/**
	 * Works depth-first, removing children before their folder, because File.delete fails on a
	 * non-empty directory; a plain file has null listFiles and is simply deleted.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				delete(children[i]);
			}
		}
		file.delete();
	}

	public static boolean checkLocalData(String path) {
		return new File(path).exists();
	}

	public static boolean checkCacheData(String name) {
		return getCacheFile(name).exists();
	}

	public static void cacheData(String name, HashMap data) {
		File file = getCacheFile(name);
		// Parent folders are made first so that a name under a new subfolder can be written.
		file.getParentFile().mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(data);
			out.close();
		} catch (Exception e) {
			// A failed write removes the partial file, so checkCacheData will not report a
			// half-written entry.
			file.delete();
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a missing or unreadable file and for a failed deserialization alike; the
	 * caller casts the result.
	 */
	public static Object getCacheData(String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(getCacheFile(name)));
			Object data = in.readObject();
			in.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getRemotePic(String path) {
		return getRemotePic(path, 1);
	}

	public static Bitmap getRemotePicSmall(String path) {
		return getRemotePic(path, 2);
	}

	/**
	 * Decodes a downloaded picture; sample is the down-scaling factor (1 = full size); null when
	 * there is none.
	 */
	public static Bitmap getRemotePic(String path, int sample) {
		// A bean whose icon has not been downloaded yet has no path.
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 keeps every second pixel in each direction, so a 200x200 file decodes to
		// 100x100.
		options.inSampleSize = sample;
		// decodeFile gives null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(getCacheFile(path).getAbsolutePath(), options);
	}

	/**
	 * A forum logo from the icon cache; cacheFolder, when given, is the folder it was cached in.
	 */
	public static Bitmap getForumScaledIcon(String url, Activity activity, String cacheFolder) {
		// This must match the name addElement gives by default: 'icons/' plus the MD5 of the URL.
		// A cacheFolder is prepended as it is, so it needs its own trailing '/'.
		String name = (cacheFolder == null ? "icons/" : cacheFolder) + getMD5(url);
		return getRemotePic(name, 1);
	}

	public static String getMD5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < hash.length; i++) {
				// Masking with 0xff turns the signed byte into 0-255, so -1 prints as 'ff'; the 16
				// digest bytes give 32 hex chars.
				hex.append(String.format("%02x", hash[i] & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getHost(String url) {
		try {
			return new URL(url).getHost();
		} catch (Exception e) {
			// A malformed URL gives an empty host instead of an exception.
			return "";
		}
	}

	public static String formatSize(long size) {
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024 * 1024) {
			// For example, 1536 gives '1.5 KB' and 1048576 gives '1.0 MB', with the decimal mark
			// of the default locale.
			return String.format("%.1f KB", size / 1024.0);
		}
		return String.format("%.1f MB", size / (1024.0 * 1024.0));
	}

	public static String formatDate(Date date, Context context) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String time = TapPreferenceActivity.is24TimeFormat(context) ? "HH:mm" : "h:mm a";
		// The same year and day of year means today, which is shown as the time only. An older
		// date in 24-hour mode reads like 'Mar 5, 14:30'.
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return new SimpleDateFormat(time).format(date);
		}
		return new SimpleDateFormat("MMM d, " + time).format(date);
	}

	public static String formatDateInThread(Date date, Activity activity) {
		String time = TapPreferenceActivity.is24TimeFormat(activity) ? "HH:mm" : "h:mm a";
		// A new SimpleDateFormat per call means no formatter instance is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd " + time).format(date);
	}

	/**
	 * Post content arrives as bytes; NUL bytes, which no text holds, are dropped before decoding.
	 */
	public static byte[] parseByteArray(byte[] data) {
		int n = 0;
		// Works in two passes: copy the non-zero bytes forward, then trim to their count. For
		// example, {65,0,66} gives {65,66}. An array with no zeros still comes back as a new copy.
		byte[] clean = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0) {
				clean[n++] = data[i];
			}
		}
		byte[] result = new byte[n];
		System.arraycopy(clean, 0, result, 0, n);
		return result;
	}

	public static View prepareTabView(String title, Activity activity, ForumStatus forumStatus) {
		TextView tab = new TextView(activity);
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(4, 12, 4, 12);
		// A null ForumStatus falls through to the light colours.
		if (forumStatus != null && !forumStatus.isLightTheme()) {
			tab.setTextColor(Color.WHITE);
			tab.setBackgroundColor(Color.DKGRAY);
		} else {
			tab.setTextColor(Color.BLACK);
			tab.setBackgroundColor(ForumStatus.getHeadBlue());
		}
		return tab;
	}

	/**
	 * Background download queue for icons and pictures. Each downloaded file is stored under the
	 * icon cache (or the given path) and becomes the bean's local icon uri. startDownload hands the
	 * queued items to the download thread, which finishes them even when the queue is cleared for
	 * the next batch; waitForDownload blocks until more items are done or all are finished.
	 */
	public static class BitMapLoader {
		/**
		 * The three lists run in parallel: index i of datas, urls and paths describes one item.
		 */
		private ArrayList<BaseBean> datas = new ArrayList<BaseBean>();
		private ArrayList<String> urls = new ArrayList<String>();
		private ArrayList<String> paths = new ArrayList<String>();
		/** Items of the queue already handed to the download thread. */
		private int started = 0;
		/** Handed-over items, each {bean, url, path}, not yet downloaded. */
		private LinkedList<Object[]> work = new LinkedList<Object[]>();
		/**
		 * done counts items finished over the loader's whole life; reported is the value
		 * waitForDownload last returned at, so done greater than reported means new progress.
		 */
		private int done = 0;
		private int reported = 0;
		/**
		 * Once set, it stops the worker before its next item and releases any waiters; nothing
		 * clears it.
		 */
		private boolean destroyed = false;
		/**
		 * Non-null while a worker runs; the worker sets it back to null under the lock as it
		 * exits, so the next startDownload starts a new thread.
		 */
		private Thread worker;

		public BitMapLoader() {
		}

		public void addElement(BaseBean bean, String url) {
			addElement(bean, url, null);
		}

		public synchronized void addElement(BaseBean bean, String url, String path) {
			datas.add(bean);
			urls.add(url);
			// The default path is absolute under icons/, which is the name getForumScaledIcon
			// looks up.
			paths.add(path != null ? path : getCacheRoot() + "icons/" + getMD5(url));
		}

		public synchronized int getCount() {
			return datas.size();
		}

		public synchronized ArrayList<BaseBean> getDatas() {
			return new ArrayList<BaseBean>(datas);
		}

		public synchronized void clearDatas() {
			datas.clear();
			urls.clear();
			paths.clear();
			// Resetting started to 0 keeps the next batch's indices in step with the cleared
			// lists; items already in work still get downloaded.
			started = 0;
		}

		public synchronized boolean isDownloadFinished() {
			// Also true before any startDownload, since work is empty then.
			return destroyed || work.isEmpty();
		}

		public synchronized void waitForDownload() {
			// Woken by the worker's notifyAll after each item, or by destory. With reported at 3,
			// it returns once done reaches 4 or the queue empties.
			while (!isDownloadFinished() && done == reported) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt returns at once and leaves reported unchanged.
					return;
				}
			}
			reported = done;
		}

		public synchronized void destory() {
			destroyed = true;
			notifyAll();
		}

		public synchronized void startDownload() {
			// Only items added since the last call are queued: with started at 5 and 8 items,
			// items 5 to 7 are handed over.
			for (; started < datas.size(); started++) {
				work.add(new Object[] { datas.get(started), urls.get(started), paths.get(started) });
			}
			// A running worker will take the new work, because it checks the queue under this same
			// lock before it exits.
			if (worker != null) {
				return;
			}
			worker = new Thread() {
				public void run() {
					while (true) {
						Object[] item;
						synchronized (BitMapLoader.this) {
							if (destroyed || work.isEmpty()) {
								worker = null;
								return;
							}
							// The item stays at the head while it downloads, so isDownloadFinished
							// stays false until it is done. The lock is released so that other
							// calls do not wait on the network.
							item = work.getFirst();
						}
						BaseBean bean = (BaseBean) item[0];
						// The bean gets its local uri only when the download succeeds; a failed
						// icon keeps whatever uri it had.
						if (download((String) item[1], (String) item[2], bean.getCookies())) {
							bean.setLocalIconUri((String) item[2]);
						}
						synchronized (BitMapLoader.this) {
							work.removeFirst();
							done++;
							BitMapLoader.this.notifyAll();
						}
					}
				}
			};
			worker.start();
		}

		private boolean download(String url, String path, String cookies) {
			File file = new File(path);
			// An existing file counts as done without any request, so a cached file is never
			// fetched again.
			if (file.exists()) {
				return true;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(60000);
				if (cookies != null) {
					conn.setRequestProperty("Cookie", cookies);
				}
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				file.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				// The body goes to a .part file that is renamed only after it is fully read, so a
				// cut-off download never appears under the final name.
				File part = new File(path + ".part");
				FileOutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				return part.renameTo(file);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
