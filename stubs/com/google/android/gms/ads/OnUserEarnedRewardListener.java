/* Stand-in for the Google Mobile Ads SDK, which is not served here and whose ad service is not
 * rebuilt: only the members this app calls, with no network and no real ads. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
