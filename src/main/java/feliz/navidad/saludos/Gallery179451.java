/*
 * Shows a grid of bundled asset photos and lets the user open one, share it, or set it as
 * wallpaper. onCreate sizes square thumbnails from the display and hands them to
 * PhotoIndexAdapter, whose ThumbnailHolder reports taps through openPhoto and builds a context
 * menu whose group ids (1 wallpaper, 3 share) onContextItemSelected routes. The wallpaper action
 * needs write-storage permission, so the chosen index waits in pendingItemIndex until the
 * permission is found granted or onRequestPermissionsResult reports a grant, and then
 * setAsWallpaper runs. A direct WallpaperManager write sets wallpaperPending, which
 * WallpaperReceiver clears when the system announces the change, showing a success toast.
 */
package feliz.navidad.saludos;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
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

public class Gallery179451 extends AndromoActivity implements PhotoClickListener {
    /**
     * Only assigned here, so the share entry is added to every context menu and the share case
     * always runs.
     */
    private static boolean shareEnabled = true;
    /**
     * Set once in the static block from FeatureFlags; it gates the wallpaper menu entry and the
     * work done in setAsWallpaper.
     */
    private static boolean wallpaperEnabled;

    protected RecyclerView recycler;

    /**
     * Request code the rationale dialog passes when asking for permission; the wallpaper action
     * sets it to 2, the code onRequestPermissionsResult answers.
     */
    int pendingRequestCode;
    PhotoIndexAdapter adapter;

    /**
     * Holds -1 until onCreate fills it from LayoutStyleProvider.
     */
    int layoutStyle = -1;

    /**
     * Registered in onCreate and unregistered in onDestroy; being final, both calls see the same
     * instance.
     */
    private final BroadcastReceiver wallpaperReceiver;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Shared by all instances; isParentReachable delegates to it.
     */
    private static AndromoActivity.ParentHelper parentChecker;
    /**
     * Thumbnail side and column count are both computed in onCreate from the display size.
     */
    private int thumbnailSize;
    private int columnCount;
    /**
     * 1 selects the grid layout and its spacing decoration, 0 a vertical list.
     */
    private int layoutType;
    /**
     * Keeps the index chosen for wallpaper across the asynchronous permission request; -1 until
     * one is chosen.
     */
    private int pendingItemIndex;
    private int spareIndex;
    /**
     * True from just before a direct WallpaperManager write until WallpaperReceiver sees the
     * change, so only changes made here raise the success toast.
     */
    private boolean wallpaperPending;

    static {
        wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
        parentChecker = new AndromoActivity.ParentHelper();
    }

    public Gallery179451() {
        super();
        pendingItemIndex = -1;
        spareIndex = -1;
        wallpaperPending = false;
        wallpaperReceiver = new WallpaperReceiver();
        thumbnailSize = 0;
        columnCount = 0;
        layoutType = 1;
    }

