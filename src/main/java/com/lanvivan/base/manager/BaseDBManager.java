/*
 * Process-wide holder for the wallpaper SQLite database. getInstance creates one instance bound to
 * the first context passed, and openWallpaperDB builds the helper and opens a writable database.
 * The other methods check, close or delete that database by name. Its table keeps an integer
 * wallpaper id as the primary key, with a text path. openWallpaperDB must run before
 * isWallpaperDBOpen can report true.
 */
package com.lanvivan.base.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvivan.base.util.LOG;

public class BaseDBManager {
	
	private static BaseDBManager instance = null;
	private Context ctx;
	
	private WallpaperDbHelper wallpaperDBHelper;
	private static String DB_NAME_WALLPAPER = "androidesk_wallpaper.db";
	private static int DB_VERSION_WALLPAPER = 1;
	private String TABLE_NAME_WALLPAPER = "androidesk_wallpaper_used";
	private String COL_WALLPAPER_ID = "wallpaper_id";
	private String COL_WALLPAPER_PATH = "wallpaper_path";
	private SQLiteDatabase wallpaperDB;
	
	/**
	 * Double-checked creation: later calls ignore their context argument and return the first
	 * instance.
	 */
	public static BaseDBManager getInstance(Context context) {
		if (instance == null) {
			synchronized (BaseDBManager.class) {
				if (instance == null) {
					instance = new BaseDBManager(context);
				}
			}
		}
		return instance;
	}
	
	private BaseDBManager(Context context) {
		ctx = context;
	}
	
	public boolean openWallpaperDB() {
		boolean res = true;
		try {
			// Each call builds a new helper. getWritableDatabase runs onCreate when the file is
			// new, or onUpgrade when the stored version is below DB_VERSION_WALLPAPER.
			wallpaperDBHelper = new WallpaperDbHelper(ctx, DB_NAME_WALLPAPER, null, DB_VERSION_WALLPAPER);
			LOG.i(this, "openWallpaperDB", "dbHelper opened: " + wallpaperDBHelper);
			wallpaperDB = wallpaperDBHelper.getWritableDatabase();
			LOG.i(this, "openWallpaperDB", "db opened: " + wallpaperDB);
			// The result is false on any exception, or when the database did not come back open.
			res = (wallpaperDB != null && wallpaperDB.isOpen());
		} catch (Exception e) {
			LOG.e(e);
			res = false;
		}
		return res;
	}
	
	public boolean isWallpaperDBOpen() {
		boolean res = false;
		if (wallpaperDB != null) {
			res = wallpaperDB.isOpen();
		}
		return res;
	}
	
	public void closeWallpaperDB() {
		if (wallpaperDB != null && wallpaperDB.isOpen()) {
			wallpaperDB.close();
			LOG.i(this, "closeWallpaperDB", "db closed: " + wallpaperDB);
		} else {
			LOG.i(this, "closeWallpaperDB", "nothing");
		}
	}

	/**
	 * Removes the database file through the context; the wallpaperDB field is left unchanged.
	 */
	public boolean deleteWallpaperDB() {
		return ctx.deleteDatabase(DB_NAME_WALLPAPER);
	}
	
	private class WallpaperDbHelper extends SQLiteOpenHelper {

		private String SQL_CREATE = "CREATE table " + TABLE_NAME_WALLPAPER + " (" 
				+ COL_WALLPAPER_ID + " INTEGER NOT NULL PRIMARY KEY,"
				+ COL_WALLPAPER_PATH + " TEXT );";
		private String SQL_DROP = "drop table if exists " + TABLE_NAME_WALLPAPER;

		public WallpaperDbHelper(Context context, String database_name, SQLiteDatabase.CursorFactory cursorfactory, int database_version) {
			super(context, database_name, cursorfactory, database_version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table and recreates it, so every stored row is lost.
			db.execSQL(SQL_DROP);
			onCreate(db);
		}
	}
}
