/*
 * Shows one joke in detail (text, author, like and dislike counts, a still image or animated GIF,
 * and its replies) and lets the user like, dislike, reply and share. onCreate runs setUpView,
 * initData and then the two listener setups, in that order, because each later step reads views or
 * fields the earlier ones assign. Replies and the user's earlier like or dislike state load
 * through background tasks. A reply is posted on a PostReplyTask thread that reports back through
 * the Handler, which appends the reply to the list shared with the adapter. Sharing goes through a
 * full-screen popup whose buttons hand shareJokeText, shareImage, jokeText or a link built from
 * jokeId to ShareToSNS.
 */
package com.lanvivan.coldjoke.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BaseBitmapManager;
import com.lanvivan.base.manager.BaseDisplayManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.share.ShareToSNS;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.ViewImageActivity;
import com.lanvivan.coldjoke.adapter.ReplyAdapter;
import com.lanvivan.coldjoke.manager.LoginManager;
import com.lanvivan.coldjoke.model.ReplyModel;
import com.lanvivan.coldjoke.model.UserModel;
import com.lanvivan.coldjoke.task.CommentTask;
import com.lanvivan.coldjoke.task.FetchRepliesTask;
import com.lanvivan.coldjoke.task.HasCommentedTask;
import com.lanvivan.coldjoke.task.LoadImgTask;
import com.lanvivan.coldjoke.task.PostReplyTask;
import com.lanvivan.coldjoke.util.ImageUtil;
import com.lanvivan.coldjoke.util.UrlUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.controller.OauthHelper;
import com.umeng.socialize.controller.SocializeController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity whose launching Intent must carry extras; initData reads jokeId, jokeText, uri,
 * userIcon, time, goodNum, badNum and userName from them.
 */
public class ViewJokeActivity extends BaseActivity {

	private ListView listView;
	private ImageButton backImageButton;
	private ImageButton shareImageButton;
	private EditText replyTextView;
	private ReplyAdapter adapter;
	private Handler handler;
	/**
	 * Reply list shared by FetchRepliesTask, the adapter and the Handler, which appends newly
	 * posted replies to it.
	 */
	private List<ReplyModel> list;
	private View mHeader;
	private ImageView jokeImgView;
	private TextView jokeTextView;
	private TextView userNameTextView;
	private TextView goodNumTextView;
	private TextView badNumTextView;
	private TextView createdTimeTextView;
	private ImageView userIconImageView;
	private LinearLayout goodLinearLayout;
	private LinearLayout badLinearLayout;
	private Button replyBtn;
	/**
	 * Trimmed text of the most recently posted reply, read by the Handler on success to build the
	 * new ReplyModel, since the message carries only a UserModel.
	 */
	private String replyContent;
	private Bundle bundle;
	private String jokeText;
	/**
	 * Joke text plus a source-link suffix, built by settleShareJokeText and passed to the
	 * OAuth-based share buttons.
	 */
	private String shareJokeText;
	private int jokeId;
	private String imgUrl = null;
	/**
	 * Local cache path of the joke image, set in initData only when uri is non-empty.
	 */
	private String filePath = null;
	private String iconUrl = null;
	private Bitmap bitmap;
	private IWXAPI api;
	private View vPopWindow;
	private PopupWindow window;
	private ImageView btnGood;
	private ImageView btnBad;
	private WebView webView;
	private LinearLayout shareMainLayout;

	private Button shareToDoubanBtn, shareToTWeiboBtn, shareToRenRenBtn,
			shareToMmsBtn, shareToQzoneBtn;
	private Button shareToWeiXinFriendBtn, shareToWeiBoBtn, shareToWeiXinBtn;
	/**
	 * Holds the cached image bytes for sharing; set in onCreate only when the joke has an image,
	 * otherwise it stays null and the share calls receive null.
	 */
	private ShareImage shareImage;
	/**
	 * Shared social controller; its share content is set to the plain joke text in initData, and
	 * every network share call receives it.
	 */
	private SocializeController controller = SocializeController.getController(
			"Android", SocializeController.RequestType.SOCIAL);

