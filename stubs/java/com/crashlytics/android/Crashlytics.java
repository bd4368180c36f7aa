// Stand-in for the Crashlytics crash-reporting SDK (not served by any registry): no reports are sent.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    /**
     * The body is empty, unlike the Crashlytics SDK, which starts crash reporting here, so nothing
     * is set up or sent.
     */
    public static void start(Context context) {
    }
}
