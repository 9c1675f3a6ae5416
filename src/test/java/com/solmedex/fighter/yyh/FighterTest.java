/*
 * Robolectric tests that start FighterActivity against stubbed billing, native-bridge and
 * cocos2d-x classes, then check what the game did through the log, toast and dialog shadows.
 * Static state in those classes (the PaySdk singleton and the result code GameInterface answers)
 * is set by reflection before a test and reset after it. Each purchase idles the main looper
 * before the checks, so any work the activity posts has run by then. Messages meant for the game
 * are read back as log lines under the tags AndroidNDKHelper, GameInterface and Utils.
 */
package com.solmedex.fighter.yyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.cmgame.billing.api.GameInterface;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FighterTest {
	/**
	 * Runs after every test, so no test sees a PaySdk left by another or a result code other than
	 * the stub's default 2 (unpaid).
	 */
	@After
	public void reset() throws Exception {
		setStatic(PaySdk.class, "s_instance", null);
		setStatic(GameInterface.class, "s_resultCode", 2);
	}

	/**
	 * getDeclaredField finds only fields declared on the type itself and throws
	 * NoSuchFieldException for a wrong name; the null receiver works because the fields are
	 * static, and an Integer value is unboxed into an int field.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * setup() runs create, start and resume, so onCreate and the content view are in place when
	 * this returns.
	 */
	private static FighterActivity start() {
		return Robolectric.buildActivity(FighterActivity.class).setup().get();
	}

	/**
	 * Changes only what later reads of the shadowed TelephonyManager return; a PaySdk built
	 * earlier keeps what it already read.
	 */
	private static void setSim(String code) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setSimOperator(code);
	}

	/** Puts a new PaySdk in place for the SIM code, as the application's start would. */
	private static void useSim(String code) throws Exception {
		// The SIM code must be set before onApplicationCreate, because the operator is fixed when
		// the PaySdk is created, as the last check of simOperatorCodes shows.
		setSim(code);
		PaySdk sdk = new PaySdk();
		setStatic(PaySdk.class, "s_instance", sdk);
		sdk.onApplicationCreate(RuntimeEnvironment.getApplication());
	}

	/**
	 * Gives only the messages, in the order logged; ShadowLog keeps entries until cleared, so
	 * launch lines such as initializeApp are included.
	 */
	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg)
				.collect(Collectors.toList());
	}

	private static void purchase(FighterActivity activity, String payCode) throws Exception {
		activity.purchase(new JSONObject().put("payCode", payCode));
		// Lets posted toasts and billing callbacks run before the caller checks them.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void launchShowsGameViewAndInitialisesBilling() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof FighterApplication);
		FighterActivity activity = start();
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(activity, FighterActivity.s_activity);
		// Exactly one billing initialisation at launch, with the default SIM.
		assertEquals(List.of("initializeApp"), logs("GameInterface"));
	}

	@Test
	public void simOperatorCodes() throws Exception {
		// Worked cases: 46000, 46002 and 46007 give 1, 46001 gives 2, 46003 gives 3, and an empty
		// or foreign code such as 31026 falls back to 1.
		String[] codes = { "46000", "46002", "46007", "46001", "46003", "", "31026" };
		int[] operators = { 1, 1, 1, 2, 3, 1, 1 };
		for (int i = 0; i < codes.length; i++) {
			useSim(codes[i]);
			assertEquals(codes[i], operators[i], PaySdk.jniGetSimOperator());
		}
		// The last PaySdk was built for 31026, so switching the SIM to 46001 without a new PaySdk
		// still gives 1, not 2.
		setSim("46001");
		assertEquals(1, PaySdk.jniGetSimOperator());
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		purchase(start(), "001");
		// The stub's default answer 2 gives the failure toast and sends purchaseFailed with the
		// request's JSON unchanged.
		assertEquals("购买道具：[001] 失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("purchaseFailed {\"payCode\":\"001\"}"), logs("AndroidNDKHelper"));
	}

	@Test
	public void paidPurchaseSucceedsThenIsAlreadyBought() throws Exception {
		// Answer 1 makes the stub record 002 as bought, so the second attempt gets the
		// already-bought toast and no message to the game.
		setStatic(GameInterface.class, "s_resultCode", 1);
		FighterActivity activity = start();
		purchase(activity, "002");
		assertEquals(List.of("purchaseSuccess {\"payCode\":\"002\"}"), logs("AndroidNDKHelper"));
		// Clears the first purchase's lines so the next check sees only the second attempt.
		ShadowLog.clear();
		purchase(activity, "002");
		assertEquals("002已购买过", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), logs("AndroidNDKHelper"));
	}

	@Test
	public void otherResultCancels() throws Exception {
		// An answer that is neither 1 nor 2, here 3, shows the cancel toast but still reports
		// purchaseFailed to the game.
		setStatic(GameInterface.class, "s_resultCode", 3);
		purchase(start(), "003");
		assertEquals("购买道具：[003] 取消！", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("purchaseFailed {\"payCode\":\"003\"}"), logs("AndroidNDKHelper"));
	}

	@Test
	public void requestWithoutPayCodeIsOnlyLogged() throws Exception {
		FighterActivity activity = start();
		// With no payCode key nothing reaches billing (only the launch's initializeApp is logged)
		// and the game is told nothing.
		activity.purchase(new JSONObject().put("item", "004"));
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("initializeApp"), logs("GameInterface"));
		assertEquals(List.of(), logs("AndroidNDKHelper"));
	}

	@Test
	public void otherOperatorGetsNoBilling() throws Exception {
		// Operator 2 (46001) must be in place before start, and then neither billing
		// initialisation nor purchase happens.
		useSim("46001");
		purchase(start(), "005");
		assertEquals(List.of(), logs("GameInterface"));
		assertEquals(List.of(), logs("AndroidNDKHelper"));
	}

	@Test
	public void backKeyOpensExitDialogWhoseYesClosesTheGame() {
		FighterActivity activity = start();
		// True means the back key is consumed rather than closing the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出？", shadowOf(dialog).getTitle().toString());
		assertEquals("练兵场不需要体力哦！", shadowOf(dialog).getMessage().toString());
		// Yes tells the native side to close and finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("nativeCloseApp"), logs("Utils"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quitGameOpensExitDialogWhoseNoOnlyCloses() {
		FighterActivity activity = start();
		activity.quitGame();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// No only dismisses the dialog, so the game keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals(List.of(), logs("Utils"));
		assertFalse(activity.isFinishing());
	}
}
