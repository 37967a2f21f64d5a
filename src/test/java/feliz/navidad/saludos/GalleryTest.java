/*
 * Robolectric tests run once for each gallery id, each run launching that gallery's screen with a
 * MAIN intent. Before launch, AsyncTask work is routed to a paused executor and LegacyMediaStore
 * is registered under the media authority. launch then drains the executor and the main looper, so
 * thumbnails are decoded when a test begins. Helpers rebuild asset paths from resources looked up
 * by name and drive the long-press menu by label. The tests cover thumbnails, opening the detail
 * screen, sharing, wallpaper copies, the permission and rationale flow, setting the wallpaper
 * directly and the failure toast.
 */
package feliz.navidad.saludos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetInputStream;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What each gallery does, through the gallery that the launcher starts.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest
{
    /**
     * name "{0}" puts the gallery id into each run's test name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries()
    {
        return Arrays.asList(new Object[][] { { "179444" }, { "179451" }, { "179456" } });
    }

    private final String id;
    /**
     * Holds queued AsyncTask work until runAll is called, so tests decide when thumbnail loads
     * happen.
     */
    private final PausedExecutorService loads = new PausedExecutorService();
    private AppCompatActivity gallery;

    public GalleryTest(String id)
    {
        this.id = id;
    }

    @Before
    public void launch() throws Exception
    {
        // Must precede the launch so that the ThumbnailLoadTasks started during setup queue onto
        // loads.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // The screen class is found by name, so each listed id needs a matching GalleryN class.
        gallery = launch(Class.forName("feliz.navidad.saludos.Gallery" + id), new Intent(Intent.ACTION_MAIN));
    }

    private <T extends Activity> T launch(Class<?> screen, Intent intent)
    {
        // setup runs the create, start and resume lifecycle; the cast to T is unchecked and fails
        // only where the caller assigns the result.
        T activity = (T) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
        // runAll does the decoding, which posts onPostExecute to the main looper. idle then runs
        // those posts, so running them in the other order would leave the views unfilled.
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String assetPath(int position)
    {
        // The array is looked up by name because its id differs per gallery. getIdentifier gives 0
        // for an unknown name, and getStringArray(0) throws Resources.NotFoundException.
        int files = gallery.getResources().getIdentifier("Gallery" + id + "_photo_files", "array", gallery.getPackageName());
        // Mirrors the folder string in the GalleryN_Content constructors, so the two must change
        // together.
        return "Gallery" + id + "/gallery_872304_526938_" + id + "/" + gallery.getResources().getStringArray(files)[position];
    }

    private byte[] assetBytes(int position) throws IOException
    {
        try (InputStream in = gallery.getAssets().open(assetPath(position)))
        {
            return in.readAllBytes();
        }
    }

    private void assertShowsPhoto(ImageView view, int position) throws IOException
    {
        // The cast needs a finished load, since the view holds a BitmapDrawable only after the
        // task has set one.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap photo = BitmapFactory.decodeStream(gallery.getAssets().open(assetPath(position)));
        // Compares one pixel of the shown bitmap with a fresh decode of the asset. The photos must
        // be at least 33 by 33 px, because getPixel throws IllegalArgumentException outside the
        // bitmap.
        assertEquals(photo.getPixel(32, 32), shown.getPixel(32, 32));
    }

    private int titleId()
    {
        return gallery.getResources().getIdentifier("Gallery" + id + "_activity_title", "string", gallery.getPackageName());
    }

    private View thumbnail(int position)
    {
        // getChildAt indexes laid-out children, which equal adapter positions only while all three
        // thumbnails are on screen and unscrolled.
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position);
    }

    /** Long-presses the thumbnail: the context menu and its entries. */
    private AlertDialog longPress(int position, List<String> entries)
    {
        thumbnail(position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestAlertDialog tracks android.app.AlertDialog only, so the context menu must be of
        // that type for this to find it.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // entries is filled as an output in menu order, so callers can assert on the labels or
        // find one.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
        {
            entries.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        return menu;
    }

    /** Long-presses the thumbnail and picks the menu entry with that label. */
    private void pick(int position, int label)
    {
        List<String> entries = new ArrayList<>();
        AlertDialog menu = longPress(position, entries);
        // Choosing by label keeps these tests independent of the order of the menu entries.
        shadowOf(menu).clickOnItem(entries.indexOf(gallery.getString(label)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantStorage()
    {
        // Granted at application level so the app's permission checks pass without a request
        // dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private byte[] wallpaper()
    {
        // Reads the bytes kept by ShadowWallpaperManager; null until something has set a
        // wallpaper.
        return ((ShadowWallpaperManager) Shadow.extract(WallpaperManager.getInstance(gallery))).getWallpaper();
    }

    private File picturesFolder()
    {
        // The public Pictures folder plus "Feliz Navidad!" is where the wallpaper copies are
        // expected.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Feliz Navidad!");
    }

    @Test
    public void showsTitleAndOneThumbnailPerPhoto() throws IOException
    {
        assertEquals(gallery.getString(titleId()), gallery.getSupportActionBar().getTitle().toString());
        // Every gallery is expected to hold exactly three photos.
        assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildCount());
        for (int position = 0; position < 3; position++)
        {
            assertShowsPhoto(thumbnail(position).findViewById(R.id.thumbnail), position);
        }
    }

    @Test
    public void tapOpensThePhotoInTheDetailScreen() throws Exception
    {
        // Positions 0 and 2 check the first and last photo.
        for (int position : new int[] { 0, 2 })
        {
            thumbnail(position).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop step reads only
            // its own tap.
            Intent started = shadowOf(gallery).getNextStartedActivity();
            assertEquals("feliz.navidad.saludos.Gallery" + id + "_Content", started.getComponent().getClassName());
            assertEquals(position, started.getIntExtra("index_position", -1));

            // Launching with the started intent carries index_position into the detail screen, and
            // launch also drains its photo load.
            AppCompatActivity detail = launch(Class.forName(started.getComponent().getClassName()), started);
            assertEquals(gallery.getString(titleId()), detail.getSupportActionBar().getTitle().toString());
            assertShowsPhoto(detail.findViewById(R.id.photo), position);
        }
    }

    @Test
    public void longPressOffersBothActionsAndShareServesThePhotoBytes() throws IOException
    {
        List<String> entries = new ArrayList<>();
        AlertDialog menu = longPress(0, entries);
        assertEquals(gallery.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        // The menu must list wallpaper first and share second.
        assertEquals(Arrays.asList(gallery.getString(R.string.photo_context_menu_wallpaper), gallery.getString(R.string.photo_context_menu_share)), entries);
        // Dismissed so that the next long press's dialog becomes the latest one.
        menu.dismiss();

        for (int position : new int[] { 1, 2 })
        {
            pick(position, R.string.photo_context_menu_share);
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // Opens whatever provider the stream URI names and requires it to yield the asset's
            // exact bytes.
            try (InputStream in = gallery.getContentResolver().openInputStream(stream))
            {
                assertArrayEquals(assetBytes(position), in.readAllBytes());
            }
        }
    }

    @Test
    public void withPermissionTheWallpaperIsCopiedAndOfferedToSetAs() throws IOException
    {
        grantStorage();
        pick(1, R.string.photo_context_menu_wallpaper);

        File copy = new File(picturesFolder(), "wallpaper.jpg");
        // The first copy is named wallpaper.jpg and must match the asset byte for byte.
        assertArrayEquals(assetBytes(1), Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data URI comes from the LegacyMediaStore row that the flow inserted.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
        // Masking checks that both grant flags are set, whatever other flags the intent has.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                attach.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

        pick(2, R.string.photo_context_menu_wallpaper);
        // A second copy gets wallpaper1.jpg and leaves the first untouched, so names count up
        // rather than overwrite.
        assertArrayEquals(assetBytes(2), Files.readAllBytes(new File(picturesFolder(), "wallpaper1.jpg").toPath()));
        assertArrayEquals(assetBytes(1), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void withoutPermissionItIsRequestedAndAGrantSetsTheWallpaper()
    {
        pick(2, R.string.photo_context_menu_wallpaper);
        // The storage request is expected to use request code 2, which the later result calls
        // repeat.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        shadowOf(gallery).clearNextStartedActivities();

        // Neither an empty result array, as when a request is interrupted, nor a denial may start
        // anything.
        gallery.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[0]);
        gallery.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The app-level grant comes before the granted result, so any permission check inside the
        // copy also passes.
        grantStorage();
        gallery.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(new File(picturesFolder(), "wallpaper.jpg").exists());
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void rationaleOkAsksForThePermissionAndCancelDropsIt()
    {
        // With the rationale flag set, the app must explain itself in a dialog before asking.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        pick(0, R.string.photo_context_menu_wallpaper);
        // The rationale uses the support AlertDialog, which ShadowDialog tracks and
        // ShadowAlertDialog does not.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel must drop the request entirely, so no permission has been asked for.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        pick(0, R.string.photo_context_menu_wallpaper);
        rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK must lead to the same request code 2 as the direct path.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetDirectlyAndToastedOnce() throws IOException
    {
        grantStorage();
        // Makes startActivity throw ActivityNotFoundException for intents nothing resolves, so the
        // device has no set-as app and the direct path is taken.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);

        pick(2, R.string.photo_context_menu_wallpaper);
        assertArrayEquals(assetBytes(2), wallpaper());
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // Exactly one toast, the success message, after setting.
        assertEquals(1, ShadowToast.shownToastCount());

        // A later ACTION_WALLPAPER_CHANGED broadcast must not add a second toast, so the count
        // stays at 1.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Asset streams that fail on reading; a copy through the asset's descriptor still works. */
    @Implements(className = "android.content.res.AssetManager$AssetInputStream")
    public static class UnreadableAssets extends ShadowArscAssetInputStream
    {
        /**
         * Makes every bulk read of an asset stream throw.
         */
        @Implementation
        protected int read(byte[] buffer, int offset, int length) throws IOException
        {
            throw new IOException("unreadable");
        }
    }

    @Test
    @Config(shadows = UnreadableAssets.class)
    public void anUnreadableAssetShowsTheFailureToast()
    {
        grantStorage();
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);

        pick(0, R.string.photo_context_menu_wallpaper);
        // With reads failing, no wallpaper may be set and the last toast must be the failure
        // message.
        assertNull(wallpaper());
        assertEquals(gallery.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }
}
