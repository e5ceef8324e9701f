package gardetix.com.windmap;

import android.app.Application;

import gardetix.com.windmap.utils.SettingsManager;

/** The tests' application: the server setting points at this machine until a test starts the backend. */
public class TestApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SettingsManager.Companion.get(this).setServer("http://127.0.0.1:9/");
    }
}
