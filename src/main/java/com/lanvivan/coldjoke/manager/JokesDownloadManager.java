/*
 * Fetches joke content from a web API for offline use: a list of topic gatherings with each
 * topic's detail, then 100 newest and 100 popular jokes. Each item is saved into a local joke
 * database, and every referenced image is then cached through Universal Image Loader's disc cache.
 * initData must run first, because it stores the Context, creates empty lists and builds the
 * progress notification that the download thread and the parsers update. downLoadJokes starts a
 * background thread that calls getJsonObject and the parsers in sequence. The parsers append image
 * URLs to the shared urls list, which a second thread walks once all lists are saved.
 */
package com.lanvivan.coldjoke.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.app.TaskStackBuilder;
import android.text.TextUtils;

import com.lanvivan.base.BaseThread;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.model.TopicModel;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokesDownloadManager {

	public final static  String TAG = "JokesDownloadManager";
	
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static JokesDownloadManager instance = null;
    private Context context;
	private JokesDownloadManager(){};
	/**
	 * Replaced wholesale by the download thread; until then it is the empty list from initData, or
	 * null before initData runs.
	 */
	private List<JokeModel> newJokeList;
    private List<JokeModel> popularJokeList;
    private List<TopicModel> topicJokeList;
    /**
     * Progress counter shared by the topic loop and getJokeInfoList; the percent shown is
     * currentNum*100/totalNum in integer division, so after 10 topics and 100 new jokes it reads
     * 110*100/220 = 50.
     */
    private int currentNum = 0;
    private int totalNum = 220;
    /**
     * Set only when initData opens the database; every progress update reuses these with
     * notification id 0, so each notify replaces the same notification.
     */
    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
	
    private static int BUFFER_SIZE = 8*1024;
    /**
     * Image URLs gathered from topics and jokes across the whole run and walked by the image
     * thread at the end; it is never cleared, so a second run keeps the earlier entries.
     */
    private List<String> urls = new ArrayList<String>();
	public static JokesDownloadManager getInstance(){
		
		// The second check inside the lock stops two threads that both saw null from creating two
		// instances.
		if(instance == null){
			synchronized(JokesDownloadManager.class){
				if(instance == null){
					instance = new JokesDownloadManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Resets all three lists, so jokes from an earlier run disappear from getLiteShow until the
	 * next download replaces them.
	 */
	public void initData(final Context context){
		this.context = context;
        newJokeList = new ArrayList<JokeModel>();
        popularJokeList = new ArrayList<JokeModel>();
        topicJokeList = new ArrayList<TopicModel>();
		
		JokeDbManager jokeManager = JokeDbManager.getInstance();
		// If the database fails to open, no tables are created and the notification fields stay
		// unset.
		if( jokeManager.openJokeDb(context) ){//打开数据库成功
			
		   try{
			
		     // These table names match the dbName strings that the download thread later saves
		     // into.
		     jokeManager.createJokeDb(context, "topicjoke",true);
			 jokeManager.createJokeDb(context, "popularjoke",false);
			 jokeManager.createJokeDb(context, "newjoke",false);
			 
			 
			 
			 // Tapping the notification opens MainActivity with its parent stack built for back
			 // navigation; FLAG_UPDATE_CURRENT updates an existing PendingIntent with request code
			 // 0 instead of creating another.
			 Intent resultIntent = new Intent(context, MainActivity.class);

			 TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			 stackBuilder.addParentStack(MainActivity.class);
			 stackBuilder.addNextIntent(resultIntent);
			 PendingIntent resultPendingIntent =
			     stackBuilder.getPendingIntent(
			        0,
			        PendingIntent.FLAG_UPDATE_CURRENT
			     );
			 
			 mNotifyManager = 
			            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			 mBuilder = new Notification.Builder(context);
			 
			        mBuilder.setContentTitle("下载离线笑话")
			               .setContentIntent(resultPendingIntent)
			               .setAutoCancel(true)
			    		   .setTicker("开始离线冷货")
			    		   .setContentText("下载10条每日一冷笑话中")
			               .setSmallIcon(R.drawable.small_icon);
			 
			        mNotifyManager.notify(0, mBuilder.build());
			
			 
		   }catch (Exception e){
		 
		   }
		}
	}
	
	/**
	 * Returns the newest-jokes list: null before initData, and the empty initData list until the
	 * download thread has parsed the newest jokes.
	 */
	public List<JokeModel> getLiteShow(){
		return newJokeList;
	}
	public void downLoadJokes(){
		JokeDownLoad jokeCommand = new JokeDownLoad();
		jokeCommand.start();
	}
	
	/**
	 * Resolves where Universal Image Loader stores url on disc, falling back to the library's
	 * reserve cache when the configured cache directory is missing and cannot be created; the file
	 * itself may not exist yet.
	 */
	public static File getImageFileInDiscCache(Context context, String url) {
		ImageLoader imageLoader = ImageLoader.getInstance();
	 	DiscCacheAware discCache = imageLoader.getDiscCache();
	 	File imageFile = discCache.get(url);
	 	File cacheDir = imageFile.getParentFile();
	 	if (cacheDir == null || (!cacheDir.exists() && !cacheDir.mkdirs())) {//缓存文件所在目录不可用
	 		imageFile = DefaultConfigurationFactory.createReserveDiscCache(context).get(url);//改用ImageLoaderConfiguration中的reserveDiscCache取得文件
	 		cacheDir = imageFile.getParentFile();//从上一步得到的File得到其所在目录
	 		if (cacheDir != null && (!cacheDir.exists())) {//目录不存在则创建
	 			cacheDir.mkdirs();
	 		}
	 	}
	 	return imageFile;//返回上面处理之后的File对象
	 }
	/**
	 * Downloads uri into its disc cache file only when that file is absent, so repeat calls for a
	 * cached image do no network work; an IOException from opening or copying propagates to the
	 * caller.
	 */
	static public File downloadImage( Context context,String uri ) throws IOException{
	    
		
		File file = getImageFileInDiscCache(context, uri);
		if ( !file.exists() ){
		         Logger.i(TAG, "图片不存在从网络加载");
				   OutputStream os = null;
				   boolean copied = false;
				   // The stream is opened before the output file, so a failed request never
				   // creates an empty cache file.
				   InputStream is=new BaseImageDownloader(context).getStream(uri, 
						 // the application's display options carry no downloader extra
						 null);
				   
				  try{
					  try{
						  os = new BufferedOutputStream( new FileOutputStream(file), BUFFER_SIZE );
						  IoUtils.copyStream(is, os);
						  copied = true;
					  }finally{
						  // The output is closed before the input, and both are closed even if the
						  // copy throws. A file cut short is removed, so the next call fetches it again.
						  IoUtils.closeSilently(os);
						  if (!copied) {
							  file.delete();
						  }
					  }
				  }finally{
					  IoUtils.closeSilently(is);
				  }

		  }
	    return file;
	}
	
	
	 /**
	  * Saves one joke at a time through JokeDbManager in list order; an empty list saves nothing.
	  */
	 public void savaJokesToDB(Context context, String dbName,List<JokeModel> jokeList){	
    	  
		 for( int i=0; i< jokeList.size(); i++  ){
			 JokeDbManager.getInstance().saveOneJoke(context, dbName, jokeList.get(i));
		 }
	 }
	
	
	
	 public List<String> getImagesUrl( String iamgesUrl ){
		 
		 List<String> urls = new ArrayList<String>();
		 if (iamgesUrl == null) {// the topic's detail did not load
			 return urls;
		 }
		 try {
			
			 JSONArray jsonArray = new JSONArray( iamgesUrl );
			 for( int i =0; i< jsonArray.length(); i++ ){
				 JSONObject objectIn = jsonArray.getJSONObject(i);
				 String url = objectIn.getString("uri");
				 if(!TextUtils.isEmpty(url)){
					 url = "http://jokes.example" +  url;
					 urls.add(url);
				 }
				 
			 }
		 } catch (JSONException e) {
			
			 e.printStackTrace();
		 }
		 return urls;
	 }
	 /**
	  * If "content" is missing, or the request failed (null), images are left unset as well.
	  */
	 public void setTopicDetail( TopicModel topic,JSONObject singleTopicJsonObject ){
		 if (singleTopicJsonObject == null) {
			 return;
		 }
		 try {
			topic.setContent( singleTopicJsonObject.getString("content"));
			// Content is set before images are read, so a reply with "content" but no "images"
			// still keeps the content.
			String imagesJsonArrayString = singleTopicJsonObject.getString("images");
			
			topic.setImages(imagesJsonArrayString);
			
		 } catch (JSONException e) {
			
			e.printStackTrace();
		 }

	 }
	
	/**
	 * Returns an empty list when the request failed (null) or "gathers" is absent, and the topics
	 * read so far when an element is not an object. Topics that getTopicInfo fails on are left out.
	 */
	public List<TopicModel> getTopicInfoList(JSONObject result) {

		List<TopicModel> jokeList = new ArrayList<TopicModel>();

		JSONArray jsonArray;
         try {
			
        	 // A null result throws inside getJSONArray and is caught here the same way as a
        	 // missing key.
        	 jsonArray = result.getJSONArray("gathers");

         }catch (Exception rt) {
    			return jokeList;
  		}
         
		try {

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objectIn = jsonArray.getJSONObject(i);
				TopicModel jokeTemp = getTopicInfo(objectIn);
				if (jokeTemp != null) {
					jokeList.add(jokeTemp);
				}
			}
		} catch (JSONException rt1) {
			return jokeList;
		}
       
		return jokeList;
	}
	
	
	
	/**
	 * Builds a topic from one "gathers" element; any missing or mistyped field returns null, so
	 * only complete topics are kept. comment_count is read as an int and stored as text.
	 */
	public TopicModel getTopicInfo(JSONObject objectIn) {

		TopicModel topicModel = null;
		try {
			topicModel = new TopicModel();
			
			String gatherid = objectIn.getString("Gatherid");
			String summary = objectIn.getString("summary");
			String uri = objectIn.getString("uri");
			
			String replyNum = Integer.toString(objectIn.getInt("comment_count"));
			String type = objectIn.getString("type");
			String title = objectIn.getString("title");
			String timeCreated = objectIn.getString("created_cn");
			if (!"".equals(uri) && !uri.startsWith("http")) {
				uri = "http://jokes.example" + uri;
			}
			topicModel.setGatherId(gatherid);
			topicModel.setSummary(summary);
			topicModel.setImgUrl(uri);
			topicModel.setReplyNum(replyNum);
			topicModel.setType(type);
			topicModel.setTitle(title);
			topicModel.setTimeCreated(timeCreated);

		} catch (Exception rt) {
			return null;
		}

		return topicModel;
	}
	
	/**
	 * Each parsed joke advances the shared progress counter and redraws the notification. Failed
	 * jokes are left out; a failed request (null) or a reply without "jokes" gives an empty list.
	 */
	public List<JokeModel> getJokeInfoList(JSONObject result) {

			    List<JokeModel> jokeList = new ArrayList<JokeModel>();

			    JSONArray jsonArray;
		         try {
					
		        	 jsonArray = result.getJSONArray("jokes");

		         }catch (Exception rt) {
		    			return jokeList;
		  		}
		         
				try {

					for (int i = 0; i < jsonArray.length(); i++) {
						JokeModel jokeTemp = new JokeModel();
						JSONObject objectIn = jsonArray.getJSONObject(i);
						jokeTemp = getJokeInfo(objectIn);
						if (jokeTemp != null) {
							jokeList.add(jokeTemp);
						}
						
						// The counter advances for every element reached, including jokes that
						// getJokeInfo rejected, so progress counts elements read rather than jokes
						// kept.
						this.currentNum ++ ;
						mBuilder.setProgress( 100 , currentNum*100 / totalNum , false);
						mNotifyManager.notify(0, mBuilder.build());
						
					}
				} catch (JSONException rt1) {
					return jokeList;
				}
		       
				return jokeList;
			}

	/**
	 * Maps one "jokes" element to a JokeModel; any missing or mistyped field returns null.
	 * Relative image and avatar paths get the site host and are queued in urls, absolute ones are
	 * stored but not queued, and URLs queued before a later field fails stay queued.
	 */
	public JokeModel getJokeInfo(JSONObject objectIn) {

		JokeModel jokeModel = null;
		try {
			jokeModel = new JokeModel();
			
			jokeModel.setJokeId(objectIn.getString("Jokeid"));
			jokeModel.setTime(objectIn.getString("created_cn"));
			jokeModel.setJokeText(objectIn.getString("content"));
			
			String uri = objectIn.getString("uri");

			if (!"".equals(uri) && !uri.startsWith("http")) {

				uri = "http://jokes.example" + uri;
				urls.add(uri);

			}

			jokeModel.setImgUrl(uri);
			jokeModel.setGoodNum(objectIn.getInt("like_count"));
			jokeModel.setBadNum(objectIn.getInt("unlike_count"));
			jokeModel.setReplyNum(objectIn.getInt("comment_count"));
			jokeModel.setUserId(objectIn.getString("Userid"));
			jokeModel.setUserName(objectIn.getString("user_name"));

			String userCoverUrl = objectIn
					.getString("user_cover_url_100x100");
			if (!userCoverUrl.equals("") && !userCoverUrl.startsWith("http")) {

				userCoverUrl = "http://jokes.example" + userCoverUrl;
				urls.add(userCoverUrl);
			}

			jokeModel.setUserIcon(userCoverUrl);

		} catch (Exception rt) {
			return null;
		}

		return jokeModel;
	}
	

	 /**
	  * Performs a GET with the stored session cookie and gzip accepted, decoding the body by
	  * Content-Encoding; returns null for a non-200 status, any exception, or a body NetworkUtil
	  * cannot parse.
	  */
	 public JSONObject getJsonObject(String url){

	    	HttpGet request = new HttpGet(url);
	    	
	    	DefaultHttpClient httpclient =BaseNetworkManager.getInstance().
					createHttpClient(context);

	    	JSONObject result = null;
			try{
				String sessionString = UserManager.getSessionId(context);
			    request.setHeader("Cookie", "webpy_session_id=" + sessionString);
                // The server may still answer uncompressed, so the Content-Encoding check below
                // picks the decoder.
                request.setHeader("Accept-Encoding", "gzip");
				HttpResponse  response = httpclient.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {

					Header ceheader = response.getFirstHeader("Content-Encoding");
					if (ceheader != null && ceheader.getValue().equalsIgnoreCase("gzip")) {
						//Network Stream compressed using gzip
						result = NetworkUtil.getInstance().
								getJsonObjectByGzip(response.getEntity().getContent());
					}
					else{
						result = NetworkUtil.getInstance().
								getJSONObject(response.getEntity().getContent());
					}
					if(result == null){
						return null;
					}
				}
			}catch (Exception e) {
				return null;}
			return result;
	    }
	 /**
	  * Runs the whole download sequence on its own thread; each stage's list is saved before the
	  * next request starts.
	  */
	 private class JokeDownLoad extends BaseThread{

		private String download_topicjokes_list_url = 
				"http://jokes.example/jokeapi/gather?action=getGathers&start=0&limit=10&type=text%7Cimage";
		private String download_single_topicjoke_url ;
		
		@Override
		public void run() {
            
            // A failed list request gives null, which getTopicInfoList turns into an empty list,
            // so the topic loop is skipped and the joke stages still run.
            JSONObject result = getJsonObject(download_topicjokes_list_url);
            topicJokeList = getTopicInfoList(result);
            
            Logger.i(TAG, "下载每日一冷");
            
            for( int i=0; i<topicJokeList.size(); i++ ){
            	TopicModel jokeTemp = topicJokeList.get(i);
            	
            	// The cover URL is queued as getTopicInfo left it, already made absolute if it was
            	// relative.
            	urls.add(jokeTemp.getImgUrl());
            	download_single_topicjoke_url =
            			"http://jokes.example/jokeapi/gather?action=getOneGather&Gatherid="+
            					jokeTemp.getGatherId();
            	
            	// A failed detail request leaves content and images unset; the topic is still
            	// saved, and getImagesUrl returns no URLs for the null images.
            	JSONObject mResult = getJsonObject(download_single_topicjoke_url);
            	setTopicDetail(jokeTemp,mResult);
            	
            	JokeDbManager.getInstance().
            	     saveOneTopicJoke(context, "topicjoke", jokeTemp);
            	
            	// urls accumulates across topics, so each log line below shows every image queued
            	// so far.
            	urls.addAll(getImagesUrl(jokeTemp.getImages()));
            	
            	Logger.i(TAG, "要下载的主题笑话"+jokeTemp.getGatherId()
            			           + "图片列表是" +Arrays.toString(urls.toArray()));
            	
            	currentNum ++ ;
				mBuilder.setProgress(100 , currentNum*100 / totalNum , false);
				mNotifyManager.notify(0, mBuilder.build());
            }
            
            Logger.i(TAG, "下载100条最新笑话");
            
			//从服务器取得的最新笑话的列表
           mBuilder.setContentText("下载100条最新笑话中");
		   mNotifyManager.notify(0, mBuilder.build());
					
			String download_new_jokelist_url =
					"http://jokes.example/jokeapi/joke?action=getJokes&sort=new&start=0&limit=100&type=text%7Cimage";
			
			JSONObject newResult = getJsonObject(download_new_jokelist_url);
					
			newJokeList = getJokeInfoList(newResult);
					 
			savaJokesToDB(context,"newjoke",newJokeList);//保存新笑话到数据库
			
			
			 Logger.i(TAG, "下载流行笑话");
			 
			 // This text appears with the next notify, which getJokeInfoList issues for each
			 // element it reads.
			 mBuilder.setContentText("下载100条流行笑话中");
			    //从服务器取得的流行笑话的
				String download_popular_jokelist_url = 
							 "http://jokes.example/jokeapi/joke?action=getJokes&sort=popular&interval=weekly&start=0&limit=100&type=text%7Cimage";
					
				JSONObject popularResult = getJsonObject(download_popular_jokelist_url);
				popularJokeList = getJokeInfoList(popularResult);
				//保存流行笑话到数据库
				savaJokesToDB(context,"popularjoke",popularJokeList);

				Logger.i(TAG, "笑话数目"+currentNum);
				
				
				//下载图片
			 mBuilder.setContentText("下载笑话图片中");
					
			 mNotifyManager.notify(0, mBuilder.build());
           // Images download on a separate thread after both joke lists are saved, since urls is
           // complete only once getJokeInfo has seen every joke.
           new BaseThread(){
        	    	   @Override
					public void run() {
						for( String url : urls ){
            	  
            	    	   Logger.i(TAG, "uris"+Arrays.toString(urls.toArray()));
            	    	   // A failed image is logged and skipped, so the rest still download.
            	    	   try {
                           
							downloadImage(context,url);
            	       
						   } catch (IOException e) {
							e.printStackTrace();
						   }
                      }
						
                        // Setting the progress maximum to 0 removes the bar, and the notification
                        // then shows the finished text.
                        mBuilder.setContentText("下载完成");
					    mBuilder.setProgress(0,0,false);
					    mBuilder.setTicker("冷货下载完毕,离线即可使用");
					    mNotifyManager.notify(0, mBuilder.build());
            	    }
            	   
                  }.start();
		}
		
	 }
}
