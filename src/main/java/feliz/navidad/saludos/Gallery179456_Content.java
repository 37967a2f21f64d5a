/*
 * Hands PhotoContentActivity this gallery's slash-ended asset folder, its photo file-name array
 * and its title resource.
 */
package feliz.navidad.saludos;

/**
 * Gallery179456's detail screen.
 */
public class Gallery179456_Content extends PhotoContentActivity
{
    public Gallery179456_Content()
    {
        super("Gallery179456/gallery_872304_526938_179456/", R.array.Gallery179456_photo_files,
                R.string.Gallery179456_activity_title);
    }
}
