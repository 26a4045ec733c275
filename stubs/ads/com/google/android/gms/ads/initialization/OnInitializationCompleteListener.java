// Stand-in for the Google Mobile Ads SDK, which no package registry serves: only the members that
// Paper Race calls, and no ad is ever requested, loaded or shown.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
