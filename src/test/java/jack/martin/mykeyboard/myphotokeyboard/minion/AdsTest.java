/*
 * Opening the themes screen must start loading its banner and the shared interstitial.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class AdsTest extends AppTest {

    @Test
    public void themesScreenRequestsABannerAndAnInterstitial() {
        // Cleared so the check below sees this screen's interstitial.
        AdManager.interstitialAd = null;
        MainActivity main = main();
        assertTrue(((AdView) main.findViewById(R.id.adView)).isLoading());
        assertTrue(AdManager.interstitialAd.isLoading());
    }
}
