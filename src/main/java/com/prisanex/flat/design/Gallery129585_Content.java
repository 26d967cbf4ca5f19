/*
 * Shows a swipeable pager of bundled photos, one PhotoViewerFragment per page, whose asset file
 * names, titles and captions come from three parallel string arrays in resources. A single
 * caption-visibility flag is shared by the pager adapter, the page-change callbacks and the
 * options menu, and it is saved to and restored from instance state under "CaptionState". Setting
 * a wallpaper first checks the storage permission, then setPhotoAt either streams the asset
 * straight to WallpaperManager or exports it to the shared Pictures folder, finds or inserts a
 * MediaStore row and offers an "attach data" chooser. A receiver registered in onCreate and
 * unregistered in onDestroy confirms a pending wallpaper change with a toast, and sharing sends a
 * content URI built from the asset path.
 */
package com.prisanex.flat.design;

import android.Manifest;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Browse picture gallery.
 *
 */
public class Gallery129585_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    // Private constants and variables
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Created in onCreate; its getCount bounds the positions accepted by updateFragmentCaption and
     * the caption-toggle loop.
     */
    private PhotoPagerAdapter pagerAdapter;
    private int lastPosition = -1;
    private PhotoViewPager viewPager;
    /**
     * When true, onCreate reads the "index_position" extra to pick the starting page; nothing in
     * this class changes it.
     */
    private boolean readIntentIndex = true;
    /**
     * Evaluated once when the activity object is built; it decides whether the wallpaper menu
     * entries are added and whether setPhotoAt does anything.
     */
    private boolean canSetWallpaper = !DeviceSupport.isWallpaperUnsupported();
    private boolean canShare = true;
    /**
     * Set to 2 in setAsWallpaper and passed by the rationale dialog; onRequestPermissionsResult
     * only acts on request code 2.
     */
    private int permissionRequestCode;
    /**
     * Also decides whether the captions toggle stays in the options menu.
     */
    private boolean captionsEnabledDefault = true;
    /**
     * Overwritten in onCreate from saved state or the default, then passed to every new page
     * fragment and flipped by the captions menu item.
     */
    private boolean captionsVisible = captionsEnabledDefault;
    /**
     * Final, so the instance unregistered in onDestroy is the same one registered in onCreate.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set true just before a wallpaper stream is applied and cleared on failure or when the change
     * broadcast arrives, so only changes this activity started produce the toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Stays null until onCreate fetches the shared cache, which happens before the adapter can
     * create any fragment.
     */
    private BitmapCache imageCache = null;

    // Inner classes
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        /**
         * Shows the success toast at most once per pending set; wallpaper-change broadcasts that
         * arrive while nothing is pending are ignored.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter builds page fragments on demand and destroys those far from the
     * current page, so fragmentRefs keeps weak references by position to let the caption toggle
     * reach whichever pages are still alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references keep this map from holding destroyed fragments alive; entries are
         * cleared but never removed, so a lookup can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns null when resources or any of the three arrays is missing; the titles and
            // captions arrays are indexed by the same position, so they must be at least as long
            // as the file-name array that getCount uses.
            Fragment result = null;
            Resources r = getResources();
            if (r != null) {
                // Retrieve photo path, caption, etc.
                String[] fileNames = r.getStringArray(R.array.Gallery129585_photo_files);
                String[] titles = r.getStringArray(R.array.Gallery129585_photo_titles);
                String[] captions = r.getStringArray(R.array.Gallery129585_photo_captions);
                if (fileNames != null && titles != null && captions != null) {
                    // The folder prefix must match the one built in getPhotoAssetPath, otherwise
                    // the displayed photo and the one shared or set as wallpaper would differ.
                    result = PhotoViewerFragment.newInstance("Gallery129585/gallery_749434_693820_129585/" + fileNames[position], titles[position], captions[position], captionsVisible, imageCache);
                }
            }
            return result;
        }

        @Override
        public final int getCount() {
            // Read from resources on every call, so the page count always equals the number of
            // photo file names.
            return getResources().getStringArray(R.array.Gallery129585_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Returns the fragment the manager already holds for this position or creates one
            // through getItem; updateFragmentCaption relies on this to fetch a page's fragment.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    // Clears any older reference before replacing it, so a stale fragment is not
                    // reachable through the map.
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing rather than removing leaves the key present; the caption loop then sees
            // get() return null and skips the page.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }

    // Private methods
    private Uri exportPhoto(int index, boolean isWallpaper) {
        Uri result = null;
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            String fileName, ext;

            // Build source file's path
            Uri source = Uri.parse(assetPath);
            if (source != null) {
                // Determine source file type
                fileName = source.getLastPathSegment();
                // The extension keeps its dot, for example "beach.png" gives ".png".
                ext = fileName.substring(fileName.lastIndexOf("."));

                // Wallpaper exports keep the extension but are renamed, so "beach.png" becomes
                // "wallpaper.png", and uniqueFilePath may turn that into "wallpaper1.png".
                if (isWallpaper) {
                    // Set default output file name
                    if (fileName != null && !"".equals(fileName)) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    // Determine output file name
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                // Determine how to save the photo based on the platform version
                File root;
                // Environment.getExternalStoragePublicDirectory only exists from API 8 (Froyo), so
                // older versions build the Pictures path by hand.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    // Save photo in the Pictures folder of the external storage on versions below 2.2
                    root = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper Flat Design");
                } else {
                    // Save photo on the device's shared Pictures folder
                    root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper Flat Design");
                }

                // Make sure the destination folder exists
                if (!root.exists()) {
                    // Creates any missing parent folders as well as the target folder.
                    root.mkdirs();
                }
                String rootPath = root.getAbsolutePath();
                if (rootPath != null) {
                    rootPath = uniqueFilePath(rootPath, fileName, ext);
                }

                if (rootPath != null) {
                    result = Uri.parse(rootPath);
                    if (result != null) {
                        // From here root names the destination file, not the folder.
                        root = new File(result.getPath());
                    } else {
                        root = null;
                    }
                } else {
                    root = null;
                }

                // Copy file to destination
                if (root != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package.
                        // Otherwise it throws, and the copy and the scan are skipped. A failed
                        // copy is deleted and reported.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), root);
                        // Asks the media scanner to index the new file so gallery apps see it; a
                        // failed copy throws first, so no scan is requested for it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // Removes whatever partial file the failed copy left behind.
                        root.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return result;
    }

    private static String uniqueFilePath(String root, String fileName, String ext) {
        String newFileName = fileName + ext;
        int count = 0;
        File f = new File(root, newFileName);

        // Loop while file exists
        while (f.exists()) {
            // Increment count and try new file name
            count++;
            newFileName = fileName + count + ext;
            f = new File(root, newFileName);
        }

        return "file://" + root + File.separator + newFileName;
    }

    /**
     * With the storage permission already granted it exports the current page at once; otherwise
     * it asks for it, possibly after a rationale dialog, and onRequestPermissionsResult resumes
     * with setPhotoAt once it is granted.
     */
    private void setAsWallpaper() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Present a dialog box explaining the rationale for this particular permission request
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener; only the positive button
                        // requests the permission, so cancelling simply closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery129585_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
            } else {
                // The literal 2 is the same request code handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // Permissions are granted, execute file export now
            setPhotoAt(viewPager.getCurrentItem());
        }
    }


    /**
     * Rejects positions outside 0..count-1, which matters because onPageScrolled also passes
     * position + 1: on the last page of ten, position 9 is updated and 10 is skipped.
     */
    private void updateFragmentCaption(int position, boolean captionsVisible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment already attached for this position when there
            // is one, creating it only otherwise.
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (f != null) {
                // Update caption visibility
                f.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Copies the asset's bytes to the destination file in 8 KB chunks; any read, write or close
     * error is printed and rethrown, so exportPhoto's catch can delete the file and report the
     * failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            int len;

            // Open the source stream
            in = new BufferedInputStream(source.createInputStream());

            // Open the output stream
            out = new BufferedOutputStream(new FileOutputStream(destination));

            // Read/write data in chunks
            for (;;) {
                len = in.read(buffer);
                // read returns -1 only at the end of the stream; each other result is the count of
                // bytes actually filled, so only that many are written.
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                // Close the source stream
                if (in != null) {
                    in.close();
                }
                // Close the output stream
                if (out != null) {
                    // Closing the buffered output stream also flushes its last buffered bytes into
                    // the file.
                    out.close();
                }
            } catch (IOException ex) {
                // Report exception to the console and pass it on
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Returns a chooser wrapping an ACTION_SEND intent for the photo, or null when sharing is off
     * or the index has no asset path; the MIME type is always "image/jpeg", whatever the file's
     * extension.
     */
    private Intent createShareIntent(int index) {
        Intent result = null;
        if (canShare) {
            Intent intent = null;

            // Create new intent
            if (canShare) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");

                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    // Create URI that does not rely on external storage
                    Uri contentUri = Uri.parse("content://com.prisanex.flat.design.provider.FileAssetProvider/" + assetPath);

                    // Set intent's data element
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    // Dropping the intent here makes the method return null instead of a chooser
                    // with nothing attached.
                    intent = null;
                }
            }

            // Create share intent chooser
            if (intent != null) {
                result = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return result;
    }

    private String getPhotoAssetPath(int index) {
        // Get file paths
        Resources r = this.getResources();
        String[] fileNames = r.getStringArray(R.array.Gallery129585_photo_files);
        // Yields an empty string for an index outside the array or an empty file name, for example
        // index 3 when there are three files; callers test for that empty value before using the
        // path.
        return (index >= 0 && index < fileNames.length) && fileNames[index] != "" ? "Gallery129585/gallery_749434_693820_129585/" + fileNames[index] : "";
    }

    /**
     * Applies the photo in one of two ways: before Gingerbread, unless DialogHelper prefers a
     * chooser, the asset is streamed straight into WallpaperManager; otherwise the photo is
     * exported and offered through an "attach data" chooser so the user can pick the app that sets
     * it.
     */
    private void setPhotoAt(int index) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DialogHelper.prefersChooser()) {
                String path = getPhotoAssetPath(index);
                if (path != "") {
                    try {
                        // Set wallpaper
                        wallpaperSetPending = true;
                        // wallpaperSetPending is raised before setStream so the change broadcast
                        // finds it set; try-with-resources closes the asset stream whether or not
                        // setStream succeeds.
                        try (InputStream in = getResources().getAssets().open(path)) {
                            WallpaperManager.getInstance(this).setStream(in);
                        }

                        // Track wallpaper changing activity in the analytics
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", path);
                        Analytics.trackAction("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (canSetWallpaper) {
                String path = getPhotoAssetPath(index);
                if (path != "") {
                    // canSetWallpaper is true on this branch, so the export uses the "wallpaper"
                    // file name.
                    Uri outputUri = exportPhoto(index, canSetWallpaper);
                    File outputFile = new File(outputUri.getPath());
                    String imagePath = outputFile.getAbsolutePath();

                    // Find the image file in the media base
                    outputUri = null;
                    // Looks for an existing MediaStore row whose DATA column equals the exported
                    // file's absolute path, so an already indexed file is reused instead of
                    // inserted twice.
                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {BaseColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] {imagePath}, null);
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
                        outputUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        if (outputFile.exists()) {
                            // Create a new media entry
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imagePath);
                            // Only inserted when the export really produced a file; otherwise
                            // outputUri stays null and no chooser is shown.
                            outputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                    if (outputUri != null) {
                        // Display the chooser activity
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(outputUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grants the chosen app access to the content URI, since it reads the
                        // image through this URI rather than through a file path.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Lets the chooser start in a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Track "set photo as" activity in the analytics
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set picture as", path);
                        Analytics.trackAction("Photo", "Set picture as");

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            // When no activity can take the chooser, DialogHelper may show its own
                            // dialog; otherwise the asset is streamed straight into
                            // WallpaperManager, the same way as on old platforms.
                            if (DialogHelper.shouldShowDialog()) {
                                DialogHelper.showDialog(this);
                            } else {
                                // No chooser available, set the wallpaper directly
                                try {
                                    if (path != "") {
                                        try {
                                            wallpaperSetPending = true;
                                            try (InputStream in = getResources().getAssets().open(path)) {
                                                WallpaperManager.getInstance(this).setStream(in);
                                            }

                                            // Track wallpaper changing activity in the analytics
                                            getActivityTitleForAnalytics();
                                            Analytics.trackEvent("Photo", "Set as wallpaper", path);
                                            Analytics.trackAction("Photo", "Set as wallpaper");
                                        } catch (IOException e) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex2) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Overridden methods

    // Page scrolled
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag both the page on the left and the one coming in are visible, so both get
        // the current caption state, without animation.
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }

    // Page selected
    @Override
    public final void onPageSelected(int position) {
        viewPager.lastPage = null;
        updateFragmentCaption(position, captionsVisible, false);
    }

    // Page scroll state changed
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129585_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned counterparts; any other style id is
        // returned unchanged.
        int chosenId = super.getDetailOverridesResId();
        if (chosenId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            chosenId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (chosenId == R.style.DetailOverrides_UnpinnedNoImage) {
            chosenId = R.style.DetailOverrides_PinnedNoImage;
        }
        return chosenId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array instead of being hard-coded.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The checker is static, so every instance of this activity shares it.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Exit activity
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares;
        // group 2 is consumed but not added in this class, and any other group falls through to
        // the superclass.
        int position = viewPager.getCurrentItem();
        boolean result = false;
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: { // Set wallpaper
                    if (canSetWallpaper) {
                        setAsWallpaper();
                    }
                    result = true;
                    break;
                }
                case 2: {
                    result = true;
                    break;
                }
                case 3: { // Share
                    if (canShare) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                }
            }
        }
        return result ? result : super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Standard initialization
        super.onCreate(savedInstanceState);

        // Set the title
        this.setToolbarTitle(R.string.Gallery129585_activity_title);

        // Set boolean defaults
        if (savedInstanceState != null) {
            // Falls back to true when the saved bundle lacks the key.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = captionsEnabledDefault;
        }

        // Create bitmap cache
        this.imageCache = BitmapCache.getInstance(this);

        // Set wallpaper change listener
        IntentFilter wallpaperChanged = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with the unregisterReceiver call in onDestroy, or the receiver outlives
        // the activity.
        registerReceiver(wallpaperChangedReceiver, wallpaperChanged);

        // Initialize page adapter
        pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

        // Assign the pager view
        viewPager = findViewById(R.id.pager);

        // Allow some paging
        int dp16 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(dp16);

        // Assign adapter
        viewPager.setAdapter(pagerAdapter);
        // The activity itself handles page changes, which keeps captions in sync as pages scroll
        // and settle.
        viewPager.setOnPageChangeListener(this);

        // Process calling intent
        if (readIntentIndex) {
            int index = -1;
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // A missing extra yields -1, which leaves the pager on its first page; a present
                // one jumps there without a scroll animation.
                index = args.getInt("index_position", -1);
            }
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        // Load ads into the page
        AdLoader.loadAds(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
            // The group id, not the item id, is what onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate standard menu
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Customize menu
        if (menu != null) {
            // The captions toggle is kept only when captions are enabled by default.
            if (!captionsEnabledDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (canShare) {
            // Share is added in code rather than inflated, and is always shown as a toolbar action
            // with its icon.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int position;

        switch (item.getItemId()) {
            // The current page animates its caption change; other live pages found through
            // fragmentRefs update without animation, and pages created later pick up the new flag
            // because getItem passes captionsVisible.
            case R.id.captions:
                // Toggle setting
                captionsVisible = !captionsVisible;

                // Update the caption on the current page
                position = viewPager.getCurrentItem();
                updateFragmentCaption(position, captionsVisible, true);

                // Update other pages
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment f = (PhotoViewerFragment) (fragRef != null ? fragRef.get() : null);
                    if (i != position && f != null) {
                        // Update caption visibility
                        f.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                break;
            case R.id.share:
                // Shares whichever page is showing in the pager at this moment.
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Continues the wallpaper flow that setAsWallpaper started, using the page
                        // showing now.
                        setPhotoAt(viewPager.getCurrentItem());
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and the same default of true as onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under the key read back by onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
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
        // The layout must provide the R.id.pager and R.id.contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }
}
