/*
 * Resolves the launcher activity from the package manager's launch intent, builds it through
 * Robolectric and idles the looper. It then prints the title and the tab titles, and draws the
 * window, plus any showing dialog, into a PNG.
 */
package com.torrino.eworldtech.whendidi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (not part of the normal test run): prints the home screen's
 * title and tab titles and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The activity class is loaded by name from the launch intent, so the test follows
		// whichever activity the manifest declares as the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Application: " + app.getClass().getName() + ", activity: " + launcher.getName());
		// The cast and the sliding_tabs lookup below assume that the launcher is an
		// AppCompatActivity with a tab strip.
		System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) {
			System.out.println("Tab " + i + ": " + ((TextView) strip.getChildAt(i)).getText());
		}

		View decor = activity.getWindow().getDecorView();
		// The decor's size comes from the w411dp-h731dp qualifier. NATIVE graphics mode is what
		// makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogDecor = dialog.getWindow().getDecorView();
			// A semi-transparent black fill dims the screen behind the dialog.
			canvas.drawColor(0x99000000);
			// Centres the dialog. For a 1000 px wide decor and a 600 px wide dialog, the canvas
			// shifts 200 px right.
			canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
			dialogDecor.draw(canvas);
		}
		File png = new File(System.getProperty("user.dir"), "target/home.png");
		// mkdirs creates target under the working directory if it does not exist yet, so the
		// stream can open.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + png);
	}
}
