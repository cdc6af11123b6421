package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Every screen's ad calls go through here to the ad SDK. One interstitial is shared by all screens:
 * the last one loaded is the one shown.
 */
public class AdManager {
    static InterstitialAd interstitialAd;

    public void showBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void initAds(Context context) {
        MobileAds.initialize(context);
    }

    public void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Puts a new banner into the layout, after removing what it held when replace is true. */
    public void showInLayout(Context context, RelativeLayout layout, boolean replace) {
        if (replace) {
            layout.removeAllViews();
        }
        AdView adView = new AdView(context);
        layout.addView(adView);
        showBanner(adView);
    }

    /** Shows the interstitial only once it has loaded. */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
