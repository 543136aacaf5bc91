/*
 * Holds the string names used by the local SQLite store: the database file name, the table names,
 * and the column names of the joke and topic tables that JokeDbManager builds, writes and queries.
 * Renaming a column constant changes both the schema that createJokeDb makes and the keys that
 * every read and write uses. Tables already on a device keep the old names until they are
 * recreated.
 */
package com.lanvivan.coldjoke.manager;

public class DBCONST {
	public static String CREATE_TIME = "createTime";
	public static String MODIFY_TIME = "modifyTime";

	/**
	 * When one of these is passed to JokeDbManager.createJokeDb, the schema version is stored
	 * under "TABLE_" plus the name, e.g. "TABLE_popular".
	 */
	public static final String TB_NAME_JOKE_HOT = "popular";
	public static final String TB_NAME_JOKE_NEW = "new";
	public static final String TB_NAME_JOKE_SHIT = "shit";
	public static final String TB_NAME_TOPIC_JOKE = "topicJoke";

	/**
	 * File name handed to SQLiteOpenHelper, so it names the database file in the app's private
	 * databases directory.
	 */
	public static final String DB_NAME = "coldjoke.db";
	/* joke表属性 */
	public static final String BAD_NUM = "bad_num";
	public static final String GOOD_NUM = "good_num";
	public static final String JOKE_ID = "joke_id";
	public static final String JOKE_GIF_DATA = "joke_gif_data";
	public static final String JOKE_IMG_PATH = "joke_img_path";
	public static final String JOKE_IMG_THUMBNAIL = "joke_img_thumbnail";
	public static final String JOKE_IMG_URL = "joke_img_url";
	public static final String JOKE_IMG = "jokeImg";
	public static final String JOKE_INDEX = "joke_index";
	public static final String JOKE_READ = "joke_read";
	public static final String JOKE_LIKED = "joke_liked";
	public static final String JOKE_DISLIKED = "joke_disliked";
	public static final String JOKE_TIME = "joke_time";
	public static final String JOKE_TEXT = "joke_text";
	public static final String JOKE_TYPE = "jokeType";
	public static final String REPLY_NUM = "reply_num";
	public static final String JOKE_REPLY = "jokeReply";
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String USER_ICON_URL = "user_icon_url";
	
	/* 话题表属性 */
    public static final String GATHERID = "gather_id";
	public static final String TIMECREATED = "gather_createtime";
	public static final String TITLE = "gather_title";
	public static final String SUMMARY = "gather_summary";
	public static final String CONTENT = "gather_content";
	public static final String REPLYNUM = "gather_replynum";
	//img
	public static final String IMGURL = "gather_imgurl";
	public static final String IMAGES = "gather_images";
	public static final String TYPE = "gather_type";
}
