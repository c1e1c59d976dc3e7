/* Stand-in for the Google Mobile Ads SDK, which is not served here and whose ad service is not
 * rebuilt: only the members this app calls, with no network and no real ads. */
package com.google.android.gms.ads;

import java.util.List;

/** No ads are requested, so test device ids change nothing here. */
public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
