/*
 * Holds one scheduled local notification: its display text, its scheduling data and a userInfo
 * JSON string. The scheduling data is an epoch-millisecond start and an optional repeat interval.
 * KSAlarm builds it from Unity params. Its JSON form travels in intent extras, and AlarmReceiver
 * and NotificationCancelReceiver turn that JSON back into an element.
 */
package com.dalralio.framework.alarm;

import com.esotericsoftware.jsonbeans.Json;
import com.dalralio.framework.unity.UnityParams;

public class AlarmElement {
    private static final String ALARM_NAME = "alarm_name";
    public String alarm_name;

    private static final String ALARM_FLAG = "alarm_flag";
    public int alarm_flag;

    private static final String NOTIFY_TYPE = "notifyType";
    /**
     * KSAlarm uses this as the PendingIntent request code, so elements sharing a value replace
     * each other's alarm. AlarmReceiver shows nothing when it is -1.
     */
    public int notifyType;

    private static final String TITLE = "title";
    public String title;

    private static final String CONTENT = "content";
    public String content;

    private static final String USER_INFO = "UserInfo";
    public String userInfo;

    private static final String REPEAT = "repeat";
    public boolean repeat = false;

    private static final String START_TIME = "startTime";
    public long startTime;

    private static final String REPEAT_INTERVAL = "repeatInterval";
    public long repeatInterval;

    /**
     * fromJson in the receivers needs this no-argument constructor to rebuild an element from the
     * text that toString writes.
     */
    public AlarmElement(){

    }

    public String toString(){
        return new Json().toJson(this).toString();
    }

    public AlarmElement(UnityParams params){
        alarm_name = params.getString(ALARM_NAME);
        alarm_flag = params.getInt(ALARM_FLAG);
        notifyType = params.getInt(NOTIFY_TYPE);
        title = params.getString(TITLE);
        content = params.getString(CONTENT);
        repeat = params.getBoolean(REPEAT);
        startTime = params.getLong(START_TIME);
        repeatInterval = params.getLong(REPEAT_INTERVAL);
        userInfo = params.getString(USER_INFO);
    }
}
