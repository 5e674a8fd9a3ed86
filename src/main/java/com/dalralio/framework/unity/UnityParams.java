package com.dalralio.framework.unity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import crash.CrashLogger;

/**
 * Parameters of a Unity call, backed by a JSON object; a missing key reads as the type's empty
 * value.
 */
public class UnityParams {
    private final JSONObject json;

    /**
     * Null or empty text gives empty params; text that is not a JSON object throws.
     */
    public UnityParams(String json) throws JSONException {
        // A JSON array or other non-object text also throws here.
        this(TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json));
    }

    /**
     * The map's entries become the JSON object's keys and values.
     */
    public UnityParams(Map<String, Serializable> params) {
        this(new JSONObject(params));
    }

    private UnityParams(JSONObject json) {
        this.json = json;
    }

    /**
     * The message quotes the raw args, so bad text shows up in the crash log.
     */
    public static UnityParams parse(String args) {
        return parse(args, "couldn't parse params: " + args);
    }

    /**
     * Bad JSON is logged with the given message and gives empty params.
     */
    public static UnityParams parse(String args, String errorMessage) {
        try {
            return new UnityParams(args);
        } catch (JSONException e) {
            CrashLogger.log(errorMessage);
            return new UnityParams(new JSONObject());
        }
    }

    /**
     * A missing key gives "", getBoolean false, getInt and getLong 0.
     */
    public String getString(String key) {
        return json.optString(key);
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key);
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    /**
     * True only for a string value, not for a number, boolean or JSON null.
     */
    public boolean hasString(String key) {
        return json.opt(key) instanceof String;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
