package jack.martin.mykeyboard.myphotokeyboard.minion;

/**
 * Holds the package that sent the user here; empty when the app was opened on its own.
 */
public class TutorialActivity {
    public static String sourcePackage = "";
}
