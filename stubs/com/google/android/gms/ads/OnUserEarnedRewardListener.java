package com.google.android.gms.ads;

/** Stand-in for the ad SDK's reward listener of a rewarded ad. */
public interface OnUserEarnedRewardListener {
    /**
     * No RewardItem argument, unlike the SDK's.
     */
    void onUserEarnedReward();
}
