/*
 * Starts registration on a RegisterTask through a single shared instance and passes every message
 * the task sends straight to the caller's callback. state becomes REGISTER_ING when a task starts
 * and otherwise changes only through setState.
 */
package com.lanvivan.coldjoke.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.coldjoke.task.RegisterTask;

import java.util.List;

import org.apache.http.NameValuePair;

public class RegisterManager {

	public static final int REGISTER_SUCC = 1;
	public static final int REGISTER_ING = 2;
	public static final int REGISTER_FAIL = 3;
	public static final int REGISTER_ERROR_NET = 4;

	private static RegisterManager instance = null;
	private RegisterTask registerTask;
	private Handler handler;
	private int state;

	public static RegisterManager getInstance() {
		if (instance == null) {
			synchronized (RegisterManager.class) {
				if (instance == null) {
					instance = new RegisterManager();
				}
			}
		}
		return instance;
	}

	private RegisterManager() {
	}

	public RegisterTask getRegisterTask() {
		return registerTask;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The Handler is bound to the calling thread's looper. Each call replaces the previous handler
	 * and task reference.
	 */
	public void registerTask(Context context, String serverUrl,
			List<NameValuePair> params, final RegisterCallback registerCallback) {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				registerCallback.registerDone(msg);

			}

		};
		state = REGISTER_ING;
		registerTask = new RegisterTask(context, handler, serverUrl, params);
		registerTask.start();
	}

	/**
	 * Only drops the stored reference; the started task is not touched here.
	 */
	public void cancleRegisterTask() {
		registerTask = null;
	}

	public interface RegisterCallback {
		public void registerDone(Message msg);
	}
}
