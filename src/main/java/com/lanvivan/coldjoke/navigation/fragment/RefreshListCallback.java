/*
 * Lets fragments pass fetch callbacks that receive the manager's result state.
 */
package com.lanvivan.coldjoke.navigation.fragment;

public interface RefreshListCallback extends com.lanvivan.coldjoke.manager.RefreshListCallback {
	public void refreshDone(int state);
}
