/*
 * Singleton map of query parameters appended to the upload token URL. This class only adds or
 * overwrites entries, and getAtomMap returns the live map, not a copy.
 */
package com.quavatro.cyvozo.file.upload.manager;

import java.util.HashMap;

public class UploadAtomManager {
    private static final UploadAtomManager ourInstance = new UploadAtomManager();

    private HashMap<String, String> atomMap = new HashMap<>();

    public static UploadAtomManager getInstance() {
        return ourInstance;
    }

    private UploadAtomManager() {
    }

    public void setUid(String uid) {
        atomMap.put("uid",uid);
    }

    public void setExtras(HashMap<String, String> extras) {
        atomMap.putAll(extras);
    }

    public HashMap<String, String> getAtomMap() {
        return atomMap;
    }


}
