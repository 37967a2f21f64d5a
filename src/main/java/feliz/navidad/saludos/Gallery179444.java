/*
 * Shows a scrolling grid of photo thumbnails from the app's bundled assets, listed in string-array
 * resources. Tapping a thumbnail opens a detail activity with the photo's position. A long press
 * offers set-as-wallpaper and share. The wallpaper path checks the storage-write permission, then
 * copies the asset into a public Pictures folder and finds or adds its MediaStore row. It then
 * offers an ACTION_ATTACH_DATA chooser, or falls back to WallpaperManager.setStream.
 * pendingPhotoIndex carries the chosen photo across the asynchronous permission request, and
 * wallpaperPending links a direct setStream to the success toast shown by the receiver registered
 * in onCreate and unregistered in onDestroy.
 */
package feliz.navidad.saludos;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements PhotoClickListener so each ThumbnailHolder can call openPhoto on this activity with
 * the tapped adapter position.
 */
@SuppressWarnings("WeakerAccess")
public class Gallery179444 extends AndromoActivity implements PhotoClickListener
{
    private int selectedIndex = -1;

    /**
     * Static so the static nested ThumbnailHolder can read it when deciding whether to attach a
     * context menu and whether to add the wallpaper item.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Nothing in this class assigns it, so the share item and share path stay on.
     */
    private static boolean shareEnabled = true;


    /**
     * Shared by every instance and consulted only by isParentReachable.
     */
    private static AndromoActivity.ParentHelper navigationHelper = new AndromoActivity.ParentHelper();

    /**
     * Built in onCreate from layoutType: a GridLayoutManager with spanCount columns, or a
     * LinearLayoutManager.
     */
    protected RecyclerView.LayoutManager layoutManager;

    protected RecyclerView recyclerView;

    ThumbnailAdapter  photoAdapter;

    /**
     * True only between the start of a direct WallpaperManager.setStream call and the next
     * wallpaper-changed broadcast or an IOException. This means the success toast appears only for
     * wallpapers set that way, not for the chooser path or for changes made by other apps.
     */
    private boolean   wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired on the
     * same instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * A non-static inner class, so it can read and clear the enclosing activity's
     * wallpaperPending.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Clearing the flag after the toast keeps a later wallpaper change, made elsewhere,
            // from showing a second success message.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Both are set in onCreate from the display size: spanCount is the number of grid columns, and
     * itemSize is the square thumbnail edge in pixels.
     */
    private int itemSize = 0;
    private int spanCount = 0;

    private static final int LINEAR_LAYOUT = 0;
    private static final int GRID_LAYOUT   = 1;

    /**
     * Equal to GRID_LAYOUT, and layoutType is never reassigned here, so onCreate builds a grid.
     */
    private static final int INDEX_LAYOUT_STYLE = 1;
    private int layoutType = INDEX_LAYOUT_STYLE;

    // file paths
    private String photoAssetPath(int photoIndex)
    {
        // The empty string is the result for a blank array entry, and callers test for it before
        // using the path.
        String photoAssetPath = "";
        // The array is read from resources on every call; photoIndex must be within its bounds.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery179444_photo_files);

        if (!"".equals(photoFiles[photoIndex]))
        {
            // Asset paths are relative to the APK's assets root, so this prefix plus the array
            // entry gives the path that AssetManager.open and openFd expect.
            photoAssetPath = "Gallery179444/gallery_872304_526938_179444/" + photoFiles[photoIndex];
        }

        return photoAssetPath;
    }


