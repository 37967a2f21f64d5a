/*
 * Gives PhotoContentActivity this gallery's asset folder, file-name array and title; the folder
 * keeps its trailing slash because file names are appended directly.
 */
package feliz.navidad.saludos;

/**
 * Gallery179444's detail screen.
 */
public class Gallery179444_Content extends PhotoContentActivity
{
    public Gallery179444_Content()
    {
        super("Gallery179444/gallery_872304_526938_179444/", R.array.Gallery179444_photo_files,
                R.string.Gallery179444_activity_title);
    }
}
