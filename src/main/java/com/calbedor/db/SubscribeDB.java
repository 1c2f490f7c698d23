/*
 * SQLite helper holding channel subscription rows of tag, name and subscribed flag, ordered by the
 * auto-increment _id so that reads come back in insertion order. getInstance hands out one shared
 * instance per application context. getList reads one tag's rows, and setSubscribed updates a row
 * or appends one.
 */
package com.calbedor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.types.SubscribeItem;
import com.calbedor.types.SubscribeList;

/**
 * 栏目订阅记录（SQLite）：每条为 tag（栏目列表地址）、栏目名、是否订阅，按写入顺序排列。
 */
public class SubscribeDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "subscribe.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "subscribe";

	private static SubscribeDB sInstance;
	private final Context mAppContext;

	private SubscribeDB(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		mAppContext = appContext;
	}

	/**
	 * 每个 Application 一个实例
	 */
	public static synchronized SubscribeDB getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// When a different application context arrives, the old helper is closed before a new one
		// is created.
		if (sInstance == null || sInstance.mAppContext != appContext) {
			if (sInstance != null) {
				sInstance.close();
			}
			sInstance = new SubscribeDB(appContext);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT NOT NULL, name TEXT NOT NULL, subscribed INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with its data and recreates it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * tag 下的订阅记录，按写入顺序；没有记录时为空列表
	 */
	public SubscribeList getList(String tag) {
		SubscribeList list = new SubscribeList(tag);
		// String.valueOf turns a null tag into the text "null", so a null tag is queried as that
		// string instead of failing.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"name", "subscribed"}, "tag = ?",
				new String[] {String.valueOf(tag)}, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				list.add(new SubscribeItem(cursor.getString(0), cursor.getInt(1) != 0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 改一条记录的订阅状态，没有则在末尾添加
	 */
	public void setSubscribed(String tag, String name, boolean subscribed) {
		ContentValues values = new ContentValues();
		values.put("subscribed", subscribed ? 1 : 0);
		String[] args = {String.valueOf(tag), name};
		// Tries an update first and inserts a new row only when no row matched both tag and name.
		// As long as rows are written only here, each tag and name pair has a single row.
		if (getWritableDatabase().update(TABLE, values, "tag = ? AND name = ?", args) == 0) {
			values.put("tag", String.valueOf(tag));
			values.put("name", name);
			getWritableDatabase().insert(TABLE, null, values);
		}
	}

	/**
	 * 删除全部订阅记录
	 */
	public void clear() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
