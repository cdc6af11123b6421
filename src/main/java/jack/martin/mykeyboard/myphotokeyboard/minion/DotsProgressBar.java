/*
 * Draws a row of dots, five by default, with one highlighted dot that sweeps back and forth. A
 * Runnable reposted on a Handler moves currentDot every 300 ms and calls invalidate, and onDraw
 * paints each dot with the active or inactive paint. start() resets the sweep; it runs from every
 * constructor and again on attach, and detaching removes the pending tick. Height comes from the
 * radius plus vertical padding, and width from the parent's measure spec.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {


    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int viewWidth;
    private float dotRadius;
    private int viewHeight;
    private Handler handler = new Handler();


    private int currentDot = 0;

    private int dotSpacing = 4;

    private int dotsCount = 5;

    public DotsProgressBar(Context context) {
        super(context);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        dotRadius = 10;

        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.WHITE);

        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(0x99FFFFFF);

        start();
    }


    /**
     * Setting -1 makes the first tick land on dot 0 when step is 1. Removing pending ticks before
     * posting keeps a single chain, even though start runs from the constructor and again on
     * attach.
     */
    public void start() {
        currentDot = -1;
        handler.removeCallbacks(animator);
        handler.post(animator);
    }


    /**
     * Not reset by start(), so after a restart while moving backwards the first tick yields -2 and
     * the lower branch sets dot 1.
     */
    private int step = 1;

    private Runnable animator = new Runnable() {
        @Override
        public void run() {
            currentDot += step;

            if (currentDot < 0) {
                currentDot = 1;
                step = 1;
            } else if (currentDot > dotsCount - 1) {
                if (dotsCount - 2 >= 0) {
                    currentDot = dotsCount - 2;
                    step = -1;
                } else {
                    currentDot = 0;
                    step = 1;
                }
            }

            invalidate();

            // The runnable posts itself again, so it keeps ticking while the view is attached;
            // start() and onDetachedFromWindow() remove pending ticks.
            handler.postDelayed(this, 300);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(animator);
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres the row: width 500, 5 dots of radius 10, spacing 4 gives 100 + 16 = 116 and
        // startX = (500 - 116) / 2 = 192, the row's left edge; each centre is one radius right.
        float startX = ((viewWidth - ((dotsCount * dotRadius * 2) + (dotsCount - 1) * dotSpacing)) / 2);
        float cy = viewHeight / 2;

        for (int i = 0; i < dotsCount; i++) {

            float r = 0;
            Paint p = null;

            if (i == currentDot) {
                r = dotRadius;
                p = activePaint;
            } else {
                r = dotRadius;
                p = inactivePaint;
            }

            canvas.drawCircle(startX + r, cy, r, p);

            startX += (dotRadius * 2) + dotSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The radius is cast before doubling, so radius 10 gives 20, plus top and bottom padding;
        // cy in onDraw is half of this whole height.
        viewHeight = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Only the field changes; the next tick pulls currentDot back into range and redraws.
     */
    public void setDotsCount(int count) {
        dotsCount = count;
    }
}
