/*
 * Stores and reads the app's data in one SQLite database opened through an SQLiteOpenHelper. The
 * generic _insert, _delete, _update, _query and _rawQuery helpers do all database access, and the
 * table-specific methods build ContentValues or selections for them and map result rows onto
 * ConfigInfo and VideoInfo. Each of these helpers first stores the helper's cached database in the
 * shared dao field, so that field holds whatever the latest call obtained. Single-row getters read
 * the first matching row and return null or 0 when none matches, array getters return an empty
 * array, and fetch methods hand an open cursor to the caller.
 */
package com.jalrazo.besttube.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalrazo.besttube.C;
import com.jalrazo.besttube.info.ConfigInfo;
import com.jalrazo.besttube.info.VideoInfo;
import com.jalrazo.common.D;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over one SQLite file holding four tables: videos, feedvideos, advideos and configs.
 * Each write takes and releases its own reference to the helper's shared database, so cursors the
 * query helpers returned stay usable; close() releases the helper's own.
 */
public class DbAdapter {
	private static final String TAG = "DbAdapter";
	private final Context ctx;
	private DatabaseHelper dbHelper;
	/**
	 * Overwritten by every helper call, so it is only meaningful right after the call that set it.
	 */
	private SQLiteDatabase dao = null;

	/**
	 * SQLiteOpenHelper runs onCreate only when the database file does not exist yet, and runs
	 * onUpgrade when DATABASE_VERSION is above the stored version.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(C.Videos.CREATE_TABLE);

			db.execSQL(C.FeedVideos.CREATE_TABLE);

			db.execSQL(C.AdVideos.CREATE_TABLE);

			db.execSQL(C.Configs.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			if (newVersion > 1 && oldVersion == 1) {
				db.execSQL(C.AdVideos.DELETE_TABLE);
				db.execSQL(C.AdVideos.CREATE_TABLE);
			}
			if (oldVersion < 3 && newVersion >= 3) {
				db.execSQL(C.Configs.DELETE_TABLE);
				db.execSQL(C.Configs.CREATE_TABLE);
			}
		}
	}

	public DbAdapter(Context ctx) {
		this.ctx = ctx;
		// Constructing the helper does not open the file; it is opened on the first
		// getWritableDatabase or getReadableDatabase call.
		dbHelper = new DatabaseHelper(ctx);
	}

	public void close() {
		// Closes the helper's open database; a later helper call reopens it through dbHelper.
		dbHelper.close();
	}

	public long _insert(String table, String nullColumnHack,
			ContentValues values) {
		long id = 0;
		try {
			dao = dbHelper.getWritableDatabase();
			// getWritableDatabase returns the helper's cached instance, so the extra reference
			// taken here is what the close in finally gives back, leaving that instance open for
			// later calls and for cursors still in use.
			dao.acquireReference();
			// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
			id = dao.insert(table, nullColumnHack, values);
		} finally {
			if (dao != null)
				dao.close();
		}
		return id;
	}

	public int _delete(String table, String whereClause, String[] whereArgs) {
		int ret = 0;
		try {
			dao = dbHelper.getWritableDatabase();
			dao.acquireReference();
			ret = dao.delete(table, whereClause, whereArgs);
		} finally {
			if (dao != null)
				dao.close();
		}
		return ret;
	}

	public int _update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		int ret = 0;
		try {
			dao = dbHelper.getWritableDatabase();
			dao.acquireReference();
			ret = dao.update(table, values, whereClause, whereArgs);
		} finally {
			if (dao != null)
				dao.close();
		}
		return ret;
	}

	public Cursor _query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		// No reference is taken or released here, because the returned cursor must stay readable
		// on the helper's database until the caller closes it.
		dao = dbHelper.getReadableDatabase();
		Cursor mCursor = dao.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
		if (mCursor != null) {
			// Positioning on the first row lets callers read a single-row result without moving
			// the cursor themselves.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor _query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		dao = dbHelper.getReadableDatabase();
		Cursor mCursor = dao.query(distinct, table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor _rawQuery(String sql) {
		dao = dbHelper.getReadableDatabase();
		// The SQL runs as given with no bind arguments, so any values must already be in the
		// string.
		Cursor mCursor = dao.rawQuery(sql, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// Config
	public long insertConfig(ConfigInfo config) {
		ContentValues args = new ContentValues();
		args.put("key", config.key);
		if (config.group == null) {
			// Mutates the caller's object: a config without a group becomes its own group, so
			// getConfigByGroup(key) also finds it.
			config.group = config.key;
		}
		args.put("key_group", config.group);
		args.put("value", config.value);
		args.put("type", config.type);
		// Seconds since the epoch truncated to int, e.g. 1234567890123 ms becomes 1234567890.
		args.put("created",
				(int) (System.currentTimeMillis() / 1000));
		return _insert("configs", null, args);
	}

	public boolean deleteConfig(String key) {
		return _delete("configs", "key=?",
				new String[] { String.valueOf(key) }) > 0;
	}

	public boolean deleteConfigByGroup(String group) {
		return _delete("configs", "key_group=?",
				new String[] { String.valueOf(group) }) > 0;
	}

	public boolean updateConfig(String key, String value) {
		// -1 means the update applies to rows with this key whatever their type.
		return updateConfig(key, value, -1);
	}

	public boolean updateConfig(String key, String value, int type) {
		ContentValues args = new ContentValues();
		args.put("value", value);
		args.put("created",
				(int) (System.currentTimeMillis() / 1000));
		if (type >= 0) {
			// The type is written into the clause itself, e.g. type 2 gives "key=? and type=2", so
			// only rows with both that key and that type are changed.
			return _update("configs", args, "key=? and type=" + type,
					new String[] { String.valueOf(key) }) > 0;
		}
		return _update("configs", args, "key=?",
				new String[] { String.valueOf(key) }) > 0;
	}

	public ConfigInfo[] getConfigs(String key) {
		List<ConfigInfo> list = new ArrayList<ConfigInfo>();
		// A distinct query, so rows identical in every projected column are returned once.
		Cursor cursor = _query(true, "configs", C.Configs.PROJECTION,
				"key=?", new String[] { String.valueOf(key) }, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						ConfigInfo item = new ConfigInfo();
						item.key = cursor.getString(cursor
								.getColumnIndex("key"));
						item.group = cursor.getString(cursor
								.getColumnIndex("key_group"));
						item.value = cursor.getString(cursor
								.getColumnIndex("value"));
						item.type = cursor.getInt(cursor
								.getColumnIndex("type"));
						list.add(item);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Returns an empty array, never null, when no row matches.
		return list.toArray(new ConfigInfo[0]);
	}

	public ConfigInfo[] getConfigByGroup(String group) {
		List<ConfigInfo> list = new ArrayList<ConfigInfo>();
		Cursor cursor = _query(true, "configs", C.Configs.PROJECTION,
				"key_group=?", new String[] { String.valueOf(group) }, null, null,
				null, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						ConfigInfo item = new ConfigInfo();
						item.key = cursor.getString(cursor
								.getColumnIndex("key"));
						item.group = cursor.getString(cursor
								.getColumnIndex("key_group"));
						item.value = cursor.getString(cursor
								.getColumnIndex("value"));
						item.type = cursor.getInt(cursor
								.getColumnIndex("type"));
						list.add(item);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list.toArray(new ConfigInfo[0]);
	}

	// Ad Video
	public long insertAdVideo(String uri) {
		ContentValues args = new ContentValues();
		args.put("uri", uri);
		// Every new row starts with STATUS_CLICKED; no method here changes a row's status
		// afterwards.
		args.put("status", C.AdVideos.STATUS_CLICKED);
		args.put("created",
				(int) (System.currentTimeMillis() / 1000));
		return _insert("advideos", null, args);
	}

	public boolean deleteAdVideo(String uri) {
		return _delete("advideos",
				"uri=?", new String[] { String.valueOf(uri) }) > 0;
	}

	/**
	 * Returns 0 when no row has this uri; with several rows, the first under C.DEFAULT_SORT_ORDER
	 * decides the status.
	 */
	public int checkAdStatus(String uri) {
		int status = 0;
		Cursor mCursor = _query("advideos", C.AdVideos.PROJECTION,
				"uri=? ", new String[] { String.valueOf(uri) }, null, null,
				C.DEFAULT_SORT_ORDER);
		if (mCursor != null) {
			try {
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					status = mCursor.getInt(mCursor
							.getColumnIndex("status"));
				}
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}
		return status;
	}

