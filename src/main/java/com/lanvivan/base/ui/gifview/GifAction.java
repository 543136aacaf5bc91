/*
 * Callback contract for reporting that parsing finished, passing a success flag and a frame index.
 */
package com.lanvivan.base.ui.gifview;

public interface GifAction{
		/**载入结束*/
		public void parseOk(boolean parseStatus ,int frameIndex);
	}
