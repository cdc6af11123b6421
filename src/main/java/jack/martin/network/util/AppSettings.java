package jack.martin.network.util;

/**
 * Process-wide static state shared between activities; unset fields hold Java defaults.
 */
public class AppSettings {
    public static int themeCount;
    public static String[] themeList;
	public static boolean loaded;
	public static String appPackage;
	public static String sourcePackage = "";
	public static boolean adsEnabled;
}
