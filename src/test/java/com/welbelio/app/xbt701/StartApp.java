/*
 * Drives one launch through Phone and saves what each screen shows. It starts the launcher
 * activity, grants RECEIVE_SMS, and then lets the splash screen start the service and open
 * MainActivity. After the splash screen and after the main screen, save draws the window into a
 * PNG and walks its views into a text file of the same name. Robolectric's native graphics mode
 * makes drawing onto a Canvas produce real pixels.
 */
package com.welbelio.app.xbt701;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbelio.app.xbt701.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The README's start command: launches the app as its launcher icon does and leaves a screenshot
 * and the visible texts of each screen it reaches under target/start/. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static final File OUT = new File("target/start");

	@Test
	public void start() throws Exception {
		// mkdirs also creates missing parents and does nothing when the folder exists; files from
		// an earlier run are overwritten.
		OUT.mkdirs();
		Phone phone = new Phone(true);
		phone.startLauncher();
		// Saved before the permission answer, so this shot shows the splash screen while the
		// request is still pending.
		save("splash", phone.splash.get());
		phone.answerSmsPermission(true);
		MainActivity main = phone.openMain();
		Phone.idle(100);
		save("main", main);
		System.out.println("Started: screens saved under " + OUT.getAbsolutePath());
	}

	private static void save(String name, Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the decor view must already be laid out,
		// as it is after Phone's setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(new File(OUT, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		try (PrintWriter texts = new PrintWriter(new File(OUT, name + ".txt"), "UTF-8")) {
			texts(root, texts);
		}
	}

	private static void texts(View view, PrintWriter out) {
		// isShown is false when this view or any ancestor is not visible, so hidden subtrees are
		// skipped as a whole; texts go out one per line in depth-first order, and empty ones are
		// left out.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
