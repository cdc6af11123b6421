package jack.martin.mykeyboard.myphotokeyboard.minion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import host.Host;

/**
 * Starts the app as a device would (see README): the host installs the keyboard app and theme pack
 * stand-ins and starts the theme server, then the launcher opens the splash screen, the user grants
 * storage, and each screen that opens is printed with its visible texts. Not part of the test run.
 */
public class StartExample extends AppTest {

    static void print(Activity screen) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame is laid out
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println(screen.getClass().getSimpleName() + ":" + texts);
    }

    static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void run() throws Exception {
        Host.installKeyboardApp();
        Host.installThemePack();
        HttpServer server = Host.startThemeServer();
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            print(splash);
            shadowOf(splash).getNextStartedActivity(); // the permission dialog, where the user grants both
            splash.onRequestPermissionsResult(201, LaunchTest.STORAGE,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            StartActivity start = next(splash, StartActivity.class);
            print(start);
            start.findViewById(R.id.btnThemes).performClick();
            MainActivity main = next(start, MainActivity.class);
            runTasks();
            print(main);
        } finally {
            server.stop(0);
        }
    }
}
