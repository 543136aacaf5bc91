/*
 * A Handler that is also Serializable, whose constructor ignores both of its arguments. Its switch
 * on msg.what has no cases, so handleMessage takes no action for any message.
 */
package com.lanvivan.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.BaseApplication;

import java.io.Serializable;

public class BaseClientHandler extends Handler implements Serializable {
	
	private static final long serialVersionUID=1L;
	
	public BaseClientHandler(BaseApplication mainApp, Context ctx){
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
	
		}
	}
}
