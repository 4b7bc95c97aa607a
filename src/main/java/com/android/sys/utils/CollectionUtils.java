/*
 * Null-tolerant emptiness checks and an intersection of two lists that keeps the first list's
 * order.
 */
package com.android.sys.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Items of first that second also holds, in first's order.
     */
    public static <T> List<T> intersection(List<T> first, List<T> second) {
        // A new list is returned even when an input is null or empty, so callers never get null.
        List<T> result = new ArrayList<T>();
        if (isEmpty(first) || isEmpty(second)) {
            return result;
        }
        for (T item : first) {
            // The result.contains check drops repeats: a first list of [a, b, a] with a second
            // list of [a] gives [a].
            if (second.contains(item) && !result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
