package android.app.wallpaper;

/** Empty: lets Robolectric 4.18.1's WallpaperManager shadow load on SDK 35, which lacks it. */
public class WallpaperDescription {
}
