/*
 * Maps a file extension to a numeric opener id, using one lazily built shared map. A lookup that
 * misses falls back to the id stored under "unknown".
 */
package com.bradavex.securesnaps.cache;

import java.util.HashMap;

public class ExtensionOpenMap {

    private static ExtensionOpenMap instance;
    private HashMap<String, Integer> extensionOpeners;

    /**
     * Keys are case-sensitive, so each extension is entered only in all-lowercase and
     * all-uppercase form. A mixed-case spelling is not a key.
     */
    private ExtensionOpenMap() {
        extensionOpeners = new HashMap<>();
        extensionOpeners.put("gif", 5);
        extensionOpeners.put("GIF", 5);
        extensionOpeners.put("jpg", 5);
        extensionOpeners.put("JPG", 5);
        extensionOpeners.put("bmp", 5);
        extensionOpeners.put("BMP", 5);
        extensionOpeners.put("webp", 5);
        extensionOpeners.put("WEBP", 5);
        extensionOpeners.put("mp4", 2);
        extensionOpeners.put("MP4", 2);
        extensionOpeners.put("3gp", 2);
        extensionOpeners.put("3GP", 2);
        extensionOpeners.put("webm", 2);
        extensionOpeners.put("WEBM", 2);
        extensionOpeners.put("mkv", 2);
        extensionOpeners.put("MKV", 2);
        extensionOpeners.put("m4v", 2);
        extensionOpeners.put("M4V", 2);
        extensionOpeners.put("png", 5);
        extensionOpeners.put("PNG", 5);
        extensionOpeners.put("tif", 1);
        extensionOpeners.put("TIF", 1);
        extensionOpeners.put("tiff", 1);
        extensionOpeners.put("TIFF", 1);
        extensionOpeners.put("unknown", 1);
    }

    public static ExtensionOpenMap getInstance() {
        if (instance == null) {
            instance = new ExtensionOpenMap();
        }
        return instance;
    }

    /**
     * Example: "MKV" gives 2, while "Mkv", "jpeg" or null miss and return the "unknown" id, 1.
     * HashMap.containsKey accepts null, so null does not throw here.
     */
    public int getExtensionOpenerId(String extension) {
        if (extensionOpeners.containsKey(extension)) {
            return extensionOpeners.get(extension);
        } else {
            return extensionOpeners.get("unknown");
        }
    }
}
