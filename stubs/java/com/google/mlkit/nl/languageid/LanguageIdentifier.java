// Stands in for ML Kit's com.google.mlkit.nl.languageid.LanguageIdentifier: identifies the language
// of a text off the main thread as an ISO 639-1 code, or "und" when it cannot be determined. The
// work is handed on to the Optimaize language detector (Maven Central).
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * There is no close(), unlike ML Kit's LanguageIdentifier, which is Closeable and is released by
 * closing it.
 */
public class LanguageIdentifier {
    private static final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "language-identification");
        t.setDaemon(true);
        return t;
    });
    // Built on first use: reading the language profiles takes a moment.
    private static LanguageDetector detector;

    LanguageIdentifier() {
    }

    public Task<String> identifyLanguage(String text) {
        return Tasks.call(executor, () -> {
            if (detector == null) {
                detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                        .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
            }
            Optional<LdLocale> language = detector.detect(CommonTextObjectFactories.forDetectingOnLargeText().forText(text));
            return language.isPresent() ? language.get().getLanguage() : "und";
        });
    }
}
