/*
 * Asks a server whether a newer app version exists, then offers an optional update, forces one, or
 * reports that the app is current. onPreExecute shows a cancellable spinner only for manual
 * checks. doInBackground fetches and parses the version JSON, stores the notice text and APK URL
 * in fields, and returns a code. onPostExecute turns that code into a dialog or toast on the UI
 * thread. The LAST_NOTIFY_TIME preference carries over between runs and limits automatic checks to
 * one per day.
 */
package com.lanvivan.coldjoke.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.coldjoke.R;

import java.io.File;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 检查版本更新的异步任务
 * 
 * 返回值：308 无更新，309 有更新，312 强制更新，274 任务取消
 */
public class CheckVersionTask extends AsyncTask<Void, Void, Integer>
{
    private Context context;
    private ProgressDialog progressDialog;
    private int versionCode;
    /**
     * Filled by doInBackground from the server reply and read later by the update dialogs, so they
     * hold values only for codes 309 and 312.
     */
    private String updateNotice;
    private String apkURL;
    /**
     * True for background checks: no progress dialog, no "already newest" toast, and the one-day
     * throttle applies.
     */
    private boolean isAutoCheck;

    public CheckVersionTask(Context context, int versionCode, boolean isAutoCheck)
    {
	this.context = context;
	this.versionCode = versionCode;
	this.isAutoCheck = isAutoCheck;
    }

    @Override
    protected void onPreExecute()
    {
	if (!isAutoCheck)
	{
	    progressDialog = new ProgressDialog(context);
	    progressDialog.setMessage(context.getResources().getString(R.string.checking_version));
	    progressDialog.setIndeterminate(true);
	    progressDialog.setCancelable(true);
	    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	    {
		@Override
		public void onCancel(DialogInterface dialog)
		{
		    // Cancelling the dialog cancels the task, so the isCancelled checks in doInBackground
		    // stop before the reply is acted on.
		    CheckVersionTask.this.cancel(true);
		}
	    });
	    progressDialog.show();
	}
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
	long curTime = System.currentTimeMillis();
	// Defaults to 0 when never stored, so the first automatic check always goes ahead.
	long lastTime = BasePrefManager.getInstance().getLongFromPrefs(context, "LAST_NOTIFY_TIME", 0L);
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

	// 如果不是自动检查，或者是自动检查且当前时间大于上次更新时间加一天时就检查
	if (isAutoCheck && (lastTime + 86400000L) > curTime)
	{
	    // 86400000 ms is one day; e.g. a last notice at T and now T+3600000 gives T+86400000 >
	    // T+3600000, so the check is skipped.
	    return 308;
	}

	String check_url = "http://jokes.example/api/app?client=android&action=getVersion";
	try
	{
	    String result = BaseNetworkManager.getInstance().httpGET(context, check_url);
	    Log.d("result check url", result);
	    if (isCancelled())
		return 274;

	    if (result == null)
	    {
		return 308;
	    }

	    JSONObject jsonObject = new JSONObject(result);
	    // The version arrives as a string holding an integer; a missing key or non-numeric value
	    // throws into the catch and ends as 308.
	    int net_version = Integer.parseInt(jsonObject.getString("version"));
	    if (net_version > versionCode)
	    {// 网络版本大于本地版本
		if (isCancelled())
		    return 274;
		// If update is not "true", or the server version is not higher, control falls through to
		// the final 308.
		if (jsonObject.getString("update").equals("true"))
		{
		    if (jsonObject.getString("force_update").equals("true"))
		    {
			// A forced update is only reported on automatic checks; a manual check stores the
			// current time and reports no update.
			if (isAutoCheck)
			{
			    Log.d("test1", "force and autocheck");
			    updateNotice = jsonObject.getString("update_notice");
			    apkURL = jsonObject.getString("apk_url");
			    // The notify time is not stored on this path, so a forced update is offered again
			    // on every automatic check.
			    return 312;
			}
			else
			{
			    Log.d("test2", "force but not autocheck");
			    BasePrefManager.getInstance().setLongToPrefs(context, "LAST_NOTIFY_TIME", curTime);
			    return 308;
			}
		    }
		    else
		    {
			Log.d("test3", "not force and both check");
			updateNotice = jsonObject.getString("update_notice");
			apkURL = jsonObject.getString("apk_url");
			// Recording the time starts the one-day quiet period for automatic checks.
			BasePrefManager.getInstance().setLongToPrefs(context, "LAST_NOTIFY_TIME", curTime);
			return 309;
		    }
		}

	    }
	}
	catch (Exception e)
	{
	}

	// Every exception, including network and JSON errors, is swallowed and reported as no update.
	return 308;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
	// Null on automatic checks, where no dialog was created.
	if (progressDialog != null)
	{
	    progressDialog.dismiss();
	}

	switch (result)
	{
	case 309:
	    showUpdates();
	    break;

	case 312:
	    showForceUpdates();
	    break;

	case 308:
	    // Automatic checks stay silent when nothing is new.
	    if (!isAutoCheck)
	    {
		Toast.makeText(context, context.getResources().getString(R.string.check_version_newest), Toast.LENGTH_LONG).show();
	    }
	    break;

	default:
	    break;
	}
    }

    /**
     * Non-cancellable dialog for forced updates; both buttons close it. The positive one downloads
     * into the temp dir with installAfterDownload true, askForInstall false and existBeforeInstall
     * true. The APK therefore installs without a prompt and the activity finishes.
     */
    private void showForceUpdates()
    {
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	builder.setCancelable(false);
	builder.setMessage(updateNotice + "\r\n\r\n" + context.getString(R.string.check_version_update_now));
	builder.setNegativeButton(context.getResources().getString(R.string.check_version_quit), new DialogInterface.OnClickListener()
	{
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
	    }
	});

	builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
	{
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
		File fileDir = BaseStorageManager.getInstance().getTempDir();
		// A null temp dir means no external storage, so only a toast is shown.
		if (fileDir == null)
		{
		    Toast.makeText(context, context.getResources().getString(R.string.no_sdcard_found), Toast.LENGTH_LONG).show();
		}
		else
		{
		    DownloadApkTask task = new DownloadApkTask(context, apkURL, fileDir.getAbsolutePath() + File.separator + "androidesk.apk",
			    true, false, true);
		    task.execute();
		}
	    }
	});

	builder.create().show();
    }

    /**
     * Optional update dialog. It first opens the store page for this package. Only if starting
     * that activity throws does it download the APK itself into coldjoke.apk, with the same
     * install flags as the forced path.
     */
    private void showUpdates()
    {
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	builder.setCancelable(true);
	builder.setMessage(updateNotice + "\r\n\r\n" + context.getString(R.string.check_version_update_now));
	builder.setNegativeButton(context.getResources().getString(R.string.check_version_update_later), new DialogInterface.OnClickListener()
	{
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
	    }
	});
	builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
	{
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
		try
		{
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvivan.coldjoke"));
		    context.startActivity(intent);
		}
		catch (Exception e)
		{

		    File fileDir = BaseStorageManager.getInstance().getTempDir();
		    if (fileDir == null)
		    {
			Toast.makeText(context, context.getResources().getString(R.string.no_sdcard_found), Toast.LENGTH_LONG).show();
		    }
		    else
		    {
			DownloadApkTask task = new DownloadApkTask(context, apkURL, fileDir.getAbsolutePath() + File.separator + "coldjoke.apk",
				true, false, true);
			task.execute();
		    }

		}
	    }
	});
	builder.create().show();
    }

}
