package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which
 * android-all for SDK 35 lacks, so WallpaperManager could not even load. Only its name is needed.
 */
public final class WallpaperDescription {
}
