/*
 * Wraps static access to UnityPlayer: it reads the current activity and sends strings to named
 * Unity game objects. There are three sending paths. SendMessage passes a string through directly.
 * sendToUnity packs a method name and an argument array into JSON for NativeFacade.EmitEvent.
 * sendBigMessage splits long payloads into numbered chunks for the OnBigMessage method. The public
 * methods report exceptions to CrashLogger instead of throwing them.
 */
package com.dalralio.framework.unity;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import crash.CrashLogger;

import org.json.JSONObject;

import app.core.Logger2;
import task.Scheduler;

public class UnityReflection {
	private static final String MESSAGE_RECEIVER = "NativeFacade";
	private static final String BIG_MESSAGE_RECEIVER = "OnBigMessage";

	public static Activity GetUnityActivity() {
		try {
			return UnityPlayer.currentActivity;
		} catch (Exception e) {
			Log.d(KS.TAG, e.toString());
		}
		return null;
	}

	public static void SendMessage(String obj, String method, String msg) {
		try {
			UnityPlayer.UnitySendMessage(obj, method, msg);
		} catch (Exception e) {
			Log.d(KS.TAG, e.toString());
			CrashLogger.logException(e);
		}
	}

	/**
	 * The map becomes a JSON object string before chunking; if the conversion fails, it is logged
	 * and nothing is sent.
	 */
	public static void sendBigMessage(final String method, final Map<String, Serializable> message) {
		try {
			JSONObject obj = new JSONObject(message);
			sendBigMessage(MESSAGE_RECEIVER, method, obj.toString());
		} catch (Exception e){
			CrashLogger.logException(e);
		}
	}

	public static void sendToUnity(final String method, final Object... args) {
		try {
			Map<String, Object> message = new HashMap<>();
			message.put("method", method);
			// Unity receives one JSON string holding the method name and, under args, the
			// arguments in call order, as when startListen sends OnDeepLink with the uri, host,
			// path and parameters.
			message.put("args", args);
			String json = (new JSONObject(message)).toString();
			SendMessage(MESSAGE_RECEIVER, "EmitEvent", json);
		} catch (Exception e){
			CrashLogger.logException(e);
		}
	}

	public static void sendBigMessage(final String method, final String message) {
		try {
			sendBigMessage(MESSAGE_RECEIVER, method, message);
		} catch (Exception e) {
			CrashLogger.logException(e);
		}
	}

	/**
	 * Chunk size in characters, not bytes: 10 * 1024 = 10240.
	 */
	private static int MAX_LENGTH = 1024 * 10;
	private static void sendBigMessage(final String gameobject, final String method, final String message) {
		// An empty object name, method or message sends nothing and returns silently.
		if (TextUtils.isEmpty(gameobject) || TextUtils.isEmpty(method) || TextUtils.isEmpty(message)) {
			return;
		}

		// The combined text method, comma, message is what gets chunked, so the method name sits
		// at the start of chunk 0.
		StringBuilder builder = new StringBuilder(method);
		builder.append(",");
		builder.append(message);

		Logger2.debug("Sharp: sendBigMessage start =" + message.length() + " index:" + 0);
		final Scheduler scheduler = new Scheduler();
		int index = 0;
		Logger2.debug("Sharp: Android" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ") MAX_LENGTH:" + MAX_LENGTH);

		Logger2.debug("Sharp: sendBigMessage ===============================>>>");
		while (!TextUtils.isEmpty(builder)) {
			// index of the chunk built in this pass; the last chunk is prefixed with "e"
			final int tIndex = index;
			final String msg;
			// Full chunks get their index and a comma as a prefix, and the final chunk gets e plus
			// its index, marking the end of the stream. Example: method M with a 20000-char
			// message gives 20002 characters. That splits into "0," plus 10240 characters, then
			// "e1," plus the remaining 9762.
			if (builder.length() > MAX_LENGTH) {
				msg = index + "," + builder.substring(0, MAX_LENGTH);
				builder.delete(0, MAX_LENGTH);
				index++;
			} else {
				msg = "e"+ index + "," + builder;
				builder = new StringBuilder();
			}
			Logger2.debug("Sharp: sendBigMessage =" + msg.length() + " ------>> index:" + tIndex);

			// Each chunk is posted with a delay argument of tIndex * 10, spacing the chunks 0, 10,
			// 20 and so on, in index order.
			scheduler.post(new Runnable() {
				public void run() {
					UnityPlayer.UnitySendMessage(gameobject, BIG_MESSAGE_RECEIVER, msg);

					Logger2.debug("Sharp: sendBigMessage ing =" + msg.length() + " =========>> index:" + tIndex);
					//下面是截取日志。
					if (tIndex >= 52 && tIndex < 55){
						// Only chunks with index 52 to 54 are written to the log in full.
						Logger2.debug("Sharp: " + tIndex + "[[[" + msg + "]]]");
					}
				}
			}, tIndex * 10);
		}
		// index here is the last chunk's index, which is one less than the number of chunks.
		Logger2.debug("Sharp: sendBigMessage =============== succeed =" + message.length() + " index:" + index);


	}
}
