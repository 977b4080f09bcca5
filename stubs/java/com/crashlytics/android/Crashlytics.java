/* Stand-in for the crash reporter's Crashlytics: its log goes to android.util.Log. */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    @Override
    public String getIdentifier() {
        return "crashlytics";
    }

    /**
     * Only writes to Logcat; the library adds the line to crash reports.
     */
    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }
}
