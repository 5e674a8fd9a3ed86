package com.dalralio.framework.alarm;

import com.esotericsoftware.jsonbeans.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for the list of alarms persisted in shared preferences under KSAlarm.ALARMLIST_LOCAL.
 */
public class AlarmInfos {
    List<AlarmElement> LocalAlarmInfos = new ArrayList<AlarmElement>();

    /**
     * The JSON form is what saveAlarmInfos writes and what getAlarmInfos reads back.
     */
    public String toString(){
        return new Json().toJson(this).toString();
    }
}