    /**
     * Sets the photo at photoIndex as wallpaper, either through another app picked from a chooser
     * or directly through WallpaperManager. It does nothing when the wallpaper feature is off or
     * the photo has no asset path. The caller must already hold the storage-write permission,
     * because the chooser path first writes a copy to external storage.
     */
    private void setAsWallpaper(int photoIndex)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        // API 9 and later, or a device where WallpaperSupport reports attach-data support, use the
        // chooser route; otherwise the else branch sets the wallpaper directly from the asset
        // stream.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperSupport.isAttachDataSupported())
        {
            if (wallpaperEnabled)
            {
                String photoAssetPath = photoAssetPath(photoIndex);

                if (photoAssetPath != "")
                {
                    Uri     contentUri = copyPhotoToPictures(photoIndex, wallpaperEnabled);
                    File    photoFile  = new File(contentUri.getPath());
                    String  photoFileName = photoFile.getAbsolutePath();
                    int     imageId = 0;

                    String[] selectionArgs = { photoFileName };

                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.ImageColumns._ID },
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            selectionArgs, null);

                    if (cursor != null && cursor.moveToFirst())
                    {
                        // Content exists - use its id
                        int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);

                        imageId = cursor.getInt(idColumn);
                        // Example: a row with _ID 57 gives EXTERNAL_CONTENT_URI with "/57"
                        // appended.
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    }
                    else
                    {
                        // Content does not exist - add it
                        if (photoFile.exists())
                        {
                            ContentValues values = new ContentValues();

                            // Only DATA is supplied; the returned Uri points at the new row, or is
                            // null if the insert gives nothing back.
                            values.put(MediaStore.Images.Media.DATA, photoFileName);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        else
                        {
                            // Without a file there is nothing to attach, and the null Uri skips
                            // launching the chooser below.
                            contentUri = null;
                        }
                    }

                    // Closed after both branches, since the cursor is only needed for the id
                    // lookup.
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    if (contentUri != null)
                    {
                        // ACTION_ATTACH_DATA with an image type lists every app that can use an
                        // image for something, wallpaper pickers included; the user chooses one in
                        // the chooser.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        // Lets the chosen app open the content Uri even though it does not own it.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                        // Required because the chooser is started with flags that may place it
                        // outside this activity's task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                           // Reached only when no activity can take the chooser intent: a fallback
                           // handler, if WallpaperSupport has one, is preferred over a direct
                           // setStream.
                           if (WallpaperSupport.hasFallbackHandler())
                           {
                               WallpaperSupport.startFallbackHandler(this);
                           }
                           else
                           {
                               try
                               {
                                   if (photoAssetPath != "")
                                   {
                                       try
                                       {
                                           // Set before setStream, because the wallpaper-changed
                                           // broadcast that the receiver checks can arrive as a
                                           // result of this call.
                                           wallpaperPending = true;
                                           // The wallpaper is read straight from the bundled
                                           // asset, not from the copy written to Pictures.
                                           InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                                           try
                                           {
                                               WallpaperManager.getInstance(this).setStream(inputStream);
                                           }
                                           finally
                                           {
                                               // Closed in finally, so the asset stream is released
                                               // even when setStream throws.
                                               inputStream.close();
                                           }
                                           getActivityTitleForAnalytics();
                                       }
                                       catch (IOException e1)
                                       {
                                           // Cleared on failure, so a later wallpaper change does
                                           // not show the success toast.
                                           wallpaperPending = false;
                                           Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                       }
                                   }
                               }
                               catch (NullPointerException n)
                               {
                                    // Do nothing
                               }
                           }
                        }
                    }
                }
            }
        }
        else
        {
            // Direct route for old platforms without attach-data support: no copy, no MediaStore
            // row and no chooser are involved.
            String photoAssetPath = photoAssetPath(photoIndex);
            if (photoAssetPath != "")
            {
                try
                {
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                    try
                    {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    }
                    finally
                    {
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                }
                catch (IOException e)
                {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Starts at -1 and is filled from LayoutStyleProvider in onCreate.
     */
    int   layoutStyle = -1;
    private Uri copyPhotoToPictures(int photoIndex, boolean copyAsWallpaper)
    {
        String fileAssetPath = photoAssetPath(photoIndex);
        String fileName = "";

        Uri   inFileUri = null;
        File  outFile = null;
        Uri   outFileUri = null;

        String extension = ".jpg";

        if ((fileAssetPath != ""))
        {
            // Parsing the relative asset path as a Uri is only a way to get its last path segment,
            // the file name.
            inFileUri = Uri.parse(fileAssetPath);
        }


        if (inFileUri != null)
        {
            fileName = inFileUri.getLastPathSegment();
            // Takes the extension with its dot: "snow.png" gives ".png".
            extension = fileName.substring(fileName.lastIndexOf("."));

            if (copyAsWallpaper)
            {
                if ((fileName == null) || "".equals(fileName))
                {
                    fileName = "wallpaper";
                    extension = ".jpg";
                }
                else
                {
                    extension   = fileName.substring(fileName.lastIndexOf("."));
                    // Example: "snow.png" becomes base "wallpaper" with extension ".png", so the
                    // first copy is wallpaper.png.
                    fileName    = "wallpaper";
                }
            }
            else
            {
                if ((fileName == null) || "".equals(fileName))
                {
                    fileName = "image";
                    extension = ".jpg";
                }
            }

            File     picturesDirectory;

            // From API 8, the public Pictures directory comes from the platform; earlier releases
            // build the same path by hand under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                 picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Feliz Navidad!");
            }
            else
            {
                 picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Feliz Navidad!");
            }

            if (!picturesDirectory.exists())
            {
                // The folder is created on first use, together with any missing parents.
                picturesDirectory.mkdirs();
            }

            String   picturesFolder = picturesDirectory.getAbsolutePath();
            String   outFileUrl  = null;

            if (picturesFolder != null)
            {
                // Picks a name that does not yet exist in the folder, so an earlier copy is never
                // overwritten.
                outFileUrl = uniqueFileUrl(picturesFolder, fileName, extension);
            }

            if (outFileUrl != null)
            {
                outFileUri = Uri.parse(outFileUrl);

                if (outFileUri != null)
                {
                    outFile = new File(outFileUri.getPath());
                }
            }

            AssetFileDescriptor assetFile = null;

            if (outFile != null)
            {
                try
                {
                    // openFd works only for assets stored uncompressed in the APK. A compressed
                    // asset throws an IOException here, which is logged and shown, and the media
                    // scan is skipped.
                    assetFile = getResources().getAssets().openFd(fileAssetPath);
                    copyStream(assetFile, outFile);

                    // The new file has to be scanned for the Gallery to find it

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outFileUri);
                    // The scan is requested only after a successful copy.
                    sendBroadcast(mediaScanIntent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();

                    // A partial copy is removed, so the caller finds no file and offers nothing.
                    outFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

        return outFileUri;
    }

    private static String uniqueFileUrl(String folder, String fileName, String extension)
    {
        int     uid = 0;
        String  uidStr = "";

        String  uniqueFileName = fileName + extension;

        File uniqueFile = new File(folder, uniqueFileName);

        // Each pass adds one to the counter and tests the next candidate; the loop ends at the
        // first name with no existing file.
        while (uniqueFile.exists())
        {
            uid += 1;
            uidStr = Integer.toString(uid);

            uniqueFileName = fileName + uidStr + extension;

            uniqueFile = new File(folder, uniqueFileName);
        }

        uniqueFileName = "file://" + folder + File.separator + uniqueFileName;

        return uniqueFileName;
    }

    /**
     * Copies the asset's bytes into dest through buffered streams. An IOException from reading,
     * writing or closing is logged and rethrown, so copyPhotoToPictures can delete the partial
     * file and show its toast.
     */
    private static void copyStream(AssetFileDescriptor source, File dest) throws IOException
    {
        InputStream     in  = null;
        OutputStream    out = null;

        try
        {
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            // An 8 KiB buffer; each read returns up to that many bytes, and -1 marks the end of
            // the asset.
            byte[] buffer = new byte[8 * 1024];

            int    bytesRead = 0;
            while ((bytesRead = in.read(buffer)) != -1)
            {
                // Only the bytesRead bytes filled by this read are written, since the last read
                // usually fills the buffer only in part.
                out.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();

            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }

                if (out != null)
                {
                    // Closing the buffered output flushes its last buffered bytes to the file; an
                    // error at this point is rethrown like a write error.
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();

                throw e;
            }
        }
    }

    /**
     * Opens the detail activity for the tapped photo. The class is looked up by name at run time;
     * if it cannot be found, the exception is swallowed and the tap does nothing.
     */
    @Override
    public final void openPhoto(final int photoIndex)
    {
        try
        {
            Class detailViewClass = Class.forName("feliz.navidad.saludos.Gallery179444_Content");

            Intent contentIntent = new Intent(Gallery179444.this, detailViewClass);
            // CLEAR_TOP: if the detail activity is already in the task, the activities above it
            // are removed and that instance gets the intent.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Pass the photo index to Gallery179444_Content
            contentIntent.putExtra("index_position", photoIndex);

            // The intent is handed to Navigator instead of being started directly here.
            Navigator.navigate(this, contentIntent);
        }
        catch (ClassNotFoundException e)
        {
            // Do nothing
        }
    }

    /**
     * Set to 2 before a permission request; onRequestPermissionsResult matches on the same value.
     */
    int     permissionRequestCode;

    /**
     * Holds the chosen photo while the permission dialog is open, since the grant result arrives
     * later in a separate callback.
     */
    private int     pendingPhotoIndex;
    /**
     * Runs the action the user picked from a thumbnail's context menu. Group 1 sets the wallpaper,
     * asking for storage-write permission first if needed, and group 3 shares. Handled groups
     * return true; all other items go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;

        // The item id carries the adapter position, and the group id carries the action; both are
        // set in ThumbnailHolder.onCreateContextMenu. A holder no longer bound gives NO_POSITION.
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION)
        {
            switch (item.getGroupId())
            {
                case 1: // WALLPAPER
                    if (wallpaperEnabled)
                    {
                        permissionRequestCode = 2;
                        pendingPhotoIndex = position;

                        // With the permission already granted, the wallpaper is set at once;
                        // otherwise it is set only once the request result reports a grant.
                        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                                != PackageManager.PERMISSION_GRANTED)
                        {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    "android.permission.WRITE_EXTERNAL_STORAGE"))
                            {
                                // One listener serves both buttons: OK starts the system
                                // permission request, and Cancel ends the flow without setting a
                                // wallpaper.
                                DialogInterface.OnClickListener permissionDialogOnClickListener;

                                permissionDialogOnClickListener = new DialogInterface.OnClickListener()
                                {
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery179444.this,
                                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                        permissionRequestCode);

                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };

                                String  permissionMessage = getString(R.string.file_save_permission_request);

                                AlertDialog.Builder
                                permissionDialogBuilder = new AlertDialog.Builder(this)
                                        .setMessage(permissionMessage)
                                        .setPositiveButton(android.R.string.ok, permissionDialogOnClickListener)
                                        .setNegativeButton(android.R.string.cancel, permissionDialogOnClickListener);

                                AlertDialog       permissionDialog = permissionDialogBuilder.create();
                                permissionDialog.show();
                            }
                            else
                            {
                                // No rationale is needed, so the request goes straight to the
                                // system dialog, and its answer arrives in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        permissionRequestCode);
                            }
                        }
                        else
                        {
                            setAsWallpaper(pendingPhotoIndex);
                        }
                    }

                    // Counted as handled even when the wallpaper feature is off, so the superclass
                    // never sees this group.
                    handled = true;
                    break;

                case 2: // VIEW
                    handled = true;
                    break;

                case 3: // SHARE
                    if (shareEnabled)
                    {
                        // A null result means the photo has no asset path, and nothing is started.
                        Intent chooserIntent = getShareIntent(position);

                        if (chooserIntent != null)
                        {
                            startActivity(chooserIntent);
                        }
                    }

                    handled = true;
                    break;

                default:   ;
            }
        }

        // The superclass is asked only when no case here handled the item.
        return (handled || super.onContextItemSelected(item));
    }

    /**
     * Builds a chooser that sends the photo through the app's content provider, with the asset
     * path appended to the provider's authority. The type is always image/jpeg. The result is null
     * when sharing is off or the photo has no asset path.
     */
    private Intent getShareIntent(int photoIndex)
    {
        Intent  shareIntent   = null;

        if (shareEnabled)
        {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String photoAssetPath = photoAssetPath(photoIndex);
            if (photoAssetPath != "")
            {
                Uri imageUri = Uri.parse("content://feliz.navidad.saludos.provider.FileAssetProvider/" + photoAssetPath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                // From here on, the returned intent is the chooser that wraps the send intent, not
                // the send intent itself.
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
            else
            {
                shareIntent = null;
            }
        }

        return shareIntent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults)
    {
        switch (requestCode)
        {
            // Matches permissionRequestCode set in onContextItemSelected; on a grant, the
            // wallpaper flow resumes with the photo saved in pendingPhotoIndex, and on a denial
            // nothing happens.
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(pendingPhotoIndex);
                }
                break;
            }

            default:
                // Codes not issued here are passed on unchanged to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The parent activity class names come from a resource array, for up-navigation.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Whether the parent can be reached is answered by the shared helper, with the "material"
        // key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }


    /**
     * Registers the wallpaper receiver, loads the layout style, sizes and builds the thumbnail
     * grid, and finally loads the ad. The receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        // -1 means no layout style has been loaded yet. The field starts at -1, so the first
        // onCreate always loads it.
        if (layoutStyle == -1)
        {
            layoutStyle = LayoutStyleProvider.getLayoutStyle(this);
        }

        setToolbarTitle(R.string.Gallery179444_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null)
        {
            Display         display           = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // The first estimate of a thumbnail is a third of the shorter display side. Example:
            // portrait 1080x1920 gives min(360, 640) = 360; landscape 1920x1080 gives min(640,
            // 360) = 360.
            itemSize = Math.min(display.getWidth()/3, display.getHeight()/3);

            spanCount = display.getWidth()/itemSize;
            // Rounds the column count up when the width is not a whole multiple of the estimate.
            // Example: landscape 1920/360 = 5 in integer division, but 5.33 as a double, so
            // spanCount becomes 6; in portrait, 1080/360 = 3 exactly, so it stays 3.
            if (spanCount < ((double) display.getWidth()/itemSize))
            {
                spanCount += 1;
            }

            // Shrinks the edge so spanCount squares fit the width: 1920/6 = 320 in landscape,
            // 1080/3 = 360 in portrait.
            itemSize = display.getWidth()/spanCount;

            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
            // re-measuring itself.
            recyclerView.setHasFixedSize(true);

            switch (layoutType)
            {
                case (LINEAR_LAYOUT) :
                    layoutManager = new LinearLayoutManager(this);

                    break;

                case (GRID_LAYOUT) :
                    layoutManager = new GridLayoutManager(this, spanCount);

                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);

                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the computed square size and this activity as its click listener,
            // which is how taps reach openPhoto.
            photoAdapter = new ThumbnailAdapter(this, itemSize, this);

            // The 4.0 spacing decoration is added only for the grid, where gaps are needed between
            // columns.
            if (layoutType ==  GRID_LAYOUT)
            {
                recyclerView.addItemDecoration(
                        new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        LinearLayout adContainer = findViewById(R.id.contentAdLayout);

        // Ads go into the contentAdLayout container; onDelayedAdLoad fills the same container
        // again later.
        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * The activity title also serves as the analytics title.
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery179444_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Reloads into the same container used in onCreate.
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);

        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Binds thumbnails for the photos in the index-files array, each drawn as a square of
     * thumbSize pixels. The adapter position is the photo index passed to openPhoto and used in
     * the context-menu item ids.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter
    {
        private PhotoClickListener  listener;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;

        Resources resources;
        String[]  photoFiles;

        /**
         * The index array is separate from the full-size array read by photoAssetPath, yet one
         * position indexes both, so the two arrays must list the photos in the same order.
         */
        int photoFilesArrayId = R.array.Gallery179444_photo_index_files;

        private int thumbSize;

        /**
         * Forwards a tap to the listener's openPhoto with the holder's adapter position. It builds
         * the long-press menu, using the group id for the action and the item id for the position,
         * which onContextItemSelected decodes.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView  thumbnail = null;
            private PhotoClickListener  listener;

            public ThumbnailHolder(View photo, int size, PhotoClickListener listener)
            {
                super(photo);

                this.listener = listener;

                photo.setOnClickListener(this);

                // With both actions off, no menu listener is attached, so a long press opens
                // nothing.
                if (wallpaperEnabled || shareEnabled)
                {
                    photo.setOnCreateContextMenuListener(this);
                }

                thumbnail = photo.findViewById(R.id.thumbnail);

                if (thumbnail != null)
                {
                    // Forces the thumbnail into a size-by-size square, whatever size the inflated
                    // layout gave it.
                    LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(size, size);

                    thumbnail.setLayoutParams(photoParams);
                }
            }
            @Override
            public final void onClick(View view)
            {
                if (listener != null)
                {
                    int photoIndex = this.getAdapterPosition();

                    listener.openPhoto(photoIndex);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The adapter position becomes each menu item's id, which is how
                // onContextItemSelected knows which photo was chosen.
                int    photoIndex = this.getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled)
                {
                    // Group 1 is the wallpaper action and group 3 the share action, matching the
                    // switch in onContextItemSelected.
                    menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled)
                {
                    menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * The photo list is read once here, so getItemCount and onBindViewHolder work on this
         * snapshot.
         */
        public ThumbnailAdapter(Context parent, int size, PhotoClickListener listener)
        {
            inflater = LayoutInflater.from(parent);
            imageCache = ImageCache.getInstance(parent);

            resources = parent.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);

            thumbSize = size;
            this.listener = listener;
        }

        @Override
        public final int getItemCount()
        {
            // One item per array entry, blank entries included.
            return photoFiles.length;
        }
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            if ((thumbHolder != null) && (thumbHolder.thumbnail != null))
            {
                // Built with the same folder prefix as photoAssetPath, so the cache key is the
                // asset path itself.
                String photoFile = "Gallery179444/gallery_872304_526938_179444/" + photoFiles[position];

                ThumbnailLoadTask  task = new ThumbnailLoadTask(thumbHolder.thumbnail, photoFile);
                // The tag is set before the cache lookup and cleared only when the cache returns a
                // drawable at once. A view whose tag is still non-null is waiting for the image at
                // the path stored in the tag.
                thumbHolder.thumbnail.setTag(photoFile);

                BitmapDrawable drawable = imageCache.getDrawable(photoFile, task);
                if (drawable != null)
                {
                    thumbHolder.thumbnail.setImageDrawable(drawable);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            Context         parentContext = parent.getContext();
            LayoutInflater  inflater = LayoutInflater.from(parentContext);
            // attachToRoot is false, because RecyclerView adds the view to the parent itself; the
            // parent is passed only so its layout params apply.
            View            photo = inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(photo, thumbSize, listener);
        }
    }
}
