/* Stand-in for the social share SDK's single sign-on handler; nothing comes back to it here. */
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {
	/**
	 * Empty, unlike the SDK, which passes this activity result on to the pending sign-in.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
