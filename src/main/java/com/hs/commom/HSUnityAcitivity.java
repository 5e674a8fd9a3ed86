package com.hs.commom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalralio.framework.SkyUnityActivity;
import com.dalralio.framework.alarm.AlarmElement;
import com.dalralio.framework.alarm.AlarmReceiver;
import com.dalralio.framework.alarm.Push;
import com.dalralio.framework.unity.KS;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.Logger2;
import deeplink.DeepLink;
import referrer.OpenReferrer;
import referrer.ReferrerChangeListener;

/**
 * The game's activity: it reads each intent it is started or reached with and tells the game's
 * listeners the deep link and open referrer it brings, and hands notification taps to KS.
 */
public class HSUnityAcitivity extends SkyUnityActivity {
    // The game adds listeners from its own thread while intents arrive on the main thread.
    private final List<ReferrerChangeListener> referrerListeners = new CopyOnWriteArrayList<>();
    private final List<DeepLink.DeepLinkListener> deepLinkListeners = new CopyOnWriteArrayList<>();
    private volatile OpenReferrer openReferrer;
    private volatile DeepLink deepLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent for later readers.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Moves the whole task back, even when this activity isn't its root.
     */
    public void backToHome() {
        moveTaskToBack(true);
    }

    /**
     * The listener hears the current referrer at once, if there is one, and each later one.
     */
    public void addReferrerListener(ReferrerChangeListener listener) {
        // Added before the current value is read, so a referrer set meanwhile is heard at least
        // once, maybe twice.
        referrerListeners.add(listener);
        OpenReferrer current = openReferrer;
        if (current != null) {
            listener.onOpenReferrerChange(current);
        }
    }

    /**
     * The listener hears the current deep link at once, if there is one, and each later one.
     */
    public void addDeepLinkListener(DeepLink.DeepLinkListener listener) {
        // Same order as addReferrerListener: a link set meanwhile is never missed, at worst heard
        // twice.
        deepLinkListeners.add(listener);
        DeepLink current = deepLink;
        if (current != null) {
            listener.onChange(current);
        }
    }

    /**
     * Each intent replaces the current deep link and referrer; an intent without them leaves none.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The notification tap is handled before the link and referrer are replaced.
        if (intent.hasExtra(AlarmReceiver.LaunchWithNotification)) {
            onNotificationClick(intent.getStringExtra(AlarmElement.class.getSimpleName()));
        }

        Uri uri = intent.getData();
        // Both fields are set before any listener runs, so a listener added from a callback hears
        // the new values.
        deepLink = uri == null ? null : new DeepLink(uri);
        openReferrer = OpenReferrer.fromIntent(intent);
        Logger2.debugWithTag("HSUnityAcitivity", "intent deepLink: " + uri + " referrer: "
                + (openReferrer == null ? null : openReferrer.getSource()));

        if (deepLink != null) {
            for (DeepLink.DeepLinkListener listener : deepLinkListeners) {
                listener.onChange(deepLink);
            }
        }
        // A null referrer keeps listeners silent; they aren't told that it was cleared.
        if (openReferrer != null) {
            for (ReferrerChangeListener listener : referrerListeners) {
                listener.onOpenReferrerChange(openReferrer);
            }
        }
    }

    /**
     * A local notification carries its alarm as JSON; a remote push carries none and is skipped.
     */
    private void onNotificationClick(String alarmJson) {
        if (TextUtils.isEmpty(alarmJson)) {
            return;
        }
        // KS.GetNotificationInfo hands it to the game once.
        Push.notificationInfo = alarmJson;
        // Push.notificationInfo is kept even when the text is not valid JSON; only the KS click
        // call is skipped.
        try {
            KS.OnLocalPushClick(new JSONObject(alarmJson));
        } catch (JSONException e) {
            Logger2.debugWithTag("HSUnityAcitivity", "bad notification info: " + e.getMessage());
        }
    }
}
