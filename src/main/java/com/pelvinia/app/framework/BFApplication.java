/*
 * Sets up the app process: attachBaseContext captures the application context, records the launch
 * and derives the logging flag, then onCreate publishes the singleton, makes sure a persisted
 * installation UUID exists and starts GDPR consent tracking. The process name is resolved lazily,
 * first from /proc/<pid>/cmdline and then from ActivityManager, and is cached in a static field.
 * isMainProcess compares that name with the package name and caches the answer. The static
 * appContext must be set before any of these helpers run, which attachBaseContext guarantees
 * because the platform calls it before onCreate.
 */
package com.pelvinia.app.framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.UUID;

import app.core.AppLaunch;
import app.core.Logger2;
import app.core.PrefsManager;
import app.core.ProviderCaller;
import events.EventTracker;

public class BFApplication extends Application
{
	public static BFApplication instance;

	private static Context appContext;
	public static Context getAppContext() {return appContext;}
	public static BFApplication getInstance() {return instance;}


	public static String channel;
	public static boolean loggingEnabled;

	private static String installationUuid;


	//
	// Installation id
	//

	// Reads the stored installation uuid and creates and stores a new one if there is none yet
	private void ensureInstallationUuid() {
		// An empty default stands for "not stored yet", so the first launch and a cleared
		// preference both lead to a new random UUID being written.
		installationUuid = PrefsManager.getForContext(appContext).getString("hs.app.application.installation_uuid", "");

		if (TextUtils.isEmpty(installationUuid)) {
			installationUuid = UUID.randomUUID().toString();
			PrefsManager.getForContext(appContext).putString("hs.app.application.installation_uuid", installationUuid);
		}

	}


	//
	// Process
	//

	private static String processName;

	/**
	 * A Boolean rather than a boolean so that null means "not computed"; after the first call the
	 * cached answer is returned even if the process name is later resolved differently.
	 */
	private static Boolean mainProcessFlag;
	public static boolean isMainProcess()
	{
		// An empty or unresolvable process name is treated as the main process; appContext must
		// already be set or getPackageName throws.
		if (mainProcessFlag == null)
			mainProcessFlag = TextUtils.isEmpty(getProcessName()) || TextUtils.equals(getProcessName(), appContext.getPackageName());

		return mainProcessFlag;
	}


	private static String queryProcessName()
	{
		String processName = null;

		//
		// Try to grab process name from system
		//

		// The reader is closed however the read ends.
		try (BufferedReader cmdlineReader = new BufferedReader(new FileReader(new File("/proc/" + android.os.Process.myPid() + "/cmdline"))))
		{

			// String.trim strips every character up to U+0020, which removes the trailing NUL
			// bytes of cmdline; an empty file makes readLine return null, and the resulting
			// exception is caught below.
			processName = cmdlineReader.readLine().trim();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// if raw reading fails fall back to ActivityManager
		if (TextUtils.isEmpty(processName))
		{
			ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
			if (infos != null)
			{
				int pid = android.os.Process.myPid();
				for (ActivityManager.RunningAppProcessInfo info: infos)
				{
					if (info.pid == pid)
					{
						processName = info.processName;
						break;
					}
				}
			}
		}

		return processName;
	}

	public static void setAppContext(Context context) {
		// Only the first context is kept, but attachBaseContext assigns appContext directly and so
		// wins over any earlier call here.
		if(appContext == null) {
			BFApplication.appContext = context.getApplicationContext();
		}
	}
	public static String getProcessName()
	{
		// Only a non-empty result is cached, so a failed lookup is retried on the next call.
		if (TextUtils.isEmpty(processName))
			processName = queryProcessName();

		return processName;
	}

	//
	// </: Process
	//



	//
	// <: Lifecycle related
	//

	protected String getChannel()
	{
		return "";
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);

		// Set here instead of onCreate so that getAppContext works for AppLaunch and for
		// everything onCreate later calls, including GdprConsent.init.
		BFApplication.appContext = this;
		channel = getChannel();

		AppLaunch.initialize(this, channel);
        AppLaunch.recordLaunch(this);

        loggingEnabled = Logger2.isDebuggable();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.debugWithTag("BFApplication", "Application onCreate start, process name = " + getProcessName());

		ProviderCaller.markFailureTime();

		AppLaunch.initOnce(this);

		// getInstance returns null until this line, so code run from attachBaseContext or
		// AppLaunch.initOnce cannot rely on it.
		instance = this;

		ensureInstallationUuid();

		// Must run after appContext is set, because GdprConsent reads its preferences through
		// getAppContext.
		GdprConsent.init();

		EventTracker.sendEvent("BF_APPLICATION_CREATED");
	}

	//
	// </: Lifecycle related
	//
}
