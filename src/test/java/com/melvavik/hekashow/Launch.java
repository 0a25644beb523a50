/*
 * Starts the card server on a free port and routes the JVM's HTTP through it as a proxy. It then
 * builds the launcher activity named in the manifest, prints the text of every visible TextView on
 * its home screen depth first, and stops the server.
 */
package com.melvavik.hekashow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CardServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the server stand-in, the JVM proxy pointed at it, then the manifest's launcher activity
 * under Robolectric, and what its home screen shows. Run with `mvn -B -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		// Port 0 lets the server choose a free port, which port() reports for the proxy setting.
		CardServer server = CardServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The activity class is loaded by the name in the manifest's launcher intent, so the run
		// follows whatever the manifest declares.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Idling lets posted startup work fill in the screen before it is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Home screen of " + launcher.getSimpleName() + ":");
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
