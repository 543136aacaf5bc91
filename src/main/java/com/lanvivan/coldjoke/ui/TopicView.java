/*
 * Shows one topic as a scrollable detail view: a header with title, summary and cover image, a
 * body where text paragraphs and images alternate, and a list of user replies below. setData
 * either renders topic content already held in the TopicModel, or starts two background fetches:
 * one loads the topic detail, the other loads its replies. doTopicCotent splits the content into
 * paragraphList and imgsList and sets imageSource, and showTopicView then builds the body views
 * from those three. comment posts a reply and adds it to the same reply list the adapter shows.
 */
package com.lanvivan.coldjoke.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.base.BaseThread;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.adapter.JokeReplyListAdapter;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.ReplyModel;
import com.lanvivan.coldjoke.model.TopicModel;
import com.lanvivan.coldjoke.task.TopicReplyTask;
import com.lanvivan.coldjoke.util.CONST;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.ResUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicView extends RelativeLayout {
	private static final String TAG = "TopicView";

	private Context context;
	private View header;
	private LinearLayout headerContent;
	private TextView topicTitleView;
	private TextView topicSummaryView;
	private ImageView topicImage;
    private LinearLayout topic_joke_detail_user_reply_listview_ll;
	/**
	 * Backing list shared by the adapter, FetchRepliesTask and comment; it is replaced with a new
	 * empty list on every clearData.
	 */
	private List<ReplyModel> list = null;
	private UserReplyListView replyListView;
	private JokeReplyListAdapter adapter;
	private TopicModel topicInfo;
	// text paragraphs and the images placed between them
	private List<String> paragraphList;
	private List<String> imgsList; 
	/**
	 * Set by doTopicCotent and read by showTopicView; together they describe only the most
	 * recently parsed content.
	 */
	private int paragraphStart;
	private int imageSource;
	private final int IMAGE_BY_ID = 0;
	private final int IMAGE_BY_URL = 1;
	
	public TopicView(Context context) {
		super(context);
		this.setUpViews(context);
	}

	public TopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setUpViews(context);
	}

	public TopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setUpViews(context);
	}

	/**
	 * The layout is inflated without a parent and then added as this view's only child; the reply
	 * list and its wrapper live inside that header.
	 */
	private void setUpViews(Context context) {
		this.context = context;
		this.header = LayoutInflater.from(context).inflate(
				R.layout.activity_topic_cell, null);
		this.headerContent = (LinearLayout) header
				.findViewById(R.id.topic_content);
		this.topicTitleView = (TextView) header
				.findViewById(R.id.topic_title);
		this.topicSummaryView = (TextView) header
				.findViewById(R.id.topic_summary);
		this.topicImage = (ImageView) header
				.findViewById(R.id.topic_image);
        this.replyListView = (UserReplyListView) header.findViewById(R.id.topic_joke_detail_user_reply_listview);
        
        topic_joke_detail_user_reply_listview_ll = (LinearLayout) header.findViewById(R.id.topic_joke_detail_user_reply_listview_ll);
		
		this.addView(header);
	}

	
	/**
	 * A fresh list and adapter are made for each topic so that replies from the previously shown
	 * topic never carry over; the reply area stays hidden until a reply is loaded or posted.
	 */
	private void clearData(){
		topicTitleView.setText("");
		topicSummaryView.setText("");
		topicImage.setBackgroundResource(R.drawable.ic_photo);
        headerContent.removeAllViews();
        
        topic_joke_detail_user_reply_listview_ll.setVisibility(View.GONE);
        list = new ArrayList<ReplyModel>();
        adapter = new JokeReplyListAdapter(context, list);
        replyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
	}
	
	/**
	 * Must run on the UI thread, because it touches views and creates GetGatherOneTask, whose
	 * Handler binds to the creating thread.
	 */
	public void setData(TopicModel topicInfo) {
		// The lists are created before any fetch starts, so the detail handler can later fill
		// these same instances.
		paragraphList = new ArrayList<String>();
		imgsList = new ArrayList<String>();
		
		clearData();
		this.topicInfo = topicInfo;
		this.topicTitleView.setText(topicInfo.getTitle());
		this.topicSummaryView.setText(topicInfo.getSummary());
		String url = topicInfo.getImgUrl();
		ImageLoader.getInstance().displayImage(url, topicImage);
		//异步获取数据
		if(TextUtils.isEmpty(topicInfo.getContent())){
			// No content is held yet: the detail is loaded on a BaseThread, and its handler parses
			// and renders it when it arrives.
			GetGatherOneTask getGatherOneTask = new GetGatherOneTask(context, topicInfo.getGatherId());
			getGatherOneTask.start();
			// Replies load in parallel with the detail and fill the same list the adapter from
			// clearData shows.
			FetchRepliesTask mFetchTask = new FetchRepliesTask(context, adapter, topicInfo.getGatherId(), list, "gather");
			mFetchTask.execute();

		}else{
			Logger.i(TAG, "开始解析离线数据");
				String content = topicInfo.getContent();
				// Content is already present, so it is parsed and shown at once, and no network
				// fetch is made for the detail or for the replies.
				doTopicCotent(paragraphList,imgsList,content);
				showTopicView(paragraphList,imgsList,imageSource);
		}
	}

	
	/**
	 * Cuts content at each match of CONST.PRE_IMG_PATTERN. The text before each match becomes a
	 * paragraph and the match becomes an image reference, so there is always one more paragraph
	 * than images. For example, "A", match, "B" gives paragraphs ["A","B"] and one image.
	 */
	public void doTopicCotent(List<String> paragraphList,List<String> imgsList ,String content){
	
		Matcher matcher = CONST.PRE_IMG_PATTERN.matcher(content);
		paragraphStart = 0;
		imageSource = IMAGE_BY_ID;
		while(matcher.find()){
			paragraphList.add(content.substring(paragraphStart, matcher.start()));
			paragraphStart = matcher.end();
			String temp = matcher.group();

			//进行图片判断: images are referenced either by id or by url
			if(temp.charAt(6)!='_'){
				// One match with a non-underscore at index 6 switches all images of this content
				// to being read as URLs.
				imageSource = IMAGE_BY_URL;
			}
			// The reference is the match without its first seven characters and its last
			// character.
			imgsList.add(temp.substring(7, temp.length()-1));
		}
		// Text after the last match, or the whole content when nothing matched.
		paragraphList.add(content.substring(paragraphStart));
		
		if(paragraphList.size()==0){
			paragraphList.add(content);
		}
	}
	
	/**
	 * Paragraph i is followed by image i while images remain. Because doTopicCotent yields one
	 * more paragraph than images, the last paragraph has no image.
	 */
	private void showTopicView(List<String> paragraphList,List<String> imgsList,int imageSource){
		for(int i=0; i<paragraphList.size(); ++i){
			
			//add paragraph text
			TextView t = new TextView(context);
			t.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			t.setTextColor(ResUtil.getColor(context,
					R.attr.topic_joke_detail_content_textColor,
					R.color.topic_joke_detail_content_textColor_night));
			t.setText(paragraphList.get(i));
			t.setLineSpacing(1.0f, 1.3f);
			t.setTextSize(17);
			headerContent.addView(t);
			
		//add image
			if(i < imgsList.size()){
				
				ImageView im = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				im.setLayoutParams(params);
				String url;
				// By-id references are resolved against the topic's images JSON; getImgUrl returns
				// the id itself when no match is found.
				if(imageSource == IMAGE_BY_ID){
					//通过id获取图片url
					url = getImgUrl(imgsList.get(i));
				}else{
					// the image reference is already a url
					url = imgsList.get(i).trim();

				}
				
				ImageLoader.getInstance().displayImage(url, im);
				headerContent.addView(im);
			
			}
		}
	}
	
	/**
	 * Does a linear search of topicInfo.getImages(), parsed as a JSON array, for the entry whose
	 * "UserImageid" equals id and returns its "uri". A parse error or no match returns id
	 * unchanged.
	 */
	private String getImgUrl(String id){
		String url ="";
		try {
			JSONArray imgJsonArray = new JSONArray(topicInfo.getImages());

    	    for(int i=0; i<imgJsonArray.length(); ++i){

				if(id.equals(imgJsonArray.getJSONObject(i).getString("UserImageid"))){
					url = imgJsonArray.getJSONObject(i).getString("uri");
					// Relative paths get the site host prefixed; an empty uri is returned as the
					// empty string.
					if(!url.equals("")&&!url.startsWith("http")){
						url = "http://jokes.example" + url;
					}
					Logger.i(TAG, "主题笑话图片url" + url);
					
					return url;
				}
    	    }
		}catch(JSONException e){
		}
		
		return id;
	}

	/**
	 * Collects parsed replies into mlist on the background thread and merges them into the shared
	 * list only in onPostExecute, on the UI thread, so the adapter's list is never changed off the
	 * UI thread.
	 */
	public class FetchRepliesTask extends AsyncTask<Void, Void, Integer> {

		private Context context;
		private JokeReplyListAdapter adapter;
		private String url;
		private List<ReplyModel> mlist;
		private List<ReplyModel> list;
		
		public FetchRepliesTask(Context context, JokeReplyListAdapter adapter, String id, List<ReplyModel> list, String from) {
			super();
			this.context = context;
			this.adapter = adapter;
			
			// "joke" selects the per-joke comment endpoint; any other value, such as the "gather"
			// passed by setData, selects the topic comment endpoint.
			if(from.equals("joke")){
				url = "http://jokes.example/jokesapi/comment?action=getOneJokeComments&joke_id="
					+ id + "&page_num=1&data_type=json";
			}else{
				url = "http://jokes.example/jokesapi/gather-comment?action=getOneGatherComments&data_type=json&gather_id="
						+ id;
			}
			
			mlist = new ArrayList<ReplyModel>();
			this.list = list;
		}

		// result codes: 273 success, 272 failed, 274 cancelled, 258 error
		@Override
		protected Integer doInBackground(Void... params) {
			HttpGet get = new HttpGet(url);

			DefaultHttpClient httpclient = BaseNetworkManager.getInstance()
					.createHttpClient(context);

			try {
				String sessionId = UserManager.getSessionId(context);
				// The stored session id is sent as a cookie so the server can tie the request to
				// the signed-in user.
				get.setHeader("COOKIE", "webpy_session_id=" + sessionId);
				HttpResponse response = httpclient.execute(get);
				// Checked only after the request returns; a cancel during the request still waits
				// for it to finish.
				if (isCancelled()) {
					return 274;
				}

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Header encode = response.getFirstHeader("Content-Encoding");

					JSONObject jObj = null;
					// The body is decoded as gzip only when the server declares that encoding.
					if (encode != null
							&& encode.getValue().equalsIgnoreCase("gzip")) {
						jObj = NetworkUtil.getInstance().getJsonObjectByGzip(
								response.getEntity().getContent());
					} else {
						jObj = NetworkUtil.getInstance().getJSONObject(
								response.getEntity().getContent());
					}

					if (jObj != null) {
						JSONArray commentList = jObj.getJSONArray("comments");
						
						for (int i = 0; i < commentList.length(); i++) {
							ReplyModel jokeReplyInfo = new ReplyModel();
							JSONObject json = commentList.getJSONObject(i);
							// "author" holds a JSON object encoded as a string, so it is parsed a
							// second time.
							JSONObject author = new JSONObject(json
									.getString("author"));
							jokeReplyInfo.setUserName(author
									.getString("username"));
							jokeReplyInfo.setUserId(json.getString("Userid"));
							jokeReplyInfo.setReplyContent(json
									.getString("content"));
							jokeReplyInfo.setUserIcon(author
									.getString("cover_url"));
							mlist.add(jokeReplyInfo);
						}

						Logger.i(TAG,
								"FetchRepliesTask："
										+ Arrays.toString(mlist.toArray()));
						return 273;
					}
					// An unreadable body is reported like a non-200 status.
					return 272;
				} else {
					return 272;
				}

			} catch (ClientProtocolException e) {
				return 258;
			} catch (IOException e) {
				return 272;
			} catch (JSONException e) {
				return 258;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Only 273 and 258 change anything; 272 and 274 leave the list and the reply area as
			// they are.
			switch (result) {
			case 273: 
				list.addAll(mlist);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// The reply area is shown only when there is at least one reply.
				if(list.size()>0){
					topic_joke_detail_user_reply_listview_ll.setVisibility(View.VISIBLE);
				}
				break;
			case 258:
				Toast.makeText(context, R.string.err_connecting, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
	
    
    // send reply

    public void comment(String comments){
		// Posts the reply through TopicReplyTask and, without waiting for the server's answer,
		// appends it locally with the current user name. The gather id is sent both as gather_id
		// and as joke_id.
		final String url = "http://jokes.example/jokesapi/gather-comment";
		// 向服务器发送评论
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "postComment"));
		params.add(new BasicNameValuePair("gather_id", String.valueOf(topicInfo.getGatherId())));
		params.add(new BasicNameValuePair("joke_id", String.valueOf(topicInfo.getGatherId())));
		params.add(new BasicNameValuePair("content", comments));

		TopicReplyTask topicReplyTask=new TopicReplyTask(context,url,params);
		topicReplyTask.execute();
    	//更新当前的评论列表
        ReplyModel replyInfo = new ReplyModel();
        replyInfo.setReplyContent(comments);
        replyInfo.setUserName(UserManager.getUserName(context));
        
        // list is the adapter's backing list from clearData, so setData must have run first or
        // list and adapter are null.
        list.add(replyInfo);

    	adapter.notifyDataSetChanged();
    	// the first comment on a topic: the list was hidden while it had none
    	topic_joke_detail_user_reply_listview_ll.setVisibility(View.VISIBLE);
		
	}
    
	/**
	 * Fetches the topic detail, copies its fields into topicInfo, and reports the outcome to the
	 * UI thread through handler with codes 273, 272 and 258.
	 */
	private class GetGatherOneTask extends BaseThread {
		  // fetch the topic detail
	    private String url, msg;
	    private Context context;
	    private ProgressDialog downPrg;
	    private DefaultHttpClient httpclient;
	    public GetGatherOneTask(Context context, String topicId) {
	        super();
	        this.msg = null;
	        this.context = context;
	        this.url = "http://jokes.example/jokesapi/gather?action=getOneGather&Gatherid=" + topicId;
	        // The progress dialog is shown from the constructor, on the thread that creates the
	        // task, before start is called.
	        this.downPrg = new ProgressDialog(context);
	        downPrg.setMessage(getResources().getString(R.string.topic_fetching));
	        downPrg.setIndeterminate(true);
	        downPrg.setCancelable(true);
	        downPrg.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                GetGatherOneTask.interrupted();
	            }
	        });
	        downPrg.show();
	    }
	    
		@Override
		public void run() {
			
			HttpGet get = new HttpGet(url);
			
			httpclient = BaseNetworkManager.getInstance().createHttpClient(context);
			JSONObject jObj = null;
			try {
				String sessionId = UserManager.getSessionId(context);
				get.setHeader("COOKIE", "webpy_session_id=" + sessionId);
				// Asks for a gzip body; the Content-Encoding check below still handles a plain
				// reply.
				get.setHeader("Accept-Encoding", "gzip");
				HttpResponse response = httpclient.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Header encode = response.getFirstHeader("Content-Encoding");

					if (encode != null
							&& encode.getValue().equalsIgnoreCase("gzip")) {
						jObj = NetworkUtil.getInstance().getJsonObjectByGzip(response.getEntity().getContent());
					} else {
						jObj = NetworkUtil.getInstance().getJSONObject(response.getEntity().getContent());
					}

					if (jObj == null) {
						handler.sendMessage(handler.obtainMessage(258));
						return;
					}

					// A server "error" field keeps its text in msg and is reported as 258.
					if (jObj.has("error")) {
						msg = jObj.getString("error");
						handler.sendMessage(handler.obtainMessage(258));
						return;
					} else {
						// topicInfo is written on this thread and read by the handler only after
						// message 273 is posted.
						topicInfo.setTitle(jObj.getString("title"));
						topicInfo.setContent(jObj.getString("content"));
						String img_url = jObj.getString("uri");
			
						// Same rule as getImgUrl: a non-empty path that doesn't start with "http"
						// gets the host prefixed.
						if(!img_url.equals("")&&!img_url.startsWith("http")){
							img_url = "http://jokes.example" + img_url;
						}
					
						topicInfo.setImgUrl(img_url);
						
						topicInfo.setSummary(jObj.getString("summary"));
						topicInfo.setType(jObj.getString("type"));
						topicInfo.setImages(jObj.getString("images"));
						topicInfo.setTimeCreated(jObj.getString("created_cn"));
				
						// 通知主线程更新UI
						Message message = handler.obtainMessage(273);
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage(272);
					handler.sendMessage(message);
				}
			} catch (ClientProtocolException e) {
				Message message = handler.obtainMessage(258);
				handler.sendMessage(message);
			} catch (IOException e) {
				Message message = handler.obtainMessage(258);
				handler.sendMessage(message);
			} catch (JSONException e) {
				Message message = handler.obtainMessage(258);
				handler.sendMessage(message);
			} finally {
				// The dialog is dismissed on every path, including exceptions and early returns.
				if (downPrg != null) {
					downPrg.dismiss();
				}
			}
		}
		
		 // 273: success, 272: failed, 258: error
		 private Handler handler = new Handler() {
				// The handler is created while GetGatherOneTask is constructed inside setData, so
				// these cases run on that thread and may touch views.
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 273:
		                topicTitleView.setText(topicInfo.getTitle());
		        		String content = topicInfo.getContent();
		        		// Parses into the lists setData created, then renders the body, just like
		        		// the offline path of setData.
		        		doTopicCotent(paragraphList,imgsList,content);
		        	
		        		showTopicView(paragraphList,imgsList,imageSource);
		        		break;

					case 272:
						Toast.makeText(context,  R.string.topic_fetch_err, Toast.LENGTH_SHORT).show();
						break;

					case 258:
						if (msg != null) {
							Toast.makeText(context, R.string.topic_fetch_err, Toast.LENGTH_LONG).show();
						}
						break;
					}

				}
			};
	}
    
}
