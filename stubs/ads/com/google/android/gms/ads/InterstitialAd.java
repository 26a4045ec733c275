// Stand-in for the Google Mobile Ads SDK, which no package registry serves: only the members that
// Paper Race calls, and no ad is ever requested, loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Loads nothing, so the listener's onAdLoaded is never called. */
    public void loadAd(AdRequest adRequest) {
    }

    public void show() {
    }
}
