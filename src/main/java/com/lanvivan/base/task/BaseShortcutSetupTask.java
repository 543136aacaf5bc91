package com.lanvivan.base.task;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.lanvivan.base.BaseThread;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.coldjoke.R;

/**
 * Waits 1 second and then, once per versionCode, refreshes the launcher shortcut. It broadcasts an
 * uninstall-shortcut intent for the app's name and icon, then an install-shortcut intent with the
 * same name and icon, and both point at ctx's class as a launcher entry. The SETUP_SHORTCUT
 * preference holds the last version handled, so later runs with the same code do nothing. If it is
 * interrupted during the wait, it returns without doing anything.
 */
public class BaseShortcutSetupTask extends BaseThread{
	Context ctx;
	int versionCode;
	public BaseShortcutSetupTask(Context ctx,int versionCode) {
		this.ctx = ctx;
		this.versionCode = versionCode;
	}	
	@Override
	public void run() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			return;
		}
		int old = BasePrefManager.getInstance().getIntFromPrefs(ctx,"SETUP_SHORTCUT",0);
		if(old != versionCode){
			// 删除可能存在的旧的快捷方式
			Intent oldMainIntent = new Intent(Intent.ACTION_MAIN);
			// Both shortcut intents target ctx's own class, so ctx must be the activity the
			// shortcut should open.
			oldMainIntent.setClassName(ctx, ctx.getClass().getName());
			Intent delOldMainIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
			delOldMainIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",  
					Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_launcher));
			delOldMainIntent.putExtra("android.intent.extra.shortcut.NAME", ctx.getResources().getString(R.string.app_name));
			// Setting "duplicate" to false asks the launcher not to add a second copy.
			delOldMainIntent.putExtra("duplicate", false);
			delOldMainIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, oldMainIntent);
			ctx.sendBroadcast(delOldMainIntent);
			// 创建快捷方式的Intent  
			Intent newMainIntent = new Intent(Intent.ACTION_MAIN);
			newMainIntent.setClassName(ctx, ctx.getClass().getName());
			newMainIntent.setClass(ctx, ctx.getClass());  
			newMainIntent.setAction(Intent.ACTION_MAIN);  
			newMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
			// 快捷方式的图标  
			Parcelable icon = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_launcher);  
			// 快捷方式的动作  
			Intent addNewMainIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
			addNewMainIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
			addNewMainIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getString(R.string.app_name));  
			addNewMainIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, newMainIntent);  
			addNewMainIntent.putExtra("duplicate", false);
			ctx.sendBroadcast(addNewMainIntent);
			// The version is stored only after both broadcasts have been sent.
			BasePrefManager.getInstance().setIntToPrefs(ctx, "SETUP_SHORTCUT", versionCode);
		}
	}
}
