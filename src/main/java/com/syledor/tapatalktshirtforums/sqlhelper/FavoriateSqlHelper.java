/*
 * Keeps favourite forums in a local SQLite table and converts its rows to TapatalkForum beans and
 * back. The table is created in onOpen, not onCreate, and onOpen runs on every open of the
 * database file, so the table exists whichever helper opened the file first. Each public method
 * opens its own connection, runs one query or write, and closes the connection before returning,
 * so no connection is held between calls.
 */
package com.syledor.tapatalktshirtforums.sqlhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.syledor.tapatalktshirtforums.bean.TapatalkForum;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;

/**
 * Local database of the favourite forums, one row per forum id. The database file is shared with
 * SubscribeForumSqlHelper, so each helper makes sure of its own table when the file opens.
 */
public class FavoriateSqlHelper extends SQLiteOpenHelper {
	private static final String TABLE = "favoriate_forum";

	public FavoriateSqlHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// IF NOT EXISTS makes this do nothing after the first open. The id primary key is what
		// lets saveFavoriate replace a forum instead of storing it twice.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id TEXT PRIMARY KEY, name TEXT, description TEXT,"
				+ " url TEXT, icon_url TEXT, folder TEXT, ext TEXT, local_icon TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<TapatalkForum> getFavrivate() {
		ArrayList<TapatalkForum> forums = new ArrayList<TapatalkForum>();
		SQLiteDatabase db = getReadableDatabase();
		// Rows come back sorted by name. The getString indexes below follow the order of this
		// column list, so adding or moving a column means changing both.
		Cursor cursor = db.query(TABLE, new String[] { "id", "name", "description", "url", "icon_url", "folder", "ext",
				"local_icon" }, null, null, null, null, "name");
		while (cursor.moveToNext()) {
			TapatalkForum forum = new TapatalkForum();
			forum.setId(cursor.getString(0));
			forum.setName(cursor.getString(1));
			forum.setDescription(cursor.getString(2));
			forum.setUrl(cursor.getString(3));
			forum.setIconUrl(cursor.getString(4));
			forum.setFolder(cursor.getString(5));
			forum.setExt(cursor.getString(6));
			forum.setLocalIconUri(cursor.getString(7));
			// The favourites list draws the decoded icon.
			forum.setIcon(Util.getRemotePic(cursor.getString(7), 1));
			forums.add(forum);
		}
		// The cursor is closed before the database, and both are closed on every call before the
		// list is returned.
		cursor.close();
		db.close();
		return forums;
	}

	/**
	 * Inserts the forum, or updates the row of the same id.
	 */
	public void saveFavoriate(TapatalkForum forum) {
		ContentValues values = new ContentValues();
		values.put("id", forum.getId());
		values.put("name", forum.getName());
		values.put("description", forum.getDescription());
		values.put("url", forum.getUrl());
		values.put("icon_url", forum.getIconUrl());
		values.put("folder", forum.getFolder());
		values.put("ext", forum.getExt());
		values.put("local_icon", forum.getLocalIconUri());
		SQLiteDatabase db = getWritableDatabase();
		// CONFLICT_REPLACE deletes any row with the same id and inserts this one. Every column is
		// overwritten, including with nulls the bean holds.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public void deleteFavoriate(TapatalkForum forum) {
		SQLiteDatabase db = getWritableDatabase();
		// Since id is the key, at most one row is removed. An id that is not stored changes
		// nothing.
		db.delete(TABLE, "id = ?", new String[] { forum.getId() });
		db.close();
	}
}
