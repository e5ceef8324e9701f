package gardetix.com.windmap;

import android.app.Application;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import gardetix.com.windmap.utils.SettingsManager;

/**
 * The tests' application: the server setting points at this machine until a test starts the
 * backend, and FileProvider forgets the folders of the test before (it keeps them statically).
 */
public class TestApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SettingsManager.Companion.get(this).setServer("http://127.0.0.1:9/");
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
