/*
 * Shows a grid of bundled photo assets and lets the user open a photo, set it as wallpaper or
 * share it from a long-press context menu. The adapter turns the string array of index files into
 * thumbnails and opens the content screen with the tapped position. Context menu items carry that
 * position as their item id, and onContextItemSelected maps it back to an asset path through
 * getPhotoAssetPath. Setting a wallpaper first needs storage permission: pendingItemId keeps the
 * chosen position across the permission request, and onRequestPermissionsResult resumes with it.
 * The shared wallpaperPending flag ties each setStream call to the success toast shown by
 * WallpaperChangeReceiver.
 */
package com.prisanex.flat.design;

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

public class Gallery129585 extends AndromoActivity {

    /**
     * Shared by all instances; isParentReachable asks it with this activity and the "material"
     * key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    int themeId = -1;
    private int placeholderId = -1;
    /**
     * Fixed when the activity is built; it decides whether the wallpaper menu item is added and
     * whether group 1 selections do anything.
     */
    private boolean wallpaperEnabled = !DeviceSupport.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Set to true just before WallpaperManager.setStream and cleared either on IOException or when
     * the change broadcast arrives, so the success toast shows only for wallpapers set here.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
     * lifetime.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Both are computed in onCreate from the display width before the adapter exists;
     * PhotoViewHolder reads thumbnailSize when it sizes each thumbnail.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Only 0 selects a linear list; the value 1 used here gives a grid and also turns on the
     * spacing decoration.
     */
    private int layoutType = 1;
    /**
     * Read by the rationale dialog's OK button, so it must be set before that dialog can be
     * clicked; it matches case 2 in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Holds the adapter position between the permission request and its asynchronous result.
     */
    private int pendingItemId;

    /**
     * Copies the asset at the given position into a Pictures subfolder under a name that is not
     * yet used, asks the media scanner to index it, and returns its file: URI. It returns null
     * when there is no asset path or no destination name. A failed copy deletes the partial file
     * and shows a toast, but the URI is still returned.
     */
    private Uri copyAssetToGallery(int itemId, boolean forWallpaper) {
        File destFile = null;
        String path = getPhotoAssetPath(itemId);
        if (path != "") {
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot and comes from the last dot, so "a.b.jpg" gives
                // ".jpg".
                String ext = fileName.substring(fileName.lastIndexOf("."));
                String prefix = fileName;
                // In the wallpaper case the base name is replaced, so "photo.png" is stored as
                // wallpaper.png, or as wallpaper1.png, wallpaper2.png and so on when earlier
                // copies exist.
                if (forWallpaper) {
                    prefix = "wallpaper";
                    if (fileName == null || "".equals(fileName)) {
                        ext = ".jpg";
                    } else {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        prefix = "wallpaper";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    prefix = "image";
                    ext = ".jpg";
                }
                File destFolder;
                Uri outputUri;
                // Both branches resolve to a subfolder of the shared Pictures directory; the older
                // form builds that path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper Flat Design");
                } else {
                    destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper Flat Design");
                }
                // The folder is made on first use; the return value of mkdirs is not checked, and
                // a failure shows up later as an IOException from the copy.
                if (!destFolder.exists()) {
                    destFolder.mkdirs();
                }
                String destinationPath = destFolder.getAbsolutePath();
                if (destinationPath != null) {
                    destinationPath = uniqueFileUri(destinationPath, prefix, ext);
                }
                // The file: URI is parsed back into a path, so destFile and outputUri name the
                // same file.
                if (destinationPath != null) {
                    outputUri = Uri.parse(destinationPath);
                    if (outputUri != null) {
                        destFile = new File(outputUri.getPath());
                    }
                } else {
                    outputUri = null;
                }
                if (destFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the APK. For others
                        // it throws an IOException. A failed copy is deleted and reported here; the
                        // computed URI is still returned.
                        copyStream(getResources().getAssets().openFd(path), destFile);
                        // The scan request lets the media provider add the new file, which
                        // setAsWallpaper then looks up by its _data path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(Gallery129585.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return outputUri;
            }
        }
        return null;
    }

