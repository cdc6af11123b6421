/*
 * Checks that StartActivity sets up shared state and that its two buttons open the themes screen
 * and the privacy policy. The policy tests then check PrivacyPolicyActivity loading its page from
 * the network, or from the bundled asset when there is no connection.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jack.martin.network.util.AppSettings;

public class StartScreenTest extends AppTest {

    @Test
    public void startScreenSetsUpStateAndOpensThemesAndPolicy() {
        StartActivity start = start();
        // assertSame checks identity: the start screen registers itself and makes ThemeConfig and
        // AppSettings share the same preference objects, with THEME_PREFS as the settings store.
        assertSame(start, StartActivity.instance);
        assertSame(ThemeConfig.localPrefs, AppSettings.keyboardPrefs);
        assertSame(app.getSharedPreferences("THEME_PREFS", Context.MODE_PRIVATE), AppSettings.settingsPrefs);
        start.findViewById(R.id.btnThemes).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.btnPrivacy).performClick();
        next(start, PrivacyPolicyActivity.class);
    }

    private PrivacyPolicyActivity policy() {
        StartActivity start = start();
        start.findViewById(R.id.btnPrivacy).performClick();
        return next(start, PrivacyPolicyActivity.class);
    }

    @Test
    public void policyLoadsTheRemotePageOnline() {
        PrivacyPolicyActivity policy = policy();
        assertEquals("http://policy-host.example/privacy_policy.html",
                shadowOf(policy.webView).getLastLoadedUrl());
        policy.findViewById(R.id.fback).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void policyLoadsTheBundledPageOffline() throws Exception {
        // With no active network the policy screen falls back to the asset and shows a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrivacyPolicyActivity policy = policy();
        assertEquals("file:///android_asset/Privacypolicy.html", shadowOf(policy.webView).getLastLoadedUrl());
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
        // The bundled asset exists and is not empty, so the offline fallback has content to show.
        assertTrue(app.getAssets().open("Privacypolicy.html").available() > 0);
    }
}
