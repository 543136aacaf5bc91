/*
 * Singleton that builds a full-screen gallery of guide pages and tells a caller's Handler when the
 * guide is dismissed. The selection and click listeners share nowPosition, the last selected
 * index. Because that field lives on the singleton, it carries over between galleries built by
 * later calls. The page list given to the adapter starts empty here.
 */
package com.lanvivan.base.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.lanvivan.base.util.BaseGallery;
import com.lanvivan.base.util.BaseGuideAdapter;
import com.lanvivan.base.util.LOG;

import java.util.ArrayList;
import java.util.List;

public class BaseGuideManager {
	private static BaseGuideManager instance = null;
	private int nowPosition;

	public static BaseGuideManager getInstance() {
		if (instance == null) {
			synchronized (BaseGuideManager.class) {
				if (instance == null) {
					instance = new BaseGuideManager();
				}
			}
		}
		return instance;
	}

	private BaseGuideManager() {
	}

	public BaseGallery getGuideView(Context context, final Handler handler) {
		List<Integer> guides = new ArrayList<Integer>();
		final BaseGuideAdapter adp = new BaseGuideAdapter(context, guides);
		// The gallery gets MATCH_PARENT FrameLayout params, so it expects to sit in a FrameLayout
		// it can cover entirely.
		final BaseGallery guideGallery = new BaseGallery(context, null);
		FrameLayout.LayoutParams glp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		glp.gravity = Gravity.CENTER;
		guideGallery.setLayoutParams(glp);
		// Alpha 255 keeps unselected pages fully opaque.
		guideGallery.setUnselectedAlpha(255);
		guideGallery.setVisibility(View.VISIBLE);
		guideGallery.setAdapter(adp);
		guideGallery.setFadingEdgeLength(0);
		guideGallery.setSpacing(0);
		guideGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Selecting index 1 hides the gallery, clears its tag and sends code 288 to the
				// handler; any other index only updates nowPosition.
				nowPosition = position;
				// hide the guide once the second page is selected
				if (position == 1) {
					LOG.i(this,"select", String.valueOf(position));
					guideGallery.setVisibility(View.GONE);
					guideGallery.setTag(null);
					Message msg = new Message();
					msg.what = 288;
					msg.setTarget(handler);
					msg.sendToTarget();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		guideGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// a click on the first page hides the guide, otherwise move to the next page
				if (nowPosition == 0) {
					guideGallery.setVisibility(View.GONE);
					guideGallery.setTag(null);
					Message msg = new Message();
					msg.what = 281;
					msg.setTarget(handler);
					msg.sendToTarget();
				} else {
					// Moves forward one page, for example from 2 to 3; the selection listener then
					// records the new index in nowPosition.
					guideGallery.setSelection(nowPosition + 1);

				}
			}
		});
		return guideGallery;
	}
}
