/*
 * Runs MainActivity under Robolectric against a local BackendServer that TestUtil.startServer
 * starts for each test on a free port. startServer also writes the server address into
 * SettingsManager, so the expected map URL is that address plus "map". Button clicks are checked
 * through the key events they send to the WebView, which the KeyWebView shadow records. Storm
 * tests wait until the backend's storm list has reached the activity, and one test swaps the storm
 * data through the "backend.storms" property, which tearDown clears. Saved-location tests save in
 * one activity and read in a second one, so they also check that the data is stored.
 */
package gardetix.com.windmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;
import gardetix.com.windmap.database.data.UserLocations;
import gardetix.com.windmap.utils.SettingsManager;

/**
 * The Config line makes KeyWebView the shadow of every WebView in these tests, which is what lets
 * web(a) cast the extracted shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.KeyWebView.class)
public class MainActivityTest {
    /** Robolectric's WebView drops key events; this one keeps the last key sent, as "code" or "code+shift". */
    @Implements(WebView.class)
    public static class KeyWebView extends ShadowWebView {
        /**
         * Null until the first key event arrives, then overwritten by each event. If a button sent
         * no key, keys() would repeat the previous value, or null for the first button.
         */
        String key;

        @Implementation
        protected boolean dispatchKeyEvent(KeyEvent e) {
            // Only the left-shift meta bit is checked. For example, code 33 with left shift gives
            // "33+shift", while right shift alone gives plain "33".
            key = e.getKeyCode() + ((e.getMetaState() & KeyEvent.META_SHIFT_LEFT_ON) != 0 ? "+shift" : "");
            // Reports the event as handled, and the real WebView dispatch does not run.
            return true;
        }
    }

    /**
     * A fresh server for each test, stopped in tearDown so its port is released.
     */
    private BackendServer server;
    private String map;

    @Before
    public void setUp() {
        // This must run before any activity is built, so that MainActivity reads the local server
        // address rather than the unreachable default that TestApp sets.
        server = TestUtil.startServer(RuntimeEnvironment.getApplication());
        map = SettingsManager.Companion.get(RuntimeEnvironment.getApplication()).getServer() + "map";
    }

    @After
    public void tearDown() {
        // Without this, a later test would get the temp storm file instead of the classpath data.
        System.clearProperty("backend.storms");
        server.stop();
    }

    private static MainActivity start(Intent intent) {
        // setup() runs the whole lifecycle up to a resumed, visible activity, so the views and the
        // first page load exist on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static KeyWebView web(MainActivity a) {
        return Shadow.extract(a.findViewById(R.id.webView));
    }

    /** Clicks each button and returns the keys sent, e.g. "43 33+shift". */
    private static String keys(MainActivity a, int... buttons) {
        StringBuilder sent = new StringBuilder();
        for (int id : buttons) {
            a.findViewById(id).performClick();
            // Reads the shadow right after each click, so every entry is the key sent by that one
            // button.
            sent.append(sent.length() > 0 ? " " : "").append(web(a).key);
        }
        return sent.toString();
    }

    @Test
    public void mapPageFollowsServerAndNotificationOpensThePoint() {
        MainActivity a = start(new Intent());
        // With no notification extra, the plain map URL is loaded, with no query.
        assertEquals(map, web(a).getLastLoadedUrl());
        a.findViewById(R.id.feed).performClick();
        // getNextStartedActivity takes the intent that the feed button fired off Robolectric's
        // record.
        assertEquals(FeedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Intent at = new Intent().putExtra("APPNOTIFICATION", new LatLong(12.5, -40.25, "800", null, null));
        // The notification's point becomes the query; the third LatLong argument, "800", shows up
        // as scale.
        assertEquals(map + "?lat=12.5&lng=-40.25&scale=800", web(start(at)).getLastLoadedUrl());
    }

    @Test
    public void projectionStripSendsKeys() {
        MainActivity a = start(new Intent());
        // Each expected code lines up with one button, in click order.
        assertEquals("43 33+shift 43+shift 51+shift", keys(a, R.id.normal, R.id.flatMap, R.id.ovalMap, R.id.WaterMap));
    }

    @Test
    public void pressureStripSendsKeysAndShowsPageTitle() {
        MainActivity a = start(new Intent());
        assertEquals("37 37+shift 41 41+shift", keys(a, R.id.upLevel, R.id.maxhpa, R.id.downLevel, R.id.Sfc));
        WebView webView = a.findViewById(R.id.webView);
        // Calls the WebChromeClient that MainActivity installed, as if the page had set its title;
        // the State label must then show it unchanged.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "850hPa normal +0h");
        assertEquals("850hPa normal +0h", ((TextView) a.findViewById(R.id.State)).getText().toString());
    }

    @Test
    public void timeStripShowsHidesSendsKeysAndKeepsOffset() {
        MainActivity a = start(new Intent());
        View lay = a.findViewById(R.id.timeLay);
        // The time strip starts hidden and the time button toggles it.
        assertEquals(View.GONE, lay.getVisibility());
        a.findViewById(R.id.time).performClick();
        assertEquals(View.VISIBLE, lay.getVisibility());
        assertEquals("39+shift 38", keys(a, R.id.addday, R.id.sub3H));
        // 21 is consistent with +24 h for addday and -3 h for sub3H.
        assertEquals(21, a.time.getHourTime());
        assertEquals("38+shift 39 42", keys(a, R.id.subday, R.id.add3H, R.id.gonow));
        // subday and add3H already bring 21 back to 21 - 24 + 3 = 0, so this 0 would also hold if
        // gonow did not touch the offset; only gonow's key is checked on its own.
        assertEquals(0, a.time.getHourTime());
        a.findViewById(R.id.time).performClick();
        // Hiding is not immediate; this advances the main looper's clock by 2 s so the strip
        // reaches GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, lay.getVisibility());
    }

    private static MainActivity startWithStorms() {
        MainActivity a = start(new Intent());
        View storm = a.findViewById(R.id.storm);
        // The storm list arrives from the backend after start, so this idles the main looper, for
        // up to 5 s, until the storm icon shows.
        TestUtil.waitFor(() -> storm.getVisibility() == View.VISIBLE);
        return a;
    }

    private static int icon(MainActivity a) {
        // Identifies which drawable resource the storm icon was created from.
        return shadowOf(((ImageView) a.findViewById(R.id.storm)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void activeStormSpinsBadgesUntilOpenedAndListsStorms() {
        MainActivity a = startWithStorms();
        assertEquals(R.drawable.ic_hurricane_north, icon(a));
        // For an active storm, an animation is attached to the icon.
        assertNotNull(a.findViewById(R.id.storm).getAnimation());
        View badge = a.findViewById(R.id.newfeed);
        assertEquals(View.VISIBLE, badge.getVisibility());

        a.findViewById(R.id.stormsLay).performClick();
        // Opening the storm list clears the new-storm badge.
        assertEquals(View.GONE, badge.getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Four entries, with "Hurricane Maria" first, as in the default classpath storms data.
        assertEquals(4, dialog.getListView().getCount());
        assertEquals("Hurricane Maria", dialog.getListView().getItemAtPosition(0));

        // A new activity also keeps the badge hidden, so the seen state outlives the activity that
        // opened the list.
        assertEquals(View.GONE, startWithStorms().findViewById(R.id.newfeed).getVisibility());
    }

    @Test
    public void investsOnlyShowTheInfoIcon() throws Exception {
        File file = File.createTempFile("storms", ".json");
        Files.writeString(file.toPath(), "[{\"stormId\":91,\"name\":\"Invest 91L\",\"invest\":true}]");
        // The backend reads this property on each storms request, so it must be set before the
        // activity starts.
        System.setProperty("backend.storms", file.getPath());
        MainActivity a = startWithStorms();
        assertEquals(R.drawable.ic_italic_i, icon(a));
        // An invest-only list gets the info icon with no animation.
        assertNull(a.findViewById(R.id.storm).getAnimation());
    }

    private static RecyclerView openList(MainActivity a) {
        a.findViewById(R.id.locs).performClick();
        RecyclerView list = a.findViewById(R.id.locations);
        list.measure(0, 0);
        // The RecyclerView only creates row views after a measure and layout pass, so one is
        // forced on a 1000x1000 box before rows are read.
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void savedLocationsSaveListOpenDelete() {
        // Starting at a notification point gives the activity a position (1.5, 2.5) to save.
        Intent at = new Intent().putExtra("APPNOTIFICATION", new LatLong(1.5, 2.5, "800", null, null));
        MainActivity a = start(at);
        a.findViewById(R.id.saveLoc).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Home");
        // Confirms the dialog with the name typed into its edit field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A second activity has to find "Home" in storage, not in the first activity's memory.
        MainActivity b = start(new Intent());
        RecyclerView list = openList(b);
        assertEquals(1, list.getChildCount());
        assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.Name)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(map + "?lat=1.5&lng=2.5&scale=800", web(b).getLastLoadedUrl());
        // Picking a row loads the map at that point and closes the list.
        assertEquals(View.GONE, list.getVisibility());

        // Reopens and lays out the list again, because it was hidden by the pick.
        openList(b).getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(0, b.<RecyclerView>findViewById(R.id.locations).getAdapter().getItemCount());
        // The delete removes the row from both the adapter and the stored locations.
        assertTrue(UserLocations.listAll(b).isEmpty());
    }
}
