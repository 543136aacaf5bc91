/*
 * Shows one pending joke at a time from the server and lets the user vote it up, vote it down or
 * skip it, and each choice fetches the next joke. A button press or a left swipe calls
 * fetchJokeUnreleasedTask, which starts a FetchJokeUnreleasedTask thread behind a progress dialog.
 * That thread sends a GET with the session cookie, parses the JSON reply into the shared jokeModel
 * and jokeId fields, and posts a code to judgeHandler. On the main thread, judgeHandler then calls
 * showJoke, calls showNoJokesView or shows an error toast. Votes go through JudgeTask with
 * whatever jokeId holds at the moment of the click.
 */
package com.lanvivan.coldjoke.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.base.BaseFragment;
import com.lanvivan.base.BaseThread;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.manager.JokesDownloadManager;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.task.JudgeTask;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JudgeFragment extends BaseFragment{


	private View view;
	private ScrollView content_scroll;
	private ProgressDialog progressDialog;
	private RelativeLayout judge_main_rl;
	private LinearLayout judge_no_jokes_ll;
	private TextView judge_joke_content_tv;
	private ImageView judge_joke_image_iv;
	private WebView gif_webview;
	private ImageView judge_op_good_bt_iv;
	private ImageView judge_op_bad_bt_iv;
	private ImageView judge_op_pass_bt_iv;
	/**
	 * Id of the joke on screen, written by the fetch thread and read by the vote buttons.
	 */
	private String jokeId;
	/**
	 * Replaced with a new object on each successful fetch, then read by showJoke once code 273
	 * arrives.
	 */
	private JokeModel jokeModel;
	private Handler judgeHandler;
	private Handler handler;
	
	private ImageView left_bt;
	private ImageView right_bt;
	private TextView title;
	private ImageView left_selected;
	private FetchJokeUnreleasedTask fetchJokeUnreleasedTask;
	private JudgeTask judgeTask;
	private String Tag = "JudgeFragment";
	private boolean isLogin = false;
	/**
	 * Position where the last touch on the content began, compared on release to detect a swipe.
	 */
	float X=-1;
	float Y=-1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isLogin = UserManager.isLogin(getActivity());
		
		// Passed to every JudgeTask, and its handleMessage returns for every message, so vote
		// results never change the screen.
		handler = new  Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {	
				default:
					return;
					}
			}
		};

		// Built in onCreate without a Looper argument, so it runs on the main thread and may touch
		// views.
		judgeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed before the activity check, so it closes even when there
				// is nothing left to show.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// The screen may be gone by the time the fetch answers: nothing left to show.
				if (getActivity() == null)
					return;

				// Codes come from FetchJokeUnreleasedTask: 273 after a joke is parsed, 310 when
				// the server answers success "false", and 258 for every other outcome.
				switch (msg.what) {
				case 258:
					Toast.makeText(getActivity(), R.string.err_connecting,
							Toast.LENGTH_LONG).show();
					break;
				case 273:
					showJoke();
					break;
				case 310:
					showNoJokesView();
					break;
				default:
					break;
				}
			}
		};
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_judge, null);
		// initView must run first, because setListener attaches to the views it looks up.
		initView();
		setListener();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A user who is not logged in sees the main layout with nothing loaded. A logged-in user
		// sees it hidden until showJoke makes it visible again.
		judge_main_rl.setVisibility(View.VISIBLE);
		if(isLogin){
			judge_main_rl.setVisibility(View.GONE);
			fetchJokeUnreleasedTask();	
		}
	}
	
	@Override
	public void setListener() {
		left_bt.setOnTouchListener(new View.OnTouchListener() {	

			@Override
			public boolean onTouch(View v, MotionEvent event) {					
				// Highlights the title's left area while it is pressed and clears it on release or
				// cancel. Returning false lets the click listener below still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					left_selected.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.title_left_background));
				}
				if(event.getAction() == MotionEvent.ACTION_UP) {
					left_selected.setBackgroundResource(0);					
				}
				if(event.getAction() == MotionEvent.ACTION_CANCEL) {
					left_selected.setBackgroundResource(0);					
				}
				return false;
			}
		});
		
		left_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).sm.toggle();	
			}
		});	
		
		judge_op_good_bt_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The vote uses jokeId as it is now, before the fetch started on the next line
				 // can replace it. The vote and the fetch run on separate threads.
				 judgeTask = new JudgeTask(getActivity(), handler,jokeId, "laugh",null);
				 judgeTask.start();
				 fetchJokeUnreleasedTask();
			}
		});
		
		judge_op_bad_bt_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 judgeTask = new JudgeTask(getActivity(), handler,jokeId, "unlaugh",null);
				 judgeTask.start();
				fetchJokeUnreleasedTask();
			}
		});
		
		judge_op_pass_bt_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping only fetches the next joke, with no vote sent.
				fetchJokeUnreleasedTask();
				
			}
		});
		
		
		
		// a left swipe on the content skips to the next joke
		content_scroll.setOnTouchListener(new View.OnTouchListener() {
			
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	
	            switch(event.getAction()){
	            
		            case MotionEvent.ACTION_DOWN:
		
		            	X=-1;
		            	Y=-1;
		            	X=event.getX();
		            	Y=event.getY();
		                
		                break;
		                
		            case MotionEvent.ACTION_UP:
		            	
	                    // A swipe counts when the finger moved left by more than 10 pixels and
	                    // more across than up or down. Example: down at (200,100), up at (150,120)
	                    // gives 50 > 10 and 50 > 20, so the next joke loads.
	                    if (X-event.getX()>10&&Math.abs(event.getX()-X)>Math.abs(event.getY()-Y)) {
	                    	fetchJokeUnreleasedTask();
	                    }
	                    break;
	
	        }
	        // Returning false leaves the touch to the ScrollView, so scrolling still works.
	        return false;
	        }
	    });
		
	}

	@Override
	public void initView() {
		// One dialog is shared by every fetch, and each new task reconfigures it.
		progressDialog = new ProgressDialog(getActivity());
		judge_main_rl = (RelativeLayout) view.findViewById(R.id.judge_main_rl);
		judge_no_jokes_ll = (LinearLayout) view.findViewById(R.id.judge_no_jokes_ll);
		judge_joke_content_tv = (TextView) view.findViewById(R.id.judge_joke_content_tv);
		judge_joke_image_iv = (ImageView) view.findViewById(R.id.judge_joke_image_iv);
		gif_webview = (WebView) view.findViewById(R.id.gif_webview);
		judge_op_good_bt_iv = (ImageView) view.findViewById(R.id.judge_op_good_bt_iv);
		judge_op_bad_bt_iv = (ImageView) view.findViewById(R.id.judge_op_bad_bt_iv);
		judge_op_pass_bt_iv = (ImageView) view.findViewById(R.id.judge_op_pass_bt_iv);
		left_bt = (ImageView)view.findViewById(R.id.bt_left);
		right_bt = (ImageView)view.findViewById(R.id.bt_right);
		title = (TextView)view.findViewById(R.id.title);
		left_selected = (ImageView)view.findViewById(R.id.left_selected);
		left_bt.setLongClickable(true);
		content_scroll = (ScrollView) view.findViewById(R.id.content);
		content_scroll.setLongClickable(true);
		title.setText("审帖");
		right_bt.setVisibility(View.GONE);
	}
	
	public void showJoke(){
		judge_main_rl.setVisibility(View.VISIBLE);
		judge_joke_content_tv.setText(jokeModel.getJokeText());
		if (!TextUtils.isEmpty(jokeModel.getImgUrl())) {
			// The image view is shown first. The gif branch then hides it again in favour of the
			// WebView.
			judge_joke_image_iv.setVisibility(View.VISIBLE);
			gif_webview.setVisibility(View.GONE);	
			if(jokeModel.getImgUrl().endsWith("gif")){
				
				WebSettings webset = gif_webview.getSettings();
				webset.setLoadWithOverviewMode(true);
				webset.setAllowFileAccess(true);
				webset.setLoadsImagesAutomatically(true);
				
				File image = DiscCacheUtil.findInCache(jokeModel.getImgUrl(), ImageLoader.getInstance().getDiscCache());
				// Not in the disc cache yet (still downloading, or the download failed): the WebView
				// loads it from the server.
				String imgPath = image == null ? jokeModel.getImgUrl() : "file://" + image.getAbsolutePath();
				String new_gifHtml = "<html>" + "<head>" + 
				"<style type='text/css'" + ">" + "body{ background-color: #F0EFEB;" + "margin:auto" + " auto" + ";" + "text-align:"
						+ "center" + ";" + "} " + "img{" + "width:100%25" + ";"
						+ "} " + "</style>" + "</head>" + 
				"<body>" + "<img src='"
					+ imgPath + "'/></body></html>";
				gif_webview.loadDataWithBaseURL(null, new_gifHtml, "text/html","utf-8", null);
				judge_joke_image_iv.setVisibility(View.GONE);
				gif_webview.setVisibility(View.VISIBLE);
				
			}else{
				// Other images go through ImageLoader, which uses its own memory and disc caches.
				ImageLoader.getInstance().displayImage(
				jokeModel.getImgUrl(), judge_joke_image_iv);
			}
		}else {
			judge_joke_image_iv.setVisibility(View.GONE);	
			gif_webview.setVisibility(View.GONE);	
		}
	}
	
	public void showNoJokesView(){
		// Code 310 leads here, and this replaces the joke layout with the empty-state layout.
		judge_main_rl.setVisibility(View.GONE);
		judge_no_jokes_ll.setVisibility(View.VISIBLE);
	}
	
	public void fetchJokeUnreleasedTask(){
		// Each call makes a new thread and stores it in the field, so the dialog's cancel listener
		// always reaches the most recent task.
		fetchJokeUnreleasedTask = new FetchJokeUnreleasedTask(getActivity(), jokeModel, judgeHandler,progressDialog);
		fetchJokeUnreleasedTask.start();
	}
	
	class FetchJokeUnreleasedTask extends BaseThread {
		private Context context;
		private Handler handler;
		public FetchJokeUnreleasedTask(Context context,JokeModel jokeModel,Handler handler,ProgressDialog progressDialog) {
			this.context = context;
			this.handler = handler;
			// This runs in the constructor on the caller's thread, so the dialog is on screen
			// before start() launches the request.
			progressDialog.setMessage(getResources().getString(R.string.judge_getting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					fetchJokeUnreleasedTask.interrupt();
				}
			});
			progressDialog.show();
		}
		@Override
		public void run() {
			// Each branch the try and catches handle assigns a message, and the finally block
			// sends it. Early returns still reach the send.
			Message message = null;
			HttpGet get = new HttpGet(UrlUtil.getJudgeJokeUrl(getActivity()));
			// Gzip is only requested, so the reply is decoded by its actual Content-Encoding
			// header below.
			get.setHeader("Accept-Encoding", "gzip");
			DefaultHttpClient httpclient = BaseNetworkManager.getInstance().createHttpClient(context);
			try {
				String sessionId = UserManager.getSessionId(getActivity());
				// Without a stored session the header still goes out, with whatever getSessionId
				// returns.
				get.setHeader("COOKIE", "webpy_session_id=" + sessionId);
				HttpResponse response = httpclient.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					Header header = response.getFirstHeader("Content-Encoding");
					JSONObject jsonObject = null;
					if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
						jsonObject = NetworkUtil.getInstance()
								.getJsonObjectByGzip(response.getEntity().getContent());
					} else {
						jsonObject = NetworkUtil.getInstance()
								.getJSONObject(response.getEntity().getContent());
					}

					if (jsonObject == null) {
						message = handler.obtainMessage(258);
							return;			
					} else {
						// A missing "success" key throws JSONException, which ends as code 258
						// rather than 310.
						if (jsonObject.getString("success").equals("false")) {
							message = handler
									.obtainMessage(310);
							return;
						} else {
							// Both jokeModel and jokeId are written here on the worker thread, and
							// showJoke reads them only after code 273 is handled.
							jokeModel = new JokeModel();
							jokeModel.setJokeId(jsonObject.getString("Jokeid"));
							jokeId =  jsonObject.getString("Jokeid");
							jokeModel.setJokeText(jsonObject
									.getString("content"));
							jokeModel.setTime(jsonObject.getString("created"));
							String url = jsonObject.getString("uri");
							if (!TextUtils.isEmpty(url)) {
								// A relative uri is prefixed with the host. The url is passed to
								// downloadImage and set as the joke's image. The gif branch of
								// showJoke later reads that file from the disc cache.
								if(!url.startsWith("http")){
									url = "http://jokes.example" + url;
								}
								JokesDownloadManager.downloadImage(context, url);
								jokeModel.setImgUrl(url);
							}
							
							// The id is saved to preferences under "JOKE_ID" before the success
							// code is posted.
							BasePrefManager.getInstance().setStringToPrefs(context, "JOKE_ID", jokeId);
							message = handler
									.obtainMessage(273);
							return;
						}
					}
				} else {
					message = handler.obtainMessage(258);
				}
			} catch (ClientProtocolException e) {
				message = handler.obtainMessage(258);
			} catch (IOException e) {
				message = handler.obtainMessage(258);
			} catch (JSONException e) {
				message = handler.obtainMessage(258);
			} catch (Exception e) {
				message = handler.obtainMessage(258);
			} finally {
				// Posting through the handler moves the result back to the main thread.
				handler.sendMessage(message);
			}
		}

	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the login state each time the fragment returns to the foreground.
		isLogin = UserManager.isLogin(getActivity());
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		 // ImageLoader is a process-wide singleton, so this empties the memory cache for every
		 // screen, not only this one.
		 ImageLoader.getInstance().clearMemoryCache();
		 progressDialog.dismiss();
	}
}
