/*
 * Static bridge between Unity script code and Android. Methods tagged @UnityCallable take a JSON
 * argument string parsed by UnityParams, or take plain values, and then either act on the current
 * Unity activity (window flags, intents, listeners) or return device, store, consent and
 * notification data. Results flow back to Unity through UnityMessage and
 * UnityReflection.sendToUnity, which address Unity objects by name. Activity-based calls look up
 * the activity again each time through UnityReflection.GetUnityActivity, so Unity must already
 * have a current activity. Referrer, deep link and install referrer events reach Unity only after
 * startListen has run.
 */
package com.dalralio.framework.unity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.pelvinia.app.framework.BFApplication;
import com.pelvinia.app.framework.GdprConsent;
import com.hs.commom.HSUnityAcitivity;
import com.dalralio.framework.alarm.KSAlarm;
import com.dalralio.framework.alarm.Push;
import com.safedk.android.utils.Logger;

import install.InstallReferrer;
import install.InstallReferrerCallback;

import referrer.OpenReferrer;
import referrer.ReferrerChangeListener;

import deeplink.DeepLink;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

import applink.AppLinks;
import app.core.DeviceInfo;
import app.core.Logger2;
import core.MarketHelper;
import crash.CrashLogger;
import es.EsConfig;
import locale.CountryDetector;
import store.StoreUtils;

public class KS {
    public static final String TAG = KS.class.getName();

    /**
     * Name of the Unity game object that UnityMessage.send addresses; UnitySendMessage delivers
     * only when an object with this name exists in the loaded scene.
     */
    static final String DALRALIO_UNITY_OBJECT = "UnityDalralioSDKPlugin";
    static final String TEMP_CONFIG_FILE = "979886238ab723491.sa";


    /**
     * Can return null when Unity has no current activity, and the callers below dereference the
     * result directly.
     */
    public static Activity getUnityActivity() {
        return UnityReflection.GetUnityActivity();
    }

    public static HSUnityAcitivity getHSUnityActivity(){
        // Casting null yields null, and any other activity type throws ClassCastException, so
        // every caller requires the current Unity activity to be an HSUnityAcitivity.
        return (HSUnityAcitivity) UnityReflection.GetUnityActivity();
    }


    public static void OnLocalPushClick(JSONObject obj) {
        UnityMessage message = new UnityMessage("OnLocalPushClick");
        message.send();
    }


    @UnityCallable
    public static void LogFromUnity(String args) {
        // Expects a JSON string with tag and message keys, and the pair is only written to the
        // debug log.
        UnityParams params = UnityParams.parse(args);
        Logger2.debugWithTag(params.getString("tag"), params.getString("message"));
    }

    @UnityCallable
    public static void RegisterNotification(String args){
        UnityParams params = UnityParams.parse(args, "couldn't parse init params: " + args);
        Logger2.debugWithTag("onCreate ", "onCreate: CoinOrderMetas " + params.getString("alarm_infos"));
        // The raw alarm_infos string goes to KSAlarm unparsed, with the current Unity activity as
        // context.
        KSAlarm.initAlarm(getUnityActivity(), params.getString("alarm_infos"));
    }


    @UnityCallable
    public static void SetGdprGranted(String args){
        Logger2.debugWithTag("SetGdprGranted", "SetGdprGranted:" + args);
        UnityParams params = UnityParams.parse(args);
        // Reads the isGranted flag into GdprConsent; getNativePlist later reports the resulting
        // consent state.
        GdprConsent.setGranted(params.getBoolean("isGranted"));
    }

    @UnityCallable()
    public static void BackToHome(String args) {
        UnityParams params = UnityParams.parse(args);
        Logger2.debugWithTag("BackToHome", "BackToHome:" + args);
        // The work is delegated to the current HSUnityAcitivity.
        getHSUnityActivity().backToHome();
    }

    @UnityCallable()
    public static void FinishActivity(String args) {
        UnityParams params = UnityParams.parse(args);
    }



