// Stand-in for an ad network's interstitial callbacks (ad services are not rebuilt here).
package ads;

public abstract class InterstitialListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApp() {
    }

    public void onAdImpression() {
    }
}
