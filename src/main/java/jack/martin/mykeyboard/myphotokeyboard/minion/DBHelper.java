/*
 * Keeps the theme settings in one SQLite table, which onCreate fills with a single row of id "1"
 * and every other column at its default. Callers then change that row through updateThemeSettings.
 * It builds an update of only the columns they set, so each caller can write its own columns
 * without overwriting the others'.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The keyboard's theme settings: one table whose row "1" holds the current choice.
 */
public class DBHelper extends SQLiteOpenHelper {
    static final String TABLE = "theme_settings";

    public DBHelper(Context context) {
        super(context, "themes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, selectAll INTEGER DEFAULT 0,"
                + " staticTheme INTEGER DEFAULT 1, selectedTheme TEXT, folderName TEXT,"
                + " photoSet INTEGER DEFAULT 0, landscapePhotoSet INTEGER DEFAULT 0,"
                + " portraitBgColorChange INTEGER DEFAULT 0, landscapeBgColorChange INTEGER DEFAULT 0)");
        // The row starts with only its id; the other columns take their defaults: selectAll 0,
        // staticTheme 1, the photo and colour flags 0 and the two texts null.
        ContentValues row = new ContentValues();
        row.put("id", "1");
        db.insert(TABLE, null, row);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes only the columns whose argument is given: an int of -1 or a null string leaves its
     * column as it is.
     */
    public void updateThemeSettings(String id, int selectAll, int staticTheme, String selectedTheme,
                                    String folderName, int photoSet, int landscapePhotoSet,
                                    int portraitBgColorChange, int landscapeBgColorChange) {
        ContentValues values = new ContentValues();
        putIfSet(values, "selectAll", selectAll);
        putIfSet(values, "staticTheme", staticTheme);
        if (selectedTheme != null) {
            values.put("selectedTheme", selectedTheme);
        }
        if (folderName != null) {
            values.put("folderName", folderName);
        }
        putIfSet(values, "photoSet", photoSet);
        putIfSet(values, "landscapePhotoSet", landscapePhotoSet);
        putIfSet(values, "portraitBgColorChange", portraitBgColorChange);
        putIfSet(values, "landscapeBgColorChange", landscapeBgColorChange);
        // An update with no columns is skipped, since SQLiteDatabase rejects empty values.
        if (values.size() > 0) {
            getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
        }
    }

    /**
     * -1 marks an int argument as unset: photoSet -1 puts nothing, while photoSet 0 writes 0.
     */
    private static void putIfSet(ContentValues values, String column, int value) {
        if (value != -1) {
            values.put(column, value);
        }
    }
}
