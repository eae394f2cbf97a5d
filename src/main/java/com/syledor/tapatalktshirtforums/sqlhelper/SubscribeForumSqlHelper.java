/*
 * Stores a list of forums for each forum site url in a local SQLite table and rebuilds them as
 * Forum beans. The table is created in onOpen with IF NOT EXISTS rather than in onCreate, so it
 * exists whichever helper sharing the file opened it. Rows are keyed by the pair (url, forum_id),
 * so the same forum id can be saved once for each site. Each method opens its own connection and
 * closes it before returning.
 */
package com.syledor.tapatalktshirtforums.sqlhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.syledor.tapatalktshirtforums.bean.Forum;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local database of subscribed forums, per forum site (url): the forums the site itself cannot
 * subscribe to (categories, or a site without forum subscriptions). The database file is shared
 * with FavoriateSqlHelper, so each helper makes sure of its own table when the file opens.
 */
public class SubscribeForumSqlHelper extends SQLiteOpenHelper {
	private static final String TABLE = "subscribe_forum";

	public SubscribeForumSqlHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (url TEXT, forum_id TEXT, name TEXT, description TEXT,"
				+ " logo_url TEXT, sub_only INTEGER, PRIMARY KEY (url, forum_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The site's subscribed forums by name; empty, never null, when there are none. */
	public ArrayList<Forum> get(String forumUrl) {
		ArrayList<Forum> forums = new ArrayList<Forum>();
		SQLiteDatabase db = getReadableDatabase();
		// Only the given site's rows are read, sorted by name. The column indexes below follow
		// this projection.
		Cursor cursor = db.query(TABLE, new String[] { "forum_id", "name", "description", "logo_url", "sub_only" }, "url = ?",
				new String[] { forumUrl }, null, null, "name");
		while (cursor.moveToNext()) {
			// The row is rebuilt as the key/value map that Forum.createForumBean reads. The stored
			// name goes under forum_name, and sub_only becomes a Boolean again (a stored 1 reads
			// true, a 0 reads false).
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("forum_id", cursor.getString(0));
			map.put("forum_name", cursor.getString(1));
			map.put("description", cursor.getString(2));
			map.put("logo_url", cursor.getString(3));
			map.put("sub_only", Boolean.valueOf(cursor.getInt(4) == 1));
			forums.add(Forum.createForumBean(map, null, null, null, null, null));
		}
		cursor.close();
		db.close();
		return forums;
	}

	/** Inserts the forum for the site, or updates its row. */
	public void save(String forumUrl, Forum forum) {
		ContentValues values = new ContentValues();
		values.put("url", forumUrl);
		values.put("forum_id", forum.getId());
		values.put("name", forum.getName());
		values.put("description", forum.getDescription());
		values.put("logo_url", forum.getLogoURL());
		// SQLite has no boolean column, so sub_only is kept as 1 or 0, the values that get
		// compares with 1.
		values.put("sub_only", forum.isSubOnly() ? 1 : 0);
		SQLiteDatabase db = getWritableDatabase();
		// A second save of the same url and forum id replaces the whole row instead of failing on
		// the key.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/** Removes the forum of the site; whether it was there. */
	public boolean delete(String forumUrl, String forumId) {
		SQLiteDatabase db = getWritableDatabase();
		int rows = db.delete(TABLE, "url = ? AND forum_id = ?", new String[] { forumUrl, forumId });
		db.close();
		// delete returns the number of rows removed. With the composite key that number is 0 or 1.
		return rows > 0;
	}
}
