/*
 * Binds a list of ReplyModel replies to ListView rows built from the joke_replylist_item layout,
 * showing each reply's user name, its filtered text and a floor label. Each new row caches its
 * three TextViews in a ReplyViewHolder stored as the view's tag, so recycled rows skip
 * findViewById. setList only swaps the list reference, so callers must call notifyDataSetChanged
 * themselves.
 */
package com.lanvivan.coldjoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.model.ReplyModel;
import com.lanvivan.coldjoke.util.JokeTextUtil;

import java.util.List;

public class JokeReplyListAdapter extends BaseAdapter {
	/**
	 * Holds one row's views and is kept in the row's tag, so a row is looked up once when it is
	 * inflated.
	 */
	static class ReplyViewHolder {
		TextView userNameText;
		TextView replyContentText;
		TextView floorText;

	}

	public JokeReplyListAdapter(Context ctx, List<ReplyModel> list) {
		replys = list;
		context = ctx;
	}

	// 给外部提供一个设置list的方法
	public void setList(List<ReplyModel> list) {
		replys = list;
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
		ReplyViewHolder holder;

		// A null convertView means nothing can be recycled, so the row is inflated and its holder
		// built; otherwise the holder is read back from the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.joke_replylist_item, null); // 创建container
			holder = new ReplyViewHolder();

			holder.userNameText = (TextView) convertView
					.findViewById(R.id.reply_user_name);
			holder.replyContentText = (TextView) convertView
					.findViewById(R.id.reply_content);
			holder.floorText = (TextView) convertView
					.findViewById(R.id.reply_floor);
			convertView.setTag(holder);
		} else {
			holder = (ReplyViewHolder) convertView.getTag(); // 获取到holder
		}

		ReplyModel model = replys.get(position);
		// If the model is null, nothing is set, and a recycled row keeps the text of the reply it
		// showed before.
		if (model != null) {
			holder.userNameText.setText(model.getUserName().trim());
			String replyContent = model.getReplyContent();

			//页面随便一滑就会被调用到，如果使用加载图片的Listview这里会被频繁调用！
			Logger.i(TAG, TAG + "我被调用" + position);

			holder.replyContentText.setText(JokeTextUtil
					.stringBlankFilter(replyContent.trim()));
			// Floors count from one, so position 0 shows "1F" and position 4 shows "5F".
			holder.floorText.setText(String.valueOf(position + 1) + "F");
		}

		return convertView;
	}

	private Context context;
	private List<ReplyModel> replys;

	private String TAG = "JokeReplyListAdapter";
}
