// Stand-in for Google Mobile Ads: full-screen ad callbacks, each a no-op until overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
        b();
    }

    public void b() {
    }

    public void onAdShowedFullScreenContent() {
        e();
    }

    public void e() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
