/*
 * Exercises the online and recommended tabs of MainActivity and the pack preview screen against a
 * local HTTP server from Host.startThemeServer. The tests check list contents, the intents that
 * taps start, the preview's automatic page scrolling and behaviour with no network. A test that
 * starts a server stores it in server, so stopServer releases the port after each test, including
 * failed ones. failedListLoadListsNothing starts no server, so the list request fails.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Host;
import jack.martin.online.OnlineSubThemeActivity;
import jack.martin.online.RecommendedFragment;
import jack.martin.viewpager.autoscroll.AutoScrollViewPager;

public class OnlineTabsTest extends AppTest {
    static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Left null by tests that need no server; stopServer checks for that.
     */
    HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The list of the tab whose fragment is of class cls, once loaded. */
    ListView tab(MainActivity main, Class<? extends Fragment> cls) {
        // Runs pending tasks first so the background load has filled the list; the tab fragment's
        // root view is the ListView itself.
        runTasks();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == cls) {
                return (ListView) f.getView();
            }
        }
        throw new AssertionError("no tab " + cls);
    }

    /**
     * Joins each item's string form with ';'; for example two items give "Neon;Ocean;", and an
     * empty adapter gives "".
     */
    static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(list.getAdapter().getItem(i)).append(';');
        }
        return s.toString();
    }

    @Test
    public void onlineTabOpensInstalledPacksAndPreviewsOthers() throws Exception {
        server = Host.startThemeServer();
        Host.installThemePack();
        MainActivity main = main();
        ListView packs = tab(main, OnlineFragment.class);
        // Neon is the installed pack and Ocean is not, so row 0 opens the installed pack's themes
        // by folderName and row 1 opens a preview by package and theme name.
        assertEquals("Neon;Ocean;", names(packs));
        tap(packs, 0);
        Intent installed = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineSubThemeActivity.class.getName(), installed.getComponent().getClassName());
        assertEquals(Host.THEME_PACK, installed.getStringExtra("folderName"));
        tap(packs, 1);
        Intent other = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineViewPagerActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("jack.martin.themepack.ocean", other.getStringExtra("packName"));
        assertEquals("Ocean", other.getStringExtra("themeName"));
    }

    @Test
    public void recommendedTabOpensTheStorePage() throws Exception {
        server = Host.startThemeServer();
        MainActivity main = main();
        // Moves the pager to page 2, the recommended tab, before its list is read.
        main.viewPager.setCurrentItem(2);
        ListView apps = tab(main, RecommendedFragment.class);
        assertEquals("Photo Keyboard;Ocean Theme;", names(apps));
        tap(apps, 1);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "jack.martin.themepack.ocean", store.getDataString());
    }

    @Test
    public void failedListLoadListsNothing() {
        MainActivity main = main();
        assertEquals("", names(tab(main, OnlineFragment.class)));
        // The progress bar is hidden even when the load fails.
        assertEquals(android.view.View.GONE, main.progressBar.getVisibility());
    }

    /**
     * Opens the preview for row 1 (Ocean), so the theme server must be running for the list to
     * have that row.
     */
    OnlineViewPagerActivity preview() {
        MainActivity main = main();
        tap(tab(main, OnlineFragment.class), 1);
        return next(main, OnlineViewPagerActivity.class);
    }

    @Test
    public void packPreviewScrollsItsPagesAndOpensTheStore() throws Exception {
        server = Host.startThemeServer();
        OnlineViewPagerActivity preview = preview();
        assertEquals("Ocean", ((TextView) preview.findViewById(R.id.textView1)).getText().toString());
        // A progress dialog shows while the pages load; await polls until it is hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runTasks();
        final AutoScrollViewPager pager = preview.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        await(() -> !OnlineViewPagerActivity.progressDialog.isShowing());

        // Records the page index after each 3 s step: from 0 the pager goes forward to the last
        // page and then back, giving "012101" over five steps.
        StringBuilder pages = new StringBuilder().append(pager.getCurrentItem());
        for (int i = 0; i < 5; i++) {
            // a frame drawn 1 s into each 3 s interval ends the last page change's scroll animation
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            preview.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            pages.append(pager.getCurrentItem());
        }
        assertEquals("012101", pages.toString());

        preview.findViewById(R.id.button2).performClick();
        assertEquals(STORE + "jack.martin.themepack.ocean", shadowOf(preview).getNextStartedActivity().getDataString());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart is a tap on the pager, and it opens the
        // same store page as button2.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(STORE + "jack.martin.themepack.ocean", shadowOf(preview).getNextStartedActivity().getDataString());
        preview.findViewById(R.id.BackButton).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void packPreviewOfflineSaysSoAndLoadsNothing() {
        main();
        // main() runs first with the network up; the network is removed only afterwards, so the
        // preview alone sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OnlineViewPagerActivity preview = Robolectric.buildActivity(OnlineViewPagerActivity.class,
                new Intent().putExtra("packName", "jack.martin.themepack.ocean").putExtra("themeName", "Ocean")).setup().get();
        runTasks();
        assertEquals("Please Connect to Internet!!!!", ShadowToast.getTextOfLatestToast());
        // With no connection, no page adapter is ever set.
        assertNull(((AutoScrollViewPager) preview.findViewById(R.id.pager)).getAdapter());
    }
}
