/*
 * Wraps the Answers custom-event call so that any throwable it raises is logged instead of
 * reaching the caller.
 */
package events;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import app.core.Logger2;

/**
 * Reports a named analytics event through Answers.
 */
public class EventTracker {
    public static void sendEvent(String name) {
        try {
            Answers.getInstance().logCustom(new CustomEvent(name));
        } catch (Throwable e) {
            Logger2.error(e.getMessage());
        }
    }
}
