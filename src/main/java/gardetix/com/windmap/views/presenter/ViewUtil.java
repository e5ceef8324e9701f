/*
 * Animates a view open or closed along one axis by rewriting its layout width or height on each
 * animation frame and requesting a new layout. Expanding first measures the natural size, starts
 * from 1 pixel and ends on WRAP_CONTENT. Collapsing shrinks from the current measured size toward
 * zero and sets the view GONE on the last frame. Durations scale with size at 3 ms per
 * density-independent pixel, so large and small views move at the same speed.
 */
package gardetix.com.windmap.views.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewUtil {
    public static void expandWidth(final View parent) {
        // Width is capped at the container's current width and height is left free, so
        // getMeasuredWidth gives the content's natural width within that bound.
        parent.measure(View.MeasureSpec.makeMeasureSpec(((View) parent.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetW = parent.getMeasuredWidth();
        parent.getLayoutParams().width = 1;
        parent.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame switches to WRAP_CONTENT, so the view can resize with later
                // content changes instead of staying fixed at targetW pixels.
                parent.getLayoutParams().width = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetW * interpolatedTime);
                parent.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // For example, targetW of 240 px at density 1.5 is 160 dp, which gives 480 ms.
        a.setDuration((int) (targetW / parent.getContext().getResources().getDisplayMetrics().density * 3.0F));
        parent.startAnimation(a);
    }

    /**
     * Returns the duration in milliseconds, so a caller can time follow-up work to the end of the
     * collapse.
     */
    public static int collapseWidth(final View parent) {
        // Uses the size from the last measure pass, so a view that was never measured gives 0
        // width and a zero duration.
        final int initialw = parent.getMeasuredWidth();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The width itself is not reset here, because the next expandWidth sets it to
                    // 1 before growing.
                    parent.setVisibility(View.GONE);
                } else {
                    parent.getLayoutParams().width = initialw - (int) (initialw * interpolatedTime);
                    parent.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        int duration = (int) (initialw / parent.getContext().getResources().getDisplayMetrics().density * 3.0F);
        a.setDuration(duration);
        parent.startAnimation(a);
        return duration;
    }

    public static void expandHeight(final View parent) {
        // Width is forced to the container's width, so content whose height depends on width is
        // measured at the width it will get. Height is measured without a limit.
        parent.measure(View.MeasureSpec.makeMeasureSpec(((View) parent.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = parent.getMeasuredHeight();

        parent.getLayoutParams().height = 1;
        parent.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                parent.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                parent.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp per 3ms
        a.setDuration((int) (targetHeight / parent.getContext().getResources().getDisplayMetrics().density * 3.0F));
        parent.startAnimation(a);
    }

    public static void collapseHeight(final View parent) {
        // For example, 300 px at density 2 is 150 dp, so the collapse takes 450 ms. Each frame
        // removes the interpolated share of the height before the last frame hides the view.
        final int initialHeight = parent.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    parent.setVisibility(View.GONE);
                } else {
                    parent.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    parent.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp per 3ms
        a.setDuration((int) (initialHeight / parent.getContext().getResources().getDisplayMetrics().density * 3.0F));
        parent.startAnimation(a);
    }
}
