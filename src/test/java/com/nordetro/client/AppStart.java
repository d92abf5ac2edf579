/*
 * Launches every activity the manifest lists under MAIN/LAUNCHER in the app's own package, with
 * the Backend rule answering requests on a local port, and records each resulting screen.
 * launchers() resolves the entries through the package manager and builds each one through
 * setup(). show() then lets queued work finish, draws the decor view into a PNG under target/
 * named after the activity class, and prints the texts that collect() gathers from visible
 * TextViews.
 */
package com.nordetro.client;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches each LAUNCHER entry of the manifest against the backend stand-in, as a
 * person would see it; saves a screenshot under target/ and prints the texts on screen.
 * Run alone with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class AppStart {
	/**
	 * Starts a BackendServer before each test and clears the server property after it, so requests
	 * from the launched screens reach that server.
	 */
	@Rule
	public Backend backend = new Backend();

	@Test
	public void launchers() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Fails when the package declares no launcher activity, so an empty loop can't pass
		// unnoticed.
		assertFalse(entries.isEmpty());
		for (ResolveInfo entry : entries) {
			Intent intent = new Intent(main).setComponent(
					new ComponentName(entry.activityInfo.packageName, entry.activityInfo.name));
			// The class is loaded by its manifest name, and asSubclass throws ClassCastException
			// if it is not an Activity.
			Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			show(activity);
		}
	}

	/** Lets the screen load from the stand-in, then saves it and prints its texts. */
	static List<String> show(Activity activity) throws Exception {
		// 40 rounds of 50 ms give background requests about two seconds of real time, and each
		// idle runs the callbacks they posted to the main looper.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		String name = activity.getClass().getSimpleName();
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> texts = new ArrayList<String>();
		collect(decor, texts);
		System.out.println("== " + name + " (" + file + "): " + texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view, or one with no on-screen area, is skipped together with its whole
		// subtree, so only texts a person could see end up in the list.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
