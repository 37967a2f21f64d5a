/*
 * Decodes one photo asset at full size off the main thread and delivers it to an ImageView. The
 * constructor runs on the main thread and captures the view's Resources, so the background step
 * never touches the view. doInBackground opens and decodes the asset. onPostExecute, back on the
 * main thread, stores the drawable in ImageCache and sets it on the view only if the view's tag
 * still equals the path. That tag check keeps a view that was rebound to another photo meanwhile
 * from showing this one.
 */
package feliz.navidad.saludos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo asset off the main thread, caches it, and shows it in the view if the view still
 * waits for that path (its tag).
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable>
{
    private final ImageView imageView;
    private final String    path;
    private final Resources resources;

    public ThumbnailLoadTask(ImageView imageView, String path)
    {
        this.imageView = imageView;
        this.path = path;
        this.resources = imageView.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params)
    {
        try (InputStream in = resources.getAssets().open(path))
        {
            Bitmap bitmap = BitmapFactory.decodeStream(in);

            // decodeStream gives null for data it cannot decode, which yields a null result rather
            // than an empty drawable.
            return (bitmap != null) ? new BitmapDrawable(resources, bitmap) : null;
        }
        catch (IOException e)
        {
            // A missing or unreadable asset also yields null, so the two failures look the same to
            // onPostExecute.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable)
    {
        // Failures are never cached, so a later getDrawable for the same path starts a new load.
        if (drawable == null)
        {
            return;
        }

        ImageCache.getInstance(imageView.getContext()).putDrawable(path, drawable);

        // equals on the path makes a null or different tag count as no longer waiting.
        if (path.equals(imageView.getTag()))
        {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
