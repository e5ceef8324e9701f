/*
 * Checks the expand, collapse, fade and span helpers on a TextView in a laid-out FrameLayout. Each
 * test advances the main looper's clock with run(), so animations finish. The tests then assert
 * end states: final height, visibility, alpha, completion callbacks and span bounds.
 */
package gardetix.com.windmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import gardetix.com.windmap.utils.extintion.ViewExtKt;
import gardetix.com.windmap.views.presenter.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {
    private TextView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        view = new TextView(activity);
        view.setText("some text");
        // A fixed 200x100 box gives the view a real size for the animations to work from.
        root.addView(view, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
    }

    private void run(long ms) {
        // idleFor moves the looper's simulated clock forward, so any animation shorter than ms
        // runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void expandAndCollapseResizeThenHide() {
        view.setVisibility(View.GONE);
        ViewUtil.expandHeight(view);
        // expandHeight makes a GONE view visible at once, before any animation time passes.
        assertEquals(View.VISIBLE, view.getVisibility());
        run(2000);
        // The plain expand ends with WRAP_CONTENT, not with a pixel height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().height);
        ViewUtil.collapseWidth(view);
        run(2000);
        assertEquals(View.GONE, view.getVisibility());

        boolean[] done = new boolean[1];
        // The callback is a Kotlin function returning Unit, so the Java lambda returns null. The
        // end height asked for here is 300.
        ViewExtKt.expandHeight(view, 0, 300, () -> { done[0] = true; return null; });
        run(2000);
        assertTrue(done[0]);
        assertEquals(300, view.getLayoutParams().height);
        done[0] = false;
        ViewExtKt.collapseHeight(view, () -> { done[0] = true; return null; });
        run(2000);
        assertTrue(done[0]);
        assertEquals(View.GONE, view.getVisibility());

        ImageView wide = new ImageView(view.getContext()); // as wide as the frame keeps its 2:1 shape
        wide.setAdjustViewBounds(true);
        wide.setImageBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        ((ViewGroup) view.getParent()).addView(wide, new FrameLayout.LayoutParams(-1, -2));
        // Lets the new view be laid out first, so it has a width.
        run(100);
        ViewExtKt.expandHeight(wide, 0, 0, () -> null);
        run(2000);
        // With 0 and 0 the end height is taken from the view itself: with adjustViewBounds, a
        // frame of width W gives W/2.
        assertEquals(wide.getWidth() / 2, wide.getLayoutParams().height);
    }

    @Test
    public void fadesEndVisibleOrGone() {
        ViewExtKt.showFade(view);
        run(1000);
        // showFade ends fully opaque.
        assertEquals(1f, view.getAlpha(), 0.001);
        ViewExtKt.hideFade(view);
        run(1000);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void spanTextColoursOnlyTheSubtext() {
        ViewExtKt.setSpanText(view, "Wind at sea", "sea", Color.RED);
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // "sea" starts at index 8 of "Wind at sea" and ends at 11, exclusive.
        assertEquals(8, text.getSpanStart(spans[0]));
        assertEquals(11, text.getSpanEnd(spans[0]));
        // A subtext that is absent from the text throws rather than leaving the text unstyled.
        assertThrows(IndexOutOfBoundsException.class, () -> ViewExtKt.setSpanText(view, "Wind", "sea", Color.RED));
    }
}
