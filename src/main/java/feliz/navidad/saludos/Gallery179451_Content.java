/*
 * Binds PhotoContentActivity to this gallery's asset folder, photo names and title; file names are
 * appended to the slash-ended folder.
 */
package feliz.navidad.saludos;

/**
 * Gallery179451's detail screen.
 */
public class Gallery179451_Content extends PhotoContentActivity
{
    public Gallery179451_Content()
    {
        super("Gallery179451/gallery_872304_526938_179451/", R.array.Gallery179451_photo_files,
                R.string.Gallery179451_activity_title);
    }
}
