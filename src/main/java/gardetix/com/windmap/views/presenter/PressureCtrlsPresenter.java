/*
 * Inflates the pressure control panel, shows a status title in its State text view and forwards
 * taps on four buttons to a WebView as key-down events. The constructor registers an
 * OnStatusUpdate callback with the superclass, so any title passed to it is written into State.
 * swapData must then supply the WebView before the buttons react, because until it runs they have
 * no listeners.
 */
package gardetix.com.windmap.views.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import gardetix.com.windmap.R;

public class PressureCtrlsPresenter extends SupCtrlPresenter {
    private boolean isOpened;
    private WebView webView;
    private View view;
    private TextView maxhpa;
    private ImageView upLevel;
    private TextView State;
    private ImageView downLevel;
    private TextView Sfc;

    public PressureCtrlsPresenter(Context context, ViewGroup parent, ControlsLayPresenter controlsLayPresenter) {
        super(controlsLayPresenter, parent);
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.pressure_ctrls, parent, false);
        maxhpa = view.findViewById(R.id.maxhpa);
        upLevel = view.findViewById(R.id.upLevel);
        State = view.findViewById(R.id.State);
        downLevel = view.findViewById(R.id.downLevel);
        Sfc = view.findViewById(R.id.Sfc);
        // Each update replaces the whole text of State. As with any Android view change, onUpdate
        // has to run on the main thread.
        setOnStatusUpdate(new OnStatusUpdate() {
            @Override
            public void onUpdate(String title) {
                State.setText(title);
            }
        });
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * Buttons come in pairs on one key code: upLevel and maxhpa both send I, downLevel and Sfc
     * both send M, the second of each pair with left shift held.
     */
    public void swapData(WebView webView) {
        // Calling this again replaces all four listeners. upLevel reads this field at click time,
        // while the other three use the captured parameter.
        this.webView = webView;
        upLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PressureCtrlsPresenter.this.webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
            }
        });
        maxhpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raw constructor: the meta state adds left shift.
                webView.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I, 0, KeyEvent.META_SHIFT_LEFT_ON));

            }
        });
        downLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built with the two-argument constructor, so there is no meta state and this
                // sends plain M, whereas Sfc sends M with left shift.
                webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));

            }
        });
        Sfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M, 0, KeyEvent.META_SHIFT_LEFT_ON));
            }
        });
    }
}
