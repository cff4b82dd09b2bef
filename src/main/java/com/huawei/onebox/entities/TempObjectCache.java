/*
 * Hands objects from one screen to the next through one shared map. A caller stores a value under
 * a key and the next reader removes it, so each stored value can be fetched only once.
 */
package com.huawei.onebox.entities;

import java.util.HashMap;
import java.util.List;

/**
 * this class is used when the current activity jump to next activity,the cache object .
 */
public class TempObjectCache {

    private static TempObjectCache objectCatch = null;
    HashMap<String, Object> objectMap = new HashMap<String, Object>();

    public static TempObjectCache instance() {

        if (objectCatch == null) {
            objectCatch = new TempObjectCache();
        }

        return objectCatch;
    }

    public void putObject(String key, Object obj) {
        objectMap.put(key, obj);
    }

    public Object getObject(String key) {
        return objectMap.remove(key);
    }

    public <T>void putObjectList(String key, List<T> obj) {
        objectMap.put(key, obj);
    }

    @SuppressWarnings("unchecked")
    public <T>List<T> getObjectList(String key) {
        List<T> result = null;

        // The entry is removed before the type check, so a non-list value is discarded even when
        // the exception is thrown; a missing key returns null.
        Object tempObj = objectMap.remove(key);

        if (tempObj != null) {
            if (tempObj instanceof List<?>) {
                result = (List<T>) tempObj;

            } else {
                throw new RuntimeException("the object type is not list!");

            }
        }

        return result;

    }


}
