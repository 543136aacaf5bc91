/*
 * Shows one topic: it downloads the topic named by the intent's id, splits its content into text
 * paragraphs with images between them, then loads the replies below it and lets the user post a
 * reply or share the topic from a popup of share targets. onCreate builds the views, then the
 * adapter and reply handler, then the listeners, in that order, and only then starts
 * GetGatherOneTask. That task's onPostExecute fills the header and starts FetchRepliesTask. The
 * reply list is one instance shared by the adapter, the reply handler and FetchRepliesTask.
 * topicInfo, topicTitle and the paragraph and image lists are written by the fetch and read later
 * by the share buttons and image views.
 */
package com.lanvivan.coldjoke.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BaseBitmapManager;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.share.ShareToSNS;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.ViewImageActivity;
import com.lanvivan.coldjoke.adapter.ReplyAdapter;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.manager.LoginManager;
import com.lanvivan.coldjoke.model.ReplyModel;
import com.lanvivan.coldjoke.model.TopicModel;
import com.lanvivan.coldjoke.model.UserModel;
import com.lanvivan.coldjoke.task.FetchRepliesTask;
import com.lanvivan.coldjoke.task.LoadImgTask;
import com.lanvivan.coldjoke.task.PostReplyTask;
import com.lanvivan.coldjoke.util.CONST;
import com.lanvivan.coldjoke.util.ImageUtil;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.UrlUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.controller.OauthHelper;
import com.umeng.socialize.controller.SocializeController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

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

public class ViewTopicActivity extends BaseActivity {
    private ImageButton backBtn;
    private ListView listView;
    private ImageButton shareImageButton;
    private ReplyAdapter adapter;/*
	 * 冷笑话详情
	 */
    private Handler handler;
    private String gatherId;
    private TopicModel topicInfo;
    private String content;
    private LinearLayout topicMainLayout;// 主体部分
    private LinearLayout shareMainLayout;// 分享主体
    private TextView topicTitleTextView;
    private TextView topicTimeTextView;
    /**
     * Reply rows backing the adapter; the same instance is handed to the adapter and to
     * FetchRepliesTask, and the reply handler appends to it.
     */
    private List<ReplyModel> list=null;
    private EditText replyTextView;//回复内容
    private Button replyBtn;
    private String replyContent;
    private int mScrollState;
    
    /**
     * Text pieces of the topic content between image tags, filled in onPostExecute; paragraph i is
     * followed on screen by image i when one exists.
     */
    private List<String> paragraphList;
    /**
     * Index in content where the next paragraph begins while image tags are scanned; it is never
     * reset, and onCreate starts the fetch only once.
     */
    private int paragraphStart=0;
    /**
     * Image references in tag order, either image ids or URLs depending on imageSource; hasImage
     * reads its size for the MMS share.
     */
    private List<String>imgsList;
    /**
     * Parsed images JSON of the topic, rebuilt from topicInfo on every getImgUrl call.
     */
    private JSONArray imgJsonArray;
    /**
     * Starts as IMAGE_BY_ID and is only ever set to IMAGE_BY_URL, for the whole topic, while image
     * tags are parsed.
     */
    private int imageSource=0;
    private final int IMAGE_BY_ID = 0;//判断paragraphList段落与具体图片索引对应之用
    private final int IMAGE_BY_URL = 1;
    
    /**
     * One social controller passed to every direct share and every OAuth call below.
     */
    private SocializeController controller = SocializeController.getController(
			"Android", SocializeController.RequestType.SOCIAL);// 初始化SDK
    private View mHeader;
    IWXAPI api;//微信SDK
    
    private Button shareToDoubanBtn;
	private Button shareToQzoneBtn;
	private Button shareToRenRenBtn;
	private Button shareToTWeiboBtn;
	private Button shareToWeiBoBtn;
	private Button shareToWeiXinBtn;
	private Button shareToWeiXinFriendBtn;
	private Button shareToMmsBtn;
	private View vPopWindow;
	private PopupWindow window;
	/**
	 * Thumbnail bytes read in onCreate from the image cache and handed to every network share and
	 * OAuth call.
	 */
	private ShareImage shareImage;
	
