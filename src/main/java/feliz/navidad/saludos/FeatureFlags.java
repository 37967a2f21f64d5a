/*
 * Fixed switches: isWallpaperDisabled always returns false, so wallpaper stays on.
 */
package feliz.navidad.saludos;

/**
 * The app's feature switches.
 */
public final class FeatureFlags
{
    private FeatureFlags()
    {
    }

    public static boolean isWallpaperDisabled()
    {
        return false;
    }
}
