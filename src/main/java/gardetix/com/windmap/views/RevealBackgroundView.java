/*
 * Draws a circle in the fill colour that grows from a given screen point over 400 ms until it
 * reaches the farthest corner, then paints the whole view. state picks what onDraw paints, and
 * changeState reports each change to the listener.
 */
package gardetix.com.windmap.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * A circle in the fill colour grows from a screen point until it covers the view, which then stays
 * filled. States: 0 not started, 1 filling, 2 finished.
 */
public class RevealBackgroundView extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_NOT_STARTED;
    /**
     * startX and startY are in the view's own coordinates, and radius is the animator's current
     * value.
     */
    private float startX, startY, radius;
    private OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
    }

    /**
     * location is on the screen, as View.getLocationOnScreen gives it.
     */
    public void startFromLocation(int[] location) {
        int[] own = new int[2];
        getLocationOnScreen(own);
        // The screen point minus the view's screen position: location (100, 200) with the view at
        // (0, 50) starts the circle at (100, 150).
        startX = location[0] - own[0];
        startY = location[1] - own[1];
        changeState(STATE_FILL_STARTED);
        // Distance to the farthest corner: the circle covers the view at that radius.
        float end = (float) Math.hypot(Math.max(startX, getWidth() - startX), Math.max(startY, getHeight() - startY));
        // Uses the current size, so the view must be laid out. At 1080x1920, starting from (100,
        // 150), the end radius is hypot(980, 1770), about 2023.
        ValueAnimator animator = ValueAnimator.ofFloat(0, end).setDuration(400);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(a -> {
            radius = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also fires when the animation is cancelled.
                setToFinishedFrame();
            }
        });
        animator.start();
    }

    /**
     * Can be called directly to skip the animation.
     */
    public void setToFinishedFrame() {
        changeState(STATE_FINISHED);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the fill starts.
        if (state == STATE_FINISHED) canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        else if (state == STATE_FILL_STARTED) canvas.drawCircle(startX, startY, radius, fillPaint);
    }

    private void changeState(int state) {
        // Repeated states are dropped, so the listener hears each change once.
        if (this.state == state) return;
        this.state = state;
        if (onStateChangeListener != null) onStateChangeListener.onStateChange(state);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }
}
