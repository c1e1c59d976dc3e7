/* Stand-in for the Google Mobile Ads SDK, which is not served here and whose ad service is not
 * rebuilt: only the members this app calls, with no network and no real ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.d("MobileAds", "initialize (stand-in, no ads are served)");
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        Log.d("MobileAds", "request configuration set (stand-in, no ads are requested)");
    }
}
