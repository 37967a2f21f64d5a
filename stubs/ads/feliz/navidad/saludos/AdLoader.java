// Stand-in for the ad network, which is not rebuilt here: it serves no ad.
package feliz.navidad.saludos;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader
{
    private AdLoader()
    {
    }

    public static void loadAd(Activity activity, LinearLayout adContainer)
    {
    }
}
