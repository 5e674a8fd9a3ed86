// Stand-in for the Unity engine's UnityPlayer: the activity Unity runs in, and the messages that
// native code sends to the game, printed one a line as the game would receive them.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
