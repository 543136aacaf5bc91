/* Stand-in for the social share SDK's location (older API); the code always passes null. */
package com.umeng.socialize.bean;

public class ULocation {
}
