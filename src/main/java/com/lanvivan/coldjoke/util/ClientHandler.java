/*
 * Handler that changes the main ColdJokeActivity when it receives certain message codes: it
 * returns to the home tab, shows or hides the bottom bar, and for one code also logs the user out.
 * Codes it does not handle are ignored.
 */
package com.lanvivan.coldjoke.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.coldjoke.ColdJokeActivity;
import com.lanvivan.coldjoke.manager.LoginManager;
import com.lanvivan.coldjoke.manager.UserManager;

import java.io.Serializable;

public class ClientHandler extends Handler implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private ColdJokeActivity mainAct;
	
	public ClientHandler(ColdJokeActivity mainAct, Context context){
		this.mainAct = mainAct;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 304:
			mainAct.select(ColdJokeActivity.NAV_HOME);
			mainAct.setBottomVisible(true);
			break;
		// Turns off auto-login and marks the state as logged out, then returns to home just as the
		// case above does.
		case 277:
			UserManager.getInstance().setIsAutoLogin(mainAct, false);
            LoginManager.getInstance().setState(LoginManager.UNLOGINED);
			mainAct.select(ColdJokeActivity.NAV_HOME);
			mainAct.setBottomVisible(true);
			break;
		case 305:
			mainAct.setBottomVisible(false);
			break;
		case 306:
			mainAct.setBottomVisible(true);
			break;
		default:
			break;
		}
	}
	
}
