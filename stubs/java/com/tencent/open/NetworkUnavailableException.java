/* Stand-in for the QQ SDK's no-network error: see com.tencent.tauth.Tencent. */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
	public NetworkUnavailableException(String message) {
		super(message);
	}
}
