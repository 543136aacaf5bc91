/*
 * Keeps a single shared handle on the joke database and reads and writes joke rows in a named
 * table, such as jokes or collect. Most public methods open the database lazily: when isJokeDbOpen
 * reports it closed they call openJokeDb, and return an empty or false result if that fails. The
 * open SQLiteDatabase is held in mdb and shared by all calls until closeJokeDb closes it.
 * insertTbJokes writes rows from JokeInfo objects, skipping ids already in the table, and
 * getListFromDb reads them back.
 */
package com.lanvivan.coldjoke.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.model.JokeInfo;

import java.util.ArrayList;
import java.util.List;

public class JokeDbManager {
    private JokeDbHelper jokeDbHelper;
    private SQLiteDatabase mdb;
    /**
     * One instance per process, built on the first getInstance call with the context given then;
     * contexts passed later are ignored.
     */
    private static JokeDbManager instance = null;
    /**
     * Passed with the version to JokeDbHelper; raising DB_VERSION makes the helper drop and
     * rebuild every table.
     */
    private static String DB_NAME = "joke.db";
    private static int DB_VERSION = 1;

    private Context context;

    public static JokeDbManager getInstance(Context context) {
        // Double-checked creation: the lock is taken only while the instance is still null.
        if (instance == null) {
            synchronized (JokeDbManager.class) {
                if (instance == null) {
                    instance = new JokeDbManager(context);
                }
            }
        }
        return instance;
    }

    private JokeDbManager(Context context) {
        this.context = context;
    }

