/*
 * Holds the app's fixed values as static finals grouped into nested classes. These cover server
 * endpoints built on one host, paging sizes, integer request and result codes, and sort, rank and
 * content-type strings for query parameters. There are also list and cache keys and two regular
 * expressions for inline image tags. IMG_PATTERN matches tags such as "[image_12]" or
 * "[image__3]", meaning one or more underscores and then digits. PRE_IMG_PATTERN accepts "image",
 * then one of "_", "|" or a space, then any non-space text and an optional space, as in
 * "[image_smile]" or "[image smile ]".
 */
package com.lanvivan.coldjoke.util;

import java.util.regex.Pattern;

/**
 * 常量定义
 */
public final class CONST {
	/**
	 * The private constructor means the class cannot be instantiated from outside; only its static
	 * members are used.
	 */
	private CONST() {
	}
	//请求接口链接
	public static class URL {
		
		/**
		 * Base address: HOST_API and most endpoints derive from it, and JsonUtil prepends it to
		 * relative image and avatar paths returned by the server.
		 */
		public final static String HOST ="http://jokesite.example";
		/**
		 * Most endpoints below append a path, and sometimes a fixed query, to HOST_API. The
		 * download URLs fix start=0, with limit=100 for jokes and limit=10 for topics. Their type
		 * value equals TYPE.TEXT_AND_IMAGE, where %7C is the percent-encoded "|". Entries written
		 * as full addresses do not follow HOST when it changes.
		 */
		public final static String HOST_API = HOST+"/jokeapi";
		//邀请应用url
        public final static String APP_RECOMMEND = "http://bbs.jokemaker.example/joke_app/joke_app_android.html";
        //特色url
        public final static String APP_FEATURES = "http://m.jokesite.example/html/app-mobile.html";
        // app 信息
        public final static String APP = HOST_API + "/app";
        // 日志上传
        public final static String LOG = HOST_API + "/log";
        //注册
        public final static String REGISTER = HOST_API + "/register" ;
        //个人
        public final static String PROFILE = HOST_API + "/profile" ;
        //insert
        public final static String JOKE = HOST_API + "/joke" ;
        //delete
        public final static String JOKE_DELETE= HOST_API + "/delete" ;
        //comment
        public final static String COMENT = HOST_API + "/comment" ;
        // 新评论接口
        public final static String NEW_COMENT = HOST_API + "/comment4app" ;
        //judge
        public final static String JUDGE= HOST_API + "/judge";
        //忘记密码
        public final static String FORGET= "http://m.jokesite.example/accounts/forget";
        //image_joke
        public final static String JOKE_POST_IMAGE = HOST_API + "/insert-image-joke" ;
        //collect
        public final static String FAVORITE= HOST_API + "/favorite";
        //jokedot
        public final static String JOKE_DOWNLOAD_NEW= HOST_API + "/joke?action=getJokes&sort=new&start=0&limit=100&type=text%7Cimage";
        //jokepopular
        public final static String JOKE_DOWNLOAD_POPULAR= HOST_API + "/joke?action=getJokes&sort=popular&interval=weekly&start=0&limit=100&type=text%7Cimage";
        //gather 
        public final static String GATHER = HOST_API + "/gather" ;
        //gathercomment(搜乐评的url)
        public final static String GATHER_COMMENT = HOST_API + "/gather-comment" ;
               // 新搜乐评接口
        public final static String NEW_GATHER_COMMENT = HOST_API + "/gather-comment-simple" ;
        //gatherdot
        public final static String GATHER_JOKE_DOWNLOAD= HOST_API + "/gather?action=getGathers&start=0&limit=10&type=text%7Cimage";
        //gratheridTOpad
        public final static String EVERYCOLDTOPAD_URL= HOST_API + "/gatherTop";
        //启动页广告
        public final static String SPLASH_URL = HOST_API + "/ad?action=homeAd";
        //侧边广告
        public final static String SIDEAD = HOST_API + "/ad?action=sideAd";
        public final static String AUTHORIZE = HOST_API + "/oauth/authorize";
        public final static String AUTHORIZE_LOGIN = HOST_API + "/oauth/login";
        public final static String SINA_CALL_BACK_URL = "http://sns.whalecloud.com/sina2/callback";
        // 更新app的新版本链接
        public final static String MARKET_LINK = "market://details?id=com.lanvivan.coldjoke";
        //微博
        public final static String WEIBO_SINA  = "http://weibo.example/jokesite";
        public final static String WEIBO_QQ  = "http://tweibo.example/jokesite";
    }
    // 数值类
    public static class VALUE {
    	// 首页上拉刷新 每页的数据数量
    	public final static int JOKE_PAGE_SIZE = 15;
    	/**
    	 * Matches the limit=10 in GATHER_JOKE_DOWNLOAD, whereas the joke download URLs ask for 100
    	 * and JOKE_PAGE_SIZE is 15.
    	 */
    	public final static int TOPIC_PAGE_SIZE = 10;
        // 数据库中保留的笑话最大数
        public final static int MAX_NUM_JOKES_IN_DB = 50;
        //笑话id用于笑话详情只传递ID的情况
        public final static String JOKE_ID = "JOKE_ID";
    }
    /**
     * 网络请求返回结果
     */
    public static class RESULT {
        /**
         * The values 0 and -1 are the same ones Android uses for Activity.RESULT_CANCELED and
         * Activity.RESULT_OK, so they compare equal to result codes handed back by activities.
         */
        public static final int RESULT_CANCELED = 0;
        public static final int RESULT_OK = -1;               
        public static final int RESULT_FAILED = 1;          
        /**
         * Request codes start at 1 << 8, which is 256, so LOGIN_RESULT is 257 and JOKE_RESULT is
         * 258, well away from the result values 0, -1 and 1.
         */
        public static final int JUDGE_RESULT = 1 << 8;      
        public static final int LOGIN_RESULT = (1 << 8) + 1;
        public static final int JOKE_RESULT = (1 << 8) + 2;   
    }
    /**
     * 数据操作
     */
    public static class OP {
        /**
         * 1 << 9 is 512, above every RESULT request code (256 to 258), so the two sets never
         * collide.
         */
        public static final int SAVEJOKE = 1 << 9;
    }
    /**
     * 排序方式
     */
    public static class SORT {
         // 最新
        public final static String NEW = "new";
        // 最烂
        public final static String SHIT = "shit";
        // 最热
        public final static String POPULAR = "popular";
        // 随机
        public final static String RAND = "rand";
        //本地
        public final static String LOCAL = "local";
    }
    /**
     * 排序时间间隔
     */
    public static class RANK {
        // 一天
        public final static String DAY = "48h";
        // 一周
        public final static String WEEKLY = "weekly";
        // 一月
        public final static String MONTH = "month";
    }
    /**
     * 内容类型
     */
    public static class TYPE {
    	// 所有
        public final static String ALL = "all";
        // 文字
        public final static String TEXT = "text";
        // 图片
        public final static String IMAGE = "image";
        // 视频
        public final static String VEDIO = "vedio";
        //文字图片形式都有的
        public final static String TEXT_AND_IMAGE = "text%7Cimage";
    }
    /**
     * SharePerference中存的key
     */
	public static class KEY {
		// 无图模式
		public final static String TEXT_MODE = "TEXT_MODE";
	}
    /**
     * 和第三方合作的id
     */
    public static class APP_ID {
        // QQ appkey
        public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
        // 新浪APPKEY
        public final static String SINA_APP_ID = "YOUR_SINA_APP_ID";
        public final static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    }
    /**
     * Action strings in the same style as the action=getJokes query inside JOKE_DOWNLOAD_NEW.
     */
    public static class UserJokeAction{
        public final static String GET_MYJOKES = "getMyJokes";
        public final static String GET_COMMENTEDJOKES ="getCommentedJokes" ;
        public final static String GET_MYFAVORITEJOKES= "getMyFavoriteJokes";
    }
    /**
     * Repeats RESULT's JUDGE_RESULT, LOGIN_RESULT, JOKE_RESULT and RESULT_OK with the same values
     * (256, 257, 258 and -1), so codes taken from either class compare equal.
     */
    public static class OauthResult{
        public final static int JUDGE_RESULT = 1 << 8;     
        public final static int LOGIN_RESULT = (1 << 8) + 1; 
        public final static int JOKE_RESULT = (1 << 8) + 2;
        public static final int RESULT_OK = -1; 
    }
    /**
     * ★★页面刷新XLISTVIEW标识父类★★
     */
    public static class XListViewID {
        // 首页所有
        public final static int NEW_JOKE_XLISTVIEW = 255 + 1;
        // 首页热门
        public static final int POPULAR_JOKE_XLISTVIEW = 255 + 2;
        // 我的收藏
        public static final int MY_FAVORITE_JOKE_XLISTVIEW = 255 + 3;
        // 我的上传
        public static final int MY_PUBLISH_JOKE_XLISTVIEW = 255 + 5;
        // 我的评论
        public static final int MY_COMMENT_JOKE_XLISTVIEW = 255 + 4;
        // 日排行
        public static final int RANK_DAY_JOKE_XLISTVIEW = 255 + 6;
        // 周排行
        public static final int RANK_WEEK_JOKE_XLISTVIEW = 255 + 7;
        // 月排行
        public static final int RANK_MONTH_JOKE_XLISTVIEW = 255 + 8;
       // 五星专题
        public final static int EVERY_COLD_JOKE_XLISTVIEW = 255 + 9;
         // 随机梗
        public static final int RANDOM_JOKE_XLISTVIEW = 255 + 10;
     
    }
    /**
     * ★★缓存数据参数KEY★★
     */
    public static class XListViewCacheDataKey{
        // 首页所有
        public final static String NEW_JOKE_CacheData = "NEW_JOKE_CacheData";
        // 首页热门
        public static final String POPULAR_CacheData = "POPULAR_CacheData";
        // 我的收藏
        public static final String MY_FAVORITE_JOKE_CacheData = "MY_FAVORITE_JOKE_CacheData";
        // 我的上传
        public static final String MY_PUBLISH_JOKE_CacheData = "MY_PUBLISH_JOKE_CacheData";
        // 我的评论
        public static final String MY_COMMENT_JOKE_CacheData = "MY_COMMENT_JOKE_CacheData";
        // 日排行
        public static final String RANK_DAY_JOKE_CacheData = "RANK_DAY_JOKE_CacheData";
        // 周排行
        public static final String RANK_WEEK_JOKE_CacheData = "RANK_WEEK_JOKE_CacheData";
        // 月排行
        public static final String RANK_MONTH_JOKE_CacheData = "RANK_MONTH_JOKE_CacheData";
        // 五星专题
        public final static String EVERY_COLD_JOKE_CacheData = "EVERY_COLD_JOKE_CacheData";
        // 随机梗
        public final static String RANDOM_JOKE_CacheData = "RANDOM_JOKE_CacheData";
    }
    /**
     * ★★本地静态信息★★
     */
    public static class LOCAL {
        // 安装INTENT
        public final static String INSTALL_CMD = "application/vnd.android.package-archive";
        // 更新app的新版本链接
        public final static String MARKET_LINK = "market://details?id=com.lanvivan.coldjoke";
    }
    //匹配表情正则表达式
    //[image_+数字]
    public final static Pattern IMG_PATTERN = Pattern.compile("\\[image_+\\d+\\]");
    //[image_自定义]空格可有可无 [image_  ]\\S 中英文（不算空格）
    public final static Pattern PRE_IMG_PATTERN = Pattern.compile("\\[image[_| ]\\S+ ?\\]");
}
