// Stand-in for the device's wallpaper service under Robolectric: keeps what was set and, as the
// system does, sends ACTION_WALLPAPER_CHANGED. Registered in robolectric.properties.
package feliz.navidad.saludos;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager
{
    private byte[] wallpaper;

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        data.transferTo(out);
        wallpaper = out.toByteArray();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Always returns 1 and ignores crop, backup and which, while the real setStream returns
        // the new wallpaper's id.
        return 1;
    }

    /** The bytes of the wallpaper set last, or null. */
    public byte[] getWallpaper()
    {
        return wallpaper;
    }
}
