/*
 * Unity player activity subclass; onCreate only hands off to the Unity base class, so startup
 * behaves exactly as in UnityPlayerActivity.
 */
package com.dalralio.framework;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class SkyUnityActivity extends UnityPlayerActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