    // ////////////////////////////////////////////////////////////
    // methods for opening and closing
    public boolean openJokeDb() {
        // Each call builds a new helper and stores the database it opens in mdb; true means mdb is
        // open, and any exception is logged and yields false.
        boolean result = false;
        try {
            this.jokeDbHelper = new JokeDbHelper(this.context, DB_NAME, null,
                    DB_VERSION);
            LOG.i(this, "openJokeDb", "dbHelper opened: " + this.jokeDbHelper);
            this.mdb = this.jokeDbHelper.getWritableDatabase();
            if (this.mdb == null) {
                this.jokeDbHelper.getReadableDatabase();
            }
            LOG.i(this, "openWallpaperDB", "db opened: " + this.mdb);
            if (this.mdb != null && this.mdb.isOpen()) {
                result = true;
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return result;
    }

    public boolean isJokeDbOpen() {
        boolean res = false;
        if (this.mdb != null) {
            res = this.mdb.isOpen();
        }
        return res;
    }

    /**
     * Closes the shared database for every user of the singleton; the next lazy call reopens it.
     */
    public void closeJokeDb() {
        if (this.mdb != null && this.mdb.isOpen()) {
            this.mdb.close();
            LOG.i(this, "closeJokeDB", "db closed: " + this.mdb);
        } else {
            LOG.i(this, "closeJokeDB", "nothing");
        }
    }

    // ////////////////////////////////////////////////////////////
    // methods for get lists from db
    public List<JokeInfo> getListFromDb(String TABLE_NAME) {
        // Returns an empty list, never null, when the database cannot be opened.
        List<JokeInfo> listTemp = new ArrayList<JokeInfo>();
        if (!isJokeDbOpen()) {
            if (!openJokeDb()) {
                LOG.i(this.context, "get Jokes from db: size ->",
                        String.valueOf(listTemp.size()));
                return listTemp;
            }
        }
        LOG.i(this.context, "get jokes from db", "start");
        // Rows come newest joke id first; the column order here fixes the indexes 0 to 9 read
        // below, so both must change together.
        Cursor cursor = this.mdb.query(TABLE_NAME, new String[] { "jokeId",
                "userId", "jokeGoodNum", "jokeBadNum", "jokeReplyNum",
                "jokeImg", "jokeContent", "userName", "userIcon", "jokeType" },
                null, null, null, null, "jokeId desc");
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            JokeInfo jokeInfo = new JokeInfo();
            jokeInfo.setJokeId(cursor.getInt(0));
            // userId is read back as text although the column is declared integer.
            jokeInfo.setUserId(cursor.getString(1));
            jokeInfo.setGoodNum(cursor.getInt(2));
            jokeInfo.setBadNum(cursor.getInt(3));
            jokeInfo.setReplyNum(cursor.getInt(4));
            jokeInfo.setImgUrl(cursor.getString(5));
            jokeInfo.setJokeText(cursor.getString(6));
            jokeInfo.setUserName(cursor.getString(7));
            jokeInfo.setUserIcon(cursor.getString(8));
            jokeInfo.setType(cursor.getString(9));
            listTemp.add(jokeInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return listTemp;
    }

    // /////////////////////////////////////////////////////////////
    // methods for insert into joke table
    public boolean insertTbJokes(List<JokeInfo> list, String TABLE_NAME,
            int MaxNum) {
        // Inserts at most MaxNum jokes from the front of the list, and MaxNum 0 means no limit.
        // With 30 jokes and MaxNum 20, the first 20 are considered and only those whose id is not
        // yet stored are written.
        int mSize = 0;
        boolean result = false;
        if (!isJokeDbOpen()) {
            if (!openJokeDb()) {
                return false;
            }
        }
        if (MaxNum != 0) {
            mSize = Math.min(list.size(), MaxNum);
        } else {
            mSize = list.size();
        }
        try {
            ContentValues localContentValues = new ContentValues();
            LOG.i(this.context, "insert table jokes", "start");
            for (int i = 0; i < mSize; i++) {
                ContentValues values = new ContentValues();
                JokeInfo jokeInfo = list.get(i);
                // jokes already stored are skipped
                if (!hasJokeId(jokeInfo.getJokeId(), TABLE_NAME)) {
                    values.put("jokeId", jokeInfo.getJokeId());
                    values.put("userId", jokeInfo.getUserId());
                    values.put("jokeGoodNum", jokeInfo.getGoodNum());
                    values.put("jokeBadNum", jokeInfo.getBadNum());
                    values.put("jokeReplyNum", jokeInfo.getReplyNum());
                    values.put("jokeImg", jokeInfo.getImgUrl());
                    values.put("jokeContent", jokeInfo.getJokeText());
                    values.put("userName", jokeInfo.getUserName());
                    values.put("userIcon", jokeInfo.getUserIcon());
                    values.put("jokeType", jokeInfo.getType());
                    this.mdb.insert(TABLE_NAME, null, values);
                    values.clear();
                }
            }
            LOG.i(this.context, "insert table jokes", "done");
            // True once the loop ends; an exception returns false, and rows inserted before it
            // stay in the table.
            return true;
        } catch (Exception localException) {
            result = false;
        }
        return result;
    }

    /**
     * Looks in the table the caller inserts into.
     */
    private boolean hasJokeId(int jokeId, String TABLE_NAME) {
        // One query per joke checks the id through a bound argument, and any row found means the
        // id is present; false also comes back when the database cannot be opened.
        boolean result = false;
        if (!isJokeDbOpen()) {
            if (!openJokeDb()) {
                return false;
            }
        }
        Cursor cursor = this.mdb.query(TABLE_NAME, new String[] { "jokeId",
                "userId", "jokeGoodNum", "jokeBadNum", "jokeReplyNum",
                "jokeImg", "jokeContent", "userName", "userIcon", "jokeType" },
                "jokeId=?", new String[] { String.valueOf(jokeId) }, null,
                null, null, null);
        if (cursor.getCount() != 0) {
            result = true;
        } else {
            result = false;
        }
        cursor.close();
        return result;
    }

    // ///////////////////////////////////////////////////
    // methods for clearing and checking tables
    public boolean clearTable(String TABLE_NAME) {
        boolean result = false;
        if (!isJokeDbOpen()) {
            if (!openJokeDb()) {
                return false;
            }
        }
        // Deletes every row but keeps the table; the name must be one of the tables JokeDbHelper
        // creates.
        this.mdb.execSQL("delete from " + TABLE_NAME);
        result = true;
        return result;
    }

    public boolean isEmpty() {
        // Always queries the jokes table and uses mdb without opening it, so the database must
        // already be open.
        Cursor cursor = this.mdb.query("jokes", new String[] { "jokeId",
                "userId", "jokeGoodNum", "jokeBadNum", "jokeReplyNum",
                "jokeImg", "jokeContent", "userName", "userIcon", "jokeType" },
                null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        LOG.i(this.context, "table is empty", String.valueOf(count));
        // True only when the jokes table has no rows.
        return count == 0 ? true : false;
    }

}
