/*
 * A gallery's detail screen; each subclass passes its asset folder, file-name array id and title
 * id. The base onCreate sets the photo_content layout and installs the toolbar, and then this
 * onCreate sets the title. It builds the asset path from the "index_position" extra, tags the
 * ImageView with that path and asks ImageCache for the drawable. On a hit the drawable is shown at
 * once. On a miss ThumbnailLoadTask fills the view later, provided the tag still matches.
 */
package feliz.navidad.saludos;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * A gallery's detail screen: shows the photo at the intent's "index_position" under the gallery's
 * title. Up closes it.
 */
public abstract class PhotoContentActivity extends AndromoActivity
{
    private final String photoFolder;
    private final int    photoFilesArrayId;
    private final int    titleId;

    protected PhotoContentActivity(String photoFolder, int photoFilesArrayId, int titleId)
    {
        this.photoFolder = photoFolder;
        this.photoFilesArrayId = photoFilesArrayId;
        this.titleId = titleId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must follow super.onCreate, which installs the toolbar that this title goes on.
        setToolbarTitle(titleId);

        String[]  photoFiles = getResources().getStringArray(photoFilesArrayId);
        // A missing extra gives 0, the first photo; an index outside the array, including a
        // negative one, throws ArrayIndexOutOfBoundsException.
        String    photoFile  = photoFolder + photoFiles[getIntent().getIntExtra("index_position", 0)];
        ImageView photo      = findViewById(R.id.photo);

        // The tag is set before the cache lookup because a miss starts the task, whose
        // onPostExecute fills the view only while the tag equals this path.
        photo.setTag(photoFile);

        BitmapDrawable drawable = ImageCache.getInstance(this).getDrawable(photoFile, new ThumbnailLoadTask(photo, photoFile));
        if (drawable != null)
        {
            photo.setImageDrawable(drawable);
            // Clearing the tag marks the view as no longer waiting for a load.
            photo.setTag(null);
        }
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_content);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        // True makes Up finish this screen rather than look up a parent.
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Shows the Up arrow even though no parent class is listed, since Up here only finishes.
        return true;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The list stays empty because Up on a detail screen never reads it.
        return new String[0];
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(titleId);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
}
