/*
 * A process-wide singleton that holds decoded BitmapDrawables keyed by asset path, in an LRU
 * bounded by bitmap bytes. getDrawable returns a hit at once; on a miss it starts the
 * ThumbnailLoadTask it was handed and returns null. That task later stores its result through
 * putDrawable. Callers therefore show a hit themselves and leave a miss to the task.
 */
package feliz.navidad.saludos;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The process's cache of decoded photos, keyed by asset path.
 */
public final class ImageCache
{
    private static ImageCache instance;

    /**
     * The budget is one eighth of the maximum heap in bytes; sizeOf counts bitmap bytes, so both
     * are in the same unit. For example, a 256 MB heap allows 32 MB of photos before the least
     * recently used are dropped.
     */
    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8))
            {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable)
                {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageCache()
    {
    }

    public static synchronized ImageCache getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ImageCache();
        }

        return instance;
    }

    /**
     * Gives the cached drawable of the path, or null after starting the task that loads it.
     */
    public BitmapDrawable getDrawable(String path, ThumbnailLoadTask task)
    {
        BitmapDrawable drawable = drawables.get(path);

        if (drawable == null)
        {
            // The task runs only on a miss, so a task passed on a hit is never executed; an
            // AsyncTask executes at most once, so callers build a fresh one per call.
            task.execute();
        }

        return drawable;
    }

    void putDrawable(String path, BitmapDrawable drawable)
    {
        drawables.put(path, drawable);
    }
}
