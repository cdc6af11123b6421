/*
 * Drives the splash screen through its storage permission request in three cases: both permissions
 * granted, one of them denied, and permission already held followed by Back. Each test builds
 * SplashScreen with Robolectric and calls onRequestPermissionsResult itself with the answers a
 * user would give. The tests then advance the main looper by exact amounts to test the delayed
 * start of the next screen. Request code 201 has to match the code the splash passes with its
 * request, which the first test asserts.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

public class LaunchTest extends AppTest {
    /**
     * The order of these two permissions lines up with the results arrays below, so a single
     * DENIED entry can be placed on either permission.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void grantingStorageOpensTheStartScreenAfterTheSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Typeface font = ((TextView) splash.findViewById(R.id.textView1)).getTypeface();
        assertTrue(font != null && font != Typeface.DEFAULT);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        // Draining this start means the later null check sees only activities started after the
        // grant.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        splash.onRequestPermissionsResult(201, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant the next screen starts 3500 ms later: at 3499 ms nothing has started
        // yet, and one more millisecond launches StartActivity.
        ShadowLooper.idleMainLooper(3499, MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        next(splash, StartActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingStorageClosesTheSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.onRequestPermissionsResult(201, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Premission not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheSplashCancelsIt() {
        // Granting only READ_EXTERNAL_STORAGE before setup is enough for the splash to skip its
        // request, as the null check on the next line shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // Back before the delay ends cancels the pending start: after 4 s, which is past the 3.5 s
        // delay, no activity has been started.
        splash.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
