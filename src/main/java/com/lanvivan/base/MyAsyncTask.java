/*
 * Runs onPreExecute on the calling thread, then doInBackground on a new thread, then onPostExecute
 * through a Handler bound to the Looper of the thread that constructed the task.
 */
package com.lanvivan.base;

import android.os.Handler;
import android.os.Message;

public abstract class MyAsyncTask {
	
	public abstract void onPreExecute();
	
	public abstract void doInBackground();
	
	public abstract void onPostExecute();
	
	public void execute() {
		onPreExecute();
		new Thread(){
			@Override
			public void run() {
				doInBackground();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			onPostExecute();
		}
	};
}
