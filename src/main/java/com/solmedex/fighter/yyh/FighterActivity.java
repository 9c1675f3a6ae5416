/*
 * Hosts the Cocos2d-x game, keeps the screen on, and passes exit and payment requests between the
 * game and PaySdk. purchase and quitGame do not act directly. Each posts a Message to the static
 * handler, which later calls showConfirmExitDialog or requestPay on the shared s_activity. Payment
 * results come back through the callback given to PaySdk and are forwarded as named messages
 * through AndroidNDKHelper. The handler reaches the activity only through s_activity, which
 * onCreate sets after PaySdk is initialised, so messages must not be handled before onCreate has
 * run.
 */
package com.solmedex.fighter.yyh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.easyndk.classes.AndroidNDKHelper;
import com.utils.classes.Utils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class FighterActivity extends Cocos2dxActivity{
	public static final int MSG_EXIT 		= 0;
	public static final int MSG_PURCHASE 	= 1;
	
	/**
	 * Set to the current instance at the end of onCreate. The static handler and the back-key path
	 * reach the activity only through this field.
	 */
	public static FighterActivity s_activity = null;
	
	static {
        // A failed load is only logged and not rethrown, so class initialisation still completes.
        try {
            System.loadLibrary("cocos2dcpp");
        } catch (UnsatisfiedLinkError e) {
            Log.e("Init error", "Fail to load jni lib");
        }
	}
	
	private static Handler m_handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_EXIT:
            	Log.d("fruit:", "on exit message");
            	
                FighterActivity.s_activity.showConfirmExitDialog();
                break;
            case MSG_PURCHASE:
            	Log.d("fruit:", "handle message, purchase item:" + msg.getData().getString("json"));
            	Bundle data = msg.getData();
            	   
            	try {
            		// The payload travels as a string and is parsed back here. A malformed string
            		// ends in the catch below, so the purchase is only logged and never reaches
            		// PaySdk.
            		JSONObject json = new JSONObject(data.getString("json"));
            		FighterActivity.s_activity.requestPay(json);
            	} catch (Exception e) {
            		Log.d("fruit:", "handle message, Exception, purchase item" + msg.getData().getString("json") ) ;
            	}
                break;
            default:
                break;
            }
        }
	}; 
	
    @Override    	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
              
        // Keeps the display from dimming while this activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AndroidNDKHelper.SetNDKReciever(this);
        
        
        // PaySdk must already hold the Application from FighterApplication, because its operator
        // lookup reads it. When the operator is CHINA_MOBILE, this call also initialises the
        // billing SDK with this activity.
        PaySdk.getInstance().onActivityCreate(this);
        FighterActivity.s_activity = this;
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Requests 5, 6 and 5 bits for red, green and blue, no alpha, a 16-bit depth buffer and an
    	// 8-bit stencil buffer.
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	
        return glSurfaceView;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	PaySdk.getInstance().onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	PaySdk.getInstance().onResume();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    public void quitGame(){
        // Exit goes through the handler rather than showing the dialog here, so the dialog is
        // built inside handleMessage.
        Message msg = new Message();
        msg.what = MSG_EXIT;
        m_handle.sendMessage(msg);
    }

    public void showConfirmExitDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(s_activity);
    	builder.setMessage("练兵场不需要体力哦！");
    	builder.setTitle("是否退出？");
    	builder.setPositiveButton("是?",new DialogInterface.OnClickListener(){
    	     @Override
    	     public void onClick(DialogInterface dialog, int which) {
    	         dialog.dismiss();
    	         // The native side is told to close before the activity finishes.
    	         Utils.nativeCloseApp();
        		 FighterActivity.s_activity.finish();
    	     }
    	});
    	builder.setNegativeButton("否?", new DialogInterface.OnClickListener(){
    	     @Override
    	     public void onClick(DialogInterface dialog, int which) {
    	       dialog.dismiss();
    	     }
    	});
    	
    	builder.create().show();
    }
    
    public void moreGame(JSONObject json) throws JSONException {
	}
    
    public void purchase(JSONObject json) throws JSONException {
    	// The JSON is turned into a string because the Bundle carries it as a string, and
    	// handleMessage parses it back.
    	String sJson = json.toString();
    	Log.d("fruit:","start purchase " + sJson);
    	
        Message msg = new Message();
        msg.what = MSG_PURCHASE;
        Bundle b = new Bundle();
        b.putString("json", sJson);
        msg.setData(b);
        if( m_handle != null )
        	m_handle.sendMessage(msg);
        else
        	Log.d("fruit:","purchase' handle is null, fail to send message" + sJson ) ;
	}

    public void checkMusic(JSONObject json) throws JSONException {
	}
    
    public void purchaseSuccess(JSONObject json){
    	// Forwards the result under a fixed message name, as purchaseFailed does with
    	// "purchaseFailed". The JSON is the copy of the request that PaySdk took before billing.
    	AndroidNDKHelper.SendMessageWithParameters("purchaseSuccess", json);
    }
    
    public void purchaseFailed(JSONObject json){
    	AndroidNDKHelper.SendMessageWithParameters("purchaseFailed", json);
    }
    
    public void requestPay(JSONObject json){
    	// The anonymous callback turns PaySdk's success and error into purchaseSuccess and
    	// purchaseFailed. If PaySdk never calls it, neither message is sent.
    	PaySdk.getInstance().requestPay(json, new PaySdk.RequestPayCallback() {
			@Override
			public void success(JSONObject json) {
				FighterActivity.this.purchaseSuccess(json);
			}

			@Override
			public void error(JSONObject json) {
				FighterActivity.this.purchaseFailed(json);
			}
    	});
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false ;
		
		// Returning true consumes the back key, so the default back handling never runs and the
		// exit dialog appears instead. Every other key goes to the superclass.
		if( keyCode == KeyEvent.KEYCODE_BACK) {
			FighterActivity.s_activity.showConfirmExitDialog();
			bResult = true;
		} else {
			bResult = super.onKeyDown(keyCode, event);				
		}
		
		return bResult;
	}
}
