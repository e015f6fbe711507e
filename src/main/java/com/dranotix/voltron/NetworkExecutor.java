package com.dranotix.voltron;

import android.support.annotation.NonNull;

import com.dranotix.voltron.internal.DataMapper;

/**
 * Runs a request and turns its raw response into data or a failure.
 */
public abstract class NetworkExecutor<R, D> {
    protected final DataMapper<R, D> mapper;
    protected final NetworkRequester<R> networkRequester;

    protected NetworkExecutor(DataMapper<R, D> mapper, NetworkRequester<R> networkRequester) {
        this.mapper = mapper;
        this.networkRequester = networkRequester;
    }

    /**
     * Must not return null, since NetworkCall reads the holder's failure without a null check.
     */
    @NonNull
    public abstract ResponseHolder<D> onExecute();

    public void cancel() {
        networkRequester.cancel();
    }
}
