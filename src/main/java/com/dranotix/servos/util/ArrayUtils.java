package com.dranotix.servos.util;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Contains useful {@code static} methods for operations involving arrays.
 */
@SuppressWarnings("WeakerAccess")
public final class ArrayUtils {

    private ArrayUtils() {
        // Prevents instantiation
    }

    /**
     * Converts an array of {@link Long} objects into an array of primitive {@code long}s.
     * @param array An array of {@link Long} objects
     * @return An array of {@code long}s
     */
    public static long[] toPrimitives(Long... array) {
        // Unboxing throws NullPointerException if any element is null; an empty input gives an
        // empty array.
        final long[] primitives = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            primitives[i] = array[i];
        }
        return primitives;
    }

    /**
     * Converts a {@link List} of {@link Long} objects into an array of
     * primitive {@code long}s.
     * @param list A {@link List} of {@link Long} objects
     * @return An array of {@code long}s
     */
    public static long[] toPrimitives(final List<Long> list) {
        // Sizing the array to the list lets toArray fill it directly instead of allocating
        // another.
        return toPrimitives(list.toArray(new Long[list.size()]));
    }

    /**
     * Combines two or more arrays into one.
     * @param clazz Class type of the items contained in the array. Null values are not
     *              allowed.
     * @param arrays An array of arrays ([][]) of type T[].
     * @param <T> Generic type of the items contained in the arrays
     * @return An array containing the items of the passed-in array
     */
    public static <T> T[] combineArrays(Class<T> clazz, T[]... arrays) {
        // Null inner arrays are skipped in both passes, so they add nothing; for lengths 2, null
        // and 3 the result has length 5.
        int totalLength = 0;
        for (T[] cur : arrays) {
            //noinspection ConstantConditions
            if (cur != null) {
                totalLength += cur.length;
            }
        }

        // Array.newInstance is needed because a generic T[] cannot be created directly; clazz
        // fixes the runtime element type.
        T[] result =
                (T[]) Array.newInstance(clazz, totalLength);
        int offset = 0;
        for (T[] cur : arrays) {
            //noinspection ConstantConditions
            if (cur != null) {
                System.arraycopy(cur, 0, result, offset, cur.length);
                offset += cur.length;
            }
        }
        return result;
    }
}
