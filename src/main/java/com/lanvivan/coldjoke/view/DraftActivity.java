/*
 * Shows a screen with a back button and a list view backed by a DraftAdapter built from the
 * activity's list field. onCreate inflates the layout, then binds views, builds the adapter and
 * attaches listeners in that order, because initData and setUpListener dereference the views that
 * setUpView looks up. Any exception during this setup is logged through LOG.e and does not
 * propagate.
 */
package com.lanvivan.coldjoke.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.adapter.DraftAdapter;
import com.lanvivan.coldjoke.model.DraftInfo;

import java.util.List;

public class DraftActivity extends BaseActivity {
	private ImageButton backBtn;
	private ListView listView;
	private DraftAdapter adapter;
	private List<DraftInfo> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.draft_activity);
			setUpView();
			initData();
			setUpListener();
		} catch (Exception e) {
			LOG.e(e);
		}
	}
	
	private void setUpView() {
		listView = (ListView) findViewById(R.id.draft_list_view);
		backBtn = (ImageButton) findViewById(R.id.btn_back);
	}
	
	private void initData() {
		adapter = new DraftAdapter(this, list);
		listView.setAdapter(adapter);
	}
	
	private void setUpListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back only closes this activity, returning to whatever screen launched it.
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
