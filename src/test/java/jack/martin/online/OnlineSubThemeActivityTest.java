/*
 * Tests OnlineSubThemeActivity for each kind of launch extras: the keyboard app's static themes, a
 * numbered keyboard-app folder, and an installed theme pack. Each tap is checked through the
 * broadcast it sends, the stored preference and the database row. open builds the main screen
 * first, and dbRow then reads the database through StartActivity.instance.
 */
package jack.martin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import jack.martin.mykeyboard.myphotokeyboard.minion.AppTest;
import jack.martin.mykeyboard.myphotokeyboard.minion.DBHelperTest;
import jack.martin.mykeyboard.myphotokeyboard.minion.MainActivity;
import jack.martin.mykeyboard.myphotokeyboard.minion.R;
import jack.martin.mykeyboard.myphotokeyboard.minion.StartActivity;
import jack.martin.network.util.AppSettings;

public class OnlineSubThemeActivityTest extends AppTest {

    /**
     * The caller's extras are merged into an explicit intent for the activity, then the looper is
     * idled so the list is built before it returns.
     */
    OnlineSubThemeActivity open(Intent extras) {
        MainActivity main = main();
        OnlineSubThemeActivity themes = Robolectric.buildActivity(OnlineSubThemeActivity.class,
                new Intent(main, OnlineSubThemeActivity.class).putExtras(extras)).setup().get();
        idle();
        return themes;
    }

    /** Taps row `position` and returns the broadcast it sends. */
    Intent tap(OnlineSubThemeActivity themes, int position) {
        tap((ListView) themes.findViewById(R.id.gridView1), position);
        runTasks();
        return lastBroadcast();
    }

    static String dbRow() {
        return DBHelperTest.row(StartActivity.instance.dbHelper);
    }

    @Test
    public void keyboardAppStaticThemesShowOverTheirBackgrounds() throws Exception {
        Host.installKeyboardApp();
        OnlineSubThemeActivity themes = open(new Intent().putExtra("isMaster", true).putExtra("isStatic", true));
        ListView list = themes.findViewById(R.id.gridView1);
        assertEquals(2, list.getAdapter().getCount());
        // Static themes are drawn over a background; rows from a numbered folder have none, as the
        // later test checks.
        assertNotNull(list.getAdapter().getView(1, null, list).findViewById(R.id.themeImage).getBackground());
        Intent intent = tap(themes, 1);
        assertEquals("staticTheme/static2.png", intent.getStringExtra("selectedTheme"));
        assertEquals("staticTheme", intent.getStringExtra("folderName"));
        assertTrue(intent.getBooleanExtra("staticTheme", false));
        assertEquals("staticTheme/static2.png", AppSettings.settingsPrefs.getString("selectedTheme", null));
        // The second field is 1 only for a static theme.
        assertEquals("0,1,staticTheme/static2.png,staticTheme,0,0,0,0", dbRow());
    }

    @Test
    public void keyboardAppNumberedFolderGivesItsPosition() throws Exception {
        Host.installKeyboardApp();
        OnlineSubThemeActivity themes = open(new Intent().putExtra("isMaster", true).putExtra("folderName", "2blue"));
        Intent intent = tap(themes, 0);
        // For folder "2blue" the broadcast carries folderPosition 2, the number the folder name
        // starts with.
        assertEquals(2, intent.getIntExtra("folderPosition", -1));
        assertEquals("2blue/blue1.png", intent.getStringExtra("selectedTheme"));
        assertNull(((ListView) themes.findViewById(R.id.gridView1)).getAdapter().getView(0, null, null)
                .findViewById(R.id.themeImage).getBackground());
        assertEquals("0,0,2blue/blue1.png,2blue,0,0,0,0", dbRow());
    }

    @Test
    public void installedPackThemesCarryThePackColours() throws Exception {
        Host.installKeyboardApp();
        Host.installThemePack();
        OnlineSubThemeActivity themes = open(new Intent().putExtra("folderName", Host.THEME_PACK));
        Intent intent = tap(themes, 1);
        assertEquals("themes/neon2.png", intent.getStringExtra("selectedTheme"));
        // The text and swipe colours come from the installed pack, not the app's own theme colours
        // seen in OwnThemesTest.
        assertEquals(0xFFFFFFFF, intent.getIntExtra("textColorCode", 0));
        assertEquals(0xFFFF00C8, intent.getIntExtra("swipeColorCode", 0));
        assertEquals(Host.THEME_PACK, intent.getStringExtra("folderName"));
        assertEquals("0,0,themes/neon2.png," + Host.THEME_PACK + ",0,0,0,0", dbRow());
    }

    @Test
    public void withoutTheKeyboardAppItAsksToOpenIt() {
        // No keyboard app is installed here, so the screen only shows this toast asking the user
        // to open the main app.
        open(new Intent().putExtra("isMaster", true).putExtra("isStatic", true));
        assertEquals("Please Open Main App at least One Time!", ShadowToast.getTextOfLatestToast());
    }
}
