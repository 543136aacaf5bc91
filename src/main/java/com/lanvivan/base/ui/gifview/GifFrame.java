/*
 * Holds one GIF frame's bitmap and delay, plus a link to the next frame, so frames can be chained
 * into a singly linked list.
 */
package com.lanvivan.base.ui.gifview;

import android.graphics.Bitmap;

public class GifFrame {
		public GifFrame(Bitmap im, int del) {
			image = im;
			delay = del;
		}

		public Bitmap image;//图片
		public int delay;//延迟时间
		public GifFrame nextFrame = null;//下一帧

	}
