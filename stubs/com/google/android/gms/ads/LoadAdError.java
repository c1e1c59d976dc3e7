/* Stand-in for the Google Mobile Ads SDK, which is not served here and whose ad service is not
 * rebuilt: only the members this app calls, with no network and no real ads. */
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
