/*
 * Runs the launch as a single test that echoes the log to standard output and prints the
 * application and activity classes, the SIM operator the game gets and the content view's first
 * child. When a payCode system property is given, it also makes that one purchase and prints the
 * toast that follows.
 */
package com.solmedex.fighter.yyh;

import android.app.Application;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part, as Android would. Run with
 * mvn -q test -Dtest=LaunchFighter [-DpayCode=CODE]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchFighter {
	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		FighterActivity activity = Robolectric.buildActivity(FighterActivity.class).setup().get();
		System.out.println("activity: " + activity.getClass().getName());
		System.out.println("SIM operator for the game: " + PaySdk.jniGetSimOperator());
		System.out.println("content view: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		// Without -DpayCode the run stops after launch.
		String payCode = System.getProperty("payCode");
		if (payCode != null) {
			activity.purchase(new JSONObject().put("payCode", payCode));
			ShadowLooper.idleMainLooper();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
