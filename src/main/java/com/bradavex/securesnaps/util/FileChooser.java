package com.bradavex.securesnaps.util;

import android.webkit.MimeTypeMap;

/**
 * MIME types for handing a decrypted file to another app.
 */
public class FileChooser {

    /**
     * The MIME type of a file extension, or any type when it is unknown.
     */
    public static String getTypeForFileChooser(String extension) {
        // Lowercased first because MimeTypeMap matches lowercase extensions, so JPG is looked up
        // as jpg.
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : "*/*";
    }
}
