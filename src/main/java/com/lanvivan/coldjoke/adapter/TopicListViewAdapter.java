/*
 * Binds each TopicModel in a list shared with the caller to a recycled row that shows its image,
 * title, summary, creation time and reply count. Tapping the row's content area opens
 * EveryColddetailActivity with that model. The adapter keeps the caller's list object and reads it
 * at call time in getCount and getView, so the caller changes the data and then calls
 * notifyDataSetChanged.
 */
package com.lanvivan.coldjoke.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.EveryColddetailActivity;
import com.lanvivan.coldjoke.model.TopicModel;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopicListViewAdapter extends BaseAdapter {
	private Context context;
	private List<TopicModel> topicInfos; 
	private String TAG = "TopicListViewAdapter";

	public TopicListViewAdapter(Context context,  List<TopicModel> topicInfos) {
		this.topicInfos = topicInfos;
		this.context = context;

	}

	@Override
	public int getCount() {
		return topicInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return topicInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id shifts whenever items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.i(TAG, "我被调用了"+position);
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in a ViewHolder through setTag, so
		// a recycled convertView skips findViewById on later binds.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.topicjoke_list_item, null);

			holder.everycold_img_iv = (ImageView) convertView
					.findViewById(R.id.everycold_iv_img);
			holder.everycold_title_tv = (TextView) convertView
					.findViewById(R.id.everycold_title_tv);
			holder.everycold_summary_tv = (TextView) convertView
					.findViewById(R.id.everycold_summary_tv);
			holder.everycold_pubnlishtime_tv = (TextView) convertView
					.findViewById(R.id.everycold_pubnlishtime_tv);
			holder.everycold_commentnum_tv = (TextView) convertView
					.findViewById(R.id.everycold_commentnum_tv);
			holder.every_cold_content_ll = (LinearLayout) convertView
					.findViewById(R.id.every_cold_content_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TopicModel topicInfo = topicInfos.get(position);
		holder.everycold_title_tv.setText(topicInfo.getTitle());
		holder.everycold_summary_tv.setText(topicInfo.getSummary());
		holder.everycold_pubnlishtime_tv.setText(topicInfo.getTimeCreated());
		// Concatenating with "" turns the reply count into a String, so the text overload of
		// setText is used.
		holder.everycold_commentnum_tv.setText("" + topicInfo.getReplyNum());
		String imgUrl = topicInfo.getImgUrl();
		ImageLoader.getInstance().displayImage(imgUrl, holder.everycold_img_iv);
		
		// A new listener is set on every bind and captures this position's topicInfo, so a
		// recycled row opens the item it now shows rather than the one it was first built for.
		holder.every_cold_content_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("topicmodel", topicInfo);
					// The context is cast only when it is an Activity, for
					// startActivityWithExtras; any other context goes through
					// startActivityWithExtrasNoAmin.
					if(context instanceof Activity){
						Activity m_context = (Activity) context;
						ActivityUtils
								.startActivityWithExtras(m_context,EveryColddetailActivity.class, bundle);
					}else{
						ActivityUtils
								.startActivityWithExtrasNoAmin(context,EveryColddetailActivity.class, bundle);
					}
				}
			});
		return convertView;
	}

	static class ViewHolder {
		ImageView everycold_img_iv;
		TextView everycold_title_tv;
		TextView everycold_summary_tv;
		TextView everycold_pubnlishtime_tv;
		TextView everycold_commentnum_tv;
		LinearLayout every_cold_content_ll;
	}

}
