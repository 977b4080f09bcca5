/* Stand-in for the ad network's reward of a watched video; the app reads none of its members. */
package com.google.android.gms.ads.reward;

/**
 * Declares no members, where the library's has getType and getAmount.
 */
public interface RewardItem {
}
