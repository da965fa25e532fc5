package com.evvaria.android.core;

import java.text.Normalizer;
import java.util.Map;

public final class TextUtils {

    private TextUtils() {
    }

    /**
     * @param texts texts by language code
     * @param language the wanted language
     * @param anyLanguage whether a text in another language may stand in when the wanted one is missing
     * @return the text, or null
     */
    public static String getTranslated(Map<String, String> texts, String language, boolean anyLanguage) {
        if (texts == null) {
            return null;
        }
        String text = texts.get(language);
        if (text == null && anyLanguage && !texts.isEmpty()) {
            text = texts.values().iterator().next();
        }
        return text;
    }

    /**
     * @return the text with its letters stripped of accents (e.g. "Zürich" becomes "Zurich"), "" for null
     */
    public static String romanize(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
