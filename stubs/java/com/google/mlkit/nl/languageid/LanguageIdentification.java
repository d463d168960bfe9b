// Stands in for ML Kit's com.google.mlkit.nl.languageid.LanguageIdentification (not served by a
// registry): gives the client that identifies the language of a text.
package com.google.mlkit.nl.languageid;

public final class LanguageIdentification {
    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }
}
