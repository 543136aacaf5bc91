/*
 * Builds the bar under a joke with like and dislike counts, a favorite icon and a comment count,
 * all tied to one bound JokeModel. Vote taps go through a state object. The enabled state applies
 * a first vote, starts a vote task and swaps itself for the disabled state, which only lets the
 * user switch sides or shows a toast. Each of the three click handlers checks login first and
 * opens the login screen otherwise. setData must bind a model before any tap, since the handlers
 * read that model and the installed state.
 */
package com.lanvivan.coldjoke.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.LoginActivity;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.task.JokeFavoriteTask;
import com.lanvivan.coldjoke.task.VoteTask;
import com.lanvivan.coldjoke.util.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

/*
 * 段子操作条view：喜欢不喜欢、收藏、评论
 */
public class JokeOperationBarView extends RelativeLayout {

	private String TAG = "JokeOperationBarView";

	private Context context;

	/**
	 * Root of the inflated bar layout; every view field is looked up inside it.
	 */
	private RelativeLayout joke_operation_bar;

	/**
	 * Row holding the vote and favorite controls; hidden while a status label is shown.
	 */
	private RelativeLayout joke_opt_bar_rl;
	
	private ImageView joke_status_lable_img;

	private TextView like_num_tv;// 喜欢

	private TextView unlike_num_tv;// 不喜欢

	private ImageView img_favorite_iv;// 收藏

	private TextView comment_num_tv;// 评论

	// 喜欢不喜欢状态基类
	public OptLikeStateBase likeStateBase;

	// 喜欢不喜欢不可用
	public OptLikeStateDisable optLikeStateDisable = new OptLikeStateDisable();

	// 喜欢不喜欢可用
	public OptLikeStateEnable optLikeStateEnable = new OptLikeStateEnable();

	/**
	 * Maps a status to its label drawable; rebuilt on each labelled bind.
	 */
	private Map<String, Integer> lables;

	/**
	 * Model from the last non-null setData; the vote states and the favorite handler change this
	 * object directly, so the caller's model sees the new flags and counts.
	 */
	private JokeModel jokeModel;

	public JokeOperationBarView(Context context) {
		super(context);
		setUpViews(context);
	}

