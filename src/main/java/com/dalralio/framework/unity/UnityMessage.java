/*
 * Collects Serializable values under a Unity method name and delivers them as one string to the
 * game object named by KS.DALRALIO_UNITY_OBJECT. Callers create a message, chain put calls, then
 * call send or sendError. The map is serialized through UnityParams at send time, so a later put
 * shows up only in a later send. Delivery failures inside send's try block are logged to
 * CrashLogger rather than thrown.
 */
package com.dalralio.framework.unity;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import crash.CrashLogger;

public class UnityMessage implements Serializable {
	private String methodName;
	private Map<String, Serializable> params = new HashMap<>();
	
	public UnityMessage(String method) {
		methodName = method;
	}

	/**
	 * Copies callback_id from the request params when it is present, so the reply carries the same
	 * id; without it the new message starts with no params.
	 */
	public static UnityMessage createWithCallbackFromParams(String method, UnityParams params) {
		UnityMessage message = new UnityMessage(method);
		if (params.hasString("callback_id")) {
			message.put("callback_id", params.getString("callback_id"));
		}
		return message;
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made through it appear in the next send.
	 */
	public Map<String, Serializable> getParams(){
		return this.params;
	}

	/**
	 * Returns this so calls can be chained, and a repeated name replaces the earlier value.
	 */
	public UnityMessage put(String name, Serializable value) {
		params.put(name, value);
		return this;
	}
	
	public UnityMessage putCancelled() {
		return this.put("cancelled", true);
	}
	
	public UnityMessage putID(String id) {
		return this.put("id", id);
	}
	
	public void send() {
		String message = new UnityParams(params).toString();
		if (message == null || message.isEmpty()) {
			CrashLogger.log(methodName + "[error] message is null");
		}
		CrashLogger.log(methodName + "[send] message length is " + message.length());

		try {
			// UnityReflection.SendMessage catches only Exception, so an UnsatisfiedLinkError from
			// the native Unity call propagates to the handler below.
			UnityReflection.SendMessage(KS.DALRALIO_UNITY_OBJECT, methodName, message);
		} catch (UnsatisfiedLinkError e){
			// Message wasn't sent yet because Unity wasn't initialized
			Log.v(KS.TAG, "message not send, Unity not initialized");
			CrashLogger.logException(e);
		} catch (Exception e){
			CrashLogger.logException(e);
		}
	}

	public void sendError(String error) {
		// Adds or overwrites the error entry before sending, so the message also carries
		// everything put earlier.
		this.put("error", error);
		this.send();
	}

	public String toJson() {
		return new UnityParams(params).toString();
	}
}
