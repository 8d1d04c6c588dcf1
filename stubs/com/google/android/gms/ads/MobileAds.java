// Stand-in for AdMob's com.google.android.gms.ads.MobileAds: there is no ad network to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
