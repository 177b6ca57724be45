// Stand-in for Minecraft's Language: the translations loaded from en_us.json lang files.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private Language() {}

    public static String getOrDefault(String key) {
        return TRANSLATIONS.getOrDefault(key, key);
    }

    /** Host side: adds the entries of one lang file. */
    public static void load(Map<String, String> entries) {
        TRANSLATIONS.putAll(entries);
    }

    public static void clear() {
        TRANSLATIONS.clear();
    }
}
