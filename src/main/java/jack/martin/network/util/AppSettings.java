/*
 * Holds static fields shared across activities: theme list, package names, feature flags,
 * preferences and screen size. Values live for the process, start at Java defaults except
 * sourcePackage, and are written and read without synchronisation.
 */
package jack.martin.network.util;

import android.content.SharedPreferences;

public class AppSettings {
    public static int themeCount;
    public static String[] themeList;
	public static boolean loaded;
	public static String appPackage;
	public static String sourcePackage = "";
	public static boolean adsEnabled;
	public static String selectedTheme;
	public static String selectedFolder;
	public static String themeFolder;
	public static String keyboardPackage;
	public static SharedPreferences settingsPrefs;
	public static SharedPreferences keyboardPrefs;
	public static boolean isNewApi;
	public static boolean staticTheme;
	public static boolean allThemesSelected;
	public static boolean photoSet;
	public static int screenWidth;
	public static int screenHeight;
}
