/*
 * Shows the bottom bar under a user's own joke. For a reviewed joke it shows like, dislike and
 * comment counts with the time; for one under review or rejected it shows the time, a status label
 * and a delete button. setData binds a JokeModel and picks a vote state object, and like and
 * dislike taps go through that state. The state edits the model's flags and counts, updates the
 * text views and, from the enabled state only, starts a VoteTask before switching to the disabled
 * state. deleteJoke asks for confirmation, then runs a JokeDeleteTask whose result is shown as a
 * toast.
 */
package com.lanvivan.coldjoke.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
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
import com.lanvivan.coldjoke.task.JokeDeleteTask;
import com.lanvivan.coldjoke.task.VoteTask;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.ResUtil;

public class PublishJokeOperationBarView extends RelativeLayout {
	private String TAG = "PublishJokeOperationBarView";
	private Context context;
	/**
	 * Root of the inflated layout; every child view below is looked up inside it, and setUpViews
	 * adds it to this view.
	 */
	private RelativeLayout joke_operation_bar;
	private ImageView nopublish_joke_delete;
	private RelativeLayout joke_opt_bar_rl;// 整条笑话操作条
	private RelativeLayout nopublish_joke_opt_bar_rl;// 整条笑话操作条
	/**
	 * Like and dislike counts are also the tap targets for voting; their selected flag marks the
	 * user's current vote.
	 */
	private TextView like_num_tv;// 顶的数量
	private TextView unlike_num_tv;// 踩的数量
	private TextView tv_joke_publishtime;// 笑话发表时间
	private TextView tv_joke_nopublishtime;// 笑话发表时间
	private TextView nopublish_inf_lable;// 审核状态信息
	private TextView comment_num_tv;// 评论的数量

	/**
	 * Current vote state, switched by reference between the two instances below. It stays null
	 * until setData runs, so the like and dislike tap handlers rely on setData having been called
	 * first.
	 */
	public OptLikeStateBase likeStateBase;
	public OptLikeStateDisable optLikeStateDisable = new OptLikeStateDisable();
	public OptLikeStateEnable optLikeStateEnable = new OptLikeStateEnable();

	// 当前笑话model
	private JokeModel jokeModel;

