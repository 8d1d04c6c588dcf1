// Stand-in for AdMob's com.google.android.gms.ads.LoadAdError.
package com.google.android.gms.ads;

/**
 * Holds only a message, whereas AdMob's LoadAdError also reports an error code, a domain and
 * response info.
 */
public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
