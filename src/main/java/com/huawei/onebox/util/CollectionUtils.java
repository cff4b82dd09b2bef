/*
 * Null-safe emptiness checks that treat a null collection or map the same as an empty one.
 */
package com.huawei.onebox.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks for collections and maps.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        // Null is tested first, so isEmpty is never called on a null reference.
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
