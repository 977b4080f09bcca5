/*
 * Stand-in for the ad network's AdRequest: there is no ad network here, so a request carries
 * nothing and every load made with it fails with ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Posts the no-fill answer of a load on the main thread, as a real network answers later. */
    static void answerNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * Builds only an empty request; the library's builder also takes keywords, test devices and
     * more.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