    /**
     * 获取用户已授权情况
     */
    @UnityCallable()
    public static String GetIABTCFConsentString() {
        // Opens the file named <package>_preferences, which is the name the default shared
        // preferences use, to read the IABTCF_PurposeConsents key.
        SharedPreferences bfSettings = getUnityActivity().getSharedPreferences(
                getUnityActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // When the key is absent this returns the four-letter text "null" rather than a Java null,
        // so Unity receives a string either way.
        return bfSettings.getString("IABTCF_PurposeConsents", "null");
    }

    @UnityCallable()
    public static int getStoreType() {
        Context context = getUnityActivity().getApplicationContext();

        // The installing package decides first, and 1 and 2 identify the two store installer
        // packages. Only when neither of them installed the app does the presence of an installed
        // store app decide, checked in the same order, with 0 when neither store is present.
        // Example: an app installed by some other package on a device with both stores present
        // returns 1.
        String installer = StoreUtils.getInstallerPackage(context);
        if ("com.android.vending".equals(installer) ){
            return 1;
        } else if ("com.amazon.venezia".equals(installer)) {
            return 2;
        } else {
            if (StoreUtils.hasPlayStore(context)){
                return 1;
            }else if (StoreUtils.hasAmazonStore(context)){
                return 2;
            }else{
                return 0;
            }
        }
    }



    @UnityCallable()
    public static float getSystemFontSize() {
        try {
            // Returns the user's text scale multiplier, for example 1.0 at the default setting and
            // larger when text is enlarged. The 0.0 returned on failure is never a real scale, so
            // callers can tell the two apart.
            return BFApplication.getInstance().getResources().getConfiguration().fontScale;
        } catch (Exception e){
            Log.e("getSystemFontSize", e.toString());
            CrashLogger.log("getSystemFontSize" + e.getMessage());
            return 0.0f;
        }
    }

    @UnityCallable()
    public static String GetNotificationInfo() {
        // Works as read-and-clear: the stored info is returned once and then replaced by an empty
        // string, so a second call returns "" until Push stores new info.
        // Push.reportedDisplayTypes is emptied at the same time.
        Push.reportedDisplayTypes.clear();
        String info = Push.notificationInfo;
        Push.notificationInfo = "";
        return info;
    }

    @UnityCallable()
    public static void SendEmail(String args) {
        UnityParams params = UnityParams.parse(args);
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps. The recipient and
        // subject come from the email and subject keys.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { params.getString("email") });
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("subject"));
        try {
            startActivityWithLog(getUnityActivity(), intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getUnityActivity(), "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }


    public static boolean IsNotificationEnabled(){
        return NotificationManagerCompat.from(getHSUnityActivity()).areNotificationsEnabled();
    }


    @UnityCallable
    public static void KeepScreenOn(String args) {
        final UnityParams params = UnityParams.parse(args);
        final boolean isKeepOn = params.getBoolean("isKeepScreenOn");

        // Window flag changes are posted with runOnUiThread because calls from Unity may arrive
        // off the UI thread. The flag is captured as a final local so the Runnable can read it.
        getUnityActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (isKeepOn) {
                    getUnityActivity().getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getUnityActivity().getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }


    @UnityCallable
    public static void rateUs() {
        final String appPackageName = getUnityActivity().getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        Activity activity = getUnityActivity();
        // Checking resolveActivity first avoids ActivityNotFoundException, so without a market
        // handler the call does nothing.
        if (marketIntent.resolveActivity(activity.getPackageManager()) != null) {
            startActivityWithLog(activity, marketIntent);
        }
    }



    @UnityCallable
    public static void openApp(String referrer, boolean redirectToStore) {
        Context context = BFApplication.getInstance();
        //try find app by referrer
        if (AppLinks.isInstalled(context, referrer)) {
            // Reached only when the app named by referrer is installed; the method then returns,
            // so the store is never opened in this case.
            String openBy = AppLinks.getOpenBy(context);
            // Spaces become dashes because the value is placed into the URI query without
            // escaping, so "My Game" becomes My-Game.
            openBy = openBy.replace(' ', '-');
            AppLinks.startUri(context, Uri.parse(String.format("slots://%s?openBy=%s", referrer, openBy)));
            return;
        }

        // Reached only when the app isn't installed, and the store opens only if redirectToStore
        // is true.
        if (redirectToStore) {
            MarketHelper.openMarket(referrer);
        }
    }



    @UnityCallable
    public static String GetAndroidId() {
        // Starts as the empty string, which is what gets returned when the lookup throws.
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(getUnityActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return androidId;
    }


    @UnityCallable()
    public static String getNativePlist() {
        JSONObject obj = new JSONObject();
        // An exception stops filling the object, and the keys put before it are still returned.
        try {
            obj.put("region", CountryDetector.getInstance().getRegion());
            // region_source is sim when the SIM country code is non-empty and setting otherwise.
            obj.put("region_source", TextUtils.isEmpty(CountryDetector.getInstance().getSimCountryCode()) ? "setting" : "sim");
            obj.put("deviceBrand", Build.MANUFACTURER);
            obj.put("AndroidSDKVersion", Build.VERSION.SDK_INT);
            // True only for the ACCEPTED state, so any other state reports false.
            boolean isGdprGranted = GdprConsent.getConsentState() == GdprConsent.ConsentState.ACCEPTED;
            boolean isGdprUser = GdprConsent.isGdprUser();
            obj.put("isGdprGranted", isGdprGranted);
            obj.put("isGdprUser", isGdprUser);
            obj.put("versionCode", DeviceInfo.getVersionCode());
            obj.put("osVersionCode", DeviceInfo.getOsVersionCode());
        }catch (Exception e){
        }
        String plistString = obj.toString();
        if (plistString.isEmpty()){
            CrashLogger.log(" BFConfig.getConfigMap is null");
        }
        return plistString;
    }




    /**
     * Each params entry is copied after ES_EVENT_NAME, so an entry with that same key replaces the
     * event name. A null map throws NullPointerException.
     */
    public static void sendESEvent(String esName, Map<String,Serializable> params) {
        UnityMessage message = new UnityMessage("SendEsEventForNativePlatform");
        message.put("ES_EVENT_NAME", esName);
        for (Map.Entry<String,Serializable> entry:params.entrySet()){
            message.put(entry.getKey(), entry.getValue());
        }
        message.send();
    }

    @UnityCallable
    public static void setEsRemoteUrl(String remote, String key, String secret){
        // A null or empty remote leaves all three settings unchanged, while key and secret are
        // stored as given even when empty.
        if (!TextUtils.isEmpty(remote)) {
            EsConfig.esUrl = remote;
            EsConfig.esKey = key;
            EsConfig.esSecret = secret;
            Logger2.debug("push ---  es : 修改了url  ----------------------");
        }
    }

    @UnityCallable
    public static void startListen(String referrerSource) {
        // KSAlarm.setIntentAction runs first, using the current Unity activity.
        KSAlarm.setIntentAction(getUnityActivity());

        // A null source falls back to a fixed default before it reaches InstallReferrer.start.
        if (referrerSource == null) {
            referrerSource = "Google";
        }
        // Referrer and deep link changes are forwarded through sendToUnity as OnOpenReferrer and
        // OnDeepLink events, and null values are dropped.
        getHSUnityActivity().addReferrerListener(new ReferrerChangeListener() {
            @Override
            public void onOpenReferrerChange(OpenReferrer referrer) {
                if (referrer != null) {
                    UnityReflection.sendToUnity("OnOpenReferrer", referrer.getSource(), referrer.getContent());
                }
            }
        });
        getHSUnityActivity().addDeepLinkListener(new DeepLink.DeepLinkListener() {
            @Override
            public void onChange(DeepLink deepLink) {
                if (deepLink != null) {
                    UnityReflection.sendToUnity("OnDeepLink", deepLink.getUri(), deepLink.getHost(), deepLink.getPath(), deepLink.getParameters());
                }
            }
        });
        // The install referrer result is forwarded as OnGetInstallReferrer, carrying the referrer
        // params, the source, and the click and install times.
        InstallReferrer.start(referrerSource, BFApplication.getInstance(), new InstallReferrerCallback() {
            @Override
            public void OnGetReferrer(String params, String source, long clickTime, long installTime) {
                UnityReflection.sendToUnity("OnGetInstallReferrer", params, source, clickTime, installTime);
            }
        });
    }

    /**
     * Starts the activity after logging the call through SafeDK; a null intent is ignored.
     */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // The log line above is written before this check, so a null intent is still logged.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