    /**
     * Prefixes the asset folder to the name at index i of the full-size photo array. An empty
     * entry gives an empty string, which callers treat as "no photo". An index outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int i) {
        final String photoAssetFolder = "Gallery129585/gallery_749434_693820_129585";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery129585_photo_files);
        return photoFiles[i] != "" ? photoAssetFolder + "/" + photoFiles[i] : "";
    }

    /**
     * Returns a file: URI string in folder for prefix plus ext, adding a counter when needed.
     */
    private static String uniqueFileUri(String folder, String prefix, String ext) {
        String fileName = prefix + ext;
        File foutput = new File(folder, fileName);
        // Counting starts at 1 and goes up until a free name is found. For example, if
        // wallpaper.jpg and wallpaper1.jpg both exist, the result ends in wallpaper2.jpg. The
        // check and the later write are separate steps, so the name is only free at the moment it
        // is checked.
        if (foutput.exists()) {
            int counter = 0;
            while (foutput.exists()) {
                counter += 1;
                fileName = prefix + counter + ext;
                foutput = new File(folder, fileName);
            }

        }
        return "file://" + folder + File.separator + fileName;
    }

    /**
     * Streams the asset into out in 8 KB chunks until read returns -1. Any IOException is printed
     * and rethrown so that copyAssetToGallery can delete the file and warn the user.
     */
    private static void copyStream(AssetFileDescriptor source, File out) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(source.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(out));
            byte[] buffer = new byte[8*1024];
            int c = 0;
            while ((c = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, c);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Sets the photo at itemId as wallpaper, either directly through WallpaperManager or by
     * handing a MediaStore content URI to another app's "attach data" activity. Nothing happens
     * when wallpaper support is off. Callers reach it only after WRITE_EXTERNAL_STORAGE is
     * granted, because the second path writes to shared storage.
     */
    private void setAsWallpaper(int itemId) {
        Uri wallpaperUri = null;
        if (wallpaperEnabled) {
            // The direct path is used only below Gingerbread when DialogHelper does not prefer a
            // chooser; every other case goes to the chooser path below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && (!DialogHelper.prefersChooser())) {
                // Set as wallpaper with standard API
                String path = getPhotoAssetPath(itemId);
                if (path != "") {
                    try {
                        // The flag is raised before setStream so that a change broadcast arriving
                        // during the call still finds it set.
                        wallpaperPending = true;
                        try (InputStream is = getResources().getAssets().open(path)) {
                            WallpaperManager.getInstance(this).setStream(is);
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", path);
                        Analytics.trackAction("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery129585.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                // Chooser path: copy the asset out, find or create its MediaStore row, then offer
                // ACTION_ATTACH_DATA to other apps.
                String path = getPhotoAssetPath(itemId);
                if (path != "") {
                    // First copy the photo asset to MediaStore (to obtain a content: URI from the asset),
                    // and then let the user pick an app to set the picture with, using the new URI.
                    Uri uri = copyAssetToGallery(itemId, wallpaperEnabled);
                    File file = new File(uri.getPath());
                    String filePath = file.getAbsolutePath();
                    ContentResolver resolver = getContentResolver();
                    // Looks for an existing media row whose _data column equals the copied file's
                    // absolute path; the media scan requested during the copy may already have
                    // added one.
                    Cursor photoCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { filePath } , null);
                    if (photoCursor != null && photoCursor.moveToFirst()) {
                        int columnIndex = photoCursor.getColumnIndex("_id");
                        int photoId = photoCursor.getInt(columnIndex);
                        // Set image URI with the photoId param
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
                    } else if (file.exists()) {
                        // With no row found but the file present, a new row is inserted with only
                        // its path, and the returned content URI is used instead.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        wallpaperUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on both branches before the intent is built.
                    if (photoCursor != null) {
                        photoCursor.close();
                    }
                    if (wallpaperUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(wallpaperUri, "image/*");
                        // The "mimeType" extra repeats the MIME type for receivers that read it
                        // from extras rather than from the intent type.
                        intent.putExtra("mimeType", "image/*");
                        // The read and write grants let the chosen app open the content URI with
                        // this app's access.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK is added to the chooser itself, not to the wrapped intent.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set picture as", path);
                        Analytics.trackAction("Photo", "Set picture as");
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // When no activity handles the chooser, DialogHelper either shows its
                            // dialog or the code falls back to the direct WallpaperManager path
                            // used on old platforms.
                            if (DialogHelper.shouldShowDialog()) {
                                DialogHelper.showDialog(Gallery129585.this);
                            } else {
                                try {
                                    if (path != "") {
                                        try {
                                            wallpaperPending = true;
                                            try (InputStream is = getResources().getAssets().open(path)) {
                                                WallpaperManager.getInstance(Gallery129585.this).setStream(is);
                                            }
                                            getActivityTitleForAnalytics();
                                            Analytics.trackEvent("Photo", "Set as wallpaper", path);
                                            Analytics.trackAction("Photo", "Set as wallpaper");
                                        } catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(Gallery129585.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e2) {
                                    // Ignored
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129585_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen depends on the shared checker and the "material" key,
        // not on per-instance state.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id is the adapter position set in onCreateContextMenu. Group 1 sets the wallpaper,
     * group 3 shares, and group 2 does nothing. An id of RecyclerView.NO_POSITION goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Stored before any branch because the rationale dialog's listener reads
                        // it later and asynchronously.
                        permissionRequestCode = 2;
                        // Kept so that both the immediate path and onRequestPermissionsResult set
                        // the same photo.
                        pendingItemId = itemId;
                        // Storage permission is required because the chooser path in
                        // setAsWallpaper writes a copy to the shared Pictures folder. When the
                        // permission is already granted, the wallpaper is set at once.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an expanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery129585.this,
                                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                        permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                // Cancel only closes the dialog, and pendingItemId stays set until
                                // the next selection replaces it.
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(Gallery129585.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        2);
                            }
                        } else {
                            // Permission is already held, so the request is skipped.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent i = null;
                        if (shareEnabled) {
                            // Shares through ACTION_SEND with a content URI made of the provider
                            // authority followed by the asset path, wrapped in a chooser. An empty
                            // path means no intent and nothing is started.
                            i = new Intent(Intent.ACTION_SEND);
                            i.setType("image/jpeg");
                            String path = getPhotoAssetPath(itemId);
                            if (path != "") {
                                i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.prisanex.flat.design.provider.FileAssetProvider/" + path));
                                i = Intent.createChooser(i, getString(R.string.share_using));
                            } else {
                                i = null;
                            }
                        }
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listening for wallpaper changes is what lets the success toast appear after setStream.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        // The theme is looked up only while themeId still holds its -1 default.
        if (themeId == -1) {
            themeId = ConfigHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery129585_activity_title);

        // Configure the RecyclerView
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Determine the dimensions and number of columns
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Thumbnails start at a third of the shorter screen side, and columns are rounded up
            // so the row is filled. On 1080x1920: min(360, 640) = 360, 1080 / 360 = 3 columns, and
            // the size stays 360. On 1920x1080: the size starts at 360, 1920 / 360 = 5.33 rounds
            // up to 6 columns, and the size shrinks to 320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Integer division truncates, so the column count is compared with the exact quotient
            // and raised by one when they differ.
            if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
                columnCount++;
            }
            // The width is spread evenly across the final column count, so the thumbnails fill the
            // screen width.
            thumbnailSize = display.getWidth() / columnCount;

            // Configure the RecyclerView
            recyclerView.setHasFixedSize(true);

            // Configure the LayoutManager
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // The grid uses the column count computed above, which must stay consistent
                    // with thumbnailSize because the view holders size their images from it.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    // LinearLayout manager is the default
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Create the adapter and set it to the RecyclerView
            adapter = new PhotoAdapter(this);

            // Add the spacing decoration
            if (layoutType == 1) {
                // The 4.0f spacing is added only for the grid layout.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0f));
            }

            // Set the initialized adapter to the RecyclerView
            recyclerView.setAdapter(adapter);
        }

        // Load ads to the layout container
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Ads go into the contentAdLayout container using the CONTENT placement.
        AdLoader.loadAds(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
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
            case 2: {
                // An empty result array, as when the request is interrupted, counts as a denial
                // and nothing happens.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(pendingItemId);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        setContentView(R.layout.photo_index_main);
    }

    /**
     * RecyclerView Adapter
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * A ViewHolder for the RecyclerView entries
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            /**
             * Each holder sizes its thumbnail to a square of the thumbnailSize side computed in
             * onCreate, so holders must be created after onCreate has set it.
             */
            public PhotoViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one of the wallpaper or
                // share actions is on.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Change the size of the thumbnail
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            /**
             * RecyclerView onClick callback
             */
            @Override
            public final void onClick(View v) {
                // The current adapter position is sent as "index_position" to the content
                // activity, which is looked up by name. If that class cannot be found, the tap
                // does nothing.
                int position = getAdapterPosition();
                try {
                    Class<?> cls = Class.forName("com.prisanex.flat.design.Gallery129585_Content");
                    Intent intent = new Intent(Gallery129585.this, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityNavigator.startActivity(Gallery129585.this, intent);
                } catch (ClassNotFoundException e) {
                    // Do nothing
                }
            }

            /**
             * RecyclerView onCreateContextMenu callback
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id. onContextItemSelected reads it
                // back and sends NO_POSITION to the superclass.
                int id = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group ids 1 and 3 select the wallpaper and share branches in
                    // onContextItemSelected.
                    menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, id, 0, R.string.photo_context_menu_share);
                }
            }
        }


        private Context context;
        private final LayoutInflater inflater;
        private BitmapCache thumbCache = null;
        /**
         * This is the thumbnail name array. Context menu positions from this adapter also index
         * the full-size array in getPhotoAssetPath, so both arrays are read by the same position.
         */
        int arrayResId = R.array.Gallery129585_photo_index_files;
        Resources resources = getResources();
        String[] photoFiles;

        /**
         * Constructs a new PhotoAdapter with given Context
         * @param context Context for creating the entries
         */
        public PhotoAdapter(Context context) {
            this.context = context;
            // The names are read once here; getItemCount returns the number of entries.
            photoFiles = this.resources.getStringArray(arrayResId);
            this.inflater = LayoutInflater.from(context);
            thumbCache = BitmapCache.getInstance(context);
        }

        /**
         * RecyclerView Adapter getItemCount()
         */
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * RecyclerView Adapter onBindViewHolder()
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder vh, final int i) {
            PhotoViewHolder holder = (PhotoViewHolder) vh;
            if (holder != null && holder.thumbnail != null) {
                // The tag records which path the view is waiting for. A cache hit sets the image
                // at once and clears the tag; otherwise the cache is given the load task for that
                // path.
                final String path = "Gallery129585/gallery_749434_693820_129585/" + photoFiles[i];
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, path);
                holder.thumbnail.setTag(path);
                BitmapDrawable drawable = thumbCache.getDrawable(path, task);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * RecyclerView Adapter onCreateViewHolder()
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Every entry uses the same grid entry layout, whatever the manager type.
            View view = inflater.inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view);
        }
    }

    /**
     * Broadcast receiver for showing the wallpaper setup success message
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Other apps' wallpaper changes also send this broadcast; they show no toast unless
            // this activity has a setStream call pending.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