	/**
	 * Latest scroll state reported by the list, compared against SCROLL_STATE_IDLE in onScroll.
	 */
	private int mScrollState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_detail_activity);
		// setUpView must come first so initData can fill views, and initData must run before the
		// listener setups because they use jokeId, imgUrl, api and handler.
		setUpView();
		initData();
		setUpListeners();
		setUpShareListeners();

		// Loads replies for this joke into the shared list, with the adapter passed so the task
		// can refresh it.
		new FetchRepliesTask(this, adapter, String.valueOf(jokeId), list,
				"joke").execute();

		// Two separate queries, one for a like and one for a dislike, each handed both buttons and
		// containers so it can update either side.
		new HasCommentedTask(this, "isJokeLiked", String.valueOf(jokeId),
				btnGood, btnBad, goodLinearLayout, badLinearLayout).execute();
		new HasCommentedTask(this, "isJokeUnliked", String.valueOf(jokeId),
				btnGood, btnBad, goodLinearLayout, badLinearLayout).execute();

		if (!imgUrl.equals("") && imgUrl != null) {
			// Reads the cached image from the same path initData builds into filePath (image dir
			// plus the name derived from the URL) and wraps the bytes for sharing.
			byte[] b = ImageUtil.readFromFile(BaseStorageManager.getInstance().getImgDir()
					+ File.separator + ImageUtil.getImgName(imgUrl), 0, -1);
			shareImage = new ShareImage(ctx, b);

		}
	}

	/**
	 * Looks up all views; header views are found on mHeader, not the activity, because the header
	 * is not attached to the list until initData calls addHeaderView.
	 */
	private void setUpView() {
		listView = (ListView) findViewById(R.id.reply_list_view);
		backImageButton = (ImageButton) findViewById(R.id.btn_back);
		shareImageButton = (ImageButton) findViewById(R.id.btn_share_action);
		// Inflated with no parent so it can later be added as a list header.
		mHeader = LayoutInflater.from(this).inflate(R.layout.joke_detail_item,
				null);
		// Created here so that initData can build the adapter around it.
		list = new ArrayList<ReplyModel>();
		btnGood = (ImageView) mHeader.findViewById(R.id.btn_good);
		btnBad = (ImageView) mHeader.findViewById(R.id.btn_bad);
		goodNumTextView = (TextView) mHeader.findViewById(R.id.good_num);
		badNumTextView = (TextView) mHeader.findViewById(R.id.bad_num);
		createdTimeTextView = (TextView) mHeader.findViewById(R.id.created_time);
		jokeImgView = (ImageView) mHeader.findViewById(R.id.joke_img);
		jokeTextView = (TextView) mHeader.findViewById(R.id.joke_text);
		userNameTextView = (TextView) mHeader.findViewById(R.id.user_name);
		userIconImageView = (ImageView) mHeader.findViewById(R.id.user_icon);
		goodLinearLayout = (LinearLayout) mHeader.findViewById(R.id.good_container);
		badLinearLayout = (LinearLayout) mHeader.findViewById(R.id.bad_container);
		webView = (WebView) mHeader.findViewById(R.id.gif_webview);

		// Must run before the share buttons are looked up, since it assigns vPopWindow.
		setUpPopupWindow();
		shareToWeiXinFriendBtn = (Button) vPopWindow
				.findViewById(R.id.share_to_weixin_friend);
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
		// Creates the chat-app API handle used by the two chat share buttons.
		api = WXAPIFactory.createWXAPI(ctx, "YOUR_WEIXIN_APP_ID");
		bundle = getIntent().getExtras();
		jokeId = bundle.getInt("jokeId");
		jokeText = bundle.getString("jokeText");
		// Must follow the jokeId read above, because the share text embeds jokeId.
		settleShareJokeText(jokeText);
		imgUrl = bundle.getString("uri");
		iconUrl = bundle.getString("userIcon");
		createdTimeTextView.setText(bundle.getString("time"));
		goodNumTextView.setText(String.valueOf(bundle.getInt("goodNum")));
		badNumTextView.setText(String.valueOf(bundle.getInt("badNum")));
		userNameTextView.setText(bundle.getString("userName"));
		jokeTextView.setText(jokeText);

		// An empty uri means the joke has no image; the image views then keep their layout
		// defaults.
		if (!imgUrl.equals("")) {
			String fileName = ImageUtil.getImgName(imgUrl);
			BaseDisplayManager dm = BaseDisplayManager.getInstance();
			filePath = BaseStorageManager.getInstance().getImgDir() + File.separator + fileName;
			// GIFs are rendered in the WebView from HTML built around the local file path, with
			// file access enabled so the page can load the cached file; still images are decoded
			// instead.
			if (BaseBitmapManager.getInstance().isGIF(imgUrl)) {
				jokeImgView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				WebSettings webset = webView.getSettings();
				webset.setLoadWithOverviewMode(true);
				webset.setAllowFileAccess(true);
				webset.setLoadsImagesAutomatically(true);
				String htmlString = UrlUtil.getShowGifHtml(filePath);
				webView.loadDataWithBaseURL("about:blank", htmlString,
						"text/html", "utf-8", null);
			} else {
				webView.setVisibility(View.GONE);
				jokeImgView.setVisibility(View.VISIBLE);
				// Decodes the cached file with options computed for that path, sized against the
				// display width and height, and shows it in the header image view.
				bitmap = BaseBitmapManager.getInstance().getBitmapByPath(ctx, filePath,
						BaseBitmapManager.getInstance().getOptions(filePath),
						dm.getDisplayWidth(ctx), dm.getDisplayHeight(ctx), true);
				jokeImgView.setImageBitmap(bitmap);
			}
		}

		if (!iconUrl.equals("")) {

			// loadDrawable may return a bitmap right away, which is set below; when the callback
			// runs it sets the bitmap on the ImageView it is given, here the user icon.
			LoadImgTask asyncImageLoader = new LoadImgTask(ctx);
			Bitmap iconBitmap = asyncImageLoader.loadDrawable(iconUrl,
					userIconImageView, new LoadImgTask.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageBitmap(imageDrawable);

						}
					}, BaseStorageManager.getInstance().getIconDir(), false);
			if (iconBitmap != null) {
				userIconImageView.setImageBitmap(iconBitmap);
			}

		}

		// The controller gets plain jokeText, while the share buttons pass shareJokeText with the
		// link suffix.
		controller.setShareContent(jokeText);

		adapter = new ReplyAdapter(ViewJokeActivity.this, list);
		// The header goes on before setAdapter; older Android versions reject addHeaderView after
		// an adapter is set. Passing false makes the header row not selectable.
		listView.addHeaderView(mHeader, null, false);
		listView.setAdapter(adapter);
		// Created on the main thread, so messages from PostReplyTask's thread are handled on the
		// UI thread. 258 shows a connection error, 273 means success with a UserModel in obj, and
		// 272 means failure.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 258:

					Toast.makeText(ctx, R.string.err_connecting,
							Toast.LENGTH_LONG).show();
					LOG.i(ctx, "post reply", "error net");
					break;
				case 273:
					// Builds the new reply from the user name the server returned and the locally
					// saved replyContent, then refreshes the adapter so it shows at the end.
					UserModel uInfo = (UserModel) msg.obj;
					ReplyModel rInfo = new ReplyModel();
					rInfo.setUserName(uInfo.getUserName());
					rInfo.setReplyContent(replyContent);
					list.add(rInfo);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					Toast.makeText(ctx, R.string.comment_succ,
							Toast.LENGTH_LONG).show();
					LOG.i(ctx, "post reply", "success");
					break;
				case 272:
					Toast.makeText(ctx, R.string.comment_failed,
							Toast.LENGTH_LONG).show();
					LOG.i(ctx, "post reply", "failed");
					break;
				}
			}
		};
	}

	/**
	 * Each network button follows one pattern: share at once if that network is already
	 * authorized, otherwise start OAuth verification with the same text and image, then close the
	 * popup.
	 */
	private void setUpShareListeners() {
		// Tapping the popup's main layout closes it.
		shareMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});
		shareToDoubanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (ShareToSNS.isOauthed(ctx, OauthHelper.SHARE_MEDIA.DOUBAN)) {
					ShareToSNS.shareToDouban(ctx, controller, shareJokeText,
							shareImage, null);
				} else {
					ShareToSNS.doOauthVerify(ctx, controller,
							OauthHelper.SHARE_MEDIA.DOUBAN, shareJokeText, shareImage, null);
				}
				window.dismiss();
			}
		});

		shareToQzoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShareToSNS.isOauthed(ctx, OauthHelper.SHARE_MEDIA.QZONE)) {
					ShareToSNS.shareToQzone(ctx, controller, shareJokeText,
							shareImage, null);
				} else {
					ShareToSNS.doOauthVerify(ctx, controller, OauthHelper.SHARE_MEDIA.QZONE,
							shareJokeText, shareImage, null);
				}
				window.dismiss();
			}
		});
		shareToRenRenBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShareToSNS.isOauthed(ctx, OauthHelper.SHARE_MEDIA.RENREN)) {
					ShareToSNS.shareToRenren(ctx, controller, shareJokeText,
							shareImage, null);
				} else {
					ShareToSNS.doOauthVerify(ctx, controller, OauthHelper.SHARE_MEDIA.RENREN,
							shareJokeText, shareImage, null);
				}
				window.dismiss();
			}
		});
		shareToTWeiboBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShareToSNS.isOauthed(ctx, OauthHelper.SHARE_MEDIA.TENCENT)) {
					ShareToSNS.shareToTWeibo(ctx, controller, shareJokeText,
							shareImage, null);
				} else {
					ShareToSNS.doOauthVerify(ctx, controller, OauthHelper.SHARE_MEDIA.TENCENT,
							shareJokeText, shareImage, null);
				}

				window.dismiss();

			}
		});
		shareToWeiBoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShareToSNS.isOauthed(ctx, OauthHelper.SHARE_MEDIA.SINA)) {
					ShareToSNS.shareToWeibo(ctx, controller, shareJokeText,
							shareImage, null);
				} else {
					ShareToSNS.doOauthVerify(ctx, controller, OauthHelper.SHARE_MEDIA.SINA,
							shareJokeText, shareImage, null);
				}

				window.dismiss();

			}
		});
		shareToMmsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is closed first, then the plain joke text, the joke link and whether
				// an image exists are passed for a message share.
				window.dismiss();
				ShareToSNS.shareToMMS(ctx, jokeText, getShareUrl(), hasImage());

			}
		});
		shareToWeiXinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both chat buttons use the api made in initData and send the joke link with the
				// plain jokeText rather than shareJokeText.
				String shareUrl = getShareUrl();
				ShareToSNS.shareToWeixinPerson(ctx, api, shareUrl, null,
						jokeText);

				window.dismiss();
			}
		});
		shareToWeiXinFriendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String shareUrl = getShareUrl();
				ShareToSNS.shareToWeiXinFriend(ctx, api, shareUrl, jokeText,
						null);
				window.dismiss();
			}
		});

	}

	private void setUpListeners() {

		// Liking requires login; the CommentTask runs only after checkLogin reports done, and gets
		// both buttons and containers so it can update like and dislike together.
		goodLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginManager.getInstance().checkLogin(ctx, new LoginManager.CheckLoginCallback() {

					@Override
					public void checkLoginDone() {
						new CommentTask(ViewJokeActivity.this, String
								.valueOf(jokeId), "like_joke",
								btnGood, btnBad, goodLinearLayout,
								badLinearLayout).execute();

					}
				});
			}
		});
		// Same flow as the like button, with the "unlike_joke" action.
		badLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LoginManager.getInstance().checkLogin(ctx, new LoginManager.CheckLoginCallback() {

					@Override
					public void checkLoginDone() {
						new CommentTask(ViewJokeActivity.this, String
								.valueOf(jokeId), "unlike_joke",
								btnGood, btnBad, goodLinearLayout,
								badLinearLayout).execute();
					}
				});

			}
		});
		// 暂时无用
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				mScrollState = scrollState;

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				@SuppressWarnings("unused")
				int lastItem = firstVisibleItem + visibleItemCount - 1;
				if (mScrollState == SCROLL_STATE_IDLE) {

				}

			}
		});

		backImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ViewJokeActivity.this.finish();

			}
		});
		shareImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the share popup, shown centered on screen and anchored to the share
				// button.
				if (!window.isShowing()) {
					window.showAtLocation(
							(View) findViewById(R.id.btn_share_action), Gravity.CENTER,
							0, 0);
				} else {
					window.dismiss();
				}

			}
		});
		replyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginManager.getInstance().checkLogin(ctx, new LoginManager.CheckLoginCallback() {

					@Override
					public void checkLoginDone() {
						String url = "http://jokesite.example/jokeapi/comment";
						String content = replyTextView.getText().toString();
						// Two checks: a truly empty box gets one toast, and whitespace-only input
						// gets another. For example "  hi " passes and is sent as "hi".
						if (content.length() == 0) {
							Toast.makeText(ctx, "随便说点什么吧！", Toast.LENGTH_SHORT)
									.show();
						} else if (content.trim().length() == 0) {
							Toast.makeText(ctx, "元芳，空格键你怎么看！", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Saved before the thread starts so the Handler can show the text once
							// the server confirms.
							replyContent = content.trim();
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("action",
									"post_comment"));
							params.add(new BasicNameValuePair("joke_id",
									String.valueOf(jokeId)));
							params.add(new BasicNameValuePair("content",
									replyContent));
							// Runs off the UI thread; the result comes back only through handler,
							// using the codes handled in initData.
							new PostReplyTask(ctx, handler, url, params).start();
							// The box is cleared at once, without waiting for the post result.
							replyTextView.getText().clear();
						}
					}
				});
			}

		});
		// Opens the full-screen image viewer with the original URL; jokeImgView is visible only
		// for non-GIF images, because initData hides it for GIFs.
		jokeImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;

				String fileName = ImageUtil.getImgName(imgUrl);
				String path = BaseStorageManager.getInstance().getImgDir() + File.separator
						+ fileName;
				if (!BaseBitmapManager.getInstance().isGIF(imgUrl)) {
					intent = new Intent(ViewJokeActivity.this,
							ViewImageActivity.class);
				}
				intent.putExtra("imgUrl", imgUrl);
				ViewJokeActivity.this.startActivity(intent);

				// 单图片点击
			}
		});
	}

	/**
	 * Builds a full-screen share popup from pop_share, using the toast animation.
	 */
	private void setUpPopupWindow() {
		vPopWindow = LayoutInflater.from(this).inflate(R.layout.pop_share, null);
		window = new PopupWindow(vPopWindow, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		window.setAnimationStyle(android.R.style.Animation_Toast);
		window.update();
		window.setFocusable(true);
		// A non-null background together with outside-touchable and focusable lets outside touches
		// and the back key dismiss the popup.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);

	}

	/**
	 * With null text the share text is only the source-link suffix; otherwise the joke text, a
	 * space and the suffix. For example jokeId 42 yields a link ending in /joke/42.
	 */
	private void settleShareJokeText(String text) {
		if (text == null) {
			shareJokeText = "内容来自于  http://jokesite.example/joke/" + jokeId;
		} else {
			shareJokeText = text
					+ " 内容来自于  http://jokesite.example/joke/" + jokeId;
		}

	}

	/**
	 * True when the joke has an image URL; passed to the message share so it knows whether an
	 * image goes with it.
	 */
	private boolean hasImage() {
		return !imgUrl.equals("") && imgUrl != null;
	}

	/**
	 * Joke page link ending in jokeId, shared by the message and chat share buttons.
	 */
	private String getShareUrl() {
		return "http://jokesite.example/joke/" + jokeId;
	}
}
