/*
 * Map screen setup. A JavaScript-enabled WebView loads the server's map page. The map and pressure
 * presenters drive it through one shared ControlsLayPresenter, which also receives the page titles
 * as status. A time strip slides in and out, and storms load into their own layout. Places are
 * saved from the current WebView URL and listed in a RecyclerView whose items reload that URL.
 */
package gardetix.com.windmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gardetix.com.windmap.adapter.LocaionsAdapter;
import gardetix.com.windmap.database.data.UserLocations;
import gardetix.com.windmap.utils.SettingsManager;
import gardetix.com.windmap.views.presenter.ControlsLayPresenter;
import gardetix.com.windmap.views.presenter.MapViewCtrlsPresenter;
import gardetix.com.windmap.views.presenter.PressureCtrlsPresenter;
import gardetix.com.windmap.views.presenter.StormsPresenter;
import gardetix.com.windmap.views.presenter.TimeCtrlPresenter;

/**
 * Map screen: the map page in a WebView driven by the control strips, the storms indicator,
 * saved locations and the way to the feed.
 */
public class MainActivity extends BaseActivity {
    private WebView webView;
    private RecyclerView locations;
    /**
     * Kept as a field because the time button's listener toggles it after onCreate has returned.
     */
    TimeCtrlPresenter time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        final ControlsLayPresenter controls = new ControlsLayPresenter();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                controls.updateStatus(title);
            }
        });

        ViewGroup ctrls = findViewById(R.id.ctrls);
        new MapViewCtrlsPresenter(this, ctrls, controls).swapData(webView);
        new PressureCtrlsPresenter(this, ctrls, controls).swapData(webView);
        controls.show();

        ViewGroup timeLay = findViewById(R.id.timeLay);
        time = new TimeCtrlPresenter(this, timeLay);
        timeLay.addView(time.getView());
        time.swapData(webView);
        findViewById(R.id.time).setOnClickListener(v -> {
            if (time.isVisible()) {
                time.animateViewsOut();
            } else {
                time.animateViewsIn();
            }
        });

        ViewGroup stormsLay = findViewById(R.id.stormsLay);
        StormsPresenter storms = new StormsPresenter(this, stormsLay);
        stormsLay.addView(storms.getView());
        storms.swapData();

        locations = findViewById(R.id.locations);
        locations.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.saveLoc).setOnClickListener(v -> saveLocation());
        findViewById(R.id.locs).setOnClickListener(v -> showLocations(locations.getVisibility() != View.VISIBLE));
        findViewById(R.id.feed).setOnClickListener(v -> startActivity(new Intent(this, FeedActivity.class)));

        // Retrofit requires the server address to end with a slash, so "map" joins cleanly. With
        // an APPNOTIFICATION extra of lat 25.5, lng -80.2 and scale "6", the URL becomes
        // …map?lat=25.5&lng=-80.2&scale=6.
        String url = SettingsManager.Companion.get(this).getServer() + "map";
        LatLong at = (LatLong) getIntent().getSerializableExtra("APPNOTIFICATION");
        if (at != null) {
            url += "?lat=" + at.getLatitude() + "&lng=" + at.getLongitude() + "&scale=" + at.getScale();
        }
        webView.loadUrl(url);
    }

    private void saveLocation() {
        final EditText input = new EditText(this);
        // Giving the field an id lets the framework save and restore the typed text if the
        // activity is recreated.
        input.setId(android.R.id.edit);
        input.setHint(R.string.main_location_name);
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_save_location)
                .setView(input)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    String name = input.getText().toString().trim();
                    if (!name.isEmpty()) {
                        // The link is whatever address the WebView shows at that moment, query
                        // included, so opening it later loads that same address.
                        new UserLocations(this, name, webView.getUrl()).save();
                        // Passing the current visibility rebuilds the list only while it is open,
                        // so a new place appears at once and a closed list stays closed.
                        showLocations(locations.getVisibility() == View.VISIBLE);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showLocations(boolean show) {
        locations.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Every open builds a fresh adapter from the database. Choosing an item loads its link
            // and closes the list.
            locations.setAdapter(new LocaionsAdapter(this, UserLocations.listAll(this), link -> {
                webView.loadUrl(link);
                showLocations(false);
            }));
        }
    }
}
