/*
 * Binds a list of joke models to feed rows. Each row shows the author avatar, name and time, the
 * filtered joke text, like/dislike/comment counts and an optional image. getView reuses recycled
 * rows through a ViewHolder stored in the view tag, then rebinds data and reattaches every click
 * listener to the current position's model. Like and dislike clicks change the shared JokeModel in
 * place, update the row's views at once and then start a VoteTask. Row, comment, image and share
 * clicks open other activities, with the model or derived data passed as extras.
 */
package com.lanvivan.coldjoke.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.JokeDetailActivity;
import com.lanvivan.coldjoke.activity.LoginActivity;
import com.lanvivan.coldjoke.activity.ShareActivity;
import com.lanvivan.coldjoke.activity.ViewImageActivity;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.model.ShareMessage;
import com.lanvivan.coldjoke.task.VoteTask;
import com.lanvivan.coldjoke.ui.PopWindowUtils;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.JokeTextUtil;
import com.lanvivan.coldjoke.util.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.List;

public class JokeBaseAdapter extends BaseAdapter {
	private Context context;
	private List<JokeModel> jokeList;

	private String TAG = "JokeBaseAdapter";

	/**
	 * Avatar options: the default user icon stands in while loading, on failure and for an empty
	 * URI. Images are cached on disk and drawn through CircleBitmapDisplayer so avatars appear
	 * round. The view is not cleared before a load starts.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_user_icon).showImageOnFail(R.drawable.default_user_icon).showImageForEmptyUri(R.drawable.default_user_icon)
			.resetViewBeforeLoading(false).cacheOnDisc(true).displayer(new CircleBitmapDisplayer()).build();

	/**
	 * Same as the avatar options but for the joke picture, with its own placeholder and no
	 * circular displayer.
	 */
	private DisplayImageOptions jokeImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.joke_default_img).showImageOnFail(R.drawable.joke_default_img)
			.showImageForEmptyUri(R.drawable.joke_default_img).resetViewBeforeLoading(false).cacheOnDisc(true).build();

	/**
	 * The adapter reads the caller's list directly, so changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	public JokeBaseAdapter(Context context, List<JokeModel> jokeList) {
		this.context = context;
		this.jokeList = jokeList;
	}

	@Override
	public int getCount() {
		return jokeList.size();
	}

	@Override
	public Object getItem(int position) {
		return jokeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and findViewById run only for a brand-new row; a recycled row gets its cached
		// views back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.joke_listview_item, null);
			holder.img_usericon_iv = (ImageView) convertView.findViewById(R.id.img_joke_usericon);
			holder.username_tv = (TextView) convertView.findViewById(R.id.tv_joke_username);
			holder.publish_time_tv = (TextView) convertView.findViewById(R.id.tv_joke_publishtime);
			holder.joke_content_tv = (TextView) convertView.findViewById(R.id.tv_joke_content);
			holder.img_joke_iv = (ImageView) convertView.findViewById(R.id.joke_detail_img_joke_image);
			holder.joke_content = (LinearLayout) convertView.findViewById(R.id.joke_content);
			holder.tv_like_num = (TextView) convertView.findViewById(R.id.tv_like_num);
			holder.tv_dislike_num = (TextView) convertView.findViewById(R.id.tv_dislike_num);
			holder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
			holder.img_share = (ImageView) convertView.findViewById(R.id.img_share);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Applied on every bind so the content shows at most 15 lines, with the overflow cut off
		// by an ellipsis at the end.
		holder.joke_content_tv.setMaxLines(15);
		holder.joke_content_tv.setEllipsize(TextUtils.TruncateAt.END);

		// A null model skips all data binding, so a recycled row keeps whatever it last showed.
		final JokeModel jokeModel = jokeList.get(position);
		if (jokeModel != null) {
			ImageLoader.getInstance().displayImage(jokeModel.getUserIcon(), holder.img_usericon_iv, imageOptions);
			holder.username_tv.setText(jokeModel.getUserName());
			holder.publish_time_tv.setText(jokeModel.getTime());

			// Vote flags use 0 for voted and -1 for not voted. Liked 0 with disliked -1 marks the
			// like side. Liked -1 with disliked 0 marks the dislike side. Any other pair, such as
			// both -1, falls to the neutral branch.
			if (jokeModel.getLiked() == 0 && jokeModel.getDisliked() == -1) {// 已顶

				holder.tv_like_num.setSelected(true);
				holder.tv_dislike_num.setSelected(false);

				// The theme attribute gives the color, and the color resource is the fallback
				// passed to ResUtil.
				holder.tv_like_num.setTextColor(ResUtil.getColor(context,R.attr.joke_cell_bottom_text_color, R.color.cell_bottom_text_color));
				holder.tv_dislike_num.setTextColor(ResUtil.getColor(context, R.attr.joke_bottom_textColor, R.color.cell_bottom_text_color));

			} else if (jokeModel.getLiked() == -1 && jokeModel.getDisliked() == 0) {// 已踩
				holder.tv_like_num.setSelected(false);
				holder.tv_dislike_num.setSelected(true);

				holder.tv_like_num.setTextColor(ResUtil.getColor(context, R.attr.joke_bottom_textColor, R.color.cell_bottom_text_color));
				holder.tv_dislike_num.setTextColor(ResUtil.getColor(context, R.attr.joke_cell_bottom_text_color, R.color.cell_bottom_text_color));

			} else {
				holder.tv_like_num.setSelected(false);
				holder.tv_dislike_num.setSelected(false);

				holder.tv_like_num.setTextColor(ResUtil.getColor(context, R.attr.joke_bottom_textColor, R.color.cell_bottom_text_color));
				holder.tv_dislike_num.setTextColor(ResUtil.getColor(context, R.attr.joke_bottom_textColor, R.color.cell_bottom_text_color));

			}

			// The raw text goes through stringFilter before display.
			String joke_content = JokeTextUtil.stringFilter(jokeModel.getJokeText());
			holder.joke_content_tv.setText(joke_content);

			// Counts are concatenated with an empty string because setText(int) would treat the
			// number as a string resource id.
			holder.tv_like_num.setText(jokeModel.getGoodNum() + "");
			holder.tv_dislike_num.setText(jokeModel.getBadNum() + "");
			holder.tv_comment_num.setText(jokeModel.getReplyNum() + "");

			// Only "image" jokes show the picture. Other types set it to GONE, so a recycled image
			// row does not keep its old picture visible.
			if ("image".equals(jokeModel.getType())) {
				holder.img_joke_iv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(jokeModel.getSmall_image_uri(), holder.img_joke_iv, jokeImageOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View view, Bitmap bm) {
						//创建操作图片是用的matrix对象
						int width = bm.getWidth();
						int height = bm.getHeight();
						// The loaded thumbnail is enlarged threefold on both axes with filtering
						// on. For example, a 100x80 bitmap becomes 300x240 before it replaces the
						// displayed image.
						Matrix matrix = new Matrix();
						float scaleWidth=3;
						float scaleHeight=3;
						matrix.postScale(scaleWidth, scaleHeight);
						Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
						((ImageView) view).setImageBitmap(newbm);
						// The tap handler is attached only after a successful load. It opens the
						// viewer with getImgUrl rather than the thumbnail URI that was just shown.
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ViewImageActivity.class);
								intent.putExtra("imgUrl", jokeModel.getImgUrl());
								context.startActivity(intent);
							}
						});
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}

				});
			} else {
				holder.img_joke_iv.setVisibility(View.GONE);
			}
		}

		// Listeners are set on every bind, not only at inflation, so a recycled row's clicks act
		// on the model for its current position.
		holder.joke_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("jokemodel", jokeModel);
				// An Activity context gets the animated start; any other context uses the
				// no-animation helper.
				if (context instanceof Activity) {
					Activity m_context = (Activity) context;
					ActivityUtils.startActivityWithExtras(m_context, JokeDetailActivity.class, bundle);
				} else {
					ActivityUtils.startActivityWithExtrasNoAmin(context, JokeDetailActivity.class, bundle);
				}
			}
		});

		holder.tv_comment_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("jokemodel", jokeModel);
				if (context instanceof Activity) {
					Activity m_context = (Activity) context;
					ActivityUtils.startActivityWithExtras(m_context, JokeDetailActivity.class, bundle);
				} else {
					ActivityUtils.startActivityWithExtrasNoAmin(context, JokeDetailActivity.class, bundle);
				}
			}
		});

		// A final copy of the holder lets the anonymous listeners below reach this row's views.
		final ViewHolder holder1 = holder;
		// Liking requires login. It is refused if the joke is already disliked (disliked 0) or
		// already liked (liked 0). Otherwise the model flag and count change first, then the row's
		// text, selection and colors, then the vote is sent.
		holder.tv_like_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserManager.isLogin(context)) {
					// Likes and dislikes exclude each other: a prior dislike blocks a like here.
					if (jokeModel.getDisliked() == 0) {
						Toast.makeText(context, "对不起您已经踩过了", 0).show();
					} else {
						// The model is changed in place, so later rebinds of this row show the
						// voted state through the check near the top of getView. For example,
						// goodNum 5 becomes 6 and the label shows "6".
						if (jokeModel.getLiked() == -1) {
							jokeModel.setLiked(0);
							jokeModel.setGoodNum(jokeModel.getGoodNum() + 1);
							holder1.tv_like_num.setText(jokeModel.getGoodNum() + "");
							holder1.tv_like_num.setSelected(true);
							holder1.tv_dislike_num.setSelected(false);
							PopWindowUtils.opt_Joke_PopuView(context, holder1.tv_like_num);
							holder1.tv_like_num.setTextColor(ResUtil.getColor(context, R.attr.joke_cell_bottom_text_color, R.color.cell_bottom_text_color));
							holder1.tv_dislike_num.setTextColor(ResUtil.getColor(context, R.attr.joke_bottom_textColor, R.color.joke_bottom_textColor_light));
							// The local state is already updated when the vote task starts;
							// nothing here waits for its result.
							voteJoke("like_joke", jokeModel);
						} else {
							Toast.makeText(context, "对不起您已经顶过了", 0).show();
						}
					}

				} else {
					// Without login the click only opens the login screen and leaves the model
					// unchanged.
					ActivityUtils.startActivityNoAnimation(context, LoginActivity.class);
				}
			}
		});

		// Mirror of the like handler: a prior like blocks it, a fresh dislike sets disliked to 0,
		// adds one to badNum and sends "unlike_joke".
		holder.tv_dislike_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserManager.isLogin(context)) {
					if (jokeModel.getLiked() == 0) {
						Toast.makeText(context, "对不起您已经顶过了", 0).show();
					} else {
						if (jokeModel.getDisliked() == -1) {
							jokeModel.setDisliked(0);
							jokeModel.setBadNum(jokeModel.getBadNum() + 1);
							holder1.tv_dislike_num.setText(jokeModel.getBadNum() + "");
							holder1.tv_dislike_num.setSelected(true);
							holder1.tv_like_num.setSelected(false);
							PopWindowUtils.opt_Joke_PopuView(context, holder1.tv_dislike_num);
							holder1.tv_dislike_num.setTextColor(ResUtil.getColor(context, R.attr.joke_cell_bottom_text_color, R.color.cell_bottom_text_color));
							holder1.tv_like_num.setTextColor(ResUtil.getColor(context, R.attr.joke_bottom_textColor, R.color.joke_bottom_textColor_light));
							voteJoke("unlike_joke", jokeModel);
						} else {
							Toast.makeText(context, "对不起您已经踩过了", 0).show();
						}
					}

				} else {
					ActivityUtils.startActivityNoAnimation(context, LoginActivity.class);
				}
			}
		});

		// Builds the share payload from the model. Title and summary both take the full joke text,
		// and the share URL ends with the joke id.
		holder.img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				ShareMessage shareMessage = new ShareMessage();
				shareMessage.joke_id = jokeModel.getJokeId();
				shareMessage.joke_title = jokeModel.getJokeText();
				shareMessage.joke_share_url = "http://m.share-host.example/p/joke/" + jokeModel.getJokeId();
				shareMessage.isTopicJoke = false;
				shareMessage.joke_small_img_url = jokeModel.getSmall_image_uri();
				shareMessage.joke_summary = jokeModel.getJokeText();

				bundle.putSerializable("shareMessage", shareMessage);
				if (context instanceof Activity) {
					Activity m_context = (Activity) context;
					// An Activity context opens the share screen with the bottom slide-in
					// animation; otherwise it opens without animation.
					ActivityUtils.startActivityWithExtrasWithBottomAnimationIn(m_context, ShareActivity.class, bundle);
				} else {
					ActivityUtils.startActivityWithExtrasNoAmin(context, ShareActivity.class, bundle);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so rebinding avoids repeated findViewById lookups.
	 */
	public static class ViewHolder {
		// 定义listview item中的控件
		ImageView img_usericon_iv;//用户头像icon
		TextView username_tv;//用户名
		TextView publish_time_tv;//发布时间
		TextView joke_content_tv;//笑话内容
		ImageView img_joke_iv;
		
		LinearLayout joke_content;
		TextView tv_like_num;
		TextView tv_dislike_num;
		TextView tv_comment_num;
		ImageView img_share;
	}

	/**
	 * Starts a new VoteTask for each vote. itemType comes from the listeners as "like_joke" or
	 * "unlike_joke".
	 */
	public void voteJoke(String itemType, JokeModel jokeModel) {
		VoteTask voteTask = new VoteTask(context, jokeModel, itemType);
		voteTask.start();
	}
}
