package com.pelvinia.wildclassic.identifier;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

/**
 * Results are delivered on a worker thread, never on the main thread by this contract.
 */
public interface Callback<T> {
    /**
     * Callback after completion
     *
     * @param t Result
     */
    @WorkerThread
    public void onComplete(@NonNull T t);
}
