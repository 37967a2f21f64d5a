/*
 * Implemented by whatever opens a photo; photoIndex indexes the gallery's photo list.
 */
package feliz.navidad.saludos;

/**
 * Told of a tap on a photo thumbnail, with the photo's position.
 */
public interface PhotoClickListener
{
    void openPhoto(int photoIndex);
}
