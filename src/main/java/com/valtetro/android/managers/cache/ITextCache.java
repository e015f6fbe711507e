package com.valtetro.android.managers.cache;

/**
 * Interface for text-based caching systems.
 *
 * This interface supports the attempt to get data for a particular instance
 * and set the data for a particular instance
 *
 * @param <T> - must support the ITextCachable interface
 */
public interface ITextCache<T extends ITextCachable> {

    /**
     * Attempts to load the passed item with the cached text data matching the
     * item's unique key.
     *
     * @param item to hold the data retrieved from the cache
     * @return true if the data is successfully retrieved
     */
    boolean getItemData(T item);

    /**
     * Delete all items from the cache
     */
    void purge();

    /**
     * Caches the data supplied by the passed item.
     *
     * @param item the data provider
     * @return true if the data is successfully cached
     */
    boolean putItemData(T item);

    /**
     * Removes the cache data associated with the supplied item (as identified
     * by its unique key)
     *
     * @param item whose unique key will be used to identify which data
     *             file in the cache is removed
     */
    void removeItemData(T item);

}
