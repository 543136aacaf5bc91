/*
 * Shows the about screen: the version label comes from BaseConfManager, the back icon finishes the
 * activity, and two rows open either a splash popup or BaseGuideActivity. onCreate must inflate
 * the layout before initView looks up the views, and setListener must run after initView because
 * its listeners use the fields that initView fills.
 */
package com.lanvivan.coldjoke.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.BaseGuideActivity;
import com.lanvivan.base.manager.BaseConfManager;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.ui.PopWindowUtils;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.ResUtil;

public class AboutActivity extends BaseActivity {
	private ImageView about_back_bt;
	private TextView version_tv;
	private LinearLayout splash_page_ll;/* 开机引导页 */
	private LinearLayout welcome_page_ll;/* 欢迎页 */
	/**
	 * Background behind the back icon; the touch listener sets it while the icon is pressed and
	 * clears it on release or cancel.
	 */
	private ImageView 	 left_selected; 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		setListener();
	}
	public void initView(){
		about_back_bt=(ImageView)findViewById(R.id.about_back_bt);
		about_back_bt.setLongClickable(true);
		splash_page_ll=(LinearLayout)findViewById(R.id.splash_page_ll);
		welcome_page_ll=(LinearLayout)findViewById(R.id.welcome_page_ll);
		left_selected=(ImageView)findViewById(R.id.left_selected);
		// The label shows the version name from BaseConfManager after a fixed prefix.
		version_tv=(TextView)findViewById(R.id.version_tv);
		version_tv.setText("版本"+BaseConfManager.getInstance().getVersionName(this));
	}
	public void setListener(){
		about_back_bt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					/*         选中后背景高亮        */
					left_selected.setBackgroundDrawable(ResUtil.getDrawable(AboutActivity.this,R.attr.title_left_background));}
				if(event.getAction()==MotionEvent.ACTION_UP){
					/*         未选中        */
					left_selected.setBackgroundResource(0);
				}
				if(event.getAction()==MotionEvent.ACTION_CANCEL){
					/*         未选中        */
					left_selected.setBackgroundResource(0);
				}
				// Returning false leaves the touch event unconsumed, so the click listener below
				// still receives the tap and finishes the activity.
				return false;
			}
		});
		about_back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.finishActivity(AboutActivity.this);
			}
		});
		
		splash_page_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is anchored on the back icon view.
				PopWindowUtils.splashPopuView(AboutActivity.this,about_back_bt);
				
			}
		});
		
		welcome_page_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putBoolean("isFromSplash", false);
				// The guide activity gets isFromSplash set to false in its extras.
				ActivityUtils.startActivityWithExtras(AboutActivity.this, BaseGuideActivity.class,bundle);
				
				
			}
		});
	}
	
	
	
	
	
	
	
	
	
}
