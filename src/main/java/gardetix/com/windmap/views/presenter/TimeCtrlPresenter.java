/*
 * Inflates the time-step panel, forwards its five buttons to a WebView as key-down events, and
 * keeps hourTime as a running count of the hours stepped away from now. Each tap sends its key and
 * also adjusts hourTime by the same step. J with shift steps back 24 hours and plain J steps back
 * 3. K steps forward 3 and K with shift steps forward 24, while N resets the count to zero.
 * animateViewsIn and animateViewsOut expand or collapse the parent container and record the result
 * in visible.
 */
package gardetix.com.windmap.views.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import gardetix.com.windmap.R;

public class TimeCtrlPresenter {
    private View view;
    private View parent;
    private WebView webView;
    private TextView subday;
    private TextView sub3H;
    private TextView gonow;
    private TextView add3H;
    private TextView addday;

    public TimeCtrlPresenter(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.parent = parent;
        view = inflater.inflate(R.layout.time_ctrl, parent, false);
        subday = view.findViewById(R.id.subday);
        sub3H = view.findViewById(R.id.sub3H);
        gonow = view.findViewById(R.id.gonow);
        add3H = view.findViewById(R.id.add3H);
        addday = view.findViewById(R.id.addday);
    }


    public View getView() {
        return view;
    }

    public WebView getWebView() {
        return webView;
    }

    boolean visible = false;
    /**
     * The count is neither bounded nor wrapped: add3H twice then subday gives 3 + 3 - 24 = -18. It
     * changes only on clicks or through setHourTime, never from anything the WebView reports.
     */
    int hourTime = 0;

    public boolean isVisible() {
        return visible;
    }

    public void swapData(WebView webView) {
        this.webView = webView;
        subday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeCtrlPresenter.this.webView.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J, 0, KeyEvent.META_SHIFT_LEFT_ON));

                hourTime -= 24;
            }
        });
        sub3H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeCtrlPresenter.this.webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));

                hourTime -= 3;
            }
        });
        gonow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeCtrlPresenter.this.webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N));

                hourTime = 0;
            }
        });
        add3H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeCtrlPresenter.this.webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));

                hourTime += 3;
            }
        });
        addday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeCtrlPresenter.this.webView.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K, 0, KeyEvent.META_SHIFT_LEFT_ON));

                hourTime += 24;
            }
        });
    }

    public void animateViewsIn() {
        visible = true;
        // The flag turns true before the expansion starts, so isVisible already reports true
        // during the animation.
        ViewUtil.expandHeight(parent);
    }

    public void animateViewsOut() {
        // The flag is cleared as soon as the collapse starts, while the panel is still shrinking
        // on screen.
        ViewUtil.collapseHeight(parent);
        visible = false;
    }

    public int getHourTime() {
        return hourTime;
    }

    /**
     * Lets a caller restore or reset the count without sending any key to the WebView.
     */
    public void setHourTime(int hourTime) {
        this.hourTime = hourTime;
    }
}
