/*
 * Shows the gallery's bundled asset photos in a swipeable pager and lets the user toggle captions,
 * share the current photo, or set it as wallpaper. PhotoPagerAdapter builds each page from
 * parallel string-array resources of file names, titles and captions, and keeps weak references to
 * live pages so a caption toggle can reach them. A wallpaper request passes through
 * ensureStoragePermission, and possibly onRequestPermissionsResult, before setAsWallpaper.
 * setAsWallpaper either streams the asset straight into WallpaperManager, or exports it to the
 * public Pictures folder and offers a MediaStore URI to a "set as" chooser. The
 * wallpaperChangePending flag is set before a direct write, so WallpaperChangeReceiver, registered
 * in onCreate and unregistered in onDestroy, toasts only for changes this activity started.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery129589_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one checker is shared by every instance; isParentReachable is its only user here.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    Gallery129589_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private int permissionRequestCode;
    int index = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex = true;
    private boolean wallpaperSupported;
    private boolean shareEnabled;
    private boolean captionsEnabled;
    private final BroadcastReceiver wallpaperChangedReceiver;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or when
     * WallpaperChangeReceiver sees the change.
     */
    private boolean wallpaperChangePending;
    /**
     * Current caption toggle, saved and restored under the "CaptionState" key and passed to every
     * fragment that getItem creates.
     */
    private boolean captionsVisible;
    /**
     * Filled in onCreate and handed to every PhotoViewerFragment, so it must be set before the
     * adapter creates pages.
     */
    private BitmapCache imageCache;

    public Gallery129589_Content() {
        // Wallpaper support is decided once, at construction, and it gates both menus and
        // setAsWallpaper.
        this.wallpaperSupported = !DeviceSupport.isWallpaperUnsupported();
        this.shareEnabled = true;
        this.captionsEnabled = true;
        this.wallpaperChangedReceiver = new Gallery129589_Content.WallpaperChangeReceiver();
        this.wallpaperChangePending = false;
        // Only a default; onCreate overwrites it from saved state or captionsEnabled.
        this.captionsVisible = this.captionsEnabled;
        this.imageCache = null;
    }

    private Uri exportPhotoToPictures(int index, boolean forWallpaper) {
        Uri uri = null;
        String path = this.getPhotoPath(index);
        if(path != "") {
            Uri source = Uri.parse(path);
            if(source != null) {
                String fileName = source.getLastPathSegment();
                // The extension includes the dot and is taken from the last one, e.g. "a.b.png"
                // gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if(forWallpaper) {
                    if(fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else if(fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }

                File dir;
                // Before API 8, which adds getExternalStoragePublicDirectory, the same Pictures
                // subfolder is built by hand from the storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper Flat Design");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper Flat Design");
                }

                if(!dir.exists()) {
                    dir.mkdirs();
                }

                String uniquePath = dir.getAbsolutePath();
                if(uniquePath != null) {
                    uniquePath = Gallery129589_Content.uniqueFilePath(uniquePath, fileName, extension);
                }

                File file = null;
                if(uniquePath != null) {
                    uri = Uri.parse(uniquePath);
                    if(uri != null) {
                        file = new File(uri.getPath());
                    }
                }

                if(file != null) {
                    try {
                        AssetManager assets = this.getResources().getAssets();
                        AssetFileDescriptor info = assets.openFd(path);
                        Gallery129589_Content.copyStream(info, file);
                        // Asks the media scanner to index the new file, so the MediaStore lookup
                        // in setAsWallpaper can find it by path.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return uri;
    }

    private static String uniqueFilePath(String path, String fileName, String extension) {
        String newFilePath = fileName + extension;
        File f = new File(path, newFilePath);

        for(int i = 0; f.exists(); f = new File(path, newFilePath)) {
            newFilePath = fileName + ++i + extension;
        }

        return "file://" + path + File.separator + newFilePath;
    }

    /**
     * Entry point for both wallpaper menu items. With write permission already granted it sets the
     * current page as wallpaper at once. Otherwise it requests permission with code 2 and leaves
     * the follow-up to onRequestPermissionsResult. When the system asks for a rationale, a dialog
     * explains first and only its OK button sends the request, so Cancel drops the attempt.
     */
    private void ensureStoragePermission() {
        // Must match the case 2 handled in onRequestPermissionsResult; the direct request below
        // uses the same literal.
        this.permissionRequestCode = 2;
        if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            // Falling into default after the request just returns.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery129589_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery129589_Content.this.permissionRequestCode);
                            default:
                                return;
                        }
                    }
                };
                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }

    }

    /**
     * Positions outside the adapter's range are ignored, which is what lets onPageScrolled pass
     * position + 1 while on the last page. The fragment comes from the adapter's instantiateItem,
     * which returns the one already held for that position or creates it.
     */
    private void updateFragmentCaptions(int position, boolean show, boolean animate) {
        if(position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if(fragment != null) {
                fragment.setCaptionsVisible(show, animate);
            }
        }

    }

    /**
     * Streams the asset in 8 KB chunks into the output file, replacing any content it had. The
     * streams are closed on success and again in finally; a second close on these streams has no
     * effect. IOExceptions are logged and rethrown so the caller can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor input, File output) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(input.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(output));

            int len;
            while((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }

                if(outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }

        }

    }

    /**
     * Returns a chooser around an ACTION_SEND intent whose stream extra is a content URI for the
     * photo, or null when sharing is off or the position has no photo path.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (this.shareEnabled) {
            Intent sendImageIntent = null;
            if (this.shareEnabled) {
                sendImageIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type is fixed at image/jpeg whatever the asset's extension.
                sendImageIntent.setType("image/jpeg");
                String imagePath = this.getPhotoPath(position);
                if (imagePath != "") {
                    // The URI path after the provider authority is the same asset path that
                    // getPhotoPath returns.
                    Uri imageUri = Uri.parse("content://com.prisanex.flat.design.provider.FileAssetProvider/" + imagePath);
                    sendImageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                } else {
                    sendImageIntent = null;
                }
            }

            if (sendImageIntent != null) {
                shareIntent = Intent.createChooser(sendImageIntent, this.getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Maps a pager position to an asset-relative path by putting the gallery's asset folder in
     * front of the entry of the photo_files array. It returns "" for an out-of-range index or an
     * empty entry, and callers take "" to mean there is no photo. The array is reloaded from
     * resources on every call.
     */
    private String getPhotoPath(int index) {
        String[] assetPathItems = this.getResources().getStringArray(R.array.Gallery129589_photo_files);
        return index >= 0 && index < assetPathItems.length && assetPathItems[index] != "" ? "Gallery129589/gallery_749434_693820_129589/" + assetPathItems[index] : "";
    }

    /**
     * Follows one of two routes. Before Gingerbread, unless DialogHelper prefers a chooser, the
     * asset is streamed directly into WallpaperManager. Otherwise the photo is exported to
     * Pictures, given a MediaStore content URI, and offered through an ACTION_ATTACH_DATA chooser.
     * If no activity can handle that, DialogHelper either shows its dialog or the direct write is
     * used as a fallback.
     */
    private void setAsWallpaper(int index) {
        Uri uri;
        if(this.wallpaperSupported) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DialogHelper.prefersChooser()) {
                String path = this.getPhotoPath(index);
                if(path != "") {
                    try {
                        // The flag is raised before setStream so the ACTION_WALLPAPER_CHANGED
                        // broadcast that follows is recognised; it is lowered on failure so a
                        // later, unrelated change does not toast.
                        this.wallpaperChangePending = true;
                        AssetManager assets = this.getResources().getAssets();
                        try (InputStream stream = assets.open(path)) {
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(stream);
                        }
                        // The title is fetched but its value is not used.
                        this.getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", path);
                        Analytics.trackAction("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        this.wallpaperChangePending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return;
            }

            if(this.wallpaperSupported) {
                String path = this.getPhotoPath(index);
                if(path != "") {
                    Uri contentUri = null;
                    // wallpaperSupported is always true at this point, so the export uses the
                    // "wallpaper" base name.
                    uri = this.exportPhotoToPictures(index, this.wallpaperSupported);
                    File file = new File(uri.getPath());
                    String filePath = file.getAbsolutePath();
                    // Looks up the MediaStore row whose _data column equals the exported file's
                    // absolute path. The scanner broadcast is asynchronous, so when no row exists
                    // yet but the file does, a row is inserted directly to get a content URI.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
                    int id;
                    if(cursor != null && cursor.moveToFirst()) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if(file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", filePath);
                        contentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed only after both branches, because the inserted-row branch runs while
                    // the cursor may still be open.
                    if(cursor != null) {
                        cursor.close();
                    }

                    if(contentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // So the receiving app can open the image.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start as its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set picture as", path);
                        Analytics.trackAction("Photo", "Set picture as");

                        try {
                            this.startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // Reached when no app handles ACTION_ATTACH_DATA; it either shows
                            // DialogHelper's dialog or repeats the direct WallpaperManager write
                            // used on old releases.
                            if(DialogHelper.shouldShowDialog()) {
                                DialogHelper.showDialog(this);
                            } else {
                                try {
                                    if(path != "") {
                                        try {
                                            this.wallpaperChangePending = true;
                                            AssetManager assets = this.getResources().getAssets();
                                            try (InputStream is = assets.open(path)) {
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(is);
                                            }
                                            this.getActivityTitleForAnalytics();
                                            Analytics.trackEvent("Photo", "Set as wallpaper", path);
                                            Analytics.trackAction("Photo", "Set as wallpaper");
                                        } catch (IOException ioException) {
                                            this.wallpaperChangePending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Required by OnPageChangeListener; scroll-state changes need no handling here.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * During a drag both the page being left and the next one are on screen, so both get the
     * current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.updateFragmentCaptions(position, this.captionsVisible, false);
        this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    /**
     * Clears the pager's lastPage field, then makes the newly selected page match the caption
     * toggle.
     */
    @Override
    public final void onPageSelected(int position) {
        this.pager.lastPage = null;
        this.updateFragmentCaptions(position, this.captionsVisible, false);
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery129589_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts; every other style id
     * passes through unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids added in onCreateContextMenu: 1 sets the wallpaper and 3 shares.
     * Group 2 is consumed with no action, and any other group goes to the superclass. Groups 1 to
     * 3 return true even when the matching feature is off.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        int index = this.pager.getCurrentItem();
        if(index != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(this.wallpaperSupported) {
                        this.ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(this.shareEnabled) {
                        Intent shareIntent = this.createShareIntent(index);
                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Order matters here: captionsVisible and imageCache are set before the adapter is attached,
     * because getItem reads both when it creates the first pages. The wallpaper receiver
     * registered here is unregistered in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery129589_activity_title);
        if(savedInstanceState != null) {
            // A saved bundle without the key falls back to captions shown.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabled;
        }

        this.imageCache = BitmapCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperChangedReceiver, filter);
        this.pagerAdapter = new Gallery129589_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // The margin is 16 dp, which is 48 px at density 3.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // A missing extra or -1 leaves the pager on page 0; otherwise it jumps there without
        // animation.
        if(this.useIntentIndex) {
            Bundle extras = this.getIntent().getExtras();
            int position = -1;
            if(extras != null) {
                position = extras.getInt("index_position", -1);
            }

            if(position != -1) {
                this.pager.setCurrentItem(position, false);
            }
        }

        // The layout must provide contentAdLayout; the ad loader fills it for the CONTENT
        // placement.
        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAds(this, adLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * The group ids 1 and 3 are the keys onContextItemSelected switches on; every item id is 0, so
     * the group alone identifies the action.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    /**
     * The inflated menu loses its captions and wallpaper items when those features are off, and
     * the share action is added in code with an always-visible icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    /**
     * The captions toggle animates only the current page. Other live pages are updated without
     * animation through the adapter's weak references, and cleared or collected references are
     * skipped. Pages not yet created pick the state up later in getItem.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case R.id.captions:
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                this.updateFragmentCaptions(currentItem, this.captionsVisible, true);

                for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    WeakReference<Fragment> fragRef = this.pagerAdapter.fragmentRefs.get(i);
                    Fragment fragment = fragRef != null?fragRef.get():null;
                    if(i != currentItem && fragment != null) {
                        ((PhotoViewerFragment)fragment).setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                this.ensureStoragePermission();
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Request code 2 comes from ensureStoragePermission. On a grant it sets the page that is
     * current at that moment, which may differ from the one shown when the request was made.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2:
                // A denial or an empty result does nothing.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Uses the same key and default as onCreate, and reads it before the superclass restores the
     * view state.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes the toggle that onCreate and onRestoreInstanceState read back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * photo_main must contain the pager and contentAdLayout views that onCreate looks up.
     */
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * fragmentRefs maps each position to the fragment last instantiated there. The references are
     * weak, so the map does not keep pages alive after the state adapter drops them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The weak reference is cleared but its map entry stays, so later lookups get a reference
         * whose get() returns null.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragRef = this.fragmentRefs.get(position);
            if(fragRef != null) {
                fragRef.clear();
            }

        }

        /**
         * The page count is the length of the file array; getItem indexes the titles and captions
         * arrays with the same position, so they must be at least as long.
         */
        public final int getCount() {
            return Gallery129589_Content.this.getResources().getStringArray(R.array.Gallery129589_photo_files).length;
        }

        /**
         * Creates the page for a position from the parallel resource arrays, e.g. position 2 pairs
         * the third file, title and caption. It passes the current caption state and the shared
         * image cache.
         */
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = Gallery129589_Content.this.getResources();
            if(res != null) {
                String[] filePaths = res.getStringArray(R.array.Gallery129589_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery129589_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery129589_photo_captions);
                if(filePaths != null && titles != null && captions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery129589/gallery_749434_693820_129589/" + filePaths[position], titles[position], captions[position], Gallery129589_Content.this.captionsVisible, Gallery129589_Content.this.imageCache);
                }
            }

            return fragment;
        }

        /**
         * Replaces any earlier reference for the position with one to the fragment returned here;
         * the cast assumes every page is a PhotoViewerFragment.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if(fragment != null) {
                PhotoViewerFragment viewerFragment = (PhotoViewerFragment)fragment;
                WeakReference<Fragment> fragRef = this.fragmentRefs.get(position);
                if(fragRef != null) {
                    fragRef.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(viewerFragment));
            }

            return fragment;
        }
    }

    /**
     * Registered for ACTION_WALLPAPER_CHANGED while the activity exists.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        /**
         * Toasts only while a change started here is pending, then clears the flag so later
         * wallpaper changes stay silent.
         */
        public final void onReceive(Context context, Intent intent) {
            if(Gallery129589_Content.this.wallpaperChangePending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery129589_Content.this.wallpaperChangePending = false;
            }

        }
    }
}
