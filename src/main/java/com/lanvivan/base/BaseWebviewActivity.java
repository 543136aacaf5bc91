/*
 * Abstract WebView screen whose subclasses supply getURL, which is loaded once initUI has set up
 * the views. An optional BaseClientHandler, passed as the "clientHdl" intent extra, backs the
 * WebViewClient and the "Android" JavaScript bridge. It also receives code 278 when loading stalls
 * and code 275 when back is pressed. The navigation helpers all act on the same webView field and
 * do nothing until initUI has set it.
 */
package com.lanvivan.base;

import android.content.Intent;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.BaseClientHandler;
import com.lanvivan.base.util.BaseWebViewClient;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;

public abstract class BaseWebviewActivity extends BaseActivity {

	private BaseClientHandler clientHdl = null;
	private ProgressBar prgIcon;
	private WebView webView;
	private BaseWebViewClient listenClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// requestWindowFeature must run before setContentView or the window rejects it; it
			// enables the title-bar spinner that onProgressChanged toggles.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.base_webview);
			// clientHdl must be read before initUI, because initUI installs the client and the
			// bridge only when it is non-null.
			clientHdl = (BaseClientHandler) getIntent().getSerializableExtra("clientHdl");
			initUI();
			LOG.i(this, "onCreate", "done");
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (webView != null) {
				webView.requestFocus();
			}
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	private void initUI() {
		prgIcon = (ProgressBar) findViewById(R.id.progressIcon);
		// Platform notifications are turned on only when the connection is mobile and a proxy host
		// is set.
		if (BaseNetworkManager.getInstance().isMobileConnected(ctx)
				&& !TextUtils.isEmpty(Proxy.getHost(ctx))) {
			LOG.i(this, "init", "2G proxy, use platform notification");
			WebView.enablePlatformNotifications();
		}
		webView = ((WebView) findViewById(R.id.webview));
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Downloads are handed to whichever app handles ACTION_VIEW for the URL instead of being
		// fetched inside the WebView.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		if (clientHdl != null) {
			listenClient = new BaseWebViewClient(ctx, clientHdl, null);
			webView.setWebViewClient(listenClient);
			webView.addJavascriptInterface(listenClient, "Android");
		}
		webView.setWebChromeClient(new WebChromeClient() {
			private CountDownTimer loadCDT = null;

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Below 80 percent the spinners show and a single 10 second timer starts; at 80 or
				// above any running timer is cancelled and the spinners are hidden. For example,
				// progress 10, 40 and 70 starts one timer, and reaching 85 within 10 s cancels it,
				// so code 278 is never sent. The spinners are hidden only in the branch where a
				// timer exists.
				if (progress < 80) {
					setProgressBarIndeterminateVisibility(true);
					prgIcon.setVisibility(View.VISIBLE);
					if (loadCDT == null) {
						// tell the handler when loading takes longer than 10 seconds
						loadCDT = new CountDownTimer(10000L, 10000L) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								if (clientHdl != null) {
									Message message = new Message();
									message.what = 278;
									Bundle b = new Bundle();
									message.setData(b);
									message.setTarget(clientHdl);
									message.sendToTarget();
								}
							}
						};
						loadCDT.start();
					}
				} else {
					if (loadCDT != null) {
						loadCDT.cancel();
						loadCDT = null;
						prgIcon.setVisibility(View.GONE);
						setProgressBarIndeterminateVisibility(false);
					}
				}
			}
		});

		String url = getURL();
		LOG.i(this, "initUI", "done");

		loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Without a handler, back goes to the base class rather than to webView history.
			if (clientHdl != null) {
				// let the handler decide how to handle the back key
				Message message = new Message();
				message.what = 275;
				message.setTarget(clientHdl);
				message.sendToTarget();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, not requestCode; result 276 carries a "url" extra that
		// replaces the current page.
		switch (resultCode) {
		case 276:
			LOG.i(this, "onActivityResult", "help");
			String url = data.getExtras().getString("url");
			if (url != null && webView != null) {
				webView.stopLoading();
				loadUrl(url);
				LOG.i(this, "onActivityResult", "done");
			} else {
				LOG.w(this, "onActivityResult", "url/webView null err");
			}
			break;
		default:
			break;
		}
	}

	public void blank() {
		loadUrl("about:blank");
	}

	public void clearHistory() {
		webView.clearHistory();
	}

	/**
	 * Loads getURL() again and clears the WebView back history; it does nothing before initUI.
	 */
	public void reset() {
		if (webView != null) {
			loadUrl(getURL());
			webView.clearHistory();
		}
	}

	public void reload() {
		if (webView != null) {
			webView.clearView();
			webView.reload();
		}
	}

	public void loadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Returns false when there is no earlier page or no webView, so callers can fall back to other
	 * handling.
	 */
	public boolean goBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	public abstract String getURL();
}