	// Feed Video
	public long insertFeedVideo(VideoInfo video, String type) {
		ContentValues args = new ContentValues();
		args.put("vid", video.id);
		args.put("title", video.title);
		args.put("thumbnail", video.thumbnail);
		args.put("uri", video.uri);
		args.put("duration", video.duration);
		args.put("rating", video.rating);
		args.put("type", type);
		// getFeedVideo matches cdate against the same D.formatDate("yyyyMMdd") call, so a row is
		// found only while that call still returns the value stored here.
		args.put("cdate", D.formatDate("yyyyMMdd"));
		args.put("created",
				(int) (System.currentTimeMillis() / 1000));
		return _insert("feedvideos", null, args);
	}

	public boolean deleteFeedVideo(long rowId) {
		// rowId is a long, so concatenating it cannot add other SQL to the clause.
		return _delete("feedvideos", "_id=" + rowId,
				null) > 0;
	}

	public boolean deleteFeedVideo(String type) {
		return _delete("feedvideos", "type=?",
				new String[] { String.valueOf(type) }) > 0;
	}

	public VideoInfo getFeedVideo(String type) {
		String date = D.formatDate("yyyyMMdd");
		VideoInfo video = null;
		// Both the type and the cdate value must match; when several rows do, the first under
		// C.DEFAULT_SORT_ORDER is returned.
		Cursor mCursor = _query("feedvideos", C.FeedVideos.PROJECTION,
				"type=?  AND cdate=? ",
				new String[] { String.valueOf(type), String.valueOf(date) }, null,
				null, C.DEFAULT_SORT_ORDER);
		if (mCursor != null) {
			try {
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					video = new VideoInfo();
					video.id = mCursor.getString(mCursor
							.getColumnIndex("vid"));
					video.thumbnail = mCursor.getString(mCursor
							.getColumnIndex("thumbnail"));
					video.uri = mCursor.getString(mCursor
							.getColumnIndex("uri"));
					video.title = mCursor.getString(mCursor
							.getColumnIndex("title"));
					video.duration = mCursor.getInt(mCursor
							.getColumnIndex("duration"));
					video.rating = mCursor.getFloat(mCursor
							.getColumnIndex("rating"));
				}
			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return video;
	}

	public VideoInfo getFeedVideoByVid(String vid, String type) {
		VideoInfo video = null;
		// The lookup matches on vid alone, so a row of any type can be returned.
		Cursor mCursor = _query("feedvideos", C.FeedVideos.PROJECTION,
				"vid=?", new String[] { String.valueOf(vid) }, null, null,
				C.DEFAULT_SORT_ORDER);
		if (mCursor != null) {
			try {
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					video = new VideoInfo();
					video.id = mCursor.getString(mCursor
							.getColumnIndex("vid"));
					video.thumbnail = mCursor.getString(mCursor
							.getColumnIndex("thumbnail"));
					video.uri = mCursor.getString(mCursor
							.getColumnIndex("uri"));
					video.title = mCursor.getString(mCursor
							.getColumnIndex("title"));
					video.duration = mCursor.getInt(mCursor
							.getColumnIndex("duration"));
					video.rating = mCursor.getFloat(mCursor
							.getColumnIndex("rating"));
				}
			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return video;
	}

	// Video
	public long insertVideo(VideoInfo video) {
		ContentValues args = new ContentValues();
		args.put("vid", video.id);
		args.put("title", video.title);
		args.put("thumbnail", video.thumbnail);
		args.put("uri", video.uri);
		args.put("duration", video.duration);
		args.put("rating", video.rating);
		args.put("created",
				(int) (System.currentTimeMillis() / 1000));
		return _insert("videos", null, args);
	}

	public boolean deleteVideo(long rowId) {
		return _delete("videos", "_id=" + rowId, null) > 0;
	}

	public boolean deleteVideo(String vid) {
		return _delete("videos", "vid=?",
				new String[] { String.valueOf(vid) }) > 0;
	}

	/**
	 * Looks up by the table's _id primary key rather than by vid; returns null when no row has
	 * that id.
	 */
	public VideoInfo getVideo(long rowId) {
		VideoInfo video = null;
		Cursor mCursor = _query("videos", C.Videos.PROJECTION,
				"_id=" + rowId, null, null, null, null);
		if (mCursor != null) {
			try {
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					video = new VideoInfo();
					video.id = mCursor.getString(mCursor
							.getColumnIndex("vid"));
					video.thumbnail = mCursor.getString(mCursor
							.getColumnIndex("thumbnail"));
					video.uri = mCursor.getString(mCursor
							.getColumnIndex("uri"));
					video.title = mCursor.getString(mCursor
							.getColumnIndex("title"));
					video.duration = mCursor.getInt(mCursor
							.getColumnIndex("duration"));
					video.rating = mCursor.getFloat(mCursor
							.getColumnIndex("rating"));
				}
			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return video;
	}

	public VideoInfo getVideo(String vid) {
		VideoInfo video = null;
		// Returns the first row stored under this vid when several exist, or null when none does.
		Cursor mCursor = _query("videos", C.Videos.PROJECTION,
				"vid=?", new String[] { String.valueOf(vid) }, null, null, null);
		if (mCursor != null) {
			try {
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					video = new VideoInfo();
					video.id = mCursor.getString(mCursor
							.getColumnIndex("vid"));
					video.thumbnail = mCursor.getString(mCursor
							.getColumnIndex("thumbnail"));
					video.uri = mCursor.getString(mCursor
							.getColumnIndex("uri"));
					video.title = mCursor.getString(mCursor
							.getColumnIndex("title"));
					video.duration = mCursor.getInt(mCursor
							.getColumnIndex("duration"));
					video.rating = mCursor.getFloat(mCursor
							.getColumnIndex("rating"));
				}
			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return video;
	}

	public boolean updateVideo(long rowId, int currIndex, int size, int status) {
		ContentValues args = new ContentValues();
		args.put("cur_index", currIndex);
		args.put("size", size);
		args.put("status", status);
		args.put("created",
				(int) (System.currentTimeMillis() / 1000));
		// created is also refreshed here, so it records the time of the last progress update
		// rather than of the insert.
		return _update("videos", args, "_id=" + rowId, null) > 0;
	}

	public Cursor fetchVideos() {
		// The caller owns the returned cursor and must close it; it is already on the first row.
		return _query("videos", C.Videos.PROJECTION, null, null,
				null, null, C.DEFAULT_SORT_ORDER);
	}

	public Cursor fetchVideos(String vid) {
		Cursor mCursor = _query(true, "videos", C.Videos.PROJECTION,
				"vid=?", new String[] { String.valueOf(vid) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchFailedVideos() {
		Cursor mCursor = _query(true, "videos", C.Videos.PROJECTION,
				"status<>8 and status<>4",
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	private static final String DATABASE_NAME = "nWq4evFYrU";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade with the old and new numbers on the
	 * next open.
	 */
	private static final int DATABASE_VERSION = 3;
}
