package com.dranotix.voltron;

/**
 * The outcome of an executed request: data, or a failure.
 */
public class ResponseHolder<D> {
    private final D data;
    private final NetworkFailure failure;

    /**
     * Each constructor fills one side only; null data with no failure still counts as success.
     */
    public ResponseHolder(D data) {
        this.data = data;
        this.failure = null;
    }

    public ResponseHolder(NetworkFailure failure) {
        this.data = null;
        this.failure = failure;
    }

    public D getData() {
        return data;
    }

    public NetworkFailure getFailure() {
        return failure;
    }
}
