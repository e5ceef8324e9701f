/*
 * Inflates the map-style control panel and turns taps on its four image buttons into synthetic key
 * presses delivered to a WebView. The constructor only inflates the layout and looks up the
 * buttons. Clicks do nothing until swapData hands over the WebView and attaches the listeners, so
 * swapData must run before the panel is usable. Each tap dispatches a single key-down event:
 * normal sends plain O, while flatMap, ovalMap and WaterMap send E, O and W with left shift held.
 */
package gardetix.com.windmap.views.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import gardetix.com.windmap.R;

public class MapViewCtrlsPresenter extends SupCtrlPresenter {
    private View view;
    private WebView webView;
    private ImageView normal;
    private ImageView flatMap;
    private ImageView ovalMap;
    private ImageView WaterMap;


    public MapViewCtrlsPresenter(Context context, ViewGroup parent, ControlsLayPresenter controlsLayPresenter) {
        super(controlsLayPresenter, parent);
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.map_view_ctrls, parent, false);
        normal = view.findViewById(R.id.normal);
        flatMap = view.findViewById(R.id.flatMap);
        ovalMap = view.findViewById(R.id.ovalMap);
        WaterMap = view.findViewById(R.id.WaterMap);
    }

    @Override
    public View getView() {
        return view;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Stores the WebView and replaces any earlier listeners, so calling it again with another
     * WebView rebinds all four buttons. The normal listener reads the field at click time, while
     * the other three capture this parameter, which holds the same object when they are bound.
     */
    public void swapData(WebView webView) {
        this.webView = webView;
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapViewCtrlsPresenter.this.webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O));
            }
        });
        flatMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments are downTime, eventTime, action, key code, repeat
                // count and meta state; the left-shift flag selects the shifted variant of the
                // key.
                webView.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E, 0, KeyEvent.META_SHIFT_LEFT_ON));
            }
        });
        ovalMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same key as normal with left shift added, so normal and ovalMap
                // differ only in their meta state.
                webView.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O, 0, KeyEvent.META_SHIFT_LEFT_ON));
            }
        });

        WaterMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W, 0, KeyEvent.META_SHIFT_LEFT_ON));
            }
        });
    }
}
