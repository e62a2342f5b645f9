package com.jalrazo.flashlight.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings; a key that is not held reads as 0.
 */
public class ConfigManager {
    private static final Map<String, Long> values = new HashMap<>();

    static {
        values.put("ad_show_interval_second", 30L);
    }

    public static long getLong(String key) {
        Long value = values.get(key);
        // A key that is not held gives 0 instead of a null unboxing error.
        return value == null ? 0 : value;
    }
}
