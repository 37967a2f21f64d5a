/*
 * Robolectric tests of Up navigation. Gallery179451 and Gallery179456 show the Up arrow and, when
 * pressed, start Gallery179444 with CLEAR_TOP. Gallery179444, which lists itself as parent, shows
 * no arrow. A detail screen shows the arrow and finishes on Up, without starting anything.
 */
package feliz.navidad.saludos;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpTest
{
    private static boolean showsUp(AppCompatActivity screen)
    {
        // Reads the DISPLAY_HOME_AS_UP bit that setDisplayHomeAsUpEnabled sets in onCreate.
        return (screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void aGalleryWhoseParentExistsGoesUpToIt()
    {
        // java.util.List.of needs Java 9 or later on the test classpath.
        for (Class<? extends AppCompatActivity> gallery : java.util.List.of(Gallery179451.class, Gallery179456.class))
        {
            AppCompatActivity screen = Robolectric.buildActivity(gallery).setup().get();
            assertTrue(showsUp(screen));

            // clickMenuItem delivers android.R.id.home through onOptionsItemSelected, as a tap on
            // the arrow would.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(screen).getNextStartedActivity();
            assertEquals(Gallery179444.class.getName(), up.getComponent().getClassName());
            // Masking checks only CLEAR_TOP, whatever other flags the intent carries.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Test
    public void theGalleryThatIsItsOwnParentShowsNoUp()
    {
        // Gallery179444 is its own parent, so no arrow may show.
        assertEquals(false, showsUp(Robolectric.buildActivity(Gallery179444.class).setup().get()));
    }

    @Test
    public void upOnADetailScreenClosesIt()
    {
        // Index 1 picks the second photo, so the screen's array lookup stays within bounds.
        Intent open = new Intent().putExtra("index_position", 1);
        AppCompatActivity detail = Robolectric.buildActivity(Gallery179456_Content.class, open).setup().get();
        assertTrue(showsUp(detail));

        shadowOf(detail).clickMenuItem(android.R.id.home);
        // Finishing, rather than starting a parent, is the detail screen's Up.
        assertTrue(detail.isFinishing());
    }
}
