/*
 * Shows the photos bundled as app assets in a grid of thumbnails. A tap opens a detail activity at
 * that position, and a long press offers "set as wallpaper" and "share". For wallpaper, the
 * storage permission is checked first. The asset is then copied to a uniquely named file under the
 * public pictures folder and registered with the media store. The resulting content Uri is offered
 * through an ACTION_ATTACH_DATA chooser, with a direct WallpaperManager.setStream call as
 * fallback. The position to act on is kept in pendingItemId across the asynchronous permission
 * request, and wallpaperPending links a direct set to the success toast shown by the broadcast
 * receiver.
 */
package feliz.navidad.saludos;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery179456 extends AndromoActivity implements PhotoClickListener {

    /**
     * Static so the static nested view holder can read it when it decides whether to build a
     * context menu.
     */
    private static boolean sharingEnabled = true;
    /**
     * Evaluated once when the class loads, so a change to the feature flag takes effect only in a
     * new process.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    /**
     * -1 means not yet resolved; onCreate fills it from LayoutStyleProvider only while it is still
     * -1.
     */
    int layoutStyle = -1;
    private int lastIndex = -1;
    /**
     * Set just before a direct setStream call and cleared by the receiver after its toast, or on
     * an IOException, so only wallpaper changes started here produce the success message.
     */
    private boolean wallpaperPending = false;

    /**
     * The same instance must be passed to registerReceiver in onCreate and unregisterReceiver in
     * onDestroy, which is why it is a final field.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable asks
     * it whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * Computed in onCreate from the display size and passed to the adapter so every cell is a
     * square of this many pixels.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Never reassigned, so onCreate always builds a GridLayoutManager with spacing.
     */
    private int layoutType = 1; // 0 = Linear, 1 = Grid

    /**
     * Reacts to the system wallpaper-changed broadcast, but only while wallpaperPending is set,
     * and clears the flag so a later change does not repeat the toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Binds one cell per entry of the photo index files array, loading each thumbnail through the
     * shared ImageCache and handing clicks back to the activity through PhotoClickListener.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ImageCache imageCache = null;

        Resources resources;

        String[] photoFiles;
        /**
         * The adapter position is later passed to photoPath, which indexes a different array, so
         * both arrays must list the same photos in the same order.
         */
        int photoFilesArrayId = R.array.Gallery179456_photo_index_files;

        private int thumbnailSize;
        private PhotoClickListener listener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {

            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);

            this.resources = context.getResources();

            this.photoFiles = resources.getStringArray(photoFilesArrayId);

            this.thumbnailSize = thumbnailSize;

            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            BitmapDrawable thumbnailBitmap = null;
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

            if (photoHolder != null && photoHolder.thumbnail != null) {

                // The asset path is the gallery folder plus the index file name, and it is also
                // the cache key.
                String thumbnailUrl = "Gallery179456/gallery_872304_526938_179456/" + photoFiles[position];

                ThumbnailLoadTask thumbnailLoadTask = new ThumbnailLoadTask(photoHolder.thumbnail, thumbnailUrl);

                // The tag is set before the lookup and cleared only when a drawable comes back at
                // once, so a view whose tag still holds a URL is one whose thumbnail was not ready
                // synchronously.
                photoHolder.thumbnail.setTag(thumbnailUrl);
                // A non-null result is shown right away; on null the view keeps its tag and
                // current image and the task built above has been handed to the cache.
                thumbnailBitmap = imageCache.getDrawable(thumbnailUrl, thumbnailLoadTask);

                if (thumbnailBitmap != null) {
                    photoHolder.thumbnail.setImageDrawable(thumbnailBitmap);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView attaches the holder's view itself.
            View cardEntry = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(cardEntry, thumbnailSize, this.listener);
        }

        /**
         * Carries the thumbnail view and forwards taps and long presses using the holder's current
         * adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {

            ImageView thumbnail = null;

            private PhotoClickListener listener;

            public PhotoViewHolder(View view, int thumbnailSize, PhotoClickListener listener) {

                super(view);

                this.listener = listener;
                view.setOnClickListener(this);

                // Registered only when at least one action is enabled, so no menu with just a
                // header can appear.
                if (wallpaperEnabled || sharingEnabled) view.setOnCreateContextMenuListener(this);

                this.thumbnail = view.findViewById(R.id.thumbnail);

                if (this.thumbnail != null) {
                    // LinearLayout.LayoutParams fits only if the thumbnail's parent in
                    // index_grid_entry is a LinearLayout; width and height are both thumbnailSize,
                    // giving square cells.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.listener != null) {
                    // The position is passed on unchanged, including RecyclerView.NO_POSITION when
                    // the holder is not bound.
                    int position = getAdapterPosition();
                    this.listener.openPhoto(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // The item id carries the adapter position and the group id chooses the action (1
                // wallpaper, 3 share); onContextItemSelected decodes both.
                int id = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);

                if (sharingEnabled) menu.add(3, id, 0, R.string.photo_context_menu_share);
            }
        }
    }

    private Uri exportPhoto(int id, boolean forWallpaper) {

        String imagePath = photoPath(id);

        if (imagePath != "") {

            Uri uri = Uri.parse(imagePath);

            if (uri != null) {

                String uriPath = uri.getLastPathSegment();
                // The suffix keeps the dot ("tree.png" gives ".png"); the last segment must
                // contain a dot, since lastIndexOf returns -1 otherwise and substring throws.
                String uriSuffix = uriPath.substring(uriPath.lastIndexOf("."));

                String fileName = "";
                String fileExtension = "";

                if (forWallpaper) {

                    fileName = "wallpaper";

                    if (uriPath != null && !"".equals(uriPath)) {
                        fileExtension = uriPath.substring(uriPath.lastIndexOf("."));
                    } else {
                        fileExtension = ".jpg";
                    }

                } else {

                    fileName = "image";

                    if (uriPath != null && !"".equals(uriPath)) {
                        fileName = uriPath;
                        fileExtension = uriSuffix;
                    } else {
                        fileExtension = ".jpg";
                    }
                }

                File directory;

                // From API 8 the system's public pictures directory is used; older devices get the
                // same folder built by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Feliz Navidad!");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Feliz Navidad!");
                }

                if (!directory.exists()) {
                    // The result of mkdirs is not checked; if the folder cannot be made, opening
                    // the output stream in copyAsset throws an IOException, which is handled
                    // below.
                    directory.mkdirs();
                }

                String outputFolder = directory.getAbsolutePath();
                String outputFile = outputFolder;

                if (outputFile != null) {
                    // Picks the first free name in the folder, so an earlier export is never
                    // overwritten.
                    outputFile = uniqueFileUri(outputFolder, fileName, fileExtension);
                }

                Uri outputImageUri = null;

                if (outputFile != null) {
                    outputImageUri = Uri.parse(outputFile);
                }

                File f = null;

                if (outputImageUri != null) {
                    f = new File(outputImageUri.getPath());
                }

                if (f != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the APK; a compressed
                        // asset makes it throw an IOException, which takes the same path as a
                        // failed copy.
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(imagePath);

                        copyAsset(assetFd, f);

                        // The scan request is sent only after a complete copy, so gallery apps
                        // index the finished file.
                        mediaScanner(outputImageUri);

                    } catch (IOException e) {
                        e.printStackTrace();

                        // A partial copy is removed, so the caller finds no file and offers
                        // nothing.
                        f.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return outputImageUri;
            }
        }

        return null;
    }

    private static String uniqueFileUri(String folder, String prefix, String suffix) {

        int index = 0;

        String fileName = prefix + suffix;
        File file = new File(folder, fileName);

        while (file.exists()) {

            index++;

            fileName = prefix + index + suffix;
            file = new File(folder, fileName);
        }

        return "file://" + folder + File.separator + fileName;
    }

    /**
     * Streams the asset into the destination file in 8 KB chunks, creating or truncating the file.
     * Both streams are closed in finally, and any IOException is logged and rethrown so
     * exportPhoto can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File fileDestination) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {

            byte[] buff = new byte[8192];

            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(fileDestination));

            int read = 0;

            while ((read = in.read(buff)) != -1) {
                // Only the bytes actually read are written, because the last chunk is usually
                // shorter than the buffer.
                out.write(buff, 0, read);
            }

        } catch (IOException e) {

            e.printStackTrace();
            throw e;

        } finally {

            try {

                if (in != null) in.close();

                if (out != null) out.close();

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Asks the system media scanner to index the given file Uri so it shows up in gallery apps.
     */
    private void mediaScanner(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

    /**
     * Maps a position to the full-size asset path through the photo_files array; an empty entry
     * yields "" and callers skip the photo. The id must be a valid index into that array, or the
     * lookup throws.
     */
    private String photoPath(int id) {

        String[] photoFiles;

        photoFiles = getResources().getStringArray(R.array.Gallery179456_photo_files);

        if (!"".equals(photoFiles[id])) {

            return "Gallery179456/gallery_872304_526938_179456/" + photoFiles[id];

        }

        return "";
    }

    /**
     * Request code for the storage permission; onRequestPermissionsResult resumes the wallpaper
     * flow only for this value.
     */
    private static final int PERMISSION_REQUEST_ID = 2;

    int permissionRequestCode = 0;
    /**
     * Holds the position chosen in the context menu while the permission dialog is open, because
     * the result arrives later in a separate callback.
     */
    private int pendingItemId;

    /**
     * From API 9, or where WallpaperSupport allows it, the photo is exported, a media store
     * content Uri is found or created for the copy, and it is offered to "set as" apps through a
     * chooser. If no app takes it, WallpaperSupport's fallback is used when available, and
     * otherwise the wallpaper is set directly from the asset. On older devices the direct route is
     * the only one.
     */
    private void setAsWallpaper(int id) {

        if (!wallpaperEnabled) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isAttachDataSupported()) {

            if (wallpaperEnabled) {

                String imagePath = photoPath(id);

                if (imagePath != "") {

                    // The early return guarantees wallpaperEnabled is true here, so the copy is
                    // always named "wallpaper".
                    Uri imageUri = exportPhoto(id, wallpaperEnabled);

                    File f = new File(imageUri.getPath());
                    String imageFilePath = f.getAbsolutePath();
                    ContentResolver resolver = getContentResolver();
                    Uri pictureUri = null;

                    Cursor cursor = resolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{imageFilePath},
                            null
                    );

                    if (cursor != null && cursor.moveToFirst()) {

                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        // For a row with id 42 this gives EXTERNAL_CONTENT_URI with "/42"
                        // appended.
                        pictureUri = Uri.withAppendedPath(baseUri, String.valueOf(imageId));

                    } else if (f.exists()) {

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imageFilePath);

                        // Without a matching row a new one is inserted, but only if the copy
                        // exists; after a failed copy pictureUri stays null and no chooser is
                        // shown.
                        pictureUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    if (pictureUri != null) {

                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(pictureUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the chosen app open the content Uri without holding
                        // storage permissions of its own.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {

                            startActivity(chooser);

                        } catch (ActivityNotFoundException e) {

                            // Reached only when no activity can handle the chooser intent.
                            if (WallpaperSupport.hasFallbackHandler()) {

                                WallpaperSupport.startFallbackHandler(this);

                            } else {

                                try {

                                    if (imagePath != "") {

                                        try {

                                            // Raised before setStream so the wallpaper-changed
                                            // broadcast that follows finds it and shows the
                                            // success toast.
                                            wallpaperPending = true;

                                            InputStream imageInputStream = this.getResources().getAssets().open(imagePath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(imageInputStream);
                                            } finally {
                                                // The asset stream is closed even if setStream
                                                // throws.
                                                imageInputStream.close();
                                            }

                                            getActivityTitleForAnalytics();

                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                } catch (NullPointerException e1) {
                                }
                            }
                        }
                    }
                }
            }
        } else {

            // Devices in this branch set the wallpaper straight from the asset stream, with no
            // copy to storage and no media store entry.
            String imagePath = photoPath(id);

            if (imagePath != "") {

                try {

                    wallpaperPending = true;

                    InputStream imageInputStream = this.getResources().getAssets().open(imagePath);
                    try {
                        WallpaperManager.getInstance(this).setStream(imageInputStream);
                    } finally {
                        imageInputStream.close();
                    }

                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void openPhoto(int position) {

        try {

            Class c = Class.forName("feliz.navidad.saludos.Gallery179456_Content");
            Intent intent = new Intent(this, c);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            Navigator.navigate(this, intent);

        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return Gallery179456.this.getString(R.string.Gallery179456_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Lists the class names this activity's parent navigation can return to, read from a
        // string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the adapter position recorded in onCreateContextMenu.
        int id = item.getItemId();

        // getAdapterPosition returns NO_POSITION when the holder is no longer bound. Such items are
        // not treated as photos.
        if (id == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);

        // Group 1 is wallpaper and 3 is share; group 2 is consumed with no action, and any other
        // group goes to the superclass.
        switch (item.getGroupId()) {

            case 1: {
                if (wallpaperEnabled) {

                    // Writing the copy to public storage needs WRITE_EXTERNAL_STORAGE. If it is
                    // granted, the wallpaper is set at once. Otherwise the request, with an
                    // explanation dialog first when Android advises one, returns through
                    // onRequestPermissionsResult, which reads pendingItemId.
                    permissionRequestCode = PERMISSION_REQUEST_ID;
                    pendingItemId = id;

                    int permissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String message = getString(R.string.file_save_permission_request);

                            //Prompt the user once explanation has been shown
                            DialogInterface.OnClickListener requestOnClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {

                                        case DialogInterface.BUTTON_POSITIVE:

                                            // Fire off an async request to actually get the permission
                                            // This will show the standard permission request dialog UI
                                            ActivityCompat.requestPermissions(Gallery179456.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);

                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            };

                            AlertDialog requestConfirmDialog = new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, requestOnClickListener)
                                    .setNegativeButton(android.R.string.cancel, requestOnClickListener)
                                    .create();

                            requestConfirmDialog.show();

                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(Gallery179456.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_REQUEST_ID);
                        }
                    } else {
                        setAsWallpaper(pendingItemId);
                    }
                }
            }
            break;

            case 2: {

            }
            break;

            case 3: {
                if (sharingEnabled) {
                    // A null intent, for a photo with an empty path, leaves the selection with no
                    // effect, though it still counts as handled.
                    Intent shareIntent = getPhotoShareIntent(id);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
            }
            break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Builds an image/jpeg ACTION_SEND whose stream is a content Uri under the app's
     * FileAssetProvider authority followed by the asset path, then wraps it in a chooser. Sharing
     * needs no copy to storage and no permission. The method returns null when sharing is off or
     * the photo path is empty.
     */
    private Intent getPhotoShareIntent(int id) {

        Intent intent = null;

        if (sharingEnabled) {

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            String imagePath = photoPath(id);

            if (imagePath != "") {
                Uri attachmentUri = Uri.parse("content://feliz.navidad.saludos.provider.FileAssetProvider/" + imagePath);
                intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            } else {
                intent = null;
            }
        }

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole life of the activity and paired with unregisterReceiver in
        // onDestroy; removing either call breaks the pairing.
        registerReceiver(wallpaperReceiver, filter);

        if (this.layoutStyle == -1) this.layoutStyle = LayoutStyleProvider.getLayoutStyle(this);

        setToolbarTitle(R.string.Gallery179456_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {

            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            // The size starts at the smaller of a third of the width and a third of the height.
            // The column count is the width divided by that size, rounded up. The size is then
            // reset to width / columns so the cells fill the row. At 1920x1080 this gives min(640,
            // 360) = 360; 1920 / 360 = 5.33, so 6 columns; and 1920 / 6 = 320 px per cell. At
            // 1080x1920, 360 divides 1080 exactly, giving 3 columns of 360.
            thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));

            columnCount = ((double) display.getWidth() / thumbnailSize > display.getWidth() / thumbnailSize) ? (display.getWidth() / thumbnailSize + 1) : display.getWidth() / thumbnailSize;

            thumbnailSize = display.getWidth() / columnCount;

            // Allowed because adapter changes never alter the RecyclerView's own size; the grid
            // only scrolls.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Spacing is added only in grid mode, where cells would otherwise touch.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registration in onCreate; unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST_ID: {

                //If user interaction was interrupted, the permission request is cancelled and you
                //receive empty arrays.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Resumes the wallpaper flow with the position stored before the request; a
                    // denial leaves the request with no effect.
                    setAsWallpaper(pendingItemId);

                }
            }
            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // onCreate looks up R.id.recycler and R.id.contentAdLayout, so this layout must contain
        // them for the grid and the ad to appear.
        setContentView(R.layout.photo_index_main);
    }
}
