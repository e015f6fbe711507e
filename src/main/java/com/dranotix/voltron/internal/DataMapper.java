package com.dranotix.voltron.internal;

/**
 * Maps a raw network response to the data handed to callers.
 */
public interface DataMapper<R, D> {
    /**
     * Turns one raw response of type R into the caller's data of type D.
     */
    D map(R raw);
}
