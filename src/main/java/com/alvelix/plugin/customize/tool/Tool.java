package com.alvelix.plugin.customize.tool;

import java.util.Locale;

public class Tool {
    private static Tool instance;

    public static Tool getInstance() {
        if (instance == null) {
            instance = new Tool();
        }
        return instance;
    }

    /** The user's language as a lower-case ISO 639 code, e.g. "en". */
    public String getUserLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
