/*
 * Launches the app's launcher activity under Robolectric with native graphics and waits until the
 * decor view shows more than ten texts. It then prints each text to standard output, draws the
 * whole decor view into an ARGB bitmap and saves that bitmap as a PNG under target.
 */
package com.lanvivan.coldjoke;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's part of the start command (see README): starts the launcher activity, waits for the
 * home list, prints the texts on the screen and writes a picture of it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		Activity activity = TestUtil.launch();
		View screen = activity.getWindow().getDecorView();
		// More than ten texts is taken as the sign that the home list is filled; a check made
		// right after launch could still see an empty screen.
		TestUtil.waitUntil("the home list", () -> TestUtil.texts(screen).size() > 10);
		for (String text : TestUtil.texts(screen)) {
			System.out.println(text);
		}
		// The bitmap takes the decor view's laid-out width and height, so it relies on the layout
		// that launching has already done.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/home.png");
	}
}
