// Plain stand-in for the AdColony SDK (an ad service that can't be had here), so the app's code runs.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String rewardName;
    private final int rewardAmount;

    AdColonyReward(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
