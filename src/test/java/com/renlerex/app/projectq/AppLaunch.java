/*
 * Starts the app's launcher screen once, with the stub server already up from AppTest's setup. It
 * prints the server address and then every visible non-empty text on that first screen.
 */
package com.renlerex.app.projectq;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Not a test: the README's start command. It starts the stub server, launches the manifest's
 * launcher activity and prints what its first screen shows.
 */
public class AppLaunch extends AppTest {

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
		// The first match is taken; get(0) throws if the package declares no launcher activity.
		Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		System.out.println("Stub server: " + server.url());
		System.out.println("Launched " + launcher.getName() + ", showing:");
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first. An invisible or gone view is skipped together with its
	 * whole subtree, and any TextView subclass that has text is printed.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
