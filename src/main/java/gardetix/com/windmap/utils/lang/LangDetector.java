/*
 * Detects a text's language on a new thread for each call and posts the code, or null, back to the
 * main thread. The detector is built once on first use and shared by later calls.
 */
package gardetix.com.windmap.utils.lang;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.io.IOException;

import gardetix.com.windmap.utils.logger.Log;

/** Language of a text by the optimaize detector, worked out off the main thread. */
public class LangDetector {
    public interface OnLangDetect {
        /** The language code, or null when the detector can't tell. */
        void OnLangDetect(String lang);
    }

    /**
     * Built on first use inside the synchronized detector(), so concurrent first calls build it
     * only once.
     */
    private static LanguageDetector detector;

    public static void getLanguage(final String text, final OnLangDetect callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Stays null when nothing is detected or the profiles can't be read.
            String lang = null;
            try {
                Optional<LdLocale> found = detector().detect(
                        CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
                if (found.isPresent()) lang = found.get().getLanguage();
            } catch (IOException e) {
                Log.e("LangDetector", e.toString());
            }
            // A final copy, since the lambda can't capture the reassigned lang.
            final String result = lang;
            // Posted on failure too, so the callback still runs, with null.
            main.post(() -> callback.OnLangDetect(result));
        }).start();
    }

    /** Built once: reading the profiles takes a while. */
    private static synchronized LanguageDetector detector() throws IOException {
        if (detector == null)
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
        return detector;
    }
}
