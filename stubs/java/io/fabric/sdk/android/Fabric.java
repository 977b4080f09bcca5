/*
 * Stand-in for the crash reporter's Fabric: no crash reporting service here; starting kits is
 * written to android.util.Log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() {
    }

    /**
     * Only logs each kit; the library initializes them.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getIdentifier());
        }
    }
}
