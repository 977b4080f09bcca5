/* Stand-in for the ad network's AdSize: only the banner size is used. */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Has no width or height, unlike the library's 320 by 50 banner.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