	private String topicTitle;
	private String topicUrl;
	/**
	 * Built once in onCreate from the intent title and gatherId, before the fetch, so the server
	 * title fetched later does not change it.
	 */
	private String shareTopicText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything after super.onCreate is in one try, so an exception in any step is only
        // logged and the later steps, including the fetch, are skipped.
        try {
            setContentView(R.layout.topic_detail_activity);

            gatherId = getIntent().getStringExtra("gatherId");
            topicTitle = getIntent().getStringExtra("gatherTitle");
            topicUrl = getIntent().getStringExtra("gatherUrl");
            settleShareTopicText();
    		// The cached thumbnail path is the image dir plus the file name ImageUtil derives from
    		// the topic URL passed in the intent.
    		String imgPath = BaseStorageManager.getInstance().getImgDir()+File.separator+ImageUtil.getImgName(topicUrl);
    		byte[] thumbBytes = ImageUtil.readFromFile(imgPath,0,-1);
			shareImage = new ShareImage(ctx,thumbBytes);
            
            // Order matters: setUpView creates mHeader, listView, the reply list and the popup
            // that initData and both listener setups use, and the fetch starts last so its
            // onPostExecute finds the header views and adapter ready.
            setUpView();
            initData();
            setUpListeners();
            setUpShareListeners();
            new GetGatherOneTask(ViewTopicActivity.this, gatherId).execute();

        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void setUpView() {
    	api = WXAPIFactory.createWXAPI(ctx, "YOUR_WEIXIN_APP_ID");

        backBtn = (ImageButton) findViewById(R.id.btn_back);
        listView = (ListView) findViewById(R.id.reply_list_view);
        shareImageButton = (ImageButton)findViewById(R.id.btn_share_action);
        // The header is inflated on its own and added to the list in initData, so the topic body
        // scrolls together with the replies.
        mHeader = LayoutInflater.from(this).inflate(R.layout.topic_detail_item, null);
        topicMainLayout = (LinearLayout) mHeader.findViewById(R.id.topic_main);
        list=new ArrayList<ReplyModel>();
        
        topicTitleTextView = (TextView) mHeader.findViewById(R.id.topic_title);
        topicTimeTextView = (TextView) mHeader.findViewById(R.id.topic_time);
        replyTextView = (EditText) findViewById(R.id.repley_text);
        replyBtn = (Button)findViewById(R.id.btn_reply);
        
        paragraphList=new ArrayList<String>();
        imgsList = new ArrayList<String>();
        
        //PopWindow相关内容
        setUpPopupWindow();
        shareToWeiXinFriendBtn = (Button) vPopWindow.findViewById(R.id.share_to_weixin_friend);
        shareToWeiXinBtn = (Button) vPopWindow.findViewById(R.id.share_to_weixin);
        shareToWeiBoBtn = (Button) vPopWindow.findViewById(R.id.share_to_weibo);
        shareToTWeiboBtn = (Button) vPopWindow.findViewById(R.id.share_to_t_weibo);
        shareToRenRenBtn = (Button) vPopWindow.findViewById(R.id.share_to_renren);
        shareToMmsBtn = (Button) vPopWindow.findViewById(R.id.share_to_mms);
        shareToDoubanBtn = (Button) vPopWindow.findViewById(R.id.share_to_douban);
    	shareToQzoneBtn = (Button) vPopWindow.findViewById(R.id.share_to_qzone);
    	
    	
        replyTextView = (EditText) findViewById(R.id.repley_text);
        replyBtn = (Button) findViewById(R.id.btn_reply);
        shareMainLayout = (LinearLayout) vPopWindow.findViewById(R.id.share_main);
        
    }
    
    private void initData() {
        adapter = new ReplyAdapter(ViewTopicActivity.this,list);
        // The header goes in with isSelectable false, so a tap on the topic body is not treated as
        // a list item selection.
        listView.addHeaderView(mHeader,null,false);
        listView.setAdapter(adapter);
        
        // Receives PostReplyTask results, reusing GetGatherOneTask's codes. It is created on the
        // main thread, so handleMessage runs there and may touch views. On SUCC, msg.obj must be a
        // UserModel.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GetGatherOneTask.SUCC:
                    	// The new row is built locally from the returned user's name and the
                    	// trimmed text saved in replyContent, so the reply shows up without
                    	// fetching the list again.
                    	UserModel u = (UserModel)msg.obj;
                    	ReplyModel replyInfo=new ReplyModel();
                    	replyInfo.setUserName(u.getUserName());
						replyInfo.setReplyContent(replyContent);
						list.add(replyInfo);
						
						adapter.setList(list);
	                    adapter.notifyDataSetChanged();//刷新页面
	                    replyTextView.getText().clear();// 发表成功后才清空，失败时保留输入
                        Toast.makeText(ctx, R.string.comment_succ,Toast.LENGTH_LONG).show();
                        LOG.i(ctx, "post reply", "success");
                        
                        break;

                    // On either failure code the typed text stays in the field, so the user can
                    // send it again.
                    case GetGatherOneTask.ERR_NET:
                        Toast.makeText(ctx, R.string.err_connecting,Toast.LENGTH_LONG).show();
                        LOG.i(ctx, "post reply", "error net");
                        break;

                    case GetGatherOneTask.ERR_FAILED:
                        Toast.makeText(ctx, R.string.comment_failed,Toast.LENGTH_LONG).show();
                        LOG.i(ctx, "post reply", "failed");
                        break;
                }
            }
        };
    }
    
    private void setUpListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        //listView滚动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				int lastItem = firstVisibleItem+visibleItemCount-1;
				if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
				}
			}
		});
        
		shareImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button toggles the popup: the first tap shows it centred, a second tap
				// dismisses it.
				if (!window.isShowing()) {
					window.showAtLocation((View) findViewById(R.id.btn_share_action),
							Gravity.CENTER, 0, 0);
				} else {
					window.dismiss();
				}
			}
		});
        
        replyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation and sending happen only inside the login callback, so nothing is
				// posted until checkLogin reports done.
				LoginManager.getInstance().checkLogin(ctx, new LoginManager.CheckLoginCallback() {
                    @Override
                    public void checkLoginDone() {
                    	String url="http://jokesite.example/jokeapi/gather-comment";
                        String content=replyTextView.getText().toString();
                        // Empty input and whitespace-only input get different toasts; for example
                        // two spaces have length 2 but trim to length 0, so they reach the second
                        // branch.
                        if(content.length()==0){
                        	Toast.makeText(ctx, "随便说点什么吧！", Toast.LENGTH_SHORT).show();
                        }else if(content.trim().length()==0){
                        	Toast.makeText(ctx, "元芳，空格键你怎么看！", Toast.LENGTH_SHORT).show();
                        }else{
                        	// replyContent keeps the trimmed text that the handler puts into the
                        	// local row once the post succeeds.
                        	replyContent=content.trim();
                        	
                        	List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("action", "postComment"));
							// The topic id is sent under both gather_id and joke_id.
							params.add(new BasicNameValuePair("gather_id", String.valueOf(gatherId)));
							params.add(new BasicNameValuePair("joke_id", String.valueOf(gatherId)));
							params.add(new BasicNameValuePair("content", content));
							// PostReplyTask reports back through handler using GetGatherOneTask's
							// SUCC, ERR_NET and ERR_FAILED codes.
							new PostReplyTask(ctx, handler, url, params).start();
                        }
				
                    }
                });
			}
		});
    }
    
    private void setUpShareListeners() 
    {
		// The popup covers the whole screen, so a tap on its root layout outside the buttons
		// closes it.
		shareMainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
    		public void onClick(View v) 
			{
				window.dismiss();
    		}
    	});
		shareToDoubanBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Each network button follows the same pattern: share at once when that target is
				// already authorized, otherwise start OAuth with the same text and image; the
				// popup closes in both cases.
				if(ShareToSNS.isOauthed(ctx, OauthHelper.SHARE_MEDIA.DOUBAN))
				{
					ShareToSNS.shareToDouban(ctx, controller, shareTopicText, shareImage, null);
				}else{
					ShareToSNS.doOauthVerify(ctx, controller, OauthHelper.SHARE_MEDIA.DOUBAN, shareTopicText, shareImage, null);
				}
	    		
				window.dismiss();
			}
		});
		shareToQzoneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(ShareToSNS.isOauthed(ctx, OauthHelper.SHARE_MEDIA.QZONE))
				{
					ShareToSNS.shareToQzone(ctx, controller,  shareTopicText, shareImage, null);
				}else{
					ShareToSNS.doOauthVerify(ctx, controller, OauthHelper.SHARE_MEDIA.QZONE, shareTopicText, shareImage, null);
				}
	    		
				window.dismiss();
			}
		});
		shareToRenRenBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(ShareToSNS.isOauthed(ctx, OauthHelper.SHARE_MEDIA.RENREN))
				{
					ShareToSNS.shareToRenren(ctx, controller, shareTopicText, shareImage, null);
				}else{
					ShareToSNS.doOauthVerify(ctx, controller, OauthHelper.SHARE_MEDIA.RENREN, shareTopicText, shareImage, null);
				}
	    		
				window.dismiss();
			}
		});
		shareToTWeiboBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(ShareToSNS.isOauthed(ctx, OauthHelper.SHARE_MEDIA.TENCENT))
				{
					ShareToSNS.shareToTWeibo(ctx, controller, shareTopicText, shareImage, null);
				}else{
					ShareToSNS.doOauthVerify(ctx, controller, OauthHelper.SHARE_MEDIA.TENCENT, shareTopicText, shareImage, null);
				}
	    		
				window.dismiss();
			}
		});
		shareToWeiBoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(ShareToSNS.isOauthed(ctx, OauthHelper.SHARE_MEDIA.SINA))
				{
					ShareToSNS.shareToWeibo(ctx, controller, shareTopicText, shareImage, null);
				}else{
					ShareToSNS.doOauthVerify(ctx, controller, OauthHelper.SHARE_MEDIA.SINA, shareTopicText, shareImage, null);
				}
	    		
				window.dismiss();
			}
		});
		
		shareToMmsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// 发送短信
				ShareToSNS.shareToMMS(ctx, getTopicShareContent(), getTopicShareUrl(), hasImage());
	    		
	    		window.dismiss();
			}
		});
		
		shareToWeiXinBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Also reads topicInfo, which is null until the fetch starts filling it.
				String shareUrl = getTopicShareUrl();
				ShareToSNS.shareToWeixinPerson(ctx, api,
						shareUrl, topicTitle, topicInfo == null ? null : topicInfo.getSummary());
				window.dismiss();
			}
		});
		
		shareToWeiXinFriendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String shareUrl = getTopicShareUrl();
				// The friends share passes only the URL and the title, with null for the third
				// argument.
				ShareToSNS.shareToWeiXinFriend(ctx, api, shareUrl, null,
						topicTitle);
				window.dismiss();
			}
		});
    	
    }
    
	/**
	 * 分享PopupWindow
	 */
	private void setUpPopupWindow() {
		vPopWindow = LayoutInflater.from(ctx).inflate(R.layout.pop_share, null);
		// Full-screen popup; being focusable with a non-null background and outside touch enabled
		// lets it close on Back or on a tap outside it.
		window = new PopupWindow(vPopWindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setAnimationStyle(android.R.style.Animation_Toast);
		window.update();

		window.setFocusable(true);
		window.setBackgroundDrawable((new BitmapDrawable()));
		window.setOutsideTouchable(true);
	}
    
    /**
     * Fills the header body: one TextView per paragraph, and after paragraph i an ImageView for
     * image i when that index exists. For example, paragraphs [A, B, C] with images [x, y] produce
     * A, x, B, y, C.
     */
    private void showTopicView(final List<String>paragraphList, List<String> imgsList){
        LinearLayout topicContent = (LinearLayout) mHeader.findViewById(R.id.topic_content);
        for (int i = 0; i < paragraphList.size(); i++) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            textView.setTextColor(getResources().getColor(R.color.color_1));
            textView.setText(paragraphList.get(i));
            textView.setLineSpacing(1, 1.2f);
            textView.setTextSize(16);
            topicContent.addView(textView);
            
            if(i<imgsList.size()){
            	ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                imageView.setBackgroundResource(R.drawable.ic_photo);
                
                String url;
                // With IMAGE_BY_ID the entry is an image id, resolved through the topic's images
                // JSON. With IMAGE_BY_URL it is already a URL and is only trimmed.
                if(imageSource == IMAGE_BY_ID){
                	url = getImgUrl(imgsList.get(i));
                }else{
                	url = imgsList.get(i).trim();
                }
        		// An empty reference skips loading, so only the placeholder view is added for it.
        		if(!url.equals("")){
        			final String fullUrl = url;
        			//读取并生成图片
        			LoadImgTask asyncImageLoader = new LoadImgTask(ctx);
        			// loadDrawable gets the view, a callback and the topic dir; a non-null return
        			// is a bitmap that is available now and is shown at once, while null keeps the
        			// placeholder until the callback supplies the image.
        			Bitmap cacheImg = asyncImageLoader.loadDrawable(url, imageView, new LoadImgTask.ImageCallback() 
        			{
						@Override
						public void imageLoaded(Bitmap imgBmp, ImageView imageView, String imgUrl) 
						{
							// Once the bitmap arrives, the view widens to the parent's width,
							// drops the placeholder background and becomes tappable.
							imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							imageView.setBackgroundDrawable(null);
							imageView.setImageBitmap(imgBmp);
							
							imageView.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									String fileName = ImageUtil.getImgName(fullUrl);
    								String imgPath = BaseStorageManager.getInstance().getTopicDir() + File.separator + fileName;
									Intent intent = null;
									// Only non-GIF URLs open the full image viewer; for a GIF the
									// intent stays null and the tap does nothing.
									if(!BaseBitmapManager.getInstance().isGIF(fullUrl))
									{
										 intent = new Intent(ViewTopicActivity.this, ViewImageActivity.class);
									}
									// GIF图不打开大图
									if(intent != null)
									{
										intent.putExtra("imgUrl", fullUrl);
										ViewTopicActivity.this.startActivity(intent);
									}
								}
							});
						}
					}, BaseStorageManager.getInstance().getTopicDir(), false);//加载图片
        			if(cacheImg != null)imageView.setImageBitmap(cacheImg);
        			else imageView.setBackgroundResource(R.drawable.ic_photo);
                }
                
                // The view is added right after its paragraph even while its image is still
                // loading, which keeps text and images in tag order.
                topicContent.addView(imageView);
            }
        }
    }
    
    //取得图片地址
    private String getImgUrl(String str) {
		// Looks for the entry in the topic's images JSON whose UserImageid equals str and returns
		// its uri, with the site base put in front when it is relative; if no entry matches or the
		// JSON fails to parse, str itself is returned and used as the URL.
		String url;
		try {
			imgJsonArray = new JSONArray(topicInfo.getImages());
			for(int i=0;i<imgJsonArray.length();i++){
				if(str.equals(imgJsonArray.getJSONObject(i).getString("UserImageid"))){
					url = imgJsonArray.getJSONObject(i).getString("uri");
					// An empty uri stays empty, which makes showTopicView skip loading that image.
					if(!url.equals("") && !url.startsWith("http")){
						url = "http://jokesite.example" + url;
					}
					return url;
				}
			}
		} catch (JSONException e) {
			LOG.e(e);
		}
		return str;
	}
    
    /**
     * Share text is the title, an ellipsis and a source line ending in the topic page address for
     * gatherId. It is called in onCreate before the fetch, so topicTitle still holds the intent
     * value.
     */
    private void settleShareTopicText() 
    {
		shareTopicText = new StringBuilder()
				.append(topicTitle).append("...")
				.append("内容来自于 http://jokesite.example/gather/")
				.append(gatherId).toString();
	}

	private String getTopicShareUrl()
    {
    	// Topic page URL used by the chat and MMS shares; the same address ends shareTopicText.
    	return "http://jokesite.example/gather/" + gatherId;
    }
    
    /**
     * True once the content split has found at least one image tag; false until the fetch has been
     * rendered.
     */
    private boolean hasImage() {
		return imgsList.size() > 0;
	}
    
    private String getTopicShareContent() 
    {
		String content;
		// Before a successful fetch (still running, cancelled or failed) there is no summary.
		String topicSummary = topicInfo == null || topicInfo.getSummary() == null ? "" : topicInfo.getSummary();
		
		// Summaries of at most 30 characters are used whole; a longer one is shortened by
		// substring(0, 29), so a 40-character summary becomes its first 29 characters.
		if(topicSummary.length() <= 30)
		{
			content = new StringBuilder().append(topicTitle).append(":")
					.append(topicSummary).toString();
					
		}else
		{
			String topicSubSummary = topicSummary.substring(0, 29);
			content = new StringBuilder().append(topicTitle)
					.append(":").append(topicSubSummary).toString();
		}
		return content;
	}
    
    /**
     * Downloads one topic on a background thread behind a cancelable progress dialog and hands
     * SUCC, ERR_NET or ERR_FAILED to onPostExecute, which renders the topic or shows the error.
     */
    class GetGatherOneTask extends AsyncTask<Void, Integer, Integer> {
        static final int ERR_NET = 258;           //网络错误
        static final int ERR_FAILED = 272;        //失败
        static final int SUCC = 273;              //成功
        private ProgressDialog downPrg;
        /**
         * Server error text, set only when the response JSON has an error key; onPostExecute
         * toasts it for ERR_NET.
         */
        private String msg = null;
        private Context context;
        private DefaultHttpClient httpclient;
        private String url;
        
        public GetGatherOneTask(Context ctx, String gatherId) {
            this.context = ctx;
        	this.url = "http://jokesite.example/jokeapi/gather?action=getOneGather&Gatherid="+gatherId;
            LOG.w(ctx,"url",url);
        }
        
        @Override
        protected void onPreExecute(){
        	//show downloading dialog
            downPrg = new ProgressDialog(context);
            downPrg.setMessage(ViewTopicActivity.this.getResources().getString(R.string.topic_fetching));
            downPrg.setIndeterminate(true);
            // Cancelling the dialog cancels the task with interruption; a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so the topic body is never filled in.
            downPrg.setCancelable(true);
            downPrg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	GetGatherOneTask.this.cancel(true);
            }
            });     
            downPrg.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            HttpGet httpget = new HttpGet(url);
            httpclient = BaseNetworkManager.getInstance().createHttpClient(context);
            try {
            	
            	//独立模块登录加入Cookie
                String sessionId=CookieManager.getInstance(ctx).getSessionId();
                httpget.setHeader("COOKIE", "webpy_session_id="+sessionId);
            	
                HttpResponse response = httpclient.execute(httpget);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                	// topicInfo is created before the body is parsed, so it is non-null from here
                	// on even when the result turns out to be an error.
                	topicInfo = new TopicModel();
                	JSONObject json = NetworkUtil.getInstance().getJSONObject(response.getEntity().getContent());
                    // A null JSON and a server error key both map to ERR_NET; only the second sets
                    // msg.
                    if (json == null) {
                        return ERR_NET;
                    } else if (json.has("error")) {
                        msg = json.getString("error");
                        return ERR_NET;
                    } else {
                    	// This replaces the intent's topicTitle with the server's title, and the
                    	// chat shares and getTopicShareContent read the new value later.
                    	topicTitle = json.getString("title");
                    	topicInfo.setTitle(topicTitle);
                    	topicInfo.setContent(json.getString("content"));
                    	String url = json.getString("uri");
                    	// A relative uri gets the site base in front; an empty one stays empty.
                    	if(!url.equals("") && !url.startsWith("http")){
    						url = "http://jokesite.example" + url;
    					}
        				topicInfo.setImgUrl(url);
                    	topicInfo.setSummary(json.getString("summary"));
                    	topicInfo.setType(json.getString("type"));
                    	topicInfo.setImages(json.getString("images"));
                    	topicInfo.setTimeCreated(json.getString("created_cn"));
                    }
                } else {
                    LOG.i(context, "status code", String.valueOf(response.getStatusLine().getStatusCode()));
                    return ERR_FAILED;
                }
            } catch (ClientProtocolException e) {
                LOG.e(e);
                return ERR_NET;
            } catch (IOException e) {
                LOG.e(e);
                return ERR_NET;
            } catch (JSONException e) {
                LOG.e(e);
                return ERR_NET;
            }
            return SUCC;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (downPrg != null) {
                downPrg.dismiss();
            }
            switch (result) { 
                case SUCC:
                    topicTitleTextView.setText(topicInfo.getTitle());
                    topicTimeTextView.setText(topicInfo.getTimeCreated());
                    content = topicInfo.getContent();
                    
                    // 按图片标记把内容拆成段落和图片
                    Matcher m = CONST.PRE_IMG_PATTERN.matcher(content);
                    while(m.find()){
    					paragraphList.add(content.substring(paragraphStart, m.start()));
    					paragraphStart = m.end();
						String temp = m.group();
						if(temp.charAt(6) != '_'){
							imageSource = IMAGE_BY_URL;
						}
						imgsList.add(temp.substring(7,temp.length()-1));
    				}
    				// The tail after the last tag is always added, so there is always one more
    				// paragraph than images; with no tags the whole content is the only paragraph.
    				paragraphList.add(content.substring(paragraphStart));
    				if(paragraphList.size()==0){
    					paragraphList.add(content);
    				}
                    
                    showTopicView(paragraphList,imgsList);
                    // The topic body stays hidden until its paragraphs and images are in place.
                    topicMainLayout.setVisibility(View.VISIBLE);//topic主界面可见
                    //加入评论内容
                    new FetchRepliesTask(context,adapter,gatherId,list,"gather").execute();
                    
                    LOG.i(context, "get topic", "succ");
                    break;

                case ERR_NET:
                    // Only a server-supplied error is toasted; connection and parse failures show
                    // nothing to the user.
                    if(msg != null)Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    LOG.i(context, "get topic", "error net");
                    break;
                    
                case ERR_FAILED:
                	LOG.i(context, "get topic", "failed");
                	Toast.makeText(context, R.string.topic_fetch_err, Toast.LENGTH_SHORT).show();
                	LOG.i(context, "get topic", "failed");
                	break;
            }
        }
    }
}
