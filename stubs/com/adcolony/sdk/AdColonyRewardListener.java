// Plain stand-in for the AdColony SDK (an ad service that can't be had here), so the app's code runs.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
