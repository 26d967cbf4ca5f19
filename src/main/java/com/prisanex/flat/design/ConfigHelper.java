/*
 * Static helper with no instances; it reads the theme from the Context's ApplicationInfo, which
 * reflects the manifest.
 */
package com.prisanex.flat.design;

import android.content.Context;

public final class ConfigHelper {
    private ConfigHelper() {
    }

    /**
     * The theme resource id that the manifest gives the application.
     */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
