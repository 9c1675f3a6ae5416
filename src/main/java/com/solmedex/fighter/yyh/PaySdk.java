/*
 * Picks a billing path from the SIM operator and runs China Mobile billing through GameInterface.
 * FighterApplication passes the Application first, because the operator lookup reads it. The
 * activity later passes itself for SDK init and toasts. The operator is worked out once and cached
 * in m_phoneOperator, and every lifecycle and pay method branches on it. requestPay acts only for
 * CHINA_MOBILE and reports back through RequestPayCallback with a copy of the request JSON.
 */
package com.solmedex.fighter.yyh;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySdk {
	public static final int CHINA_MOBILE = 1;
	public static final int CHINA_UNICOM = 2;
	public static final int CHINA_NET = 3;

	interface ExitGameCallback {
		public void cancel();
		public void confirm();
	}

	interface RequestPayCallback {
		public void success(JSONObject json);
		public void error(JSONObject json);
	}
	
	private static PaySdk s_instance = null ;
	private Activity m_activity = null;
	private Application m_app = null;
	/**
	 * -1 means the operator has not been looked up yet. getPhoneOperator stores 1, 2 or 3 here and
	 * returns that cached value on later calls without querying again.
	 */
	private int m_phoneOperator = -1;
	
	/**
	 * Created on the first call and shared by every later caller.
	 */
	public static PaySdk getInstance() {
		if( s_instance == null ) {
			s_instance = new PaySdk();
		}
		
		return s_instance;
	}
	
	public static int jniGetSimOperator() {
		return getInstance().getPhoneOperator();
	}

	public void onApplicationCreate(Application app) {
		m_app = app;
		// The library is loaded only when the operator resolves to CHINA_MOBILE. This first lookup
		// also fixes the cached operator for the rest of the process.
		if( getPhoneOperator() != CHINA_UNICOM && getPhoneOperator() == CHINA_MOBILE ) {
			System.loadLibrary("megjb");
		}
	}
	
	public void onActivityCreate(Activity activity) {
		m_activity = activity;
		
		if( getPhoneOperator() == CHINA_MOBILE ) {
			this.initMiguPaySdk(activity);
		}
	}
	
	public void onPause() {
		if( getPhoneOperator() == CHINA_MOBILE ) {
		}
	}
	
	public void onResume() {
		if (getPhoneOperator() == CHINA_MOBILE) {
		}
	}
	
	public void onExit(final ExitGameCallback callback) {
	}
	
	public void requestPay(JSONObject json, RequestPayCallback callback) {
		// For CHINA_UNICOM or CHINA_NET nothing happens and the callback is never called.
		if( getPhoneOperator() == CHINA_MOBILE ) {
			this.requestMiguPay(json, callback);
		}
	}
	
	private void initMiguPaySdk(Activity activity) {
		GameInterface.initializeApp(activity);
	}
	
    private void requestMiguPay(JSONObject json, RequestPayCallback callback) {
    	try {
			// A copy taken before billing. It is the object later handed to success or error.
			final JSONObject f_json = new JSONObject(json.toString());
			// 获取计费代码
			String payCode = json.getString("payCode");
			
			// 判断是否已经计费
			if (GameInterface.getActivateFlag(payCode)) {
				// An item already activated for this payCode is reported by a toast, and the
				// method returns without calling either callback.
				String str = payCode + "已购买过";
				Toast.makeText(this.m_activity, str, Toast.LENGTH_SHORT).show();
				return;
			}

			GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
				@Override
				public void onResult(int resultCode, String billingIndex,
						Object obj) {
					String result = "";
					// Code 1 means success and shows no toast. Code 2 is a failure, and any other
					// code counts as a cancel; both show a toast and call error. For example,
					// resultCode 2 with billingIndex "A" toasts a message containing "[A]" and
					// calls error(f_json).
					switch (resultCode) {
					case 1:
						result = "购买道具：[" + billingIndex + "] 成功！";
						callback.success(f_json);
						
						break;
					case 2:
						result = "购买道具：[" + billingIndex + "] 失败！";
						Toast.makeText(PaySdk.this.m_activity, result, Toast.LENGTH_SHORT).show();
						callback.error(f_json);
						break;
					default:
						result = "购买道具：[" + billingIndex + "] 取消！";
						Toast.makeText(PaySdk.this.m_activity, result, Toast.LENGTH_SHORT).show();
						callback.error(f_json);
						
						break;
					}
				}
			};
			
			// 调用和游戏接口
			GameInterface.doBilling(this.m_activity, 2, 2, payCode, null,
					payCallback);
			
		} catch (JSONException e) {
			// A request without a payCode lands here. The error is only printed and no callback
			// runs.
			e.printStackTrace();
		}
    }

	public void initUnipaySdk(Application app) {
	}
	
	private void requestUniPay(JSONObject json, RequestPayCallback callback) {
	}
	
	private void initEgamePaySdk(Activity activity) {
	}
	
	private void requestEgamePay(JSONObject json, RequestPayCallback callback) {
	}

	private int getPhoneOperator() {
		if(this.m_phoneOperator > 0)
			return this.m_phoneOperator;
		
		// Defaults to CHINA_MOBILE, so an empty SIM operator or an unlisted code still resolves to
		// 1.
		this.m_phoneOperator = CHINA_MOBILE;
		
		TelephonyManager phoneManager = (TelephonyManager) this.m_app.getSystemService(Context.TELEPHONY_SERVICE);
		// If the standard telephony service is absent, the service name "phone2" is tried instead.
		if (phoneManager == null)
			phoneManager = (TelephonyManager) this.m_app.getSystemService("phone2");
		
		String operator = phoneManager.getSimOperator();
		if( operator != null && operator.length() > 0 ) {
			// For example, "46001" sets CHINA_UNICOM (2), which then stays cached, while "46002"
			// gives CHINA_MOBILE (1).
			if( operator.equals("46000") || operator.equals("46002") || operator.equals("46007") )
				this.m_phoneOperator = CHINA_MOBILE;
			else if( operator.equals("46001") )
				this.m_phoneOperator = CHINA_UNICOM;
			else if( operator.equals("46003") )
				this.m_phoneOperator = CHINA_NET;
		}
		
		return this.m_phoneOperator;
	}
}
