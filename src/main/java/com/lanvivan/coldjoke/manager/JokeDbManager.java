/*
 * Stores jokes and topics in a local SQLite database through one shared instance, since the
 * constructor is private and getInstance hands out the same object. Each data method opens the
 * database through openJokeDb and closes it again with closeJokeDb once its statements have run.
 * createJokeDb must run for a table before rows are saved to it, because the open helper creates
 * no tables. The save, read, update, delete and like-reset methods serialize on the shared Lock
 * string, while createJokeDb does not take it. Joke rows are keyed by joke_id and topic rows by
 * gather_id, both text primary keys.
 */
package com.lanvivan.coldjoke.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.model.TopicModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JokeDbManager {
	
	private static JokeDbManager instance = null;
	private JokeDbHelper jokeDbHelper;
    /**
     * Current handle. openJokeDb replaces it when it is null or closed, and closeJokeDb closes it
     * after each operation.
     */
    private SQLiteDatabase mdb;
    /**
     * Version given to the open helper and also stored per table by createJokeDb.
     */
    private static int DB_VERSION = 3;
    
    /**
     * Monitor held by the data methods below, so only one of them uses mdb at a time.
     */
    public static String Lock = "dblock";
    
    /**
     * Builds the instance on first use, checking again inside a class-level lock so that
     * concurrent first calls share one object.
     */
    public static JokeDbManager getInstance(){
		if (instance == null) {
			synchronized (JokeDbManager.class) {
				if (instance == null) {
					instance = new JokeDbManager();
				}
			}
		}
		return instance;
    }
    
    
    
	private JokeDbManager() {  
    }  
	
	/**
	 * Returns true when mdb is open. An already open handle is reused; otherwise a new helper is
	 * built and a writable database is requested. Any exception from that, such as a disk or
	 * permission error, is swallowed and reported as false.
	 */
	public boolean openJokeDb(Context context){
		boolean isOpen = false;
        if (mdb != null){  
            isOpen = mdb.isOpen();  
        }  
        try {
	        if (!isOpen) {
	        	jokeDbHelper = new JokeDbHelper(context, DBCONST.DB_NAME, null, DB_VERSION);  
				mdb = jokeDbHelper.getWritableDatabase();
				if (mdb==null) {
					jokeDbHelper.getReadableDatabase();
				}
				if (mdb != null && mdb.isOpen()) {
					isOpen = true;
				}else {
					isOpen = false;
				}
			}
		} catch (Exception e) {
		}
        return isOpen;
	}
     
	/**
	 * Closes the handle only if it is open and ignores errors, so a second call finds a closed
	 * handle and does nothing.
	 */
	public void closeJokeDb(){   
		try {
			if (mdb != null && mdb.isOpen()) {  
				mdb.close();
			}
		} catch (Exception e) {
		}
    } 
	
	
    
    /**
     * Rebuilds tableName from scratch: the drop runs first, so any existing rows are lost on every
     * call. isTopicJoke picks the topic schema, with all gather_ columns as TEXT, or the joke
     * schema, with counts and flags as INTEGER. On success it records DB_VERSION in preferences,
     * e.g. key "TABLE_popular" with value 3, and closes the database. It returns false only when
     * the database cannot be opened; an execSQL failure is thrown to the caller.
     */
    public boolean createJokeDb(Context context, String tableName, boolean isTopicJoke){
		boolean isCreatedb = false;
		if (openJokeDb(context)) {
			String CREATE_TABLE = "";
			mdb.execSQL("DROP TABLE IF EXISTS " + tableName);
			
			/* 创建话题的数据表 */
			if (isTopicJoke) {
				CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
						+ DBCONST.GATHERID+" TEXT PRIMARY KEY, "
						+ DBCONST.TIMECREATED+" TEXT, "
						+ DBCONST.TITLE+" TEXT, "
						+ DBCONST.SUMMARY+" TEXT, "
						+ DBCONST.CONTENT+" TEXT, "
						+ DBCONST.REPLYNUM+" TEXT, "
						+ DBCONST.IMGURL+" TEXT, "
						+ DBCONST.IMAGES+" TEXT, "
						+ DBCONST.TYPE+" TEXT)";	
			} else {
				/* 创建笑话的数据表 */
				CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
						+ DBCONST.JOKE_ID+" TEXT PRIMARY KEY, " 
						+ DBCONST.JOKE_TIME+" TEXT, " 
						+ DBCONST.JOKE_TEXT+" TEXT, " 
						+ DBCONST.JOKE_IMG_URL+" TEXT, " 
						+ DBCONST.GOOD_NUM+" INTEGER, "
						+ DBCONST.BAD_NUM+" INTEGER, "
						+ DBCONST.REPLY_NUM+" INTEGER, "
						+ DBCONST.USER_ID+" INTEGER, "
						+ DBCONST.USER_NAME+" TEXT, "
						+ DBCONST.USER_ICON_URL+" TEXT, "
						+ DBCONST.JOKE_READ+" INTEGER, "
						+ DBCONST.JOKE_LIKED+" INTEGER, "
						+ DBCONST.JOKE_DISLIKED+" INTEGER)";
			}
			
			mdb.execSQL(CREATE_TABLE);			
			BasePrefManager.getInstance().setIntToPrefs(context, "TABLE_"+tableName, DB_VERSION);
			closeJokeDb();
			isCreatedb = true;
		}
		return isCreatedb;
    }

	/**
	 * 保存一条话题笑话数据
	 */
	public boolean saveOneTopicJoke(Context context, String tableName, TopicModel jokeInfo){
		boolean issave = false;
		synchronized (Lock) {
			if (openJokeDb(context)) {
				try {
					ContentValues cv = new ContentValues();
					cv = new ContentValues();
					cv.put(DBCONST.GATHERID, jokeInfo.getGatherId());//主键
					cv.put(DBCONST.TIMECREATED, jokeInfo.getTimeCreated());//创建时间
					cv.put(DBCONST.TITLE, jokeInfo.getTitle());
					cv.put(DBCONST.SUMMARY, jokeInfo.getSummary());
					cv.put(DBCONST.CONTENT, jokeInfo.getContent());
					cv.put(DBCONST.REPLYNUM, jokeInfo.getReplyNum());
					cv.put(DBCONST.IMGURL, jokeInfo.getImgUrl());
					cv.put(DBCONST.IMAGES, jokeInfo.getImages());
					cv.put(DBCONST.TYPE, jokeInfo.getType());
					// True means insert was called, not that a row was added.
					// SQLiteDatabase.insert reports a constraint failure, such as an existing
					// gather_id, by returning -1 rather than throwing, and the earlier row stays.
					mdb.insert(tableName, null, cv);
					issave = true;
				} catch (Exception e) {
				} finally{
					closeJokeDb();
				}
			}
		}

		return issave;
    }
	
	/**
	 * 获取一条话题笑话的完整信息
	 */
	public TopicModel getOneTopicJokeFull(Context context, String tableName, String gatherJokeId){
		// Looks up one topic by gather_id. If no row matches, moveToFirst returns false, the first
		// getString throws, and the catch returns null. Null also comes back when the database
		// cannot be opened.
		synchronized (Lock) {
			Cursor cursor = null;
			TopicModel jokeInfo = null;
			
			if (openJokeDb(context)) {
				try {
					cursor = mdb.query(tableName, new String[] {   
							    DBCONST.GATHERID,	//0
								DBCONST.TITLE, //1
								DBCONST.CONTENT,	//2
								DBCONST.IMGURL,//3
								DBCONST.IMAGES,			//4
								DBCONST.SUMMARY,//5
								DBCONST.TYPE,//6
								DBCONST.REPLYNUM,//7
								DBCONST.TIMECREATED,//8
						}, DBCONST.GATHERID + "=?", new String[] { gatherJokeId }, null, null,
								null, null);
					
					cursor.moveToFirst();
					jokeInfo = new TopicModel();
					jokeInfo.setGatherId(cursor.getString(0));
					jokeInfo.setTitle(cursor.getString(1));
					jokeInfo.setContent(cursor.getString(2));
					jokeInfo.setImgUrl(cursor.getString(3));
					jokeInfo.setImages(cursor.getString(4));
					jokeInfo.setSummary(cursor.getString(5));
					jokeInfo.setType(cursor.getString(6));
					jokeInfo.setReplyNum(cursor.getString(7));
					jokeInfo.setTimeCreated(cursor.getString(8));
					
				} catch (Exception e) {
					jokeInfo = null;
				} finally{
					if (cursor != null) {
						cursor.close();
					}
					closeJokeDb();
				}
			}
			return jokeInfo;
		}
	}
	
	/**
	 * Reads every topic row, in table order, into a new list. The result is empty when the
	 * database cannot be opened or the table has no rows. It is null when the query or a read
	 * throws, for example because the table was never created.
	 */
	public List<TopicModel> getAllTopicJokeSummary(Context context, String tableName) {
		synchronized (Lock) {
			Cursor cursor = null;
			List<TopicModel> jokelist = new ArrayList<TopicModel>();
			
			if (openJokeDb(context)) {
				try {
					cursor = mdb.query(tableName, new String[] {   
							    DBCONST.GATHERID,	//0
								DBCONST.TITLE, //1
								DBCONST.CONTENT,	//2
								DBCONST.IMGURL,//3
								DBCONST.IMAGES,			//4
								DBCONST.SUMMARY,//5
								DBCONST.TYPE,//6
								DBCONST.REPLYNUM,//7
								DBCONST.TIMECREATED,//8
						}, null, null, null, null, null, null);
					
					// moveToNext starts before the first row, so the loop also covers the first
					// row and ends at once on an empty cursor.
					while (cursor.moveToNext()) {
						TopicModel jokeInfo = new TopicModel();
						
						jokeInfo.setGatherId(cursor.getString(0));
						jokeInfo.setTitle(cursor.getString(1));
						jokeInfo.setContent(cursor.getString(2));
						jokeInfo.setImgUrl(cursor.getString(3));
						jokeInfo.setImages(cursor.getString(4));
						jokeInfo.setSummary(cursor.getString(5));
						jokeInfo.setType(cursor.getString(6));
						jokeInfo.setReplyNum(cursor.getString(7));
						jokeInfo.setTimeCreated(cursor.getString(8));
						
						jokelist.add(jokeInfo);
					}
					
				} catch (Exception e) {
					jokelist = null;
				} finally{
					if (cursor != null) {
						cursor.close();
					}
					closeJokeDb();
				}
			}
			return jokelist;
		}
	}
	
	/**
	 * 保存一条笑话数据
	 */
	public boolean saveOneJoke(Context context, String tableName, JokeModel jokeInfo){
		boolean issave = false;
		synchronized (Lock) {
			if (openJokeDb(context)) {
				ByteArrayOutputStream baos = null;
				try {
					ContentValues cv=null;
					
					cv = new ContentValues();
					cv.put(DBCONST.JOKE_ID, jokeInfo.getJokeId()); //主键
					cv.put(DBCONST.JOKE_TIME, jokeInfo.getTime());
					cv.put(DBCONST.JOKE_TEXT, jokeInfo.getJokeText());
					cv.put(DBCONST.JOKE_IMG_URL, jokeInfo.getImgUrl());
					cv.put(DBCONST.GOOD_NUM, jokeInfo.getGoodNum());
					cv.put(DBCONST.BAD_NUM, jokeInfo.getBadNum());
					cv.put(DBCONST.REPLY_NUM, jokeInfo.getReplyNum());
					cv.put(DBCONST.USER_ID, jokeInfo.getUserId());
					cv.put(DBCONST.USER_NAME, jokeInfo.getUserName());
					cv.put(DBCONST.USER_ICON_URL, jokeInfo.getUserIcon());
					// The read flag goes into an INTEGER column; getOneJokeFull turns any nonzero
					// value back into true.
					cv.put(DBCONST.JOKE_READ, jokeInfo.getRead());
					cv.put(DBCONST.JOKE_LIKED, jokeInfo.getLiked());
					cv.put(DBCONST.JOKE_DISLIKED, jokeInfo.getDisliked());
					// insert returns -1 instead of throwing when joke_id already exists, so the
					// stored row is kept and issave still becomes true.
					mdb.insert(tableName, null, cv);
					issave = true;
				} catch (Exception e) {
				} finally{
					try {
						if (baos != null) {
							baos.close();
						}
					} catch (IOException e) {
					}
					closeJokeDb();
				}
			}
		}

		return issave;
    }
	
	/**
	 * Loads one joke by joke_id. It returns null, as getOneTopicJokeFull does, when no row
	 * matches, a read fails or the database does not open.
	 */
	public JokeModel getOneJokeFull(Context context, String tableName, String jokeId){
		synchronized (Lock) {
			Cursor cursor = null;
			JokeModel jokeInfo = null;
			
			if (openJokeDb(context)) {
				try {
					cursor = mdb.query(tableName, new String[] {   
							    DBCONST.JOKE_ID,				//0
								DBCONST.JOKE_TIME, 				//1
								DBCONST.JOKE_TEXT,				//2
								DBCONST.JOKE_IMG_URL,			//3
								DBCONST.GOOD_NUM,				//4
								DBCONST.BAD_NUM,				//5
								DBCONST.REPLY_NUM,				//6
								DBCONST.USER_ID,                //7
								DBCONST.USER_NAME,    	        //8 
								DBCONST.USER_ICON_URL,          //9
								DBCONST.JOKE_READ,            	//10
								DBCONST.JOKE_LIKED,				//11
								DBCONST.JOKE_DISLIKED,				//12
						}, DBCONST.JOKE_ID + "=?", new String[] { jokeId }, null, null,
								null, null);
					
					cursor.moveToFirst();
					jokeInfo = new JokeModel();
					jokeInfo.setJokeId(cursor.getString(0));
					jokeInfo.setTime(cursor.getString(1));
					jokeInfo.setJokeText(cursor.getString(2));
					jokeInfo.setImgUrl(cursor.getString(3));
					jokeInfo.setGoodNum(cursor.getInt(4));
					jokeInfo.setBadNum(cursor.getInt(5));
					jokeInfo.setReplyNum(cursor.getInt(6));
					jokeInfo.setUserId(cursor.getString(7));
					jokeInfo.setUserName(cursor.getString(8));
					jokeInfo.setUserIcon(cursor.getString(9));
					jokeInfo.setRead(cursor.getInt(10)!=0);
					// Liked and disliked keep their stored integers, including the -1 that
					// removeLikeState writes.
					jokeInfo.setLiked(cursor.getInt(11));
					jokeInfo.setDisliked(cursor.getInt(12));
				} catch (Exception e) {
					jokeInfo = null;
				} finally{
					if (cursor != null) {
						cursor.close();
					}
					closeJokeDb();
				}
			}
			return jokeInfo;
		}
	}
	
	/**
	 * 更新joke数据
	 */
	public boolean updateOneJoke(Context context, String tableName, JokeModel joke){
		// Writes back only the three counts and the read, liked and disliked fields of the row
		// whose joke_id matches. Text, time, image and user fields stay as stored. When no row
		// matches, update affects zero rows and true is still returned. Exceptions are not caught
		// here and reach the caller.
		synchronized (Lock) {
			boolean isupdate = false;
			if (openJokeDb(context)) {
				ContentValues cv=null;
				cv = new ContentValues();
			
				cv.put(DBCONST.GOOD_NUM, joke.getGoodNum());
				cv.put(DBCONST.BAD_NUM, joke.getBadNum());
				cv.put(DBCONST.REPLY_NUM, joke.getReplyNum());
				cv.put(DBCONST.JOKE_READ, joke.getRead());
				cv.put(DBCONST.JOKE_LIKED, joke.getLiked());
				cv.put(DBCONST.JOKE_DISLIKED, joke.getDisliked());
				
				mdb.update(tableName, cv, DBCONST.JOKE_ID + "=?", new String[] {joke.getJokeId()});
				isupdate = true;
				closeJokeDb();
			}
			return isupdate;
		}
	}
	
	/**
	 * 支持多条数据
	 */
	public boolean deleteJokes(Context context, String tableName, List<String> jokeIDs){
		// For each id it reads the stored joke_img_url, deletes that file when the string is
		// non-empty and the file exists, then deletes the row. An exception on one id, such as
		// getString throwing for a missing row, ends the loop and leaves the later ids in place.
		// The method still returns true whenever the database opened.
		synchronized (Lock) {
			boolean isdelete = false;
			Cursor cursor = null;
			if (openJokeDb(context)) {
				if (jokeIDs!=null && jokeIDs.size()!=0) {
					try {
						for (int i = 0; i < jokeIDs.size(); i++) {
							
							cursor = mdb.query(tableName, new String[] {DBCONST.JOKE_ID, DBCONST.JOKE_IMG_URL}, DBCONST.JOKE_ID + "=?", new String[] {jokeIDs.get(i)}, null, null, null, null);
							cursor.moveToFirst();
							String deleImgPath = cursor.getString(1);
							if (!deleImgPath.equals("")) {
								File deleImg = null;
								try {
									deleImg = new File(deleImgPath);
									if (deleImg != null && deleImg.exists()) {
										deleImg.delete();
									}
								} catch (Exception e) {
								}
							}	

							mdb.delete(tableName, DBCONST.JOKE_ID + "=?", new String[] {jokeIDs.get(i)});
						}
					} catch (Exception e) {
					} finally{
						
						if (cursor != null) {
							cursor.close();
						}
						closeJokeDb();
					}
				}
				isdelete = true;
			}
			return isdelete;
		}
	}
	
	/**
	 * Follows the same empty-versus-null rule as getAllTopicJokeSummary: empty when the database
	 * does not open or the table is empty, null when the query or a read throws.
	 */
	public List<JokeModel> getAllJokeSummary(Context context, String tableName) {
		synchronized (Lock) {
			Cursor cursor = null;
			List<JokeModel> jokelist = new ArrayList<JokeModel>();
			
			if (openJokeDb(context)) {
				try {
					cursor = mdb.query(tableName, new String[] {   
							    DBCONST.JOKE_ID,				//0
								DBCONST.JOKE_TIME, 				//1
								DBCONST.JOKE_TEXT,				//2
								DBCONST.JOKE_IMG_URL,			//3
								DBCONST.GOOD_NUM,				//4
								DBCONST.BAD_NUM,				//5
								DBCONST.REPLY_NUM,				//6
								DBCONST.USER_ID,                //7
								DBCONST.USER_NAME,    	        //8 
								DBCONST.USER_ICON_URL,          //9
								DBCONST.JOKE_READ,            	//10
								DBCONST.JOKE_LIKED,				//11
								DBCONST.JOKE_DISLIKED,				//12
						
						}, null, null, null, null, null, null);
					
					while (cursor.moveToNext()) {
						JokeModel jokeInfo = new JokeModel();
						
						jokeInfo.setJokeId(cursor.getString(0));
						jokeInfo.setTime(cursor.getString(1));
						jokeInfo.setJokeText(cursor.getString(2));
						jokeInfo.setImgUrl(cursor.getString(3));
						jokeInfo.setGoodNum(cursor.getInt(4));
						jokeInfo.setBadNum(cursor.getInt(5));
						jokeInfo.setReplyNum(cursor.getInt(6));
						jokeInfo.setUserId(cursor.getString(7));
						jokeInfo.setUserName(cursor.getString(8));
						jokeInfo.setUserIcon(cursor.getString(9));
						jokeInfo.setRead(cursor.getInt(10)!=0);
						jokeInfo.setLiked(cursor.getInt(11));
						jokeInfo.setDisliked(cursor.getInt(12));
						
						jokelist.add(jokeInfo);
					}
					
				} catch (Exception e) {
					jokelist = null;
				} finally{
					if (cursor != null) {
						cursor.close();
					}
					closeJokeDb();
				}
			}
			return jokelist;
		}
	}
	
    /**
     * Its create and upgrade hooks do nothing, so a new file opens as an empty database and a
     * version change keeps the existing tables; tables come only from createJokeDb.
     */
    class JokeDbHelper extends SQLiteOpenHelper {

    	public JokeDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
    }

    /**
     * Sets joke_liked and joke_disliked to -1 on every row of the table, the value this code
     * writes to clear a like state; the counts and read flag stay. Returns true whenever the
     * database opened, even for an empty table.
     */
    public boolean removeLikeState(Context context, String tableName){
		boolean isremove = false;
		synchronized (Lock) {
			if (openJokeDb(context)) {
				// 表里所有Joke的喜欢状态清除
				ContentValues cv=null;
				cv = new ContentValues();
				cv.put(DBCONST.JOKE_LIKED, -1);
				cv.put(DBCONST.JOKE_DISLIKED, -1);
				mdb.update(tableName, cv, null, null);
				isremove = true;
				closeJokeDb();
			}
			return isremove;
		}
    }
    
}
