/*
 * Tests DotsProgressBar through what it draws: brightDot records which of its drawCircle calls
 * uses a white paint, and the tests advance the main looper's clock to let the bar's timer tick.
 * One test follows the bright dot over ten steps of 300 ms. The other takes the bar off a screen
 * and puts it back.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class DotsProgressBarTest extends AppTest {

    /** The index of the bright dot, as the view draws it. */
    static int brightDot(DotsProgressBar bar) {
        // An array, because the anonymous Canvas can only write to an effectively final local; -1
        // stays if no circle is white.
        final int[] bright = {-1};
        bar.draw(new Canvas() {
            int dot;

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (paint.getColor() == Color.WHITE) {
                    bright[0] = dot;
                }
                dot++;
            }
        });
        return bright[0];
    }

    @Test
    public void brightDotWalksBackAndForthEvery300ms() {
        DotsProgressBar bar = new DotsProgressBar(app);
        StringBuilder walk = new StringBuilder();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 10; i++) {
            walk.append(brightDot(bar));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // The bright index climbs to 4, turns back down to 0 and climbs again.
        assertEquals("0123432101", walk.toString());
    }

    /** Off the screen the bar stops ticking; back on it, it starts again from the first dot. */
    @Test
    public void barTicksOnlyWhileOnAScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DotsProgressBar bar = new DotsProgressBar(activity);
        activity.setContentView(bar);
        ViewGroup content = (ViewGroup) bar.getParent();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        content.removeView(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // After one tick on the screen the dot is at 1, and 900 ms off the screen moved it no
        // further.
        assertEquals(1, brightDot(bar));
        content.addView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, brightDot(bar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, brightDot(bar));
    }
}
