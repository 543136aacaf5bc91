/*
 * Creates and upgrades the SQLite schema for stored jokes: a jokes table and a collect table with
 * the same joke columns, and a draft table holding an optional picture, the text and a modify
 * time. It also offers a way to empty all three tables.
 */
package com.lanvivan.coldjoke.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.model.JokeCONST;

public class JokeDbHelper extends SQLiteOpenHelper {
    private Context context;

    public JokeDbHelper(Context context, String DB_NAME,
            SQLiteDatabase.CursorFactory factory, int DB_VERSION) {
        super(context, DB_NAME, factory, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column but _id is declared not null, so an insert must supply each joke field.
        String JOKES_TABLE = "CREATE TABLE IF NOT EXISTS jokes(_id integer primary key,"
                + "jokeId integer not null,userId integer not null,jokeGoodNum integer not null,jokeBadNum integer not null,"
                + "jokeReplyNum integer not null,jokeImg text not null,jokeContent text not null,"
                + "userName text not null,userIcon text not null,jokeType text not null )";
        String COLLECT_TABLE = "CREATE TABLE IF NOT EXISTS collect(_id integer primary key,"
                + "jokeId integer not null,userId integer not null,jokeGoodNum integer not null,jokeBadNum integer not null,"
                + "jokeReplyNum integer not null,jokeImg text not null,jokeContent text not null,"
                + "userName text not null,userIcon text not null,jokeType text not null )";
        String DRAFT_TABLE = "CREATE TABLE IF NOT EXISTS draft(_id integer primary key,"
                + "jokeImg text,jokeContent text not null,"
                + JokeCONST.MODIFY_TIME + " text not null)";
        db.execSQL(JOKES_TABLE);
        db.execSQL(COLLECT_TABLE);
        db.execSQL(DRAFT_TABLE);
        LOG.i(context, "Database", "onCreate");
    }

    /**
     * Any version change drops all three tables and builds them again, so every stored joke,
     * collected joke and draft is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS jokes");
        db.execSQL("DROP TABLE IF EXISTS collect");
        db.execSQL("DROP TABLE IF EXISTS draft");
        onCreate(db);
        LOG.i(context, "Database", "onUpgrade");
    }

    /**
     * Removes every row but keeps the tables; the caller passes an open, writable database.
     */
    public void delete(SQLiteDatabase db) {
        db.execSQL("delete from jokes");
        db.execSQL("delete from collect");
        db.execSQL("delete from draft");
        LOG.i(context, "Database", "delete");
    }

}
