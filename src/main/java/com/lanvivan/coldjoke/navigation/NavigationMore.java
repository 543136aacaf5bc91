/*
 * Builds the "more" screen and runs its actions. onCreate inflates the layout, binds the five
 * rows, attaches their click handlers, and reads a ClientHandler from the launching intent under
 * "clientHdl". onStart registers a feedback listener that attaches contact and device remarks when
 * feedback is submitted. onStart and onResume both set the logout row from the login state.
 * Confirming logout starts a LogoutTask and then sends a message with what 277 to the handler.
 */
package com.lanvivan.coldjoke.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanvivan.base.BaseAboutActivity;
import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BaseConfManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.LoginManager;
import com.lanvivan.coldjoke.task.CheckVersionTask;
import com.lanvivan.coldjoke.task.LogoutTask;
import com.lanvivan.coldjoke.util.ClientHandler;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The "more" screen: store rating, feedback, about, version check and logout. Logout is clickable
 * only while the login manager reports LOGINED.
 */
public class NavigationMore extends BaseActivity {
	/**
	 * Bound once by setUpView in onCreate. onResume touches more_quit outside any try, so it
	 * relies on that binding having succeeded.
	 */
	private LinearLayout more_rate, more_feedback, more_about, more_quit, more_check_version;
	/**
	 * Handler passed in by the launching activity as a serializable extra. logout() targets its
	 * message here.
	 */
	private ClientHandler clientHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			LOG.i(this, "onCreate", "start");
			setContentView(R.layout.more_acivity);
			// setUpListener dereferences the rows, so setUpView has to run first.
			setUpView();
			setUpListener();
			clientHandler = (ClientHandler) getIntent().getSerializableExtra("clientHdl");
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// New replies to earlier feedback are announced as an alert dialog over this screen.
			UMFeedbackService.enableNewReplyNotification(NavigationMore.this, NotificationType.AlertDialog);  
			FeedBackListener listener = new FeedBackListener() {
				@Override  
		        public void onSubmitFB(Activity activity) {  
					// The widgets are looked up on the feedback activity passed in, not on this
					// screen.
					EditText text= (EditText) activity.findViewById(R.id.umeng_fb_contact_text); 
					Spinner spinner=(Spinner)activity.findViewById(R.id.umeng_fb_contact_type);
					Map<String,String> contactMap=new HashMap<String,String>();
					// The contact map holds a single entry: the spinner's selected label maps to
					// the typed contact text.
					contactMap.put(spinner.getSelectedItem().toString(),text.getText().toString());
					UMFeedbackService.setContactMap(contactMap);

					Map<String,String> remarkMap = new HashMap<String, String>();
					// Produces "SDK,RELEASE". For example, SDK "8" and release "2.2" give the
					// remark "8,2.2".
					remarkMap.put("version", new StringBuilder().append(Build.VERSION.SDK).append(",").append(Build.VERSION.RELEASE).toString());
					UMFeedbackService.setRemarkMap(remarkMap);
				}
				
				@Override
				public void onResetFB(Activity arg0, Map<String, String> arg1, Map<String, String> arg2) {
					
				}  
			};
			UMFeedbackService.setFeedBackListener(listener);
			
			// Any state other than LOGINED greys the row out and disables clicks.
			if(LoginManager.getInstance().getState()==LoginManager.LOGINED){
				more_quit.setEnabled(true);
				more_quit.setBackgroundResource(R.drawable.select_single_box);
			}else{
				more_quit.setEnabled(false);
				more_quit.setBackgroundColor(Color.LTGRAY);
			}
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LOG.i(this, "onPause", "start");
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		LOG.i(this, "onResume", "start");
		// The check runs again on every resume, so a login or logout done on another screen shows
		// up when the user returns.
		if(LoginManager.getInstance().getState()==LoginManager.LOGINED){
			more_quit.setEnabled(true);
			more_quit.setBackgroundResource(R.drawable.select_single_box);
		}else{
			more_quit.setEnabled(false);
			more_quit.setBackgroundColor(Color.LTGRAY);
		}
	}

	private void setUpView() {
		more_rate = (LinearLayout) findViewById(R.id.more_rate);
		more_feedback = (LinearLayout) findViewById(R.id.more_feedback);
		more_about = (LinearLayout) findViewById(R.id.more_about);
		more_quit = (LinearLayout) findViewById(R.id.more_quit);
		more_check_version = (LinearLayout) findViewById(R.id.more_check_version);
	}

	private void setUpListener() {
		more_rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// startActivity throws when no app can handle the market: URI. The catch turns
					// that into the "no market" toast instead of a crash.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvivan.coldjoke"));
					startActivity(intent);
				} catch (Exception e) {
					LOG.e(e);
					Toast.makeText(NavigationMore.this, R.string.more_no_market, Toast.LENGTH_SHORT).show();
				}				
			}
		});

		more_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UMFeedbackService.setGoBackButtonVisible();
				UMFeedbackService.openUmengFeedbackSDK(NavigationMore.this);
			}
		});

		more_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NavigationMore.this, BaseAboutActivity.class));
			}
		});

		more_check_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the installed version code and the false flag through unchanged. The task
				// runs asynchronously.
				new CheckVersionTask(ctx, BaseConfManager.getInstance().getVersionCode(ctx), false).execute();
			}
		});

		more_quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the positive button logs out. The neutral button just closes the dialog, so
				// nothing changes.
				new AlertDialog.Builder(NavigationMore.this)
				    .setTitle(getResources().getString(R.string.warn))
				    .setMessage(R.string.more_quit_title)
				    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	logout();
				        }
				    })
				    .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton){
				        	dialog.dismiss();
				        }
				    }).create().show();
			}
		});
	}

	/*
	 * Logout method
	*/
	private void logout() {
		// The message is sent right after the task starts, without waiting for it to finish. Its
		// target is the handler read in onCreate.
		new LogoutTask(ctx).start();
		Message msg = new Message();
		msg.what = 277;
		msg.setTarget(clientHandler);
		msg.sendToTarget();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is reported as unhandled and skips super, so the default handling
		// that would finish this screen does not run here. Long-press repeats still go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {			
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
