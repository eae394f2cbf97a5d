package com.syledor.tapatalktshirtforums.sqlhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.syledor.tapatalktshirtforums.bean.Forum;

import java.util.ArrayList;

/**
 * Local database of subscribed forums, per forum site.
 */
public class SubscribeForumSqlHelper extends SQLiteOpenHelper {

	public SubscribeForumSqlHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		throw new UnsupportedOperationException();
	}

	public ArrayList<Forum> get(String forumUrl) {
		throw new UnsupportedOperationException();
	}
}
