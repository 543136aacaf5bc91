/*
 * Shows one joke as a list cell by inflating a fixed layout into itself once and refilling its
 * views on each setData call. setData fills the author icon, name, time and filtered text, and for
 * image jokes loads a thumbnail whose tap opens the full-size picture. The icon and thumbnail load
 * asynchronously through Universal Image Loader. The operation bar inside the layout is bound to
 * the same model at the end of setData, so its votes and favorite follow that joke.
 */
package com.lanvivan.coldjoke.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.ViewImageActivity;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.util.JokeTextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 
 * 各种段子的默认显示类型：文字 图片
 */
public class JokeCellView extends RelativeLayout {

	private static String TAG = "JokeCellView";

	/**
	 * Kept so the thumbnail click handler can start the image viewer.
	 */
	private Context context;

	/**
	 * Root of the inflated cell layout; every view field below is looked up inside it.
	 */
	private View joke_content_view;

	private ImageView img_usericon_iv;

	private TextView username_tv;

	private TextView publish_time_tv;

	private TextView joke_content_tv;

	private ImageView img_joke_iv;

	/**
	 * Frame around the thumbnail: it is shown when an image load starts and hidden for any
	 * non-image joke.
	 */
	private RelativeLayout joke_detail_img_frame_rl;

	private JokeOperationBarView joke_opt_jobv;

	private RelativeLayout rl_joke;

	public JokeCellView(Context context) {
		super(context);
		setUpViews(context);
	}

	public JokeCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpViews(context);
	}

	public JokeCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUpViews(context);
	}

	/**
	 * All three constructors call this, so every view field is set before setData can run.
	 */
	private void setUpViews(Context context) {
		this.context = context;
		// Inflated with no parent, so the layout's own root layout_ attributes are not applied;
		// addView below attaches it with default params.
		joke_content_view = LayoutInflater.from(context).inflate(
				R.layout.joke_cell_view, null);

		img_usericon_iv = (ImageView) joke_content_view
				.findViewById(R.id.img_joke_usericon);

		username_tv = (TextView) joke_content_view
				.findViewById(R.id.tv_joke_username);

		publish_time_tv = (TextView) joke_content_view
				.findViewById(R.id.tv_joke_publishtime);

		joke_content_tv = (TextView) joke_content_view
				.findViewById(R.id.tv_joke_content);

		img_joke_iv = (ImageView) joke_content_view
				.findViewById(R.id.joke_detail_img_joke_image);

		joke_opt_jobv = (JokeOperationBarView) joke_content_view
				.findViewById(R.id.joke_opt_jobv);

		joke_detail_img_frame_rl = (RelativeLayout) joke_content_view
				.findViewById(R.id.joke_detail_img_frame_rl);

		rl_joke = (RelativeLayout) joke_content_view.findViewById(R.id.rl_joke);

		addView(joke_content_view);
	}

	/**
	 * A null model leaves every view as it was; the icon and thumbnail may appear after this
	 * returns because the loader works asynchronously.
	 */
	public void setData(JokeModel jokeModel, boolean isMyJokeCell) {
		if (jokeModel != null) {
			// 设置头像
			ImageLoader.getInstance().displayImage(jokeModel.getUserIcon(),
					img_usericon_iv);
			username_tv.setText(jokeModel.getUserName());
			publish_time_tv.setText(jokeModel.getTime());

			String joke_content = JokeTextUtil.stringFilter(jokeModel
					.getJokeText());

			joke_content_tv.setText(joke_content);
			// Only a type of exactly "image" loads a thumbnail; any other type, null included,
			// hides the frame instead.
			if ("image".equals(jokeModel.getType())) {
				ImageLoader.getInstance().displayImage(
						jokeModel.getSmall_image_uri(), img_joke_iv,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								joke_detail_img_frame_rl
										.setVisibility(View.VISIBLE);
							}

							// A failed load leaves the frame as onLoadingStarted set it and
							// attaches no click handler.
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								final String small_image_url = imageUri;
								// Derives the full-size URL from the loaded one, e.g.
								// "a/b_120x.jpg" becomes "a/b.jpg"; a URL without that suffix is
								// passed through unchanged.
								final String big_img_url = imageUri.replace(
										"_120x.jpg", ".jpg");
								// The tap handler is only attached once loading completes, on the
								// view the loader filled.
								view.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Logger.i(TAG, small_image_url + "\n\r"
												+ big_img_url);
										Intent intent = new Intent(context,
												ViewImageActivity.class);
										// The viewer receives the full-size URL under the key
										// "imgUrl".
										intent.putExtra("imgUrl", big_img_url);
										context.startActivity(intent);
									}
								});
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				joke_detail_img_frame_rl.setVisibility(View.GONE);
			}

			// The bar gets the same model object, so its vote and favorite changes happen on this
			// joke's model.
			joke_opt_jobv.setData(jokeModel, isMyJokeCell);

		}
	}
}
