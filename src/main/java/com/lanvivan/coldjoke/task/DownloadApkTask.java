/*
 * Downloads an APK from a URL into a local file behind a horizontal progress dialog, then
 * optionally installs it. onPreExecute shows the dialog with a cancel button. doInBackground
 * recreates the target file, checks free space and streams the body in 8 KB chunks. It publishes
 * the total length first, then the running byte count. onProgressUpdate uses the first value to
 * set up the dialog and later ones to move the bar, and onPostExecute maps the result code to a
 * toast, an error dialog or the install step.
 */
package com.lanvivan.coldjoke.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.coldjoke.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 下载安装包的异步任务
 * 
 * 返回值：258 连接异常，259 文件错误，261 存储空间不足，273 下载完成，274 下载取消
 */
public class DownloadApkTask extends AsyncTask<Void, Integer, Integer> {

	private Context context;
	private String localFileStr;

	private String downloadURL;
	private ProgressDialog downPrg;
	private boolean existBeforeInstall;// 是否安装后关闭当前正在运行的程序
	private boolean installAfterDownload;// 是否下载后安装
	private boolean askForInstall;// 是否弹出对话框确认安装

	/**
	 * Stays -1 until the first progress update, which carries the content length (0 when unknown).
	 * After that, onProgressUpdate treats incoming values as byte counts.
	 */
	private int total;
	/**
	 * Bytes written so far; compared with the content length at the end to decide success.
	 */
	private int count;

	public DownloadApkTask(Context context, String downloadURL,
			String localFileStr, boolean installAfterDownload,
			boolean askForInstall, boolean existBeforeInstall) {
		this.context = context;
		this.downloadURL = downloadURL;
		this.localFileStr = localFileStr;
		this.installAfterDownload = installAfterDownload;
		this.askForInstall = askForInstall;
		this.existBeforeInstall = existBeforeInstall;
		this.count = 0;
		this.total = -1;
	}

	@Override
	protected void onPreExecute() {
		downPrg = new ProgressDialog(context);
		downPrg.setIndeterminate(false);
		// The back key does not close it; only the cancel button stops the download.
		downPrg.setCancelable(false);
		downPrg.setTitle(context.getString(R.string.download_apk_connecting));
		downPrg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downPrg.setButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downPrg.dismiss();
						// cancel(true) makes isCancelled true, which the read loop checks after
						// each chunk.
						DownloadApkTask.this.cancel(true);
					}
				});

		downPrg.show();
	}

	@Override
	protected Integer doInBackground(Void... params)

	{
		FileOutputStream out = null;
		InputStream is = null;
		int result;
		File localFile = new File(localFileStr);
		// Any old file at the path is removed so the download never mixes with stale data.
		if (localFile.exists())
			localFile.delete();

		try {
			localFile.createNewFile();
		} catch (IOException e) {
			// The target file could not be created, which is reported as a file error.
			return 259;
		}

		try {
			HttpEntity entity = BaseNetworkManager.getInstance().httpGETEntity(context, downloadURL);
			// HttpEntity reports -1 when the server sends no length.
			int totalLen = (int) entity.getContentLength();

			// Free space under the SD root must cover the whole length; an unknown length of -1 is
			// compared as -1.
			if (BaseStorageManager.getInstance().getAvailableStore(
					BaseStorageManager.getInstance().getSdRoot()) < totalLen) {
				result = 261; // 存储空间不足
			} else {
				publishProgress(Math.max(totalLen, 0));// 长度未知(-1)时为0

				is = entity.getContent();
				if (is == null) {
					return 258; // 连接异常
				}

				out = new FileOutputStream(localFile);
				byte[] buffer = new byte[8 * 1024];
				int ch = -1;
				while ((ch = is.read(buffer)) != -1) {
					if (isCancelled()) {
						// Thrown only to jump to the catch that returns 274, skipping the size
						// check.
						throw new InterruptedException();
					}

					count += ch;
					out.write(buffer, 0, ch);
					// Published values reach onProgressUpdate on the UI thread in order, after the
					// initial length.
					publishProgress(count);// 更新进度
				}

				out.flush();
				if (out != null) {
					out.close();
					out = null;
				}

				// Example: a 20000-byte APK read as 8192, 8192 and 3616 bytes ends with count
				// 20000 and gives 273; a stream ending at 16384 gives 259.
				if (count == totalLen || totalLen < 0) {// 长度未知时读到结尾即完成
					result = 273;
				} else {
					result = 259;
				}
			}

		} catch (IOException e) {
			result = 259; // IO异常
		} catch (InterruptedException e) {
			result = 274; // 下载取消
		} catch (Exception e) {
			// Any other exception is treated as a connection failure.
			result = 258; // 连接异常
		} finally {
			// Streams are closed on every path, including cancellation and errors.
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
				out = null;
			}
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress)

	{
		if (total == -1) {// 初始化
			total = progress[0];
			downPrg.setTitle(context.getString(R.string.downloading_apk));
			downPrg.setButton(context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downPrg.dismiss();
							DownloadApkTask.this.cancel(true);
						}
					});

			// The bar's maximum is the content length, so later byte counts fill it
			// proportionally.
			downPrg.setMax(total);
			downPrg.setProgress(0);
			if (total == 0) {// 长度未知：不显示进度数字
				downPrg.setIndeterminate(true);
				downPrg.setProgressNumberFormat(null);
				downPrg.setProgressPercentFormat(null);
			}
		} else {// 更新进度
			if (downPrg != null) {
				downPrg.setProgress(progress[0]);
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result)

	{
		if (downPrg != null) {
			downPrg.dismiss();
		}

		switch (result) {
		case 261: {
			Toast.makeText(context, R.string.err_out_of_store,
					Toast.LENGTH_LONG).show();
			break;
		}
		// Cancellation needs no message.
		case 274: {
			break;
		}
		case 258: {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.tip).setCancelable(false)
					.setMessage(context.getString(R.string.err_connecting))
					.setPositiveButton(context.getString(R.string.back),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).show();
			break;
		}
		case 259: {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.tip).setCancelable(false)
					.setMessage(context.getString(R.string.install_apk_badfile))
					.setPositiveButton(context.getString(R.string.back),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).show();
			break;
		}
		case 273: {
			// Without installAfterDownload, a finished download just leaves the file in place.
			if (installAfterDownload) {
				if (askForInstall) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle(context.getResources().getString(
							R.string.tip));
					builder.setMessage(context.getResources().getString(
							R.string.install_apk_text));
					builder.setCancelable(true);
					builder.setPositiveButton(context.getResources().getString(
							R.string.install_apk_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Installs only when the user confirms; the negative button
									// just closes the dialog.
									install();
								}
							});
					builder.setNegativeButton(context.getResources()
							.getString(R.string.install_apk_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();
				} else {
					install();
				}
			}// end if
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Hands the file to the system package installer through a VIEW intent with the APK MIME type.
	 * With existBeforeInstall, the context is cast to Activity and finished, so the context must
	 * be an Activity in that case.
	 */
	private void install() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(localFileStr)),
				"application/vnd.android.package-archive");
		context.startActivity(i);

		if (existBeforeInstall) {
			downPrg.cancel();
			((Activity) context).finish();
		}
	}
}
