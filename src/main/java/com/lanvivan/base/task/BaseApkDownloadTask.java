/*
 * Downloads a URL into a local file on a background thread, shows progress in a dialog, and then
 * either starts the package installer or shows an error. onPreExecute shows a non-cancellable
 * "connecting" dialog. doInBackground first publishes the content length, which onProgressUpdate
 * takes as the total and uses to switch the dialog to downloading mode with a cancel button. It
 * then publishes the running byte count after each chunk. The integer result of doInBackground
 * decides whether onPostExecute installs or shows a dialog.
 */
package com.lanvivan.base.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.BaseCONST;
import com.lanvivan.coldjoke.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class BaseApkDownloadTask extends AsyncTask<Void, Integer, Integer> {

	/** 下载结果: 连接错误 */
	private static final int APP_DOWNLOAD_ERROR = 258;
	/** 下载结果: 文件错误 */
	private static final int APP_DOWNLOAD_SDCARD_ERROR = 259;
	/** 下载结果: 完成 */
	private static final int APP_DOWNLOAD_COMPLETE = 273;
	/** 下载结果: 已取消 */
	private static final int APP_DOWNLOAD_INTERRUPT = 274;

	private Context ctx;
	private String downloadURL;
	private String localFileStr;
	/** 安装应用 */
	private boolean installAfterDownload;
	/** 是否询问安装 */
	private boolean askForInstall;
	/** 是否在安装前退出应用 */
	private boolean existBeforeInstall;

	private ProgressDialog downPrg;

	/**
	 * Bytes written so far, published after every chunk.
	 */
	private int count;
	/**
	 * This is -1 until the first progress update, then the dialog's maximum, where 0 means the
	 * length is unknown.
	 */
	private int total;

	public BaseApkDownloadTask(Context ctx, String downloadURL,
			String localFileStr, boolean installAfterDownload,
			boolean askForInstall, boolean existBeforeInstall) {
		this.ctx = ctx;
		this.downloadURL = downloadURL;
		this.localFileStr = localFileStr;
		this.installAfterDownload = installAfterDownload;
		this.askForInstall = askForInstall;
		this.existBeforeInstall = existBeforeInstall;

		count = 0;
		total = -1;
	}

	// 在doInBackground之前被调用
	@Override
	protected void onPreExecute() {
		downPrg = new ProgressDialog(ctx);
		downPrg.setIndeterminate(false);
		downPrg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downPrg.setMessage(ctx.getString(R.string.connecting));
		downPrg.setCancelable(false);
		downPrg.show();
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int result;

		// Any old file is deleted and an empty one created, so a file that cannot be created is
		// reported as a file error before connecting.
		File file = new File(localFileStr);
		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();
		} catch (IOException ioEx) {
			return APP_DOWNLOAD_SDCARD_ERROR;
		}

		InputStream input = null;
		FileOutputStream fos = null;
		HttpEntity entity = null;
		try {
			BaseNetworkManager nm = BaseNetworkManager.getInstance();
			entity = nm.httpGETEntity(ctx, downloadURL);
			// The content length is cast to int. It is -1 when the server sends no length, and
			// that is published as 0 so the first update still sets the total.
			int len = (int) entity.getContentLength();
			// 第一次进度回调传入文件总大小；长度未知(-1)时为0
			publishProgress(Math.max(len, 0));
			input = entity.getContent();
			if (input == null) {
				return APP_DOWNLOAD_ERROR;
			}

			fos = new FileOutputStream(file);
			int byteReaded = 0;
			byte[] buffer = new byte[BaseCONST.HTTP.BUFFER_SIZE];

			while ((byteReaded = input.read(buffer)) != -1) {
				// A cancel from the dialog button is noticed here, between chunks, and the
				// exception it throws becomes the INTERRUPT result.
				if (this.isCancelled()) {
					throw new InterruptedException();
				}
				count += byteReaded;
				fos.write(buffer, 0, byteReaded);
				publishProgress(count);
			}
			fos.flush();

			if (fos != null) {
				fos.close();
			}

			// The download counts as complete when the byte count matches the announced length, or
			// whenever the length was unknown. For example, len 1000 with only 800 bytes read ends
			// as a file error.
			if (count == len || len < 0) {// 长度未知时读到结尾即完成
				result = APP_DOWNLOAD_COMPLETE;
			} else {
				result = APP_DOWNLOAD_SDCARD_ERROR;
			}

		} catch (IOException e) {
			result = APP_DOWNLOAD_SDCARD_ERROR;
		} catch (InterruptedException ex) {
			result = APP_DOWNLOAD_INTERRUPT;
		} catch (Exception ex) {
			result = APP_DOWNLOAD_ERROR;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// 相当于onPreExcute从新加载progressDialog
		if (total == -1) {
			total = values[0];
			downPrg.setMessage(ctx.getString(R.string.downloading));

			downPrg.setCancelable(true);
			downPrg.setButton(ctx.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BaseApkDownloadTask.this.cancel(true);
						}
					});

			downPrg.setMax(total);
			downPrg.setProgress(0);
			if (total == 0) {// 长度未知：不显示进度数字
				downPrg.setIndeterminate(true);
				downPrg.setProgressNumberFormat(null);
				downPrg.setProgressPercentFormat(null);
			}
		} else {
			if (downPrg != null) {
				downPrg.setProgress(values[0]);
			}
		}

	}

	@Override
	protected void onPostExecute(Integer result) {
		if (downPrg != null) {
			downPrg.dismiss();
		}

		// INTERRUPT has no case, so that result shows no dialog.
		switch (result) {
		case APP_DOWNLOAD_COMPLETE:
			if (installAfterDownload) {
				// With askForInstall the user confirms first; choosing "no" only closes the dialog
				// and leaves the file in place.
				if (askForInstall) {
					new AlertDialog.Builder(ctx)
							.setTitle(R.string.tips)
							.setCancelable(false)
							.setMessage(
									ctx.getString(R.string.install_confirm))
							.setPositiveButton(ctx.getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											install();
										}
									})
							.setNegativeButton(ctx.getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else {
					install();
				}
			}
			break;
		case APP_DOWNLOAD_SDCARD_ERROR:
			new AlertDialog.Builder(ctx)
					.setTitle(R.string.tips)
					.setCancelable(false)
					.setMessage(ctx.getString(R.string.err_bad_file))
					.setPositiveButton(ctx.getString(R.string.back),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;

		case APP_DOWNLOAD_ERROR:
			new AlertDialog.Builder(ctx)
					.setTitle(R.string.tips)
					.setCancelable(false)
					.setMessage(ctx.getString(R.string.err_connecting))
					.setPositiveButton(ctx.getString(R.string.back),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;

		}

	}

	private void install() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		// Opens the downloaded file with the package-archive MIME type so the system installer
		// handles it.
		i.setDataAndType(Uri.fromFile(new File(localFileStr)),
				"application/vnd.android.package-archive");
		ctx.startActivity(i);
		// ctx must be an Activity here or the cast fails. That activity is finished right after
		// the installer is started.
		if (existBeforeInstall) {
			downPrg.cancel();
			((Activity) ctx).finish();
		}
	}
}
