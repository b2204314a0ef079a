package com.zenvotec.unicampus;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start (mvn test -Pstart, not part of the test run): launches the app with the MAIN/LAUNCHER
 * intent beside the stand-in server, prints the text its screen shows and writes a picture of it
 * to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		App.begin();
		Activity screen = App.launch();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + App.text(screen));
		View root = screen.getWindow().getDecorView();
		// The decor view has its size from the layout launch() ran; a zero size would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws real pixels because of the NATIVE graphics mode on the class.
		root.draw(new Canvas(picture));
		// Relative to the directory the test runs in.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless; the quality of 100 is ignored for it.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
