// Stand-in for an ad network's interstitial (ad services are not rebuilt here): no ad ever
// loads; a load reports a failure to the listener.
package ads;

import android.content.Context;

public class InterstitialManager {
    public static final int ERROR_CODE_NO_FILL = 3;

    public String adUnitId;
    public InterstitialListener listener;
    public final Delegate delegate = new Delegate();

    public InterstitialManager(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public class Delegate {
        public void loadAd(Object request) {
            if (listener != null) {
                listener.onAdFailed(ERROR_CODE_NO_FILL);
            }
        }

        public void show() {
        }
    }
}
