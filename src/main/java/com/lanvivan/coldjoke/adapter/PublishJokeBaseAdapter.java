/*
 * Binds a user's published jokes, each row showing filtered text, an optional thumbnail and an
 * operation bar. getView inflates or recycles a row through a ViewHolder tag, then fills text and
 * image for the current model and hands the model to the operation bar. Tapping a loaded thumbnail
 * opens the viewer on a larger-image URL derived from the thumbnail URL. Tapping the content area
 * opens the joke detail screen with the model as a serializable extra.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.JokeDetailActivity;
import com.lanvivan.coldjoke.activity.ViewImageActivity;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.ui.PublishJokeOperationBarView;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.JokeTextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * Binds published jokes. isMyJokeAdapter is passed unchanged to each row's operation bar.
 */
public class PublishJokeBaseAdapter extends BaseAdapter {
	private Context context;
	private List<JokeModel> jokeList;

	private String TAG = "PublishJokeBaseAdapter";

	private boolean isMyJokeAdapter;

	public PublishJokeBaseAdapter(Context context, List<JokeModel> jokeList, boolean isMyJokeAdapter) {
		this.context = context;
		this.jokeList = jokeList;
		this.isMyJokeAdapter = isMyJokeAdapter;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs the position on every call.
		Logger.i(TAG, "我被调用了" + position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			// Inflation and view lookups happen only for a new row; recycled rows reuse the holder
			// from the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.publish_joke_cell_view, null);
			holder.joke_content_tv = (TextView) convertView.findViewById(R.id.tv_joke_content);
			holder.img_joke_iv = (ImageView) convertView.findViewById(R.id.joke_detail_img_joke_image);

			holder.joke_opt_jobv = (PublishJokeOperationBarView) convertView.findViewById(R.id.joke_opt_jobv);
			holder.joke_detail_img_frame_rl = (RelativeLayout) convertView.findViewById(R.id.joke_detail_img_frame_rl);
			holder.rl_joke_content = (RelativeLayout) convertView.findViewById(R.id.rl_joke_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reapplied on each bind, capping the text at 15 lines with an ending ellipsis.
		holder.joke_content_tv.setMaxLines(15);
		holder.joke_content_tv.setEllipsize(TextUtils.TruncateAt.END);

		// A null model skips text, image and operation-bar binding.
		final JokeModel jokeModel = jokeList.get(position);
		if (jokeModel != null) {
			String joke_content = JokeTextUtil.stringFilter(jokeModel.getJokeText());
			holder.joke_content_tv.setText(joke_content);

			// The visibility toggle applies to the surrounding frame, not the ImageView, so
			// non-image rows hide the whole frame.
			if ("image".equals(jokeModel.getType())) {
				holder.joke_detail_img_frame_rl.setVisibility(View.VISIBLE);
				// No DisplayImageOptions are passed, so the loader's default options apply to this
				// thumbnail.
				ImageLoader.getInstance().displayImage(jokeModel.getSmall_image_uri(), holder.img_joke_iv, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String big_img_url, View view, Bitmap bm) {
						// 创建操作图片是用的matrix对象
						int width = bm.getWidth();
						int height = bm.getHeight();
						Matrix matrix = new Matrix();
						// The loaded bitmap is doubled on both axes. For example, 120x90 becomes
						// 240x180, drawn with filtering.
						float scaleWidth = 2;
						float scaleHeight = 2;
						matrix.postScale(scaleWidth, scaleHeight);
						Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
						((ImageView) view).setImageBitmap(newbm);

						// The larger image URL is the loaded URL with the "_120x.jpg" suffix
						// replaced by ".jpg", so "a_120x.jpg" becomes "a.jpg". A URL without that
						// suffix stays unchanged.
						big_img_url = big_img_url.replace("_120x.jpg", ".jpg");
						// A final copy lets the click listener capture the rewritten URL.
						final String big_img_url_copy = big_img_url;
						// The viewer tap is attached only once the thumbnail has loaded.
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ViewImageActivity.class);
								intent.putExtra("imgUrl", big_img_url_copy);
								context.startActivity(intent);
							}
						});
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}

				});
			} else {
				holder.joke_detail_img_frame_rl.setVisibility(View.GONE);
			}

			// The operation bar receives the current model on every bind, so recycled rows show
			// this joke's data.
			holder.joke_opt_jobv.setData(jokeModel, isMyJokeAdapter);

		}

		// Set on each bind so the tap opens the detail screen for the current position. An
		// Activity context gets the animated start; any other context does not.
		holder.rl_joke_content.setOnClickListener(new View.OnClickListener() {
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

		return convertView;
	}

	/**
	 * Holds one row's looked-up views for reuse when rows are recycled.
	 */
	public static class ViewHolder {
		// 定义listview item中的控件
		TextView joke_content_tv; // 笑话内容
		RelativeLayout joke_detail_img_frame_rl; // 笑话图片
		ImageView img_joke_iv;
		PublishJokeOperationBarView joke_opt_jobv;
		RelativeLayout rl_joke_content;
	}
}
