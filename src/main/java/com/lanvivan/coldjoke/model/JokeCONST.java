/*
 * Names of storage tables and of column keys for jokes and users, kept as static strings. JokeData
 * uses TB_NAME_JOKE in two roles: as the table JokeDbManager reads and writes, and as the key of
 * the joke array in a network reply.
 */
package com.lanvivan.coldjoke.model;

public class JokeCONST
{
    public static final String TB_NAME_JOKE    = "jokes";    
    public static final String TB_NAME_DRAFT   = "draft";
    public static final String TB_NAME_COLLECT = "collect";
    public static final String TB_NAME_USER    = "users";


    public static final String ID              = "_id";

    /**
     * These two are not final, unlike the rest, so a reassignment anywhere changes the key that
     * every later reader sees.
     */
    public static String CREATE_TIME           = "createTime";
    public static String MODIFY_TIME           = "modifyTime";

    public static final String JOKE_ID         = "jokeId";
    public static final String JOKE_TYPE       = "jokeType";
    public static final String JOKE_GOOD_NUM   = "jokeGoodNum";
    public static final String JOKE_BAD_NUM    = "jokeBadNum";
    public static final String JOKE_REPLY_NUM  = "jokeReplyNum";
    public static final String JOKE_CONTENT    = "jokeContent";
    public static final String JOKE_IMG        = "jokeImg";

    public static final String USER_NAME = "userName";
    public static final String USER_ICON = "userIcon";

    public static final String USER_ID = "userId";

}
