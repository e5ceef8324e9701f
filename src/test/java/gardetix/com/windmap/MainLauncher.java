/*
 * Starts the backend on the "port" system property (default 8089) and points the server setting at
 * it. It then launches MainActivity, lets it load for a second, and prints the visible view tree
 * with ids and texts before stopping the server.
 */
package gardetix.com.windmap;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import gardetix.com.windmap.utils.SettingsManager;

/**
 * The README's start command (not part of the test run): starts the replacement backend on
 * 127.0.0.1, launches MainActivity under Robolectric and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLauncher {

    @Test
    public void launch() throws Exception {
        // Integer.getInteger reads a system property such as -Dport=9000, not an environment
        // variable.
        BackendServer server = BackendServer.start(Integer.getInteger("port", 8089));
        SettingsManager.Companion.get(RuntimeEnvironment.getApplication()).setServer("http://127.0.0.1:" + server.getPort() + "/");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second of real time lets work off the main thread, such as backend requests, finish.
        Thread.sleep(1000);
        // A condition that is always true idles the main looper once, so results posted back to it
        // are applied before printing.
        TestUtil.waitFor(() -> true);
        print(main.getWindow().getDecorView(), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // getResourceEntryName throws for an id that has no resource name, and then the id is
            // left out.
            if (view.getId() != View.NO_ID) id = view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            // a view without a named id
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // One line per view, indented two spaces per level, e.g. "TextView #State "850hPa normal
        // +0h"".
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
