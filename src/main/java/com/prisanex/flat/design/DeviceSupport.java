/*
 * Asks the platform's WallpaperManager, obtained through the application instance, whether this
 * app can set a wallpaper.
 */
package com.prisanex.flat.design;

import android.app.WallpaperManager;
import android.os.Build;

public final class DeviceSupport {
    private DeviceSupport() {
    }

    /**
     * True where WallpaperManager says that this device has no wallpaper or that this user may not
     * set one.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        // Each check is guarded by API level, because isWallpaperSupported exists from M and
        // isSetWallpaperAllowed from N; below M this returns false.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed());
    }
}