	public PublishJokeOperationBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setUpViews(context);
	}

	public PublishJokeOperationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpViews(context);
	}

	public PublishJokeOperationBarView(Context context) {
		super(context);
		setUpViews(context);
	}

	/**
	 * 初始化该自定义view
	 * 
	 * @param context
	 */
	private void setUpViews(final Context context) {
		this.context = context;
		// Inflated without a parent, so the layout's root params are not applied; the root is
		// attached by addView at the end of this method.
		joke_operation_bar = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.publish_joke_operation_bar, null, false);
		nopublish_joke_delete = (ImageView) joke_operation_bar
				.findViewById(R.id.nopublish_joke_delete);
		joke_opt_bar_rl = (RelativeLayout) joke_operation_bar
				.findViewById(R.id.joke_opt_bar_rl);
		nopublish_joke_opt_bar_rl = (RelativeLayout) joke_operation_bar
				.findViewById(R.id.nopublish_joke_opt_bar_rl);
		like_num_tv = (TextView) joke_operation_bar
				.findViewById(R.id.tv_like_num);
		unlike_num_tv = (TextView) joke_operation_bar
				.findViewById(R.id.tv_dislike_num);
		tv_joke_publishtime = (TextView) joke_operation_bar
				.findViewById(R.id.tv_joke_publishtime);
		tv_joke_nopublishtime = (TextView) joke_operation_bar
				.findViewById(R.id.tv_joke_nopublishtime);
		nopublish_inf_lable = (TextView) joke_operation_bar
				.findViewById(R.id.nopublish_inf_lable);
		comment_num_tv = (TextView) joke_operation_bar
				.findViewById(R.id.tv_comment_num);

		like_num_tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// When not logged in, the tap opens login instead of voting, so neither the model
				// nor the counts change.
				if (!UserManager.isLogin(context)) {
					ActivityUtils.startActivityNoAnimation(context,
							LoginActivity.class);
				} else {
					likeStateBase.JPCLSlike();
					// These colours are set whatever the state did, even when it only showed a
					// toast: the like count gets the cell bottom text colour and the dislike count
					// the lighter one.
					like_num_tv.setTextColor(ResUtil.getColor(context,
							R.attr.joke_cell_bottom_text_color,
							R.color.cell_bottom_text_color));
					unlike_num_tv.setTextColor(ResUtil.getColor(context,
							R.attr.joke_bottom_textColor,
							R.color.joke_bottom_textColor_light));
				}
			}
		});
		unlike_num_tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!UserManager.isLogin(context)) {
					ActivityUtils.startActivityNoAnimation(context,
							LoginActivity.class);
				} else {
					unlike_num_tv.setTextColor(ResUtil.getColor(context,
							R.attr.joke_cell_bottom_text_color,
							R.color.cell_bottom_text_color));
					like_num_tv.setTextColor(ResUtil.getColor(context,
							R.attr.joke_bottom_textColor,
							R.color.joke_bottom_textColor_light));
					likeStateBase.JPCLSdislike();
				}
			}
		});
		nopublish_joke_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Uses the joke bound by the latest setData; this button sits in the bar shown for
				// unjudged and sensitive jokes.
				deleteJoke(jokeModel.getJokeId());
			}
		});

		addView(joke_operation_bar);
	}

	/**
	 * 把数据设置给该自定义view
	 * 
	 * @param m_jokeModel
	 *            笑话对象
	 * @param isMyJokeCell
	 *            boolean 当前笑话是否是我的笑话
	 */
	public void setData(JokeModel m_jokeModel, boolean isMyJokeCell) {
		if (m_jokeModel != null) {
			jokeModel = m_jokeModel;
			// Must come after jokeModel is assigned, because JPCLSstart reads it. Every bind
			// takes the state from this joke's flags: a joke already voted on is Disable, so a
			// reused view never keeps the previous joke's state and a vote is never sent twice.
			setLikeState(jokeModel.getLiked() == 0 || jokeModel.getDisliked() == 0 ? optLikeStateDisable : optLikeStateEnable);

			// Status decides which bar is shown; INVISIBLE keeps the hidden bar's space in the
			// layout. A status other than the three checked leaves visibility and texts as the
			// previous bind left them.
			if (jokeModel.getStatus().equals("judged")) {
				nopublish_joke_opt_bar_rl.setVisibility(View.INVISIBLE);
				joke_opt_bar_rl.setVisibility(View.VISIBLE);
				like_num_tv.setText(String.valueOf(jokeModel.getGoodNum()));
				unlike_num_tv.setText(String.valueOf(jokeModel.getBadNum()));
				comment_num_tv.setText(String.valueOf(jokeModel.getReplyNum()));
				tv_joke_publishtime.setText(jokeModel.getTime());
			} else if(jokeModel.getStatus().equals("unjudged")){
				nopublish_joke_opt_bar_rl.setVisibility(View.VISIBLE);
				joke_opt_bar_rl.setVisibility(View.INVISIBLE);
				tv_joke_nopublishtime.setText(jokeModel.getTime());
				nopublish_inf_lable.setText("审核中");
				nopublish_inf_lable.setTextColor(context.getResources()
						.getColor(R.color.green));
			}else if(jokeModel.getStatus().equals("sensitive")||jokeModel.getStatus().equals("sensitive")){
				// Rejected jokes reuse the pending bar with a different label and colour; the vote
				// and comment counts are not filled in.
				nopublish_joke_opt_bar_rl.setVisibility(View.VISIBLE);
				joke_opt_bar_rl.setVisibility(View.INVISIBLE);
				tv_joke_nopublishtime.setText(jokeModel.getTime());
				nopublish_inf_lable.setText("未通过审核");
				nopublish_inf_lable.setTextColor(context.getResources()
						.getColor(R.color.usercenter_tab_text_press));
			}
		}
	}

	/**
	 * 获取当前自定义view绑定的jokeingModel笑话数据
	 * 
	 */
	public JokeModel getJokeModel() {
		return jokeModel;
	}

	/**
	 * 顶、踩笑话异步请求
	 * 
	 * @param itemType
	 *            value = like_joke or unlike_joke
	 */
	public void voteJoke(String itemType) {
		// Starts a new task on each call; itemType is passed through unchanged, and
		// OptLikeStateEnable passes like_joke or unlike_joke.
		new VoteTask(context, jokeModel, itemType).start();
	}

	/**
	 * 设置当前笑话顶操作的状态。
	 * 
	 * @param newState
	 */
	public void setLikeState(OptLikeStateBase newState) {
		likeStateBase = newState;
		// Entering a state at once refreshes the highlight from the model's flags, so jokeModel
		// must already be set.
		likeStateBase.JPCLSstart();
	}

	/**
	 * 设置当前笑话删除操作。
	 * 
	 * @param joke_id
	 */
	public void deleteJoke(final String joke_id) {
		// Shown only after the user confirms, and dismissed by the handler on any message.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("删除笑话中，请稍等...");
		// Built on the calling thread's looper, which is the UI thread when reached from the
		// delete button, so the toasts run there. A what code not listed below only dismisses the
		// progress dialog.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				switch (msg.what) {
				case 273:// 删除成功
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					break;
				case 258:// io异常
					Toast.makeText(context, "网络异常请重试", Toast.LENGTH_SHORT)
							.show();
					break;
				case 272:// 服务器异常
					Toast.makeText(context, "服务器异常请重试", Toast.LENGTH_SHORT)
							.show();
					break;

				default:
					break;
				}
			}
		};
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage("确定要删除该笑话么");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.show();
				JokeDeleteTask deleteTask = new JokeDeleteTask(handler,
						context, joke_id);
				deleteTask.start();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	/**
	 * 点击顶，踩的操作基类。
	 * 
	 */
	public abstract class OptLikeStateBase {
		/**
		 * 当前状态下点击顶时的处理
		 */
		public abstract void JPCLSlike();

		/**
		 * 当前状态下点击踩时的处理
		 */
		public abstract void JPCLSdislike();

		/**
		 * 刚进入此状态时,首先执行的方法
		 */
		public void JPCLSstart() {
			// If both flags are 0 (done), liked wins and only the like count is highlighted.
			if (jokeModel.getLiked() == 0) {
				like_num_tv.setSelected(true);
				unlike_num_tv.setSelected(false);
			} else if (jokeModel.getDisliked() == 0) {
				like_num_tv.setSelected(false);
				unlike_num_tv.setSelected(true);
			} else {
				// Neither flag is 0, for example both -1, so nothing is highlighted.
				like_num_tv.setSelected(false);
				unlike_num_tv.setSelected(false);
			}
		}
	}

	/**
	 * 【赞】、【踩】均可点击状态
	 */
	public class OptLikeStateEnable extends OptLikeStateBase {
		/**
		 * Flags use 0 for the chosen vote and -1 for the other. For example, goodNum 10 becomes
		 * 11, the vote is sent, and the switch to the disabled state reruns JPCLSstart, which
		 * keeps the like highlight.
		 */
		public void JPCLSlike() {
			jokeModel.setLiked(0);
			jokeModel.setDisliked(-1);
			jokeModel.setGoodNum(jokeModel.getGoodNum() + 1);
			like_num_tv.setText(String.valueOf(jokeModel.getGoodNum()));
			unlike_num_tv.setText(String.valueOf(jokeModel.getBadNum()));
			like_num_tv.setSelected(true);
			unlike_num_tv.setSelected(false);
			voteJoke("like_joke");
			// Comes after the flags are set, so the state's start step highlights the new vote.
			setLikeState(optLikeStateDisable);
			PopWindowUtils.opt_Joke_PopuView(context, like_num_tv);
		}

		/**
		 * Mirror of JPCLSlike: badNum 4 becomes 5, unlike_joke is sent and the state becomes
		 * disabled.
		 */
		public void JPCLSdislike() {
			jokeModel.setLiked(-1);
			jokeModel.setDisliked(0);
			jokeModel.setBadNum(jokeModel.getBadNum() + 1);
			like_num_tv.setText(String.valueOf(jokeModel.getGoodNum()));
			unlike_num_tv.setText(String.valueOf(jokeModel.getBadNum()));
			like_num_tv.setSelected(false);
			unlike_num_tv.setSelected(true);
			voteJoke("unlike_joke");
			setLikeState(optLikeStateDisable);
			PopWindowUtils.opt_Joke_PopuView(context, unlike_num_tv);
		}
	}

	/**
	 * 【赞】、【踩】均不可点击状态
	 */
	public class OptLikeStateDisable extends OptLikeStateBase {
		/**
		 * A repeat like only shows a toast. After a dislike it moves the vote locally, for example
		 * good 5 and bad 3 become good 6 and bad 2. No VoteTask is started here and the state
		 * stays disabled; with neither flag at 0 nothing happens.
		 */
		public void JPCLSlike() {
			if (jokeModel.getLiked() == 0 && jokeModel.getDisliked() == -1) {
				Toast.makeText(context, "你已经顶过啦！", Toast.LENGTH_SHORT).show();
			} else if (jokeModel.getDisliked() == 0) {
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

		public void JPCLSdislike() {
			// After a like, the vote moves to dislike locally: good 6 and bad 2 become good 5 and
			// bad 3. A repeat dislike only shows a toast.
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
			} else if (jokeModel.getDisliked() == 0) {
				Toast.makeText(context, "你已经踩过啦！", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
