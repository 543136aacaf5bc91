/*
 * Shows one joke passed in through the intent's "jokemodel" extra, with its author, text, optional
 * picture and like/dislike/comment counts in a list header, and lists its replies below, fetched
 * once in the background. onCreate must bind the views first, then fill the data (which also
 * creates the reply adapter and the smiley parser), then attach listeners and build the quote
 * popup, because later steps read fields set by earlier ones. Votes change the shared JokeModel
 * and the counters locally before a VoteTask is started, and comments go through JokeReplyTask;
 * both need the user to be logged in. Floor references such as "3L" in reply text become clickable
 * spans that show the quoted reply in a popup near the text. A rightward swipe anywhere closes the
 * screen.
 */
package com.lanvivan.coldjoke.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BaseBitmapManager;
import com.lanvivan.base.manager.BaseDisplayManager;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.model.ReplyModel;
import com.lanvivan.coldjoke.model.ShareMessage;
import com.lanvivan.coldjoke.task.JokeReplyTask;
import com.lanvivan.coldjoke.task.VoteTask;
import com.lanvivan.coldjoke.ui.JokeCommentBarView;
import com.lanvivan.coldjoke.ui.PopWindowUtils;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.JokeTextUtil;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.SmileyParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own gesture listener, so the swipe callbacks below decide when it closes.
 * The replys list, the parser, y and the popup are shared between the activity, the adapter and
 * the floor spans.
 */
public class JokeDetailActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {

	/**
	 * The joke on screen. Its liked/disliked flags use 0 for "already done" and -1 for "not done
	 * yet", and the vote handlers change this object in place.
	 */
	private JokeModel jokeModel;

	private ImageView back_iv;
	private ImageView joke_bt_share;
	private JokeCommentBarView commentBarView;
	private ListView joke_detail_lv;
	private EditText editText;
	/**
	 * Refreshed only in onResume. The comment bar reads it, while the vote buttons ask UserManager
	 * directly at click time.
	 */
	private boolean isLogin = false;

	// 回复信息
	private List<ReplyModel> replys = new ArrayList<ReplyModel>();
	/**
	 * Created in setData. Both the reply task's result and setReplyNew call notifyDataSetChanged
	 * on it, so it must exist before either of them runs.
	 */
	private ReplyListAdapter replyAdapter;

	// 冷事详情页面
	private ImageView img_usericon_iv; // 用户头像
	private TextView username_tv; // 用户名字
	private TextView publish_time_tv; // 发表时间
	private TextView joke_content_tv; // 文本内容
	private ImageView img_joke_iv; // 配图内容
	private TextView tv_like_num;
	private TextView tv_dislike_num;
	private TextView tv_comment_num;
	private ImageView img_share;

	private ImageView left_selected;
	private ImageView right_selected;
	/**
	 * Avatar options: the default icon is shown while loading, on failure and for empty URIs;
	 * images are cached on disc, decoded as RGB_565 and cropped to a circle. The header avatar and
	 * every reply avatar use these options.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.resetViewBeforeLoading(true).cacheOnDisc(true)
			.showStubImage(R.drawable.default_user_icon)
			.showImageOnFail(R.drawable.default_user_icon)
			.showImageForEmptyUri(R.drawable.default_user_icon)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new CircleBitmapDisplayer()).build();
	// pop引用内容
	private RelativeLayout jokedetail_layout;
	/**
	 * Focusable popup that holds the atfloor text. It is built once in popupWindow, and atFloor
	 * shows it again with new content each time.
	 */
	private PopupWindow mPopupWindow;

	// 楼层引用条
	private TextView atfloor;
	/**
	 * Set by the ReplyListAdapter constructor, so atFloor depends on setData having already
	 * created the adapter.
	 */
	private SmileyParser parser;
	/**
	 * Window y coordinate of the reply text view last tapped on a floor span. MySpan.onClick
	 * writes it just before atFloor reads it to place the popup.
	 */
	private float y;
	// 手势滑动
	private GestureDetector mGestureDetector;

