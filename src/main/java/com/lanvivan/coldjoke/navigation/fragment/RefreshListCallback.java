package com.lanvivan.coldjoke.navigation.fragment;

public interface RefreshListCallback {
	public void refreshDone(int state);
}
