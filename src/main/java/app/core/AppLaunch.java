/*
 * Tracks app launches in static, process-wide state. Each recordLaunch call copies old records
 * once, reads the first and last launch records (JSON strings in a per-package "_launch_info"
 * SharedPreferences file) and repairs one that is missing. It then stores a new current record
 * whose launchId is one more than the last. initOnce runs recordLaunch only on its first call,
 * while initialize just stores the application and client tag.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLaunch {

    /*
    * 第一次启动和最后一次启动的信息，作为历史信息 存储在SharedPreferences 里面
    * */

    private static LaunchInfo currentLaunch;
    /**
     * firstLaunch and lastLaunch hold the records as read at startup. After a repeat launch,
     * lastLaunch still points at the previous launch in memory, while the stored last record is
     * already the current one.
     */
    private static LaunchInfo firstLaunch;
    private static LaunchInfo lastLaunch;
    private static boolean initialized;
    private static Application application;
    private static String clientTag;

    static {
        clientTag = "";
    }

    public static void initialize(Application application, String clientTag) {
        AppLaunch.setClientTag(clientTag);
        AppLaunch.application = application;
    }

    /**
     * Only the first call does anything; later calls return at once, even with a different
     * Application. recordLaunch is also skipped if a launch was already recorded by a direct
     * recordLaunch call.
     */
    public static void initOnce(Application app) {
        if (initialized) {
            return;
        }
        initialized = true;
        application = app;
        if (currentLaunch == null) {
            AppLaunch.recordLaunch(app);
        }
    }

    public static void recordLaunch(final Application application) {
        AppLaunch.application = application;
        final SharedPreferences preferences = application.getSharedPreferences(PackageHelper.getPackageName(application) + "_launch_info", Context.MODE_PRIVATE);

        //兼容代码
        final File updateFile = new File(application.getFilesDir() + "launchinfoupdateflag");
        // The flag file marks the copy from the older "_preferences" file as done. If
        // createNewFile fails, the exception is swallowed and the copy runs again next launch.
        // putString with a null value removes the key, so a missing old record stays missing.
        if (!updateFile.exists()) {
            SharedPreferences oldPref = application.getSharedPreferences(PackageHelper.getPackageName(application) + "_preferences", Context.MODE_PRIVATE);
            final SharedPreferences newPref = application.getSharedPreferences(PackageHelper.getPackageName(application) + "_launch_info", Context.MODE_PRIVATE);
            newPref.edit().putString("bf.app.application.first_launch_info", oldPref.getString("bf.app.application.first_launch_info", null)).commit();
            newPref.edit().putString("bf.app.application.last_launch_info", oldPref.getString("bf.app.application.last_launch_info", null)).commit();

            try {
                updateFile.createNewFile();
            } catch (Exception e) {
            }
        }
        firstLaunch = LaunchInfo.fromJson(preferences.getString("bf.app.application.first_launch_info", null));
        lastLaunch = LaunchInfo.fromJson(preferences.getString("bf.app.application.last_launch_info", null));

        //当有错误，最后一次启动和第一次启动数据 出现不一致的时候，就将这个不一致的做为第一次或者最后一次启动存储
        if (firstLaunch == null && lastLaunch != null) {
            firstLaunch = lastLaunch;
            preferences.edit().putString("bf.app.application.first_launch_info", firstLaunch.toString()).apply();
        } else if (firstLaunch != null && lastLaunch == null) {
            lastLaunch = firstLaunch;
            preferences.edit().putString("bf.app.application.last_launch_info", lastLaunch.toString()).apply();
        }

        //记录当前的启动信息
        currentLaunch = new LaunchInfo();
        currentLaunch.appVersionCode = DeviceInfo.getAppVersionCode(application);
        currentLaunch.appVersion = DeviceInfo.getAppVersion(application);
        currentLaunch.osVersion = DeviceInfo.getOsVersion();

        // With no stored history, launchId starts at 1 and the same record is saved as both first
        // and last.
        if (firstLaunch == null && lastLaunch == null) {
            currentLaunch.launchId = 1;
            preferences.edit().putString("bf.app.application.last_launch_info", currentLaunch.toString()).apply();

            firstLaunch = currentLaunch;
            preferences.edit().putString("bf.app.application.first_launch_info", firstLaunch.toString()).apply();

            lastLaunch = currentLaunch;
        } else if (firstLaunch != null && lastLaunch != null) {
            // Example: a stored last record with launchId 4 gives this launch id 5. Only the last
            // record is rewritten; the first stays fixed.
            currentLaunch.launchId = lastLaunch.launchId + 1;
            preferences.edit().putString("bf.app.application.last_launch_info", currentLaunch.toString()).apply();
        }
    }

    public static void setClientTag(String tag) {
        clientTag = tag;
    }

    public static class LaunchInfo {
        public int launchId;
        public int appVersionCode;
        public String appVersion;
        public String osVersion;

        private static String launchIdKey = "launchId";
        private static String versionCodeKey = "appVersionCode";
        private static String versionKey = "appVersion";
        private static String osVersionKey = "osVersion";


        /**
         * Returns null for a null or empty string, or when launchId, appVersion or osVersion is
         * absent, because getInt and getString throw for them. appVersionCode is optional and
         * defaults to -1.
         */
        static LaunchInfo fromJson(String jsonString) {
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }

            try {
                JSONObject json = new JSONObject(jsonString);
                LaunchInfo info = new LaunchInfo();
                info.launchId = json.getInt(launchIdKey);
                info.appVersionCode = json.optInt(versionCodeKey, -1);
                info.appVersion = json.getString(versionKey);
                info.osVersion = json.getString(osVersionKey);
                return info;
            } catch (JSONException ignore) {
                return null;
            }
        }

        @Override
        public String toString() {
            String jsonString = "";
            try {
                JSONObject json = new JSONObject();
                json.put(launchIdKey, launchId);
                json.put(versionCodeKey, appVersionCode);
                json.put(versionKey, appVersion);
                json.put(osVersionKey, osVersion);
                jsonString = json.toString();
            } catch (JSONException ignore) {
                jsonString = "";
            }
            return jsonString;
        }
    }
}
