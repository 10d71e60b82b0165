/*
 * Loads the English text table from assets once, through init, into a map that getText reads by
 * key. Before init the map is empty, and an unknown key gives null.
 */
package com.obrovio.core.managers;

import android.content.Context;

import com.obrovio.utils.serializer.JsonHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The app's texts, from the language file in assets/lang.
 */
public class LanguageManager {
    private static Map<String, String> texts = new HashMap<>();

    public static void init(Context context) {
        try (InputStream in = context.getAssets().open("lang/en.json")) {
            texts = (Map<String, String>) JsonHelper.fromJson(IOUtils.toString(in, StandardCharsets.UTF_8), HashMap.class);
        } catch (IOException e) {
            // A missing or unreadable file stops startup, since init runs from the application's
            // onCreate.
            throw new IllegalStateException("lang/en.json", e);
        }
    }

    public static String getText(String key) {
        return texts.get(key);
    }
}
