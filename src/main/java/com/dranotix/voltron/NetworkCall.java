/*
 * execute starts a new thread for each call, runs executor.onExecute there, and posts the holder
 * to the main looper. There, a non-null failure goes to onFail and anything else goes to
 * onSuccess.
 */
package com.dranotix.voltron;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its executor on a worker thread and reports the outcome on the main thread.
 */
public class NetworkCall<T> {
    private final NetworkExecutor<?, T> executor;

    public NetworkCall(NetworkExecutor<?, T> executor) {
        this.executor = executor;
    }

    public void execute(final NetworkCallback<T> callback) {
        // Bound to the main looper, so execute may be called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseHolder<T> holder = executor.onExecute();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.getFailure() != null) {
                            callback.onFail(holder.getFailure());
                        } else {
                            // Data may be null here, because only the failure decides the branch.
                            callback.onSuccess(holder.getData());
                        }
                    }
                });
            }
        }, "voltron-call").start();
    }

    public void cancel() {
        // Only the executor is told, and whatever onExecute returns is still posted and delivered.
        executor.cancel();
    }
}
