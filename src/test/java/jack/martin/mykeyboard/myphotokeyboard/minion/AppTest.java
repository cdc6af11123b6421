package jack.martin.mykeyboard.myphotokeyboard.minion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.Callable;

/** The app as the launcher and the user reach it, with AsyncTasks run on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    private PausedExecutorService tasks;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the pending AsyncTasks and what they post back. */
    protected void runTasks() {
        idle();
        tasks.runAll();
        idle();
    }

    /** Waits, up to 10 s, for work of other threads (such as the image loader's) to be done. */
    protected static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    protected StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** The themes screen, opened from the start screen. */
    protected MainActivity main() {
        StartActivity start = start();
        start.findViewById(R.id.btnThemes).performClick();
        MainActivity main = next(start, MainActivity.class);
        idle();
        return main;
    }

    /** Taps row `position` of the list. */
    protected static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The last broadcast sent, which must be the theme change for the keyboard app. */
    protected Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("OUT_KEYBOARD_THEME_CHANGED", intent.getAction());
        return intent;
    }

    /** The activity that `from` started last, which must be of class cls, set up. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
