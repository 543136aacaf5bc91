/* Stand-in for the social share SDK's Sina single sign-on: see controller.UMSsoHandler. */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
}
