/*
 * Covers the offline tab and SubThemeActivity, the screen that lists the app's own themes. The
 * tests check which folders the tab lists, and what a tap or the select-all toggle broadcasts,
 * stores in preferences and writes to the database row. They also check how the photo question
 * changes that result. Before each test the keyboard app is installed, ThemeConfig.selectAll is
 * reset and the main screen is opened. Results are read through lastBroadcast,
 * ThemeConfig.localPrefs and DBHelperTest.row.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.Host;

public class OwnThemesTest extends AppTest {
    MainActivity main;

    @Before
    public void installKeyboardApp() throws Exception {
        Host.installKeyboardApp();
        // selectAll is static, so it is reset here so that each test starts with select-all off,
        // whatever an earlier test left.
        ThemeConfig.selectAll = false;
        main = main();
    }

    ListView offlineList() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OfflineFragment) {
                return (ListView) f.getView();
            }
        }
        throw new AssertionError("no offline tab");
    }

    SubThemeActivity ownThemes() {
        tap(offlineList(), 0);
        SubThemeActivity themes = next(main, SubThemeActivity.class);
        idle();
        return themes;
    }

    static boolean marked(ListView list, int position) {
        // Builds a fresh row view for the position, so the mark reflects the adapter's current
        // selection state, not a stale view.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.themeMark).getVisibility() == View.VISIBLE;
    }

    @Test
    public void offlineTabListsOwnAndKeyboardAppFolders() {
        ListView list = offlineList();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(list.getAdapter().getItem(i)).append(' ');
        }
        // "themes" is the app's own folder; the other three come with the keyboard app installed
        // in setup.
        assertEquals("themes 1red 2blue staticTheme ", names.toString());
        // Row 3, staticTheme, opens as a static keyboard-app list; row 1 opens the non-static
        // folder 1red.
        tap(list, 3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isMaster", false));
        assertTrue(intent.getBooleanExtra("isStatic", false));
        tap(list, 1);
        intent = shadowOf(main).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra("isStatic", true));
        assertEquals("1red", intent.getStringExtra("folderName"));
    }

    @Test
    public void tapAppliesOneOwnTheme() {
        SubThemeActivity themes = ownThemes();
        ListView list = themes.findViewById(R.id.gridView1);
        assertEquals(3, list.getAdapter().getCount());
        tap(list, 1);
        runTasks();
        Intent intent = lastBroadcast();
        assertEquals("themes/theme2.png", intent.getStringExtra("selectedTheme"));
        assertEquals(0xFF000000, intent.getIntExtra("textColorCode", 0));
        assertEquals(0xFFC0FFC0, intent.getIntExtra("swipeColorCode", 0));
        assertEquals(app.getPackageName(), intent.getStringExtra("folderName"));
        assertEquals("themes/theme2.png", ThemeConfig.localPrefs.getString("selectedTheme", null));
        // The row has eight comma-separated fields, with the theme path third and the folder name
        // fourth. Select-all sets the first field to 1 (see the toggle test), and a static theme
        // sets the second to 1.
        assertEquals("0,0,themes/theme2.png," + app.getPackageName() + ",0,0,0,0",
                DBHelperTest.row(StartActivity.instance.dbHelper));
        assertTrue(marked(list, 1));
        assertFalse(marked(list, 0));

        // The popup appears after a short delay, and preference popupflg is set by the time it
        // shows; Back both closes it and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(themes.popupWindow.isShowing());
        assertTrue(ThemeConfig.localPrefs.getBoolean("popupflg", false));
        themes.findViewById(R.id.BackButton).performClick();
        assertFalse(themes.popupWindow.isShowing());
        assertTrue(themes.isFinishing());
    }

    /** With a photo set, a tap asks first; Yes clears the photo flags, No keeps them. */
    @Test
    public void photoQuestionDecidesWhetherFlagsAreCleared() {
        // With isPhotoSet true and the fifth database field set to 1 (as the later
        // endsWith(",1,0,0,0") shows), a tap asks the question instead of applying at once.
        ThemeConfig.localPrefs.edit().putBoolean("isPhotoSet", true).commit();
        StartActivity.instance.dbHelper.updateThemeSettings("1", -1, -1, null, null, 1, -1, -1, -1);
        SubThemeActivity themes = ownThemes();
        ListView list = themes.findViewById(R.id.gridView1);

        tap(list, 0);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.Alert_string), shadowOf(question).getMessage().toString());
        // No keeps the photo flag set in the broadcast, the preferences and the database.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runTasks();
        assertTrue(lastBroadcast().getBooleanExtra("isPhotoSet", false));
        assertTrue(ThemeConfig.localPrefs.getBoolean("isPhotoSet", false));
        assertTrue(DBHelperTest.row(StartActivity.instance.dbHelper).endsWith(",1,0,0,0"));

        tap(list, 0);
        // Yes clears the same flag in all three places.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        assertFalse(lastBroadcast().getBooleanExtra("isPhotoSet", true));
        assertFalse(ThemeConfig.localPrefs.getBoolean("isPhotoSet", true));
        assertTrue(DBHelperTest.row(StartActivity.instance.dbHelper).endsWith(",0,0,0,0"));
    }

    @Test
    public void ownThemesOpenWithoutTheKeyboardApp() {
        // Own themes come from the app itself, so the list still has three entries with the
        // keyboard app removed.
        shadowOf(app.getPackageManager()).removePackage(app.getString(R.string.master_app_package));
        ListView list = ownThemes().findViewById(R.id.gridView1);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void toggleAppliesAllThemesOrFallsBackToTheFirst() {
        // staticTheme is set first so the test can see select-all clear it.
        ThemeConfig.localPrefs.edit().putBoolean("staticTheme", true).commit();
        SubThemeActivity themes = ownThemes();
        ListView list = themes.findViewById(R.id.gridView1);
        themes.settingToggle.performClick();
        runTasks();
        Intent all = lastBroadcast();
        assertTrue(all.getBooleanExtra("isSelectAll", false));
        // totalOnlineThemes is 3, the number of own themes listed, and every row is marked.
        assertEquals(3, all.getIntExtra("totalOnlineThemes", 0));
        assertTrue(marked(list, 0) && marked(list, 1) && marked(list, 2));
        assertTrue(DBHelperTest.row(StartActivity.instance.dbHelper).startsWith("1,0,"));
        assertFalse(ThemeConfig.localPrefs.getBoolean("staticTheme", true));

        // A second toggle turns select-all off, so the broadcast has no isSelectAll extra and the
        // first theme is applied as a single selection.
        themes.settingToggle.performClick();
        runTasks();
        Intent first = lastBroadcast();
        assertFalse(first.hasExtra("isSelectAll"));
        assertEquals("themes/theme1.png", first.getStringExtra("selectedTheme"));
        assertTrue(marked(list, 0));
        assertFalse(marked(list, 1));
        assertTrue(DBHelperTest.row(StartActivity.instance.dbHelper).startsWith("0,0,themes/theme1.png,"));
    }
}
