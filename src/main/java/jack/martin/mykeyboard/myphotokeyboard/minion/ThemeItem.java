package jack.martin.mykeyboard.myphotokeyboard.minion;

/**
 * One theme image in another package's assets, with the background image drawn under it (or null).
 */
public class ThemeItem {
    public String themePath;
    public String backgroundPath;
}
