/*
 * Shadows LocalActivityManager so that an ActivityGroup's embedded screens can start under
 * Robolectric. Each id is built once through a full create, start, post-create and resume cycle
 * and then kept, and its window goes back to the caller. The screen started or reused last is what
 * getCurrentActivity reports.
 */
package com.lanvivan.coldjoke;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for ActivityGroup: Robolectric cannot launch embedded activities through
 * LocalActivityManager, so each one is started here as a resumed activity that is not shown on its
 * own, and its window is handed to the group, as the real manager does.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	/**
	 * Keyed by the group's id, so that switching back to a tab reuses its running activity and
	 * keeps its state instead of building a second one.
	 */
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
	/**
	 * Null until the first startActivity call, so getCurrentActivity returns null before any tab
	 * has started.
	 */
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws Exception {
		ActivityController<? extends Activity> controller = started.get(id);
		if (controller == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// postCreate gets a null bundle, since an embedded screen never starts from saved
			// state here.
			controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
			started.put(id, controller);
		}
		current = controller.get();
		return current.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}
}
