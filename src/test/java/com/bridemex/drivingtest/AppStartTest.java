/*
 * Launches the app the way the home screen would, by resolving the manifest's launcher activity
 * instead of naming a class. It runs that activity until it has started its next screen and
 * finished itself, checks that the next screen is MainActivity, and writes a PNG of it. A second
 * test checks the values RemoteConfig answers with.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command: launches the app as Android does and shows the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStartTest {

	@Test
	public void launcherReachesMainMenu() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof DrivingApp);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolving ACTION_MAIN with CATEGORY_LAUNCHER, limited to the app's package, makes the
		// test follow whatever activity the manifest marks as the entry point.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, launcher.activityInfo.name);
		try {
			// An IllegalStateException from this query is expected and swallowed; only the call's
			// side effect on the provider matters here.
			app.getContentResolver().getType(Uri.parse("content://" + app.getPackageName() + ".androidx-startup"));
		} catch (IllegalStateException expected) {
		}
		Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		// Advances the main looper's clock by ten seconds, so delayed messages the launcher
		// activity posted within that window run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The launcher activity must both have started another activity and be finishing.
		assertTrue(splash.isFinishing());
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class, main.getClass());
		System.out.println("Started " + splash.getClass().getSimpleName() + ", reached " + main.getClass().getSimpleName());

		View decor = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the w411dp-h891dp qualifiers fix.
		// The NATIVE graphics mode is what gives draw real pixels to save.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and mkdirs creates target/screenshots if
		// it is missing.
		File file = new File("target/screenshots/start.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	@Test
	public void remoteConfigAnswersFromXmlDefaults() {
		assertEquals(3, RemoteConfig.getFreeCategoryCount());
		assertEquals(10, RemoteConfig.getAdTestInterval());
		assertTrue(RemoteConfig.isLocalNotifyEnabled());
		assertEquals(19, RemoteConfig.getNotifyTime());
	}
}
