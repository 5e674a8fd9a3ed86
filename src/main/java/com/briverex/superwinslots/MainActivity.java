/*
 * Game activity that sends crash-report logging to Firebase Crashlytics and keeps the window
 * within a fixed ratio of long side to short side. The window check runs after creation and after
 * every configuration change, so rotating the device recomputes the bounds.
 */
package com.briverex.superwinslots;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hs.commom.HSUnityAcitivity;

import crashreport.CrashLogger;
import crashreport.CrashReporting;

public class MainActivity extends HSUnityAcitivity {

	/**
	 * Does nothing below API 29, where Display.getCutout is unavailable, or when the window
	 * manager, display or measured size is missing. It uses real metrics, so the measured size
	 * includes system bar areas.
	 */
	private void adjustWindowForAspectRatio() {
		if (Build.VERSION.SDK_INT < 29) {
			return;
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = getWindowManager();
		if (windowManager == null) {
			return;
		}
		Display display = windowManager.getDefaultDisplay();
		if (display == null) {
			return;
		}
		display.getRealMetrics(displayMetrics);
		int displayWidth = displayMetrics.widthPixels;
		int displayHeight = displayMetrics.heightPixels;
		if (displayWidth <= 0 || displayHeight <= 0) {
			return;
		}
		DisplayCutout displayCutout = display.getCutout();
		// Only a cutout that reports at least one bounding rect shrinks the size, and insets from
		// both edges of each axis are subtracted.
		if ((displayCutout != null) && (displayCutout.getBoundingRects().size() > 0)) {
			// Exclude notch area
			displayWidth -= displayCutout.getSafeInsetLeft() + displayCutout.getSafeInsetRight();
			displayHeight -= displayCutout.getSafeInsetTop() + displayCutout.getSafeInsetBottom();
		}
		// Largest allowed ratio of the long side to the short side
		double aspectRatio = 2.2777777777777777;
		if (displayWidth > displayHeight) {
			// Landscape mode
			if (((double)displayWidth / displayHeight) > aspectRatio) {
				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				int adjustedDisplayWidth = (int)(displayHeight * aspectRatio);
				layoutParams.width = adjustedDisplayWidth;
				layoutParams.height = displayHeight;
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.x = 0;
				layoutParams.y = 0;
				getWindow().setAttributes(layoutParams);
			}
		} else {
			// Portrait mode
			if (((double)displayHeight / displayWidth) > aspectRatio) {
				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				int adjustedDisplayHeight = (int)(displayWidth * aspectRatio);
				layoutParams.width = displayWidth;
				layoutParams.height = adjustedDisplayHeight;
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.x = 0;
				layoutParams.y = 0;
				getWindow().setAttributes(layoutParams);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustWindowForAspectRatio();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The logger is set before super.onCreate, so crash reporting is in place before the
		// inherited startup runs.
		CrashReporting.setLogger( new CrashLogger() {
			@Override
			public void log( String message ) {
				FirebaseCrashlytics.getInstance().log( message );
			}

			@Override
			public void logException( Throwable throwable ) {
				FirebaseCrashlytics.getInstance().recordException( throwable );
			}
		} );

		super.onCreate(savedInstanceState);
		adjustWindowForAspectRatio();
	}
}
