package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.content.SharedPreferences;

/**
 * State of the app's own theme screen (SubThemeActivity), shared through static fields.
 */
public class ThemeConfig {
    public static String masterPackage;
    public static SharedPreferences masterPrefs;
    public static SharedPreferences localPrefs;
    public static String folderName;
    public static String selectedTheme;
    public static String currentFolder;
    public static boolean selectAll;
    public static boolean useApply;
}
