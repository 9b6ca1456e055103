// Stand-in for the Facebook Audience Network interstitial (ad services are not rebuilt here): no
// ad ever loads; loadAd reports onError on the main thread, as the real one reports a failure.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError("No fill for " + placementId));
                }
            }
        });
    }

    /**
     * Does nothing in this stub, while the Audience Network SDK's show displays a loaded
     * interstitial.
     */
    public void show() {
    }
}
