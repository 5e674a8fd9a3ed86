package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    /**
     * Always posts to the main looper, so the task runs later even when called on the UI thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Each call makes a new Handler; all share the main looper's queue.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
