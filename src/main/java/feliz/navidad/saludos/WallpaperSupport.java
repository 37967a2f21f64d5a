/*
 * Static answers for the wallpaper action. The set-as chooser counts as available from API 9,
 * there is never a fallback handler, and startFallbackHandler opens the system wallpaper picker.
 */
package feliz.navidad.saludos;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * What the device offers for setting a wallpaper.
 */
public final class WallpaperSupport
{
    private WallpaperSupport()
    {
    }

    /**
     * The "set as" chooser (ACTION_ATTACH_DATA) is used from API 9 on.
     */
    public static boolean isAttachDataSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * There is no fallback handler: when no app takes the chooser, the wallpaper is set directly.
     */
    public static boolean hasFallbackHandler()
    {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void startFallbackHandler(Activity activity)
    {
        // An implicit intent; startActivity throws ActivityNotFoundException when no installed app
        // handles it.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
