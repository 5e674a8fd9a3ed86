package task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main looper after a delay.
 */
public class Scheduler {
    /**
     * Bound to the main looper, so tasks run on the UI thread whatever thread calls post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }
}
