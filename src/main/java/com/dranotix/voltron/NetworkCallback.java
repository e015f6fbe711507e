package com.dranotix.voltron;

/**
 * Receives the outcome of a {@link NetworkCall} on the main thread.
 */
public interface NetworkCallback<T> {
    void onSuccess(T result);

    /**
     * NetworkCall calls exactly one of onSuccess and onFail per execution.
     */
    void onFail(NetworkFailure error);
}
