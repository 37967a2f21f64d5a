/*
 * Starts the given intent from the activity with no added flags or checks, so the caller builds
 * the whole intent.
 */
package feliz.navidad.saludos;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves from one screen to another.
 */
public final class Navigator
{
    private Navigator()
    {
    }

    public static void navigate(Activity activity, Intent intent)
    {
        activity.startActivity(intent);
    }
}