	public JokeOperationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpViews(context);
	}

	public JokeOperationBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUpViews(context);
	}

	private void setUpViews(final Context context) {
		this.context = context;
		// Inflated with no parent and not attached here; addView at the end of this method
		// attaches it with default params.
		joke_operation_bar = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.joke_operation_bar, null, false);
		
		joke_status_lable_img = (ImageView) joke_operation_bar
				.findViewById(R.id.joke_status_lable_img);

		joke_opt_bar_rl = (RelativeLayout) joke_operation_bar.findViewById(R.id.joke_opt_bar_rl);

		like_num_tv = (TextView) joke_operation_bar
				.findViewById(R.id.tv_like_num);

		unlike_num_tv = (TextView) joke_operation_bar
				.findViewById(R.id.tv_dislike_num);

		img_favorite_iv = (ImageView) joke_operation_bar
				.findViewById(R.id.img_favorite);

		comment_num_tv = (TextView) joke_operation_bar
				.findViewById(R.id.tv_comment_num);

		// 赞
		like_num_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delegates to whichever state setLikeState last installed.
				if(UserManager.isLogin(context)){
					likeStateBase.JPCLSlike();
				}else{
					ActivityUtils.startActivityNoAnimation(context, LoginActivity.class);
				}
			}
		});

		// 踩
		unlike_num_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(UserManager.isLogin(context)){
					likeStateBase.JPCLSdislike();
				}else{
					ActivityUtils.startActivityNoAnimation(context, LoginActivity.class);
				}
			}
		});

		// 收藏
		img_favorite_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(UserManager.isLogin(context)){
					// The model and icon are flipped before the task is created; the task receives
					// 1 when removing and 0 when adding.
					if (jokeModel.isFavorite()) {
						PopWindowUtils.opt_favorite_PopuView(context,
								img_favorite_iv, "取消收藏");
						img_favorite_iv.setSelected(false);
						jokeModel.setFavorite(false);
						new JokeFavoriteTask(context, jokeModel.getJokeId(), 1).execute();
					} else {
						PopWindowUtils.opt_favorite_PopuView(context,
								img_favorite_iv, "收藏成功");
						jokeModel.setFavorite(true);
						img_favorite_iv.setSelected(true);
						new JokeFavoriteTask(context, jokeModel.getJokeId(), 0).execute();
					}
				}else{
					ActivityUtils.startActivityNoAnimation(context, LoginActivity.class);
				}
				
			}
		});
		// All listeners are wired once here, so later binds only swap the model they read.
		addView(joke_operation_bar);
	}

	/**
	 * A null model changes nothing. Every bind takes its state from the model's flags: enabled
	 * until the joke is voted on, disabled after. Its start step syncs the selection with them.
	 */
	public void setData(JokeModel m_jokeModel, boolean isMyJokeCell) {
		if (m_jokeModel != null) {

			jokeModel = m_jokeModel;

			// 未顶未踩时喜欢不喜欢可用，已投过则不可用
			setLikeState(jokeModel.getLiked() == 0 || jokeModel.getDisliked() == 0 ? optLikeStateDisable : optLikeStateEnable);

			setJokeStatusLable(jokeModel.getStatus(), isMyJokeCell);

			like_num_tv.setText(String.valueOf(jokeModel.getGoodNum()));

			unlike_num_tv.setText(String.valueOf(jokeModel.getBadNum()));

			comment_num_tv.setText(String.valueOf(jokeModel.getReplyNum()));

			// Mirrors the model's flag, so a reused view drops the previous joke's favorite mark.
			if (jokeModel.isFavorite())
				img_favorite_iv.setSelected(true);
			else
				img_favorite_iv.setSelected(false);
		}
	}
	
	public JokeModel getJokeModel() {
		
		return jokeModel;
		
	}

	/*
	 * 设置段子状态标签
	 */
	public void setJokeStatusLable(String status, boolean isMyJokeCell) {
		// The label replaces the whole vote and favorite row only for my-joke cells with a
		// non-null status; otherwise the row shows and the label hides.
		if (isMyJokeCell && status != null) {

			joke_status_lable_img.setVisibility(View.VISIBLE);
			joke_opt_bar_rl.setVisibility(RelativeLayout.GONE);

			lables = new HashMap<String, Integer>();
			lables.put("unjudged", R.drawable.lable_joke_judging_img); // 待审批
			lables.put("judged", R.drawable.lable_joke_passed_img); // 通过
			lables.put("sensitive", R.drawable.lable_joke_unpassed_img); // 不通过
			lables.put("dead", R.drawable.lable_joke_unpassed_img); // 已删除

			// Both sensitive and dead map to the same unpassed image.
			joke_status_lable_img.setImageResource(lables.get(status));
		} else {
			joke_status_lable_img.setVisibility(View.GONE);
			joke_opt_bar_rl.setVisibility(RelativeLayout.VISIBLE);
		}
	}

	// 投票
	public void voteJoke(String itemType) {
		// Receives the model after the enabled state has already changed its flags and counts.
		new VoteTask(context, jokeModel, itemType).start();
	}

	// 喜欢，不喜欢状态
	public abstract class OptLikeStateBase {

		// 喜欢
		public abstract void JPCLSlike();

		// 不喜欢
		public abstract void JPCLSdislike();

		/**
		 * A flag value of 0 marks the side voted on; if both are 0 like wins, and any other values
		 * clear both selections.
		 */
		public void JPCLSstart() {
			if (jokeModel.getLiked() == 0) {
				// 喜欢
				like_num_tv.setSelected(true);
				unlike_num_tv.setSelected(false);
			} else if (jokeModel.getDisliked() == 0) {
				// 踩
				like_num_tv.setSelected(false);
				unlike_num_tv.setSelected(true);
			} else {
				// 默认
				like_num_tv.setSelected(false);
				unlike_num_tv.setSelected(false);
			}
		}
	}
	
	/**
	 * Installs the state and immediately resyncs both selections from the model, so the model's
	 * flags must be set before this call.
	 */
	public void setLikeState(OptLikeStateBase newState) {
		likeStateBase = newState;
		likeStateBase.JPCLSstart();
	}

	/*********************** 喜欢，不喜欢的具体实现类 ************************/

	// 不可用
	public class OptLikeStateDisable extends OptLikeStateBase {

		/**
		 * Used once the joke is voted on. Repeating the same vote only shows a toast.
		 * Switching sides moves one count across, e.g. 5 good/3 bad while disliked becomes 6/2.
		 * That change touches only the model and the labels here, with no vote task. If neither
		 * flag is 1, nothing happens.
		 */
		@Override
		public void JPCLSlike() {
			// 已经赞过了
			if (jokeModel.getLiked() == 0 && jokeModel.getDisliked() == -1) {
				Toast.makeText(context, "你已经顶过啦！", Toast.LENGTH_SHORT).show();
			}
			// 从踩转为赞
			else if (jokeModel.getDisliked() == 0) {
				// Setting the liked pattern here makes the first branch match on the next like
				// tap, so a second tap only toasts.
				jokeModel.setLiked(0);
				jokeModel.setDisliked(-1);
				jokeModel.setBadNum(jokeModel.getBadNum() - 1);
				jokeModel.setGoodNum(jokeModel.getGoodNum() + 1);
				like_num_tv.setText(String.valueOf(jokeModel.getGoodNum()));
				unlike_num_tv.setText(String.valueOf(jokeModel.getBadNum()));
				like_num_tv.setSelected(true);
				unlike_num_tv.setSelected(false);
				PopWindowUtils.opt_Joke_PopuView(context, like_num_tv);
			}
		}

		/**
		 * Switching from a like moves one count to the bad side, e.g. 5 good/3 bad becomes 4/4,
		 * with a popup; if already disliked only a toast shows, and with neither pattern nothing
		 * happens.
		 */
		@Override
		public void JPCLSdislike() {
			// 从赞转为踩
			if (jokeModel.getLiked() == 0 && jokeModel.getDisliked() == -1) {
				jokeModel.setLiked(-1);
				jokeModel.setDisliked(0);
				jokeModel.setGoodNum(jokeModel.getGoodNum() - 1);
				jokeModel.setBadNum(jokeModel.getBadNum() + 1);
				like_num_tv.setText(String.valueOf(jokeModel.getGoodNum()));
				unlike_num_tv.setText(String.valueOf(jokeModel.getBadNum()));
				like_num_tv.setSelected(false);
				unlike_num_tv.setSelected(true);
				PopWindowUtils.opt_Joke_PopuView(context, unlike_num_tv);
			}
			// 已经踩过
			else if (jokeModel.getDisliked() == 0) {
				Toast.makeText(context, "你已经踩过啦！", Toast.LENGTH_SHORT).show();
			}

		}
	}

	// 可用
	public class OptLikeStateEnable extends OptLikeStateBase {

		/**
		 * First vote: only the good count rises because no earlier vote is undone, e.g. 5/3
		 * becomes 6/3.
		 */
		@Override
		public void JPCLSlike() {
			jokeModel.setLiked(0);
			jokeModel.setDisliked(-1);
			jokeModel.setGoodNum(jokeModel.getGoodNum() + 1);
			like_num_tv.setText(String.valueOf(jokeModel.getGoodNum()));
			unlike_num_tv.setText(String.valueOf(jokeModel.getBadNum()));
			like_num_tv.setSelected(true);
			unlike_num_tv.setSelected(false);
			voteJoke("like_joke");
			// Later taps follow the disabled rules; setLikeState reruns JPCLSstart, which
			// reselects like from the new flags.
			setLikeState(optLikeStateDisable);
			PopWindowUtils.opt_Joke_PopuView(context, like_num_tv);
		}

		/**
		 * First dislike: only the bad count rises, e.g. 5/3 becomes 5/4.
		 */
		@Override
		public void JPCLSdislike() {
			jokeModel.setLiked(-1);
			jokeModel.setDisliked(0);
			jokeModel.setBadNum(jokeModel.getBadNum() + 1);
			like_num_tv.setText(String.valueOf(jokeModel.getGoodNum()));
			unlike_num_tv.setText(String.valueOf(jokeModel.getBadNum()));
			like_num_tv.setSelected(false);
			unlike_num_tv.setSelected(true);
			// The vote is sent once, before the state switches to disabled.
			voteJoke("unlike_joke");
			setLikeState(optLikeStateDisable);
			PopWindowUtils.opt_Joke_PopuView(context, unlike_num_tv);
		}
	}
}
