/* Stand-in for the feedback SDK's reply notification kinds (older API). */
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
