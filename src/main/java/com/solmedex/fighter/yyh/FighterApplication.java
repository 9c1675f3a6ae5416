/*
 * Loads the megjb native library at startup, then gives PaySdk the Application.
 */
package com.solmedex.fighter.yyh;

import android.app.Application;

public class FighterApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		System.loadLibrary("megjb");
		
		PaySdk.getInstance().onApplicationCreate(this);
	}
}
