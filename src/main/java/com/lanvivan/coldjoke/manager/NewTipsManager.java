/*
 * Shows and hides small "new" badges placed in the top-right corner of full-size layouts.
 * createNode registers one node per TipsId, links it to an optional parent, and maps show and hide
 * events to that node. tryShowingTips makes a node's badge visible, along with every ancestor's
 * badge, when its TipsShowEvent allows it. tryHidingTips hides the badge and walks upward, hiding
 * parents either always or only once all their children are hidden. Whether a show event is
 * allowed depends on its TipsType, and for VERSION_ONCE it is kept in preferences as the app
 * version code, so a badge appears once per version.
 */
package com.lanvivan.coldjoke.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvivan.base.manager.BaseConfManager;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewTipsManager {
	
	public enum TipsId{

	}
	
	/**
	 * Each constant carries its TipsType and a preference key. The enabled flag starts false and
	 * lives on the shared constant, so setShowEnable must run before a show has any effect.
	 */
	public enum TipsShowEvent{
		NULL(TipsType.VERSION_ONCE, null);

		private TipsType tipsType;
		private String tipsKey;
		private Boolean tipsEnable;
		TipsShowEvent(TipsType tipsType, String tipsKey) {
			this.tipsType = tipsType;
			this.tipsKey = tipsKey;
			this.tipsEnable = false;
		}
		public TipsType getTipsType(){
			return tipsType;
		}

		public boolean isShowEnable(){
			return tipsEnable;
		}
		/**
		 * For VERSION_ONCE, the event is enabled unless the stored code equals the current one,
		 * and the stored code defaults to 0 when absent. With 12 stored and version 13, it is
		 * enabled.
		 */
		public void setShowEnable(Context context, int versionCode){
			switch (tipsType) {
			case VERSION_ONCE:
				if(BasePrefManager.getInstance().getIntFromPrefs(context, tipsKey, 0)
						 == versionCode){
					tipsEnable = false;
					LOG.i(this, "setShowEnable",name() + ":no twice");
				}else{
					tipsEnable = true;
					LOG.i(this, "setShowEnable",name() + ":enable");
				}
				break;
			case ACTIVITY_ONCE:
				tipsEnable = true;
				break;
			case EACH_TIME:
				tipsEnable = true;
				break;
			}
		}
		/**
		 * For VERSION_ONCE, the current version is stored, so setShowEnable gives false again
		 * until the version changes. ACTIVITY_ONCE stays off until setShowEnable runs again, and
		 * EACH_TIME stays on.
		 */
		public void setShowDisable(Context context, int versionCode){
			switch (tipsType) {
			case VERSION_ONCE:
				tipsEnable = false;
				BasePrefManager.getInstance().setIntToPrefs(context, tipsKey, versionCode);
				LOG.i(this, "setShowDisable",name() + ":disable");
				break;
			case ACTIVITY_ONCE:
				tipsEnable = false;
				break;
			case EACH_TIME:
				tipsEnable = true;
				break;
			}
		}
	}
	
	public enum TipsHideEvent{

	}
	
	protected static NewTipsManager instance = null;
	/**
	 * Created on first use; the lock is taken only while the instance is still null.
	 */
	public static NewTipsManager getInstance(){
		if(instance == null){
			synchronized(NewTipsManager.class){
				if(instance == null){
					instance = new NewTipsManager();
				}
			}
		}
		return instance;
	}
		
	protected NewTipsManager(){
		tipsShowEventMap = new HashMap<TipsShowEvent, TipsId>();
		tipsHideEventMap = new HashMap<TipsHideEvent, TipsId>();
		tipsMap = new HashMap<TipsId,TipsNode>();
	}
	
	private Map<TipsShowEvent, TipsId> tipsShowEventMap;
	private Map<TipsHideEvent, TipsId> tipsHideEventMap;
	private Map<TipsId, TipsNode> tipsMap ;
	
	public void create(Context context){
		
	}
	
	/**
	 * The -1 passed to addRule is RelativeLayout.TRUE. The badge starts invisible. Reusing an id
	 * or an event replaces its earlier mapping. Both arrays must be non-null, since they are
	 * iterated.
	 */
	protected TipsNode createNode(Context context, TipsNode parents, 
			TipsId ti, TipsShowEvent tse[], TipsHideEvent the[]){
		RelativeLayout newTipsLayout = new RelativeLayout(context);
		newTipsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		ImageView newTipsView = new ImageView(context);
		newTipsView.setImageResource(R.drawable.new_tips);
		RelativeLayout.LayoutParams bevlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bevlp.topMargin = 2;
		bevlp.rightMargin = 2;
		bevlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		bevlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		newTipsView.setLayoutParams(bevlp);
		newTipsView.setVisibility(View.INVISIBLE);
		newTipsLayout.addView(newTipsView);
		TipsNode newNode = new TipsNode(parents, newTipsLayout, newTipsView);
		tipsMap.put(ti, newNode);
		for(TipsShowEvent one:tse){
			tipsShowEventMap.put(one, ti);
		}
		for(TipsHideEvent one:the){
			tipsHideEventMap.put(one, ti);
		}
		return newNode;
	}
	
	/**
	 * Detaches the layout from any current parent so the caller can add it elsewhere; an id that
	 * was never registered gives null.
	 */
	public RelativeLayout getTipsLayout(TipsId ti){
		RelativeLayout layout = null; 
		TipsNode node = tipsMap.get(ti);
		if(node!=null)
			layout = node.getTipsLayout();
		return layout;
	}
	
	/**
	 * Looks up the node in the background and shows it on the UI thread; an event with no node
	 * does nothing.
	 */
	public void tryShowingTips(final Context context, final TipsShowEvent tse){
		new AsyncTask<Void, Void, TipsNode>(){

			@Override
			protected TipsNode doInBackground(Void... params) {
				TipsId tipsId = tipsShowEventMap.get(tse);
				return tipsMap.get(tipsId);

			}

			@Override
			protected void onPostExecute(TipsNode theOne) {
				if(theOne!=null)
					theOne.show(context, tse);
			}
			
		}.execute();
	}
	
	/**
	 * loveBrother decides whether a parent hides only after all of its children are hidden.
	 */
	public void tryHidingTips(final TipsHideEvent the, final boolean loveBrother){
		new AsyncTask<Void, Void, TipsNode>(){

			@Override
			protected TipsNode doInBackground(Void... params) {
				TipsId tipsId = tipsHideEventMap.get(the);
				return tipsMap.get(tipsId);

			}

			@Override
			protected void onPostExecute(TipsNode theOne) {
				if(theOne!=null)
					theOne.hide(loveBrother);
			}
			
		}.execute();
	}
	private class TipsNode{
		private TipsNode parent;
		private List<TipsNode> children;
		private RelativeLayout tipsLayout;
		private ImageView tipsView;
		
		public TipsNode(TipsNode parent, RelativeLayout tipsLayout, ImageView tipsView){
			this.parent = parent;
			if(parent!=null){
				this.parent.addChild(this); 
			}
			this.children = new ArrayList<TipsNode>();
			this.tipsLayout = tipsLayout;
			this.tipsView = tipsView;
		}

		public RelativeLayout getTipsLayout(){
			ViewGroup viewParent = (ViewGroup)tipsLayout.getParent();
			if(viewParent != null)
				viewParent.removeView(tipsLayout);
			return tipsLayout;
		}
		
		public void addChild(TipsNode child){
			children.add(child);
		}

		public List<TipsNode> getChildren(){
			return children;
		}
		
		public boolean isVisible(){
			// the badge itself: its layout always stays visible
			return tipsView.getVisibility() == View.VISIBLE;
		}
		
		public void setInVisible(){
			tipsView.setVisibility(View.INVISIBLE);
		}

		public void setVisible(){
			tipsView.setVisibility(View.VISIBLE);
		}

		/**
		 * Disabling comes after the recursive call, so every ancestor still sees the event as
		 * enabled and shows too. Each level then disables it again, writing the same version for
		 * VERSION_ONCE.
		 */
		public void show(Context context, TipsShowEvent tse){
			if(tse.isShowEnable()){
				setVisible();
				if(parent!=null)
					parent.show(context, tse);
				tse.setShowDisable(context, BaseConfManager.getInstance().getVersionCode(context));
				LOG.i(this, "show", tse.name() + ":showing");
			}else{
				LOG.i(this, "show", tse.name() + ":disable");
			}
		}
		
		/**
		 * Acts only on a visible badge, so an already hidden node stops the walk upward. With
		 * loveBrother, this node is hidden first, so the sibling loop checks only the others. If
		 * children A and B are visible, hiding A keeps the parent, and hiding B then hides it.
		 */
		public void hide(boolean loveBrother){
			if(this.isVisible()){
				setInVisible();
				if(parent!=null){
					if(loveBrother){
						boolean allBrotherHide = true;
						for(TipsNode brothers: parent.getChildren()){
							if(brothers.isVisible()){
								allBrotherHide = false;
								break;
							}
						}
						if(allBrotherHide)
							parent.hide(loveBrother);
					}else{
						parent.hide(loveBrother);
					}
				}
			}
		}
		
	}
	private enum TipsType{
		VERSION_ONCE,//版本更新时显示一次
		ACTIVITY_ONCE,//一次Activity启动显示一次
		EACH_TIME//每次显示
	}
}
