/*
 * List adapter that shows each DraftInfo as one plain TextView whose text is String.valueOf of the
 * item, which uses its toString. A null list shows as empty.
 */
package com.lanvivan.coldjoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvivan.coldjoke.model.DraftInfo;

import java.util.List;

/**
 * 草稿列表；没有列表时为空
 */
public class DraftAdapter extends BaseAdapter {

	private Context context;
	private List<DraftInfo> list;

	public DraftAdapter(Context context, List<DraftInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reusing convertView assumes every recycled row was created by this adapter as a
		// TextView.
		TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
		view.setText(String.valueOf(getItem(position)));
		return view;
	}
}
