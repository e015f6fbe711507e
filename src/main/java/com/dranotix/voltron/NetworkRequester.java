package com.dranotix.voltron;

/**
 * Makes one blocking request and returns its raw response.
 */
public interface NetworkRequester<R> {
    /**
     * Blocks until done; NetworkCall runs it on a worker thread, and failures surface as unchecked
     * exceptions.
     */
    R makeRequest() throws RuntimeException;

    void cancel();
}
