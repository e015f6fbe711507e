package com.valtetro.android.managers.cache;

/**
 * Implementations must give a key that can serve as a file name, because TextDiskCache names the
 * cache file after it.
 */
public interface ITextCachable {

    /**
     * Returns the data of the object in a string form that may be stored
     * in an external cache.
     *
     * @return a string that contains all information that essentially defines the object and
     * can be used to instantiate it at a later time.
     */
    String getDataAsText();

    /**
     * The unique identifier of this object for caching purposes
     *
     * @return a string to uniquely identify the object in the cache
     */
    String getUniqueKey();

    /**
     * Load the object with the data supplied by the passed in string, encoding
     *
     * @param source The string form of the object which can be parsed into the
     *               object.
     * @return true if successful, false otherwise
     */
    boolean loadFromText(String source);
}
