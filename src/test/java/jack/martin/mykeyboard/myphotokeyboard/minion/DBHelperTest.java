/*
 * Writes the theme row three times through updateThemeSettings and reads the whole row back after
 * each write, to show that -1 and null arguments leave their columns unchanged.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;

public class DBHelperTest extends AppTest {

    /** Row "1" of the theme table, its columns joined by commas. */
    public static String row(DBHelper db) {
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT selectAll, staticTheme, selectedTheme, folderName,"
                + " photoSet, landscapePhotoSet, portraitBgColorChange, landscapeBgColorChange FROM theme_settings"
                + " WHERE id = ?", new String[]{"1"})) {
            c.moveToFirst();
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // getString gives numbers as text and a null column as null, which append writes
                // as the word null.
                s.append(i > 0 ? "," : "").append(c.getString(i));
            }
            return s.toString();
        }
    }

    @Test
    public void updateWritesOnlyTheGivenColumns() {
        DBHelper db = start().dbHelper;
        db.updateThemeSettings("1", 0, 0, "themes/a.png", "pkg", -1, -1, -1, -1);
        assertEquals("0,0,themes/a.png,pkg,0,0,0,0", row(db));
        db.updateThemeSettings("1", -1, -1, null, null, 1, 1, 1, 1);
        assertEquals("0,0,themes/a.png,pkg,1,1,1,1", row(db));
        // On the third write, selectAll becomes 1, folderName becomes other and landscapePhotoSet
        // becomes 0, while the -1 and null columns keep the values of the writes before.
        db.updateThemeSettings("1", 1, -1, null, "other", -1, 0, -1, -1);
        assertEquals("1,0,themes/a.png,other,1,0,1,1", row(db));
    }
}