    private Uri prepareImageUri(int itemIndex, boolean forWallpaper) {
        Uri uri = null;
        String assetPath = this.photoPath(itemIndex);
        if (assetPath != "" && (uri = Uri.parse(assetPath)) != null) {
            String fileUri = null;
            String fileName = uri.getLastPathSegment();
            // The extension runs from the last dot, so "star.jpg" gives ".jpg".
            String fileExt = fileName.substring(fileName.lastIndexOf("."));
            if (forWallpaper) {
                if (fileName == null || "".equals(fileName)) {
                    fileName = "wallpaper";
                    fileExt = ".jpg";
                } else {
                    fileExt = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                }
            } else if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                fileExt = ".jpg";
            }
            // From API 8 the public Pictures directory is asked for directly; older versions build
            // the same path from the external storage root.
            File dir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Feliz Navidad!")
                : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Feliz Navidad!");
            // Created on first use so the copy below has a folder to land in.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String storagePath = dir.getAbsolutePath();
            if (storagePath != null) {
                fileUri = Gallery179451.uniqueFileUri(storagePath, fileName, fileExt);
            }
            File f = null;
            uri = (fileUri != null) ? Uri.parse(fileUri) : null;
            if (uri != null) {
                f = new File(uri.getPath());
            }
            if (f != null) {
                try {
                    // The asset is opened as a descriptor and streamed into the new file;
                    // copyStream closes its streams itself.
                    Gallery179451.copyStream(this.getResources().getAssets().openFd(assetPath), f);

                    // The broadcast asks the media scanner to index the copy so other apps can
                    // find it.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    this.sendBroadcast(scanIntent);
                } catch (IOException e) {
                    // A partial copy is removed, so the caller finds no file and offers nothing.
                    e.printStackTrace();
                    f.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return uri;
                }
            }
        }
        return uri;
    }

    // Appends a counter to the name until no file with that name exists in the folder.
    private static String uniqueFileUri(String base, String name, String ext) {
        String fileName = name + ext;
        File f = new File(base, fileName);
        int counter = 0;
        while (f.exists()) {
            // With wallpaper.jpg and wallpaper1.jpg present, the loop tries 1, then 2, and settles
            // on wallpaper2.jpg.
            ++counter;
            fileName = name + counter + ext;
            f = new File(base, fileName);
        }
        return "file://" + base + File.separator + fileName;
    }

    /**
     * Copies every byte of the asset into dest in 8 KB chunks; a read or write error is logged and
     * rethrown so prepareImageUri can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor afd, File dest) throws IOException {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        try {
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(afd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(dest));
            while (true) {
                int bytesRead = inStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                outStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the output stream flushes whatever is still held in its buffer.
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Maps a list index to an asset path through Gallery179451_photo_files, returning "" for an
     * empty entry; an index past the array's end throws. The adapter draws thumbnails from
     * Gallery179451_photo_index_files, so the two arrays must keep the same order.
     */
    private String photoPath(int itemIndex) {
        String path = "";
        String[] elements = this.getResources().getStringArray(R.array.Gallery179451_photo_files);
        if (!"".equals(elements[itemIndex])) {
            path = "Gallery179451/gallery_872304_526938_179451/" + elements[itemIndex];
        }
        return path;
    }

    private void setAsWallpaper(int itemIndex) {
        // With wallpaper enabled, the first branch runs on Gingerbread and later or when
        // attach-data is supported; only an older device without that support takes the direct
        // write below. With wallpaper disabled the first branch is entered but does nothing.
        if (!Gallery179451.wallpaperEnabled || Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isAttachDataSupported()) {
            if (Gallery179451.wallpaperEnabled) {
                String path = this.photoPath(itemIndex);
                if (path != "") {
                    // wallpaperEnabled is true here, so the copy gets a wallpaper* name.
                    Uri wallpaperUri = this.prepareImageUri(itemIndex, Gallery179451.wallpaperEnabled);
                    File file = new File(wallpaperUri.getPath());
                    String filePath = file.getAbsolutePath();
                    // Look up the copied file in the media store, or register it there.
                    final String[] projection = {"_id"};
                    String selection = "_data=? ";
                    final String[] selectionArgs = { filePath };
                    // Finds the media store row whose _data column equals the copy's absolute
                    // path.
                    final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                    Uri uri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        final int columnIndex = cursor.getColumnIndex("_id");
                        final int id = cursor.getInt(columnIndex);
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (file.exists()) {
                        final ContentValues values = new ContentValues();
                        values.put("_data", filePath);
                        uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        // ATTACH_DATA with an image type lets the user pick any app that can use
                        // the picture, such as a wallpaper setter.
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The receiving app may read and write the image behind the URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        String chooserTitle = this.getString(R.string.set_as_chooser_title);
                        Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
                        // NEW_TASK starts the chooser in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex0) {
                            // No app handles the chooser: WallpaperSupport's handler is used if
                            // present, else the asset is written straight to the wallpaper.
                            if (WallpaperSupport.hasFallbackHandler()) {
                                WallpaperSupport.startFallbackHandler(this);
                            } else {
                                try {
                                    if (path != "") {
                                        // Set before the write so the change broadcast that
                                        // follows finds it true.
                                        this.wallpaperPending = true;
                                        final InputStream inputStream = this.getResources().getAssets().open(path);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                                    }
                                } catch (IOException ex1) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException ex2) {}
                            }
                        }
                    }
                }
            }
        }
        else {
            // Sets the wallpaper straight from the asset stream, with no copy on storage.
            String path = this.photoPath(itemIndex);
            if (path != "") {
                try {
                    this.wallpaperPending = true;
                    InputStream inputStream2 = this.getResources().getAssets().open(path);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream2);
                    } finally {
                        inputStream2.close();
                    }
                    this.getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void openPhoto(int itemIndex) {
        // The detail activity is loaded by name; if the class cannot be found the tap does
        // nothing.
        String contentClass = "feliz.navidad.saludos.Gallery179451_Content";
        try {
            Class targetClass = Class.forName(contentClass);
            Intent openIntent = new Intent(this, targetClass);
            // CLEAR_TOP, so an existing detail activity on the stack is reused instead of stacked.
            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped index from "index_position".
            openIntent.putExtra("index_position", itemIndex);
            Navigator.navigate(this, openIntent);
        } catch (ClassNotFoundException ex) {}
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery179451_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Candidate parent activities come from the activity_000_classes resource array.
     */
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Reachability is decided by the shared parentChecker with the "material" style.
     */
    protected boolean isParentReachable() {
        return Gallery179451.parentChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }

    /**
     * The item id carries the adapter position set in onCreateContextMenu, and the group id
     * selects the action: 1 wallpaper, 3 share, 2 consumed with no action, anything else goes to
     * the superclass. Every matched group returns true.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int itemIndex;
        // A holder no longer bound gives NO_POSITION, and the item is passed on unhandled.
        if ((itemIndex = item.getItemId()) != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
            case 1: {
                if (Gallery179451.wallpaperEnabled) {
                    // Code 2 is matched by onRequestPermissionsResult and handed to
                    // RationaleClickListener for its request.
                    this.pendingRequestCode = 2;
                    this.pendingItemIndex = itemIndex;
                    final boolean permissionGranted = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                    if (!permissionGranted) {
                        final boolean canShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                        if (canShowRequestPermission) {
                            final String rationale = this.getString(R.string.file_save_permission_request);
                            final RationaleClickListener listener = new RationaleClickListener(this);
                            // Only the positive button triggers a request.
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                            final AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                        else {
                            // No rationale is due, as on a first ask or after the user chose not
                            // to be asked again, so the system dialog is requested directly.
                            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
                        }
                    }
                    else {
                        // Permission is already held, so the wallpaper is set at once.
                        this.setAsWallpaper(this.pendingItemIndex);
                    }
                }
                break;
            }
            case 3: {
                if (Gallery179451.shareEnabled) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    String photoPath = this.photoPath(itemIndex);
                    if (photoPath != "") {
                        // The share URI names the app's asset content provider with the asset path
                        // appended; the type stays image/jpeg whatever the file extension.
                        Uri uri = Uri.parse("content://feliz.navidad.saludos.provider.FileAssetProvider/" + photoPath);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            }
            case 2: {
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before anything else so onDestroy's unregister always has a matching
        // registration.
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        // -1 means no layout style has been chosen yet.
        if (this.layoutStyle == -1) {
            this.layoutStyle = LayoutStyleProvider.getLayoutStyle(this);
        }
        this.setToolbarTitle(R.string.Gallery179451_activity_title);
        this.recycler = this.findViewById(R.id.recycler);
        if (this.recycler != null) {
            final WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            // Thumbnails fill the screen width in equal columns.
            final int maxColumns = 3;
            // On a 1080x1920 display: maxWidth 360, maxHeight 640, size 360, 1080/360 gives 3
            // columns exactly, size stays 360. On 1920x1080: size 360, 1920/360 is 5.33, so
            // columns round up to 6 and size becomes 1920/6 = 320.
            final int maxWidth = display.getWidth() / maxColumns;
            final int maxHeight = display.getHeight() / maxColumns;
            this.thumbnailSize = Math.min(maxWidth, maxHeight);
            this.columnCount = display.getWidth() / this.thumbnailSize;
            // Integer division truncates; comparing with the exact quotient rounds the column
            // count up so no gap is left at the right edge.
            if (this.columnCount < (double) display.getWidth() / this.thumbnailSize) {
                ++this.columnCount;
            }
            // The side is then shrunk so the columns fill the width exactly.
            this.thumbnailSize = display.getWidth() / this.columnCount;
            this.recycler.setHasFixedSize(true);
            // The constructor sets layoutType to 1 and nothing here changes it, so the grid
            // manager is used.
            switch (this.layoutType) {
            case 0: {
                this.layoutManager = new LinearLayoutManager(this);
                break;
            }
            case 1: {
                this.layoutManager = new GridLayoutManager(this, this.columnCount);
                break;
            }
            default: {
                this.layoutManager = new LinearLayoutManager(this);
                break;
            }
            }
            this.recycler.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoIndexAdapter(this, this.thumbnailSize, this);
            // Spacing is added only in the grid layout, between thumbnails.
            if (this.layoutType == 1) {
                final float spacing = 4.0F;
                this.recycler.addItemDecoration(new GridSpacingDecoration(this, spacing));
            }
            this.recycler.setAdapter(this.adapter);
        }
        // The ad goes into contentAdLayout; onDelayedAdLoad repeats the same load.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout));
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // Only one permission is asked for, so the first result decides; a denial leaves
            // pendingItemIndex set and does nothing more.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setAsWallpaper(this.pendingItemIndex);
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        // Supplies the layout whose recycler and contentAdLayout views onCreate looks up.
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Receives every wallpaper change, but toasts only while wallpaperPending is set, then clears
     * it so each write here gives one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery179451.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery179451.this.wallpaperPending = false;
            }
        }
    }

    /**
     * One item per entry of Gallery179451_photo_index_files; each binding fetches its thumbnail
     * through the shared ImageCache and sizes it to the side given by onCreate.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

        private Resources resources;
        String[] photoFiles;
        private int thumbSize;
        int photoFilesArrayId = R.array.Gallery179451_photo_index_files;
        private PhotoClickListener clickListener;
        private ImageCache imageLoader;
        private final LayoutInflater inflater;

        public PhotoIndexAdapter(final Context context, final int thumbnailSize, PhotoClickListener clickListener) {
            this.imageLoader = null;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoFilesArrayId);
            this.thumbSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        public final int getItemCount() {
            return this.photoFiles.length;
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder)viewHolder;
            if (holder == null || holder.thumbnail == null) {
                return;
            }
            final String assetsFolder = "Gallery179451/gallery_872304_526938_179451/";
            // The thumbnail path is built under the same asset folder that photoPath uses.
            final String path = assetsFolder + this.photoFiles[position];
            final ThumbnailLoadTask loadThumbnailTask = new ThumbnailLoadTask(holder.thumbnail, path);
            // The tag records which path the view waits for; it is cleared when the cache already
            // holds the drawable.
            holder.thumbnail.setTag(path);
            // On a cache hit the drawable is returned and set at once; otherwise the view and path
            // go to ThumbnailLoadTask.
            final BitmapDrawable thumbnail = this.imageLoader.getDrawable(path, loadThumbnailTask);
            if (thumbnail != null) {
                holder.thumbnail.setImageDrawable(thumbnail);
                holder.thumbnail.setTag(null);
            }
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the shared thumbnail side and the click listener given to the
            // adapter.
            return new ThumbnailHolder(view, this.thumbSize, this.clickListener);
        }
        
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(final View view, final int thumbnailSize, PhotoClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // The context menu is attached only when at least one of its actions is enabled.
                if (Gallery179451.wallpaperEnabled || Gallery179451.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // The thumbnail is forced square at the computed side.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (this.clickListener != null) {
                    // The position is read at click time, so it reflects any change in the adapter
                    // since binding.
                    final int itemIndex = this.getAdapterPosition();
                    this.clickListener.openPhoto(itemIndex);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id and the group id names the action;
                // onContextItemSelected decodes both.
                final int itemIndex = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery179451.wallpaperEnabled) {
                    menu.add(1, itemIndex, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery179451.shareEnabled) {
                    menu.add(3, itemIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
