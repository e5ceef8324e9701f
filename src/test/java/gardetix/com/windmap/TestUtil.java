package gardetix.com.windmap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import gardetix.com.windmap.utils.SettingsManager;

public class TestUtil {

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("condition not met in time");
    }

    /** Starts the replacement backend on a free port and points the server setting at it. */
    public static BackendServer startServer(Context context) {
        BackendServer server = BackendServer.start(0);
        SettingsManager.Companion.get(context).setServer("http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }
}
