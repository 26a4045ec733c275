// Stand-in for the Google Mobile Ads SDK, which no package registry serves: only the members that
// Paper Race calls, and no ad is ever requested, loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
