// Stand-in for Google Mobile Ads: banner and native ad callbacks, each a no-op until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        g(loadAdError);
    }

    public void g(LoadAdError loadAdError) {
    }

    public void e() {
    }

    public void i() {
    }

    public void o() {
    }

    public void p() {
    }

    public void u0() {
    }
}
