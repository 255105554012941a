/*
 * Resolves the package's launch intent through the package manager and checks that it names
 * CameraActivity. It then builds that activity through setup, checks for its camera surface and
 * capture button, and prints the window's view tree, one view per line.
 */
package com.synoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.synoza.activity.common.AppController;
import com.synoza.camera.CameraActivity;

import honey.appstuners.scanner.seven.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does: the launcher activity of the manifest, under the manifest's
 * application. Prints what the screen holds (the README's start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsCameraScreen() throws Exception {
		AppController app = (AppController) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launch);
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(CameraActivity.class.getName(), info.activityInfo.name);

		// The class is loaded from the resolved name, so the screen built is the one the manifest
		// declares, started with the launcher intent.
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class), launch).setup().get();
		assertTrue(activity.getApplication() instanceof AppController);
		assertNotNull(activity.findViewById(R.id.camera_fragment));
		assertNotNull(activity.findViewById(R.id.cameraCapture));

		System.out.println("Screen of " + activity.getClass().getName() + " in " + app.getClass().getName() + ":");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// Views without an id print none; others show the id's entry name, such as "
		// #cameraCapture". TextViews then add their text in quotes, and any content description
		// follows in brackets.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getContentDescription() != null) text += " [" + view.getContentDescription() + "]";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level deeper is indented two more spaces.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
