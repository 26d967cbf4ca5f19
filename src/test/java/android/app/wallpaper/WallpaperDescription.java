/*
 * Stand-in for an SDK 36 class that Robolectric's WallpaperManager shadow names; on SDK 35 it
 * is missing, and WallpaperManager would not load without it. Nothing uses it.
 */
package android.app.wallpaper;

/**
 * Empty and final: all that matters is that a class of this name exists in this package.
 */
public final class WallpaperDescription {
}
