/*
 * Stand-in for China Mobile's (Migu) billing SDK, which is not rebuilt here: every purchase
 * answers unpaid (result 2). A pay code answered paid is remembered as bought.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class GameInterface {
	public interface IPayCallback {
		public void onResult(int resultCode, String billingIndex, Object obj);
	}

	// Only tests change it, by reflection.
	private static int s_resultCode = 2;
	private static final Set<String> s_bought = new HashSet<String>();

	public static void initializeApp(Activity activity) {
		Log.d("GameInterface", "initializeApp");
	}

	public static boolean getActivateFlag(String payCode) {
		return s_bought.contains(payCode);
	}

	public static void doBilling(Context context, int option1, int option2, String payCode, String extra,
			IPayCallback callback) {
		Log.d("GameInterface", "doBilling " + payCode + " answers " + s_resultCode);
		if (s_resultCode == 1)
			s_bought.add(payCode);
		callback.onResult(s_resultCode, payCode, null);
	}
}
