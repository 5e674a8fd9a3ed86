/*
 * Application entry point that gives the framework a fixed channel string, enables multidex while
 * the base context is attached, and runs a bridge hook before the framework's own startup.
 */
package com.briverex.superwinslots;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.pelvinia.app.framework.BFApplication;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class GameApplication extends BFApplication {
	@Override
	protected String getChannel() {
		return "config-r.ya";
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);

		android.support.multidex.MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		Logger.d("SafeDK|SafeDK: App> Lcom/briverex/superwinslots/GameApplication;->onCreate()V");
		// The hook runs before super.onCreate, so it comes before the framework's initialization.
		DexBridge.appClassOnCreateBefore(this);
		super.onCreate();
		// Attach the application itself when the framework has no context yet
		if (getAppContext() == null) {
			super.attachBaseContext(this);
		}
	}
}
