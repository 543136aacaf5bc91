/* Stand-in for the social share SDK's request kinds (newer API). */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
