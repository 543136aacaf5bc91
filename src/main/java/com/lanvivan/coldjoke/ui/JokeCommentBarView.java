/*
 * Builds a comment input bar: it inflates the bar layout into itself and wires a face button, a
 * text box, a send button and a grid of faces. The face button's tag is the shared state. A null
 * tag means the face grid is hidden, and a tap on the button then hides the keyboard and shows the
 * grid. A non-null tag makes the tap show the keyboard and hide the grid instead. Picking a face
 * inserts its text code, drawn as an image, at the cursor. Send checks the trimmed length before
 * passing the text to the listener.
 */
package com.lanvivan.coldjoke.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.adapter.GridViewFaceAdapter;

public class JokeCommentBarView extends RelativeLayout  {

	protected String TAG;

	private Context context;
	private View view;

	private ImageView joke_comment_bar_face; // 评论表情
	private EditText joke_comment_bar_editer; // 评论文本
	private Button joke_comment_bar_pubcomment; // 发送按钮
	private InputMethodManager imm; // 软件盘管理

	private GridView joke_comment_bar_faces;

	private GridViewFaceAdapter mGVFaceAdapter; // 表情适配器

	private OnCommentBarListener barListener;


	/**
	 * Receives only text that passed the send button's length checks; the text is passed
	 * untrimmed.
	 */
	public interface OnCommentBarListener{
		void onFinishEdit(String textEdit);
	}

	public JokeCommentBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUpView(context);
	}

	public JokeCommentBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpView(context);
	}

	public JokeCommentBarView(Context context) {
		super(context);
		setUpView(context);
	}

	/**
	 * All three constructors end here. The layout is inflated with no parent, and addView then
	 * gives it full width and content height. initView must come after inflation because it looks
	 * up the children of view.
	 */
	public void setUpView(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.joke_comment_bar, null);
		initView();
		this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	}

	public void initView() {
		joke_comment_bar_face = (ImageView) view
				.findViewById(R.id.joke_comment_bar_face);
		joke_comment_bar_editer = (EditText) view
				.findViewById(R.id.joke_comment_bar_editer);
		joke_comment_bar_pubcomment = (Button) view
				.findViewById(R.id.joke_comment_bar_pubcomment);
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// initGridView must run before setListener, which attaches an item listener to the grid
		// that initGridView assigns.
		initGridView();
		setListener();
	}

	/** 初始化表情 */
	public void initGridView() {
		joke_comment_bar_faces = (GridView) view
				.findViewById(R.id.joke_comment_bar_faces);
		// Starts on the face icon, matching the null tag that showOrHideIMM reads as "grid
		// hidden".
		joke_comment_bar_face
				.setImageResource(R.drawable.selector_joke_comment_bar_face);
		mGVFaceAdapter = new GridViewFaceAdapter(context);
		joke_comment_bar_faces.setAdapter(mGVFaceAdapter);
	}

	public void setListener() {
		/** 显示表情 */
		joke_comment_bar_face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideIMM();
			}
		});

		/** 编辑评论 */
		joke_comment_bar_editer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showIMM();
			}
		});

		/** 点击返回隐藏表情框 */
		joke_comment_bar_editer.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back clears focus and closes the face grid. Returning false lets the key go on
				// to its normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 隐藏键盘
					joke_comment_bar_editer.clearFocus();
					hideFace();
				}
				return false;
			}
		});

		/** 发表评论 */
		joke_comment_bar_pubcomment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap on send does nothing, not even the checks.
				if(barListener!=null){
					String comment = joke_comment_bar_editer.getText().toString();
					// Empty and whitespace-only input give the same hint. Otherwise the trimmed
					// length must be 4 to 140. For example, "  hi  " trims to 2 characters and is
					// rejected as too short. Accepted text is sent with its spaces kept, and the
					// box is then cleared.
					if (comment.length() == 0) {
						Toast.makeText(context, "随便说点什么吧!", Toast.LENGTH_SHORT)
								.show();
					} else if (comment.trim().length() == 0) {
						Toast.makeText(context, "随便说点什么吧!", Toast.LENGTH_SHORT)
								.show();
					} else if (comment.trim().length() < 4) {
						Toast.makeText(context, "您发表的评论太短啦!", Toast.LENGTH_SHORT)
								.show();
					} else if (comment.trim().length() > 140) {
						Toast.makeText(context, "您发表的评论太长啦!", Toast.LENGTH_SHORT)
								.show();
					} else {
						barListener.onFinishEdit(comment);
						joke_comment_bar_editer.setText("");
					}
				}
			}
		});

		/** 表情 */
		joke_comment_bar_faces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's last position is the delete key. Code 67 is KeyEvent.KEYCODE_DEL,
				// so this removes what is before the cursor.
				if (position == (mGVFaceAdapter.getCount() - 1)) {
					// 最后一项为删除键
					Logger.i(TAG, "光标位置" + joke_comment_bar_editer.getSelectionStart());
					// 删除表情
					joke_comment_bar_editer
							.onKeyDown(67, new KeyEvent(KeyEvent.ACTION_DOWN, 67));
				} else {
					// The cell's tag holds the face's text code. The image span covers the whole
					// code, so the box shows a 32 by 32 picture while the text keeps the code. The
					// drawable id comes from the adapter's getItemId.
					SpannableString ss = new SpannableString(view
							.getTag().toString());
					Drawable d = getResources().getDrawable((int) mGVFaceAdapter.getItemId(position));
					d.setBounds(0, 0, 32, 32);//设置表情图片的显示大小
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
					ss.setSpan(span, 0,
							view.getTag().toString().length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 编辑框设置数据
					joke_comment_bar_editer.getText()
							.insert(joke_comment_bar_editer.getSelectionStart(), ss);
				}
			}
		});
	}

	/** 取消键盘 */
	public void hideIMM() {
		// Also clears the text, so any unsent draft is dropped, then hides both the keyboard and
		// the face grid.
		joke_comment_bar_editer.clearFocus();
		joke_comment_bar_editer.setText("");
		imm.hideSoftInputFromWindow(
				joke_comment_bar_editer.getWindowToken(), 0);
		hideFace();
	}

	/** 显示软件键盘 */
	private void showIMM() {
		joke_comment_bar_face.setTag(1);
		showOrHideIMM();
	}

	private void showOrHideIMM() {
		if (joke_comment_bar_face.getTag() == null) {
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(
					joke_comment_bar_editer.getWindowToken(), 0);
			// 显示表情面板
			showFace();
		} else {
			// 显示软键盘
			imm.showSoftInput(joke_comment_bar_editer, 0);
			// 隐藏表情面板
			hideFace();
		}
	}

	/** 显示表情 */
	private void showFace() {
		// Switches the icon to the keyboard and sets the tag, so the next tap on the icon returns
		// to the keyboard.
		joke_comment_bar_face
				.setImageResource(R.drawable.selector_joke_comment_bar_keyboard);
		joke_comment_bar_face.setTag(1);
		joke_comment_bar_faces.setVisibility(View.VISIBLE);
	}

	/** 取消评论面板表情选择 */
	private void hideFace() {
		// Restores the face icon and the null tag, the state that initGridView starts in.
		joke_comment_bar_face
				.setImageResource(R.drawable.selector_joke_comment_bar_face);
		joke_comment_bar_face.setTag(null);
		joke_comment_bar_faces.setVisibility(View.GONE);
	}


	public void setOnCommentBarListener(OnCommentBarListener barListener) {
		// A null argument is ignored, so a listener once set cannot be removed this way.
		if(barListener!=null){
			this.barListener = barListener;
		}
	}

}
