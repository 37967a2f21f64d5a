// Host stand-in: Robolectric plays Android here. It starts each launcher activity that the
// manifest declares, as a launcher would, and prints what the screen shows.
package feliz.navidad.saludos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());

        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);

        // Unlike a launcher, which starts only the entry the user taps, this builds every launcher
        // activity in turn in one process.
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0))
        {
            Intent intent = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            Class<? extends Activity> screenClass = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(screenClass, intent).setup().get();
            RecyclerView grid = screen.findViewById(R.id.recycler);

            // Loads queued during setup run only here, because the overridden executor holds them
            // until runAll.
            loads.runAll();
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("[" + screen.getSupportActionBar().getTitle() + "] "
                    + grid.getChildCount() + " thumbnails");
            for (int i = 0; i < grid.getChildCount(); i++)
            {
                ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
                Bitmap    bitmap    = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
                System.out.printf("  %d: %dx%d px photo, colour #%06X%n", i + 1, bitmap.getWidth(), bitmap.getHeight(),
                        bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF);
            }
        }
    }
}
