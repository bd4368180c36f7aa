/*
 * Static helpers that each query one Android API on demand; nothing is cached between calls.
 */
package com.bradavex.securesnaps.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

/**
 * Facts about the device and the installed app.
 */
public class SystemProperties {

    public static String getUserAgent(Context context) {
        // Format: SecureSnaps/<versionName> (Android <release>; <model>); when the version cannot
        // be read, the part after the slash is empty.
        return "SecureSnaps/" + getVersionName(context) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isSdCardAvailable() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Whether the app's storage has room for the given number of bytes.
     */
    public static boolean isMemoryAvailable(Context context, long bytes) {
        // Measures the internal files directory, not external storage, and needs strictly more
        // free bytes than asked for, so asking for exactly the free amount gives false.
        return new StatFs(context.getFilesDir().getPath()).getAvailableBytes() > bytes;
    }
}
