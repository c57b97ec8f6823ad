package com.quavatro.cyvozo.file.upload.model;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The headers the upload's PUT must carry, each name with its values, as the token reply gives
 * them.
 */
public class UploadUrlHeaderEntity extends LinkedHashMap<String, List<String>> {
    private static final long serialVersionUID = 1;
}
