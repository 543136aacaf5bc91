/*
 * Posts a runnable through View.postOnAnimation, an API 16 call that runs it on the next animation
 * frame.
 */
package com.lanvivan.base.ui.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

  public static void postOnAnimation(View view, Runnable animator) {
    view.postOnAnimation(animator);
  }
}
