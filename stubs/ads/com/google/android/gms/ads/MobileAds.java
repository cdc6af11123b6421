// Stand-in for the ad SDK's entry point (the ad service is not here): there is nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
