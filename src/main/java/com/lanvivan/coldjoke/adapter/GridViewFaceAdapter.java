/*
 * Grid adapter for the smiley panel. The drawable names from resources are resolved to ids, and
 * one delete cell is added at the end. Each cell's tag is the smiley text at the same index, and
 * its item id is the drawable id. Both arrays must therefore list the smileys in the same order.
 */
package com.lanvivan.coldjoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvivan.base.manager.BaseDisplayManager;
import com.lanvivan.coldjoke.R;

/**
 * 表情面板：每格一个表情（tag为表情代码，itemId为图片资源id），最后一格为删除键
 */
public class GridViewFaceAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mTexts;
	private int[] mResIds;

	public GridViewFaceAdapter(Context context) {
		mContext = context;
		mTexts = context.getResources().getStringArray(R.array.default_smiley_texts);
		String[] names = context.getResources().getStringArray(R.array.default_smiley_names);
		// One extra slot for the delete key. For example, 20 names give 21 cells, and position 20
		// holds face_delete.
		mResIds = new int[names.length + 1];
		for (int i = 0; i < names.length; i++) {
			// getIdentifier returns 0 when a name matches no drawable in this package.
			mResIds[i] = context.getResources().getIdentifier(names[i], "drawable", context.getPackageName());
		}
		mResIds[names.length] = R.drawable.face_delete;
	}

	@Override
	public int getCount() {
		return mResIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the text array, such as the delete cell, get null and therefore a null
		// tag.
		return position < mTexts.length ? mTexts[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return mResIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Cells are 36dp squares converted to pixels for this screen.
			int size = BaseDisplayManager.dip2px(mContext, 36);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		imageView.setImageResource(mResIds[position]);
		imageView.setTag(getItem(position));
		return imageView;
	}
}