	// 判断滑动 距离和角度
	private int XMinDistance = 300;
	/**
	 * Together with XMinDistance: a drag must end more than 300 px to the right of where it
	 * started, and in onScroll the latest vertical step must stay under 30 px, before the swipe
	 * closes the screen.
	 */
	private int YMinDistance = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_jokedetail_view);
		// The joke arrives as a serializable extra, and everything else on the screen is derived
		// from it.
		jokeModel = (JokeModel) this.getIntent().getExtras().get("jokemodel");
		// Order matters: setData fills views that initView binds, and the listeners read those
		// views and jokeModel.
		initView();
		initData();
		setListener();

		// 弹出层
		popupWindow();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Empties the list first because the fetch started in setData appends to replys rather
		// than replacing it.
		replys.clear();
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so coming back from LoginActivity lets the next comment
		// submission go through.
		isLogin = UserManager.isLogin(getApplicationContext());

	}

	/**
	 * 实例化View
	 */
	public void initView() {
		jokedetail_layout = (RelativeLayout) findViewById(R.id.jokedetail_layout);
		// This constructor uses the activity itself as the listener. Touch events reach the
		// detector through dispatchTouchEvent.
		mGestureDetector = new GestureDetector(this);

		back_iv = (ImageView) findViewById(R.id.joke_bt_back);
		joke_bt_share = (ImageView) findViewById(R.id.joke_bt_share);
		commentBarView = (JokeCommentBarView) findViewById(R.id.joke_comment_bar);

		// 实例化冷事详情listview
		joke_detail_lv = (ListView) findViewById(R.id.joke_detail_lv);
		// 添加冷事详情header
		View joke_view = getLayoutInflater().inflate(
				R.layout.joke_listview_item, null);

		// Padding of 6 dp on three sides and 8 dp at the bottom sets the header card apart from
		// the reply rows.
		joke_view.setPadding(BaseDisplayManager.dip2px(this, 6.0f),
				BaseDisplayManager.dip2px(this, 6.0f),
				BaseDisplayManager.dip2px(this, 6.0f),
				BaseDisplayManager.dip2px(this, 8.0f));
		// The header is added before setData calls setAdapter. On older Android versions
		// addHeaderView has to come before setAdapter.
		joke_detail_lv.addHeaderView(joke_view);

		left_selected = (ImageView) findViewById(R.id.left_selected);
		right_selected = (ImageView) findViewById(R.id.right_selected);

		joke_bt_share.setLongClickable(true);
		back_iv.setLongClickable(true);
		// The comment bar's text field. Tapping a reply avatar appends that reply's floor label
		// here.
		editText = (EditText) commentBarView
				.findViewById(R.id.joke_comment_bar_editer);

		img_usericon_iv = (ImageView) joke_view
				.findViewById(R.id.img_joke_usericon); // 用户头像
		username_tv = (TextView) joke_view.findViewById(R.id.tv_joke_username); // 用户名字
		publish_time_tv = (TextView) joke_view
				.findViewById(R.id.tv_joke_publishtime); // 发表时间

		joke_view.findViewById(R.id.joke_content).setSelected(false);

		joke_content_tv = (TextView) joke_view
				.findViewById(R.id.tv_joke_content); // 文本内容
		img_joke_iv = (ImageView) joke_view
				.findViewById(R.id.joke_detail_img_joke_image); // 配图内容
		tv_like_num = (TextView) joke_view.findViewById(R.id.tv_like_num);
		tv_dislike_num = (TextView) joke_view.findViewById(R.id.tv_dislike_num);
		tv_comment_num = (TextView) joke_view
				.findViewById(R.id.tv_comment_num);
		img_share = (ImageView) joke_view.findViewById(R.id.img_share);
		// TextView 添加小图标
		Drawable joke_opt_comment_dra = getResources().getDrawable(
				R.drawable.joke_opt_comment_img);
		// 这一步必须要做否则不会显示.
		joke_opt_comment_dra.setBounds(0, 0,
				joke_opt_comment_dra.getMinimumWidth(),
				joke_opt_comment_dra.getMinimumHeight());
		tv_comment_num
				.setCompoundDrawables(joke_opt_comment_dra, null, null, null);

		// Liked 0 with disliked -1 means the user has already liked, so the like counter is
		// highlighted. The next branch is the mirror case. Any other pair, such as both -1, leaves
		// neither counter selected.
		if (jokeModel.getLiked() == 0 && jokeModel.getDisliked() == -1) {
			tv_like_num.setSelected(true);
			tv_dislike_num.setSelected(false);
			tv_like_num.setTextColor(ResUtil.getColor(this,
					R.attr.joke_cell_bottom_text_color,
					R.color.cell_bottom_text_color));
			tv_dislike_num
					.setTextColor(ResUtil.getColor(this,
							R.attr.joke_bottom_textColor,
							R.color.cell_bottom_text_color));
		} else if (jokeModel.getLiked() == -1 && jokeModel.getDisliked() == 0) {
			tv_like_num.setSelected(false);
			tv_dislike_num.setSelected(true);
			tv_like_num.setTextColor(ResUtil.getColor(this,
					R.attr.joke_bottom_textColor,
					R.color.cell_bottom_text_color));
			tv_dislike_num.setTextColor(ResUtil.getColor(this,
					R.attr.joke_cell_bottom_text_color,
					R.color.cell_bottom_text_color));
		} else {
			tv_like_num.setSelected(false);
			tv_dislike_num.setSelected(false);
			tv_like_num.setTextColor(ResUtil.getColor(this,
					R.attr.joke_bottom_textColor,
					R.color.cell_bottom_text_color));
			tv_dislike_num.setTextColor(ResUtil.getColor(this,
					R.attr.joke_bottom_textColor,
					R.color.cell_bottom_text_color));
		}

	}

	/**
	 * 添加监听器
	 */
	public void setListener() {
		// These touch listeners only toggle a pressed-state background behind the title buttons.
		// Returning false lets the click listeners below still fire.
		back_iv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					left_selected.setBackgroundDrawable(ResUtil.getDrawable(
							JokeDetailActivity.this,
							R.attr.title_left_background));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					left_selected.setBackgroundResource(0);
				}
				// UP and CANCEL both clear the highlight, so it does not stay on when the finger
				// slides off the button.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					left_selected.setBackgroundResource(0);
				}
				return false;
			}
		});
		joke_bt_share.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					right_selected.setBackgroundDrawable(ResUtil.getDrawable(
							JokeDetailActivity.this,
							R.attr.title_right_background));

				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					right_selected.setBackgroundResource(0);
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					right_selected.setBackgroundResource(0);
				}
				return false;
			}
		});
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before finishing so it does not linger over the previous
				// screen.
				commentBarView.hideIMM();
				ActivityUtils.finishActivity(JokeDetailActivity.this);
			}
		});

		joke_bt_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				ShareMessage shareMessage = new ShareMessage();

				shareMessage.joke_id = jokeModel.getJokeId();
				shareMessage.joke_title = jokeModel.getJokeText();
				// The share link is built from the joke id. img_share below builds the same
				// bundle.
				shareMessage.joke_share_url = "http://m.jokesite.example/p/joke/"
						+ jokeModel.getJokeId();
				shareMessage.isTopicJoke = false;
				shareMessage.joke_small_img_url = jokeModel.getImgUrl();

				bundle.putSerializable("shareMessage", shareMessage);
				ActivityUtils.startActivityWithExtrasWithBottomAnimationIn(
						JokeDetailActivity.this, ShareActivity.class, bundle);
			}
		});
		commentBarView
				.setOnCommentBarListener(new JokeCommentBarView.OnCommentBarListener() {

					@Override
					public void onFinishEdit(String comment) {
						// Uses the isLogin value cached at resume time. When it is false, nothing
						// is sent and the login screen opens instead.
						if (isLogin) {
							JokeReplyTask jokeReplyTask = new JokeReplyTask(
									JokeDetailActivity.this, comment,
									jokeModel.getJokeId());
							jokeReplyTask.execute();
							commentBarView.hideIMM();
						} else {
							ActivityUtils.startActivityNoAnimation(
									JokeDetailActivity.this, LoginActivity.class);
						}
					}
				});

		tv_like_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.isLogin(JokeDetailActivity.this)) {
					// A recorded dislike blocks a like. Otherwise a like goes ahead only while
					// liked is still -1, so a second tap shows the already-liked toast.
					if (jokeModel.getDisliked() == 0) {
						Toast.makeText(JokeDetailActivity.this, "对不起您已经踩过了",
								Toast.LENGTH_SHORT).show();
					} else if (jokeModel.getLiked() == -1) {
						// Local state and the count are updated first, so the screen shows the
						// vote at once. For example, goodNum 12 becomes 13 and the label reads
						// "13". Then voteJoke hands the same model and vote type to VoteTask.
						jokeModel.setLiked(0);
						jokeModel.setGoodNum(jokeModel.getGoodNum() + 1);
						tv_like_num.setText(jokeModel.getGoodNum() + "");
						tv_like_num.setSelected(true);
						tv_dislike_num.setSelected(false);
						PopWindowUtils.opt_Joke_PopuView(
								JokeDetailActivity.this, tv_like_num);
						tv_like_num.setTextColor(ResUtil.getColor(
								JokeDetailActivity.this,
								R.attr.joke_cell_bottom_text_color,
								R.color.cell_bottom_text_color));
						tv_dislike_num.setTextColor(ResUtil.getColor(
								JokeDetailActivity.this,
								R.attr.joke_bottom_textColor,
								R.color.joke_bottom_textColor_light));
						voteJoke("like_joke", jokeModel);
					} else {
						Toast.makeText(JokeDetailActivity.this, "对不起您已经顶过了",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					ActivityUtils.startActivityNoAnimation(
							JokeDetailActivity.this, LoginActivity.class);
				}
			}
		});

		tv_dislike_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.isLogin(JokeDetailActivity.this)) {
					// Mirror of the like handler: a recorded like blocks a dislike, and a dislike
					// goes ahead only while disliked is -1.
					if (jokeModel.getLiked() == 0) {
						Toast.makeText(JokeDetailActivity.this, "对不起您已经顶过了",
								Toast.LENGTH_SHORT).show();
					} else if (jokeModel.getDisliked() == -1) {
						jokeModel.setDisliked(0);
						jokeModel.setBadNum(jokeModel.getBadNum() + 1);
						tv_dislike_num.setText(jokeModel.getBadNum() + "");
						tv_dislike_num.setSelected(true);
						tv_like_num.setSelected(false);
						PopWindowUtils.opt_Joke_PopuView(
								JokeDetailActivity.this, tv_dislike_num);
						tv_dislike_num.setTextColor(ResUtil.getColor(
								JokeDetailActivity.this,
								R.attr.joke_cell_bottom_text_color,
								R.color.cell_bottom_text_color));
						tv_like_num.setTextColor(ResUtil.getColor(
								JokeDetailActivity.this,
								R.attr.joke_bottom_textColor,
								R.color.joke_bottom_textColor_light));
						voteJoke("unlike_joke", jokeModel);
					} else {
						Toast.makeText(JokeDetailActivity.this, "对不起您已经踩过了",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					ActivityUtils.startActivityNoAnimation(
							JokeDetailActivity.this, LoginActivity.class);
				}
			}
		});
		img_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				ShareMessage shareMessage = new ShareMessage();

				shareMessage.joke_id = jokeModel.getJokeId();
				shareMessage.joke_title = jokeModel.getJokeText();
				shareMessage.joke_share_url = "http://m.jokesite.example/p/joke/"
						+ jokeModel.getJokeId();
				shareMessage.isTopicJoke = false;
				shareMessage.joke_small_img_url = jokeModel.getImgUrl();
				bundle.putSerializable("shareMessage", shareMessage);
				ActivityUtils.startActivityWithExtrasWithBottomAnimationIn(
						JokeDetailActivity.this, ShareActivity.class, bundle);
			}
		});
		// 设置滑动监听
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true);
		// With pauseOnScroll false and pauseOnFling true, image loading continues during a slow
		// scroll and pauses only while the list is flinging.
		joke_detail_lv.setOnScrollListener(listener);
	}

	/**
	 * 设置数据
	 */
	public void setData() {
		// When no joke was passed, all header filling and the reply fetch are skipped.
		if (jokeModel != null) {
			ImageLoader.getInstance().displayImage(jokeModel.getUserIcon(),
					img_usericon_iv, imageOptions);
			username_tv.setText(jokeModel.getUserName());
			publish_time_tv.setText(jokeModel.getTime());
			String joke_content = jokeModel.getJokeText();
			joke_content = JokeTextUtil.stringFilter(joke_content);
			joke_content_tv.setText(joke_content);

			// Only jokes of type "image" load a picture. For every other type the view is set to
			// GONE, so it takes no space.
			if ("image".equals(jokeModel.getType())) {
				// 加载图片并显示
				ImageLoader.getInstance().displayImage(jokeModel.getImgUrl(),
						img_joke_iv, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The picture view is made visible as soon as loading starts. The
								// failure and cancel callbacks leave it as it is.
								img_joke_iv.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The image is scaled evenly so its width equals the screen width
								// minus the margin. Example: on a 1080 px screen where the margin
								// comes to 120 px, viewwidth is 960; a 480x300 image gets a scale
								// of 2.0 and becomes 960x600.
								int width = loadedImage.getWidth();
								int height = loadedImage.getHeight();
								WindowManager wm = getWindowManager();
								int screenwidth = wm.getDefaultDisplay().getWidth();
								int viewwidth = screenwidth
										- BaseDisplayManager.dip2px(
												JokeDetailActivity.this, 40.0f);
								float scaleWidth = ((float) viewwidth) / width;
								Matrix matrix = new Matrix();
								matrix.postScale(scaleWidth, scaleWidth);
								// Builds a new filtered bitmap from the whole source, and the view
								// shows that copy.
								Bitmap newbm = Bitmap.createBitmap(loadedImage,
										0, 0, width, height, matrix, true);
								((ImageView) view).setImageBitmap(newbm);

								// The click listener is attached only after a successful load, so
								// a failed image cannot be tapped. The full-size viewer gets the
								// image URL again, not the bitmap.
								view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												JokeDetailActivity.this,
												ViewImageActivity.class);
										intent.putExtra("imgUrl",
												jokeModel.getImgUrl());
										startActivity(intent);
									}
								});

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			} else {
				img_joke_iv.setVisibility(View.GONE);
			}

			// Each count is joined to "" to make it a string. setText with a plain int would treat
			// the number as a resource id.
			tv_comment_num.setText(jokeModel.getReplyNum() + "");
			tv_like_num.setText(jokeModel.getGoodNum() + "");
			tv_dislike_num.setText(jokeModel.getBadNum() + "");

			// 回复列表
			replyAdapter = new ReplyListAdapter(replys);
			joke_detail_lv.setAdapter(replyAdapter);
			// The fetch starts only after the adapter is set, because onPostExecute calls
			// notifyDataSetChanged on it.
			GetJokeReplyTask getJokeReplyTask = new GetJokeReplyTask(this,
					jokeModel.getJokeId());
			getJokeReplyTask.execute();

		}
	}

	/**
	 * 为一个冷事投票
	 */
	public void voteJoke(String voteType, JokeModel jokeModel) {
		// The model passed in is the screen's own jokeModel, which the click handler has already
		// updated.
		VoteTask task = new VoteTask(this, jokeModel, voteType);
		task.start();
	}

	/**
	 * 设置回复显示
	 */
	public void setReplyNew(ReplyModel replyInfo) {
		// Appends at the end, so the new reply takes the next floor number. With 5 replies it
		// shows as 6L, and the count on the first row reads 6 after the redraw.
		replys.add(replyInfo);
		replyAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// 右滑关闭Activity
		if (e2.getX() - e1.getX() > XMinDistance
				&& Math.abs(distanceY) < YMinDistance) {
			// The X distance is measured from the gesture's start point e1, but distanceY is only
			// the latest step. Example: a drag from x 100 to x 450 has gone 350 px, which is over
			// 300, so it closes the screen if that step moved less than 30 px vertically.
			ActivityUtils.finishActivity(this);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A fling closes the screen when it ends more than 300 px right of its start and has any
		// vertical velocity. A fling with a velocityY of exactly 0 does not pass this test.
		if (e2.getX() - e1.getX() > XMinDistance
				&& Math.abs(velocityY) > 0) {
			ActivityUtils.finishActivity(this);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 反馈事件监听
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the detector before normal dispatch, so swipes over the list, which
		// consumes its own touches, still reach onScroll and onFling. The detector's result is
		// ignored, so child views behave as usual.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 初始化弹出窗
	 */
	public void popupWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.comment_atfloor, null);

		atfloor = (TextView) view.findViewById(R.id.atfloor);
		// The third argument makes the popup focusable.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		// Outside touches dismiss the popup only when it has a background, so an empty
		// BitmapDrawable is set alongside setOutsideTouchable.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * 楼层引用浮动
	 * 
	 * @param floor
	 * @param content
	 * @param name
	 */
	public void atFloor(String floor, String content, String name) {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is used as the status bar height.
		int statusBarHeight = rect.top;
		// 表情标签转义
		CharSequence replyParseContentText = parser
				.addSmileySpans(JokeTextUtil
						.stringBlankFilter(content.trim()));

		// 正则解析显示
		String check = "(\\d){1,4}[l|L|楼]";
		// Matches one to four digits followed by one character from the class (l, L, | or 楼), such
		// as "3L" or "12楼". Because find keeps scanning, "12345L" yields the match "2345L".
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(replyParseContentText);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				replyParseContentText);
		atfloor.setMovementMethod(LinkMovementMethod.getInstance());
		// Each match gets its own MySpan, so floor references inside the popup can be tapped too
		// and lead on to other floors.
		while (matcher.find()) {
			MySpan mySpan = new MySpan(matcher.group());
			builder.setSpan(mySpan, matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		// The text is cleared and then built by appending, so the prefix and the body keep their
		// own spans.
		atfloor.setText("");
		// With floor "3" and name "abc" the prefix is "3L//abc说:  ". The red span covers the first
		// two characters, "3L"; for floor "12" it colours only "12".
		SpannableStringBuilder ssb = new SpannableStringBuilder(floor + "L//"
				+ name + "说:  ");
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
				0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		atfloor.append(ssb);
		atfloor.append(builder);
		RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// These side margins are 30 raw pixels, not dp.
		mlp.setMargins(30, 0, 30, 0);
		atfloor.setLayoutParams(mlp);
		mPopupWindow.update();

		// Example: the text view sits at window y 600 and 20 dp is 60 px, so locationY is 540.
		// With a 75 px status bar and a 126 px titleHeight, 540 - 75 = 465 > 126, so the popup
		// shows at 540. Text near the top falls back to titleHeight + 100.
		int locationY = ((int) y)
				- BaseBitmapManager.getInstance().dpToPx(this, 20);
		int titleHeight = BaseBitmapManager.getInstance().dpToPx(this, 42);
		if (locationY - statusBarHeight > titleHeight) {
			mPopupWindow.showAtLocation(jokedetail_layout, Gravity.TOP
					| Gravity.CENTER, 0, locationY);
		} else {
			mPopupWindow.showAtLocation(jokedetail_layout, Gravity.TOP
					| Gravity.CENTER, 0, titleHeight + 100);
		}
	}

	@Override
	public void onBackPressed() {
		// After the default handling, it takes the same exit path as the title-bar back button.
		super.onBackPressed();
		commentBarView.hideIMM();
		ActivityUtils.finishActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image loader's entire memory cache, not just this screen's images, and drops
		// the model reference.
		ImageLoader.getInstance().clearMemoryCache();
		jokeModel = null;
	}

	/**
	 * 冷事回复阅览列表
	 * 
	 */
	public class GetJokeReplyTask extends
			AsyncTask<Void, Void, List<ReplyModel>> {

		/**
		 * Used only to build the HTTP client and to read the session id.
		 */
		private Context context;
		private String jokeId;
		/**
		 * Collects the parsed replies. It is returned to onPostExecute, which copies it into
		 * replys and then clears it.
		 */
		private List<ReplyModel> mlist;

		/**
		 * 构造器创建获取数据任务
		 */
		public GetJokeReplyTask(Context context, String joke_id) {
			this.context = context;
			this.jokeId = joke_id;
			mlist = new ArrayList<ReplyModel>();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ReplyModel> doInBackground(Void... params) {
			// Requests only the first 100 comments from offset 0; no further pages are fetched.
			String url = "http://jokesite.example/jokeapi/comment4app?action=getOneJokeComments&joke_id="
					+ jokeId + "&start=0&limit=100";

			HttpGet get = new HttpGet(url);

			DefaultHttpClient httpclient = BaseNetworkManager.getInstance()
					.createHttpClient(context);
			try {
				String sessionId = UserManager.getSessionId(context);
				// Sends the stored session id as the webpy_session_id cookie on this request.
				get.setHeader("COOKIE", "webpy_session_id=" + sessionId);
				HttpResponse response = httpclient.execute(get);
				// Any status other than 200 returns the empty list.
				if (response.getStatusLine().getStatusCode() == 200) {
					// 解压GZIP流
					JSONObject jsonObject;
					Header contentEncoding = response
							.getFirstHeader("Content-Encoding");
					// The body is unzipped only when Content-Encoding says gzip (compared
					// case-insensitively); otherwise it is read as plain JSON.
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						jsonObject = NetworkUtil.getInstance()
								.getJsonObjectByGzip(
										response.getEntity().getContent());
					} else {
						jsonObject = NetworkUtil.getInstance().getJSONObject(
								response.getEntity().getContent());
					}

					JSONArray jsonArray = jsonObject.getJSONArray("comments");
					for (int i = 0; i < jsonArray.length(); i++) {
						ReplyModel jokeReplyInfo = new ReplyModel();
						JSONObject json = jsonArray.getJSONObject(i);
						jokeReplyInfo.setUserName(json.getString("username"));
						jokeReplyInfo.setReplyContent(json
								.getString("content"));
						// 用户头像
						String reply_user_icon = json
								.getString("cover_url_100x100");
						// A relative icon path gets the site host added in front. An empty value
						// stays empty, so the loader shows the default icon for an empty URI.
						if (!reply_user_icon.equals("")
								&& !reply_user_icon.startsWith("http")) {
							reply_user_icon = "http://jokesite.example"
									+ reply_user_icon;
						}
						jokeReplyInfo.setUserIcon(reply_user_icon);
						mlist.add(jokeReplyInfo);
					}
				}
			} catch (Exception e) {
				// Any failure, including a missing JSON key, returns the replies parsed so far. A
				// bad entry cuts the list short instead of emptying it.
				return mlist;
			}
			return mlist;
		}

		@Override
		protected void onPostExecute(List<ReplyModel> list) {
			// Appends instead of replacing, which is why initData clears replys first. The adapter
			// is notified even when nothing arrived.
			if (null != list && 0 != list.size()) {
				replys.addAll(list);
				list.clear();
			}
			replyAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 讲内容框中 楼层引用的格式修改为颜色
	 * 
	 **/
	private class MySpan extends ClickableSpan {
		/**
		 * The matched floor text, e.g. "3L".
		 */
		private String mfloor;

		MySpan(String floor) {
			this.mfloor = floor;

		}

		@Override
		public void onClick(View widget) {
			int[] location = new int[2];
			widget.getLocationInWindow(location);
			// Stores the tapped text view's window y for atFloor to place the popup.
			y = location[1];
			// Drops the last character: "3L" becomes "3". The four-digit cap in the pattern keeps
			// the number within int range.
			String floorNumb = mfloor.substring(0, mfloor.length() - 1); // 去除尾部的 L / 楼
			// Floor n maps to replys index n-1. With 5 replies, "5L" shows index 4, while "6L" or
			// "0L" does nothing.
			if (Integer.valueOf(floorNumb) > 0
					&& Integer.valueOf(floorNumb) - 1 < replys.size()) {
				String content = replys.get(Integer.valueOf(floorNumb) - 1)
						.getReplyContent();
				String name = replys.get(Integer.valueOf(floorNumb) - 1)
						.getUserName().trim();

				atFloor(floorNumb, content, name);
			}

		}

		@Override
		public void updateDrawState(TextPaint paramTextPaint) {
			super.updateDrawState(paramTextPaint);
			// Uses the themed floor colour, falls back to red, and turns off the underline that
			// clickable spans draw by default.
			paramTextPaint.setColor(ResUtil.getColor(JokeDetailActivity.this,
					R.attr.joke_reply_list_floor_textColor, R.color.red));
			paramTextPaint.setUnderlineText(false);
		}
	}

	/**
	 * 冷事回复内容列表
	 * 
	 */
	public class ReplyListAdapter extends BaseAdapter {

		public ReplyListAdapter(List<ReplyModel> list) {
			// Assigns the list passed in from setData, so the adapter and the reply task work on
			// the same replys.
			replys = list;
			// Runs init and then getInstance on every adapter construction, filling the activity's
			// parser field.
			SmileyParser.init(JokeDetailActivity.this);
			parser = SmileyParser.getInstance();

		}

		@Override
		public int getCount() {
			return replys.size();
		}

		@Override
		public Object getItem(int position) {
			return replys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ReplyViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(JokeDetailActivity.this)
						.inflate(R.layout.everycoldcomment_item, null);
				holder = new ReplyViewHolder();
				holder.userNameText = (TextView) convertView
						.findViewById(R.id.reply_user_name);
				holder.joke_reply_num_tv = (TextView) convertView
						.findViewById(R.id.joke_reply_num_tv); // 精彩留言 数量显示
				holder.replyContentText = (TextView) convertView
						.findViewById(R.id.reply_content);
				holder.floorText = (TextView) convertView
						.findViewById(R.id.reply_floor);
				holder.listitem = (RelativeLayout) convertView
						.findViewById(R.id.listitem);
				holder.line = (LinearLayout) convertView.findViewById(R.id.line);
				holder.reply_user_icon = (ImageView) convertView
						.findViewById(R.id.reply_user_icon);
				convertView.setTag(holder);
			} else {
				holder = (ReplyViewHolder) convertView.getTag();
			}
			final ReplyModel replyModel = replys.get(position);

			// Only the first row shows the total count; with 7 replies it reads "7条精彩评论".
			if (position == 0) {
				holder.joke_reply_num_tv.setVisibility(View.VISIBLE);
				holder.joke_reply_num_tv.setText(replys.size() + "条精彩评论");
			} else {
				holder.joke_reply_num_tv.setVisibility(View.GONE);
			}

			// A single row gets the bottom background and no divider. The last of several rows
			// also gets a 10 dp bottom padding. Every other row gets a plain background and a
			// divider. Recycled views keep whatever the branch does not reset.
			if (replys.size() == 1) {
				holder.listitem.setBackgroundDrawable(ResUtil
						.getDrawable(JokeDetailActivity.this,
								R.attr.joke_reply_list_bottom_item_bg));
				holder.line.setVisibility(View.GONE);
			} else if (position == (replys.size() - 1)) {
				convertView.setPadding(BaseDisplayManager.dip2px(
						JokeDetailActivity.this, 6.0f), 0,
						BaseDisplayManager.dip2px(JokeDetailActivity.this,
								6.0f), BaseDisplayManager.dip2px(
								JokeDetailActivity.this, 10.0f));
				holder.listitem.setBackgroundDrawable(ResUtil.getDrawable(
						JokeDetailActivity.this,
						R.attr.joke_reply_list_bottom_item_bg));
				holder.line.setVisibility(View.GONE);
			} else {
				convertView.setPadding(BaseDisplayManager.dip2px(
						JokeDetailActivity.this, 6.0f), 0,
						BaseDisplayManager.dip2px(JokeDetailActivity.this,
								6.0f), 0);
				holder.listitem.setBackgroundColor(ResUtil.getColor(
						JokeDetailActivity.this,
						R.attr.joke_reply_list_item_bg_color, R.color.white));
				holder.line.setVisibility(View.VISIBLE);
			}
			if (null != replyModel) {
				holder.userNameText.setText(replyModel.getUserName().trim());
				String replyContentText = replyModel.getReplyContent();
				CharSequence replyParseContentText = parser
						.addSmileySpans(JokeTextUtil.stringBlankFilter(replyContentText
								.trim()));
				holder.replyContentText.setText(replyParseContentText);
				// This "F" label is replaced below by the "L" form.
				holder.floorText.setText(String.valueOf(position + 1) + "F");
				String check = "(\\d){1,4}[l|L|楼]";
				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(replyParseContentText);
				SpannableStringBuilder builder = new SpannableStringBuilder(
						replyParseContentText);
				holder.replyContentText.setMovementMethod(LinkMovementMethod
						.getInstance());
				// Uses the same floor pattern as atFloor. Matches in a reply become MySpans that
				// open the quoted floor.
				while (matcher.find()) {
					MySpan mySpan = new MySpan(matcher.group());
					builder.setSpan(mySpan, matcher.start(), matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.replyContentText.setText("");
				holder.replyContentText.append(builder);

				// Position 0 gives "1L", which fits the floor pattern, so a label typed into a
				// comment later becomes a clickable quote.
				final String floor = String.valueOf(position + 1) + "L";// 创建楼层

				holder.floorText.setText(floor);

				// 加载回复用户图片
				ImageLoader.getInstance().displayImage(
						replyModel.getUserIcon(), holder.reply_user_icon,
						imageOptions);
				holder.reply_user_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping an avatar appends this row's label, e.g. "3L", to the comment
						// field with no separator.
						editText.append(floor);

					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's views through setTag, so findViewById runs only when a row is first inflated.
	 */
	static class ReplyViewHolder {
		ImageView reply_user_icon;
		TextView userNameText;
		TextView joke_reply_num_tv;
		TextView replyContentText;
		TextView floorText; // 楼层显示
		RelativeLayout listitem;
		LinearLayout line;

	}
}
