/*
 * Checks the wallpaper and share actions of the galleries and photo viewers. Each test starts an
 * activity and picks an item from a context menu or the options menu. It then takes the chooser
 * intent the activity started and compares the wrapped intent and the bytes it points at with the
 * asset files. Wallpaper export writes into the public Pictures folder, and the test expects a
 * MediaStore Uri backed by LegacyMediaStore. Sharing is expected to use the app's own provider Uri
 * instead. setUp makes tasks synchronous, so file contents can be checked right after the menu
 * action.
 */
package com.prisanex.flat.design;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAndShareTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Asset paths relative to the assets root. Each is the photo a test expects at a given grid or
     * pager position, and each is read back to compare bytes.
     */
    private static final String ORANGE = "Gallery129585/gallery_749434_693820_129585/orange.jpg";
    private static final String GREEN = "Gallery129589/gallery_749434_693820_129589/green.jpg";
    private static final String PURPLE = "Gallery129589/gallery_749434_693820_129589/purple.jpg";
    /**
     * A shared Uri is expected to be this base followed by the asset path. The provider therefore
     * maps its path one to one onto asset paths.
     */
    private static final String PROVIDER = "content://com.prisanex.flat.design.provider.FileAssetProvider/";
    /**
     * JUnit makes a new instance for each test, so this is read again for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Exports are expected here as wallpaper.jpg, and as wallpaper1.jpg when that name is already
     * taken.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpaper Flat Design");

    @Before
    public void setUp() {
        // Must come before any activity starts its export, or the file checks would run before the
        // copy is written.
        Screens.runTasksAtOnce();
        // Sends MediaStore calls in this process to a fresh LegacyMediaStore for each test. The
        // ids in the attach Uris are therefore counted from the start of each test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
    }

    @Test
    public void setAsWallpaperExportsThePhotoAndOffersItsMediaStoreUri() throws IOException {
        // Granted up front, so the export runs without a permission request.
        shadowOf(app).grantPermissions(WRITE);
        Gallery129585 gallery = Robolectric.buildActivity(Gallery129585.class).setup().get();
        select(gallery, contextMenu(gallery, 1), R.string.photo_context_menu_wallpaper);
        Intent attach = chosen(gallery, Intent.ACTION_ATTACH_DATA);
        // The first export in this test is expected to get id 1.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        assertArrayEquals(read(app.getAssets().open(ORANGE)), read(new FileInputStream(new File(folder, "wallpaper.jpg"))));

        // Second export in the same test: wallpaper.jpg exists now, so the expected name is
        // wallpaper1.jpg and the expected id is 2.
        Activity viewer = viewer(Gallery129589_Content.class, 2);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), chosen(viewer, Intent.ACTION_ATTACH_DATA).getData());
        assertArrayEquals(read(app.getAssets().open(PURPLE)), read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
    }

    @Test
    public void withoutWritePermissionItIsRequestedWithCode2AndTheExportWaitsForIt() throws IOException {
        // No grant here, so the permission check fails and the export must wait.
        Gallery129589 gallery = Robolectric.buildActivity(Gallery129589.class).setup().get();
        select(gallery, contextMenu(gallery, 0), R.string.photo_context_menu_wallpaper);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertEquals(WRITE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(new File(folder, "wallpaper.jpg").exists());

        // With the rationale flag set, the next attempt shows an explanation dialog before
        // requesting.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // Position 2 this time. The file written on grant later holds PURPLE, so the pending
        // export is the one from the latest attempt, not from position 0.
        select(gallery, contextMenu(gallery, 2), R.string.photo_context_menu_wallpaper);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request made by the positive button is posted, so the looper must run before the
        // request is visible.
        Screens.settle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertFalse(new File(folder, "wallpaper.jpg").exists());

        // Robolectric does not answer permission requests, so the grant is set and the result
        // callback is called by hand. No settle is needed after it, because the task runs at once.
        shadowOf(app).grantPermissions(WRITE);
        gallery.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(read(app.getAssets().open(PURPLE)), read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
    }

    @Test
    public void withNoAppForTheChooserTheDialogShowsOrTheWallpaperIsSetDirectly() {
        shadowOf(app).grantPermissions(WRITE);
        // With this set, startActivity throws when no activity resolves the intent, so the chooser
        // cannot start.
        shadowOf(app).checkActivities(true);
        Activity viewer = viewer(Gallery129585_Content.class, 1);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_app_to_set_picture), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        // With SET_WALLPAPER the viewer is expected to set the bitmap through WallpaperManager
        // instead of showing the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // The latest dialog is the one dismissed above, so not showing means no new dialog was
        // opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two broadcasts but one toast: only the first change after the action is expected to be
        // announced.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Broadcasts are delivered through the main looper, so they are received only when it
        // runs.
        Screens.settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsOnTheProvidersUriOfThePhoto() throws IOException {
        // Sharing needs no write permission, so none is granted in this test.
        Gallery129589 gallery = Robolectric.buildActivity(Gallery129589.class).setup().get();
        select(gallery, contextMenu(gallery, 0), R.string.photo_context_menu_share);
        Uri shared = chosen(gallery, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(PROVIDER + GREEN), shared);
        assertEquals("image/jpeg", app.getContentResolver().getType(shared));
        assertArrayEquals(read(app.getAssets().open(GREEN)), read(app.getContentResolver().openInputStream(shared)));

        Activity viewer = viewer(Gallery129585_Content.class, 1);
        // In the viewer the context menu comes from a long press on the photo view of the current
        // page.
        select(viewer, Screens.contextMenu(currentPhoto(viewer)), R.string.photo_context_menu_share);
        shared = chosen(viewer, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(read(app.getAssets().open(ORANGE)), read(app.getContentResolver().openInputStream(shared)));
    }

    @Test
    public void providerGivesNameAndSizeAndFailsOnAMissingAsset() {
        // A null projection gets the provider's default columns.
        Cursor found = app.getContentResolver().query(Uri.parse(PROVIDER + ORANGE), null, null, null, null);
        assertTrue(found.moveToFirst());
        assertEquals("orange.jpg", found.getString(found.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        // Compared with the file in the source tree, so the test must run from the project root.
        assertEquals(new File("src/main/assets/" + ORANGE).length(), found.getLong(found.getColumnIndex(MediaStore.MediaColumns.SIZE)));
        assertEquals("image/jpeg", found.getString(found.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        found.close();

        Uri missing = Uri.parse(PROVIDER + "Gallery129585/missing.jpg");
        Cursor unknown = app.getContentResolver().query(missing, null, null, null, null);
        assertTrue(unknown.moveToFirst());
        assertEquals("missing.jpg", unknown.getString(unknown.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        // For a missing asset the SIZE column is left out entirely rather than filled with null.
        assertEquals(-1, unknown.getColumnIndex(MediaStore.MediaColumns.SIZE));
        unknown.close();
        try {
            app.getContentResolver().openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // The message is the unable_to_open_file string formatted with the Uri.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    private Activity viewer(Class<? extends Activity> viewer, int position) {
        // index_position picks the page the viewer opens on.
        Intent intent = new Intent(app, viewer).putExtra("index_position", position);
        Activity activity = Robolectric.buildActivity(viewer, intent).setup().get();
        // Lets the pager lay out and its fragments create their views before a test looks at them.
        Screens.settle();
        return activity;
    }

    private static View currentPhoto(Activity viewer) {
        PhotoViewPager pager = viewer.findViewById(R.id.pager);
        // Asks the adapter for the item at the current page and casts it to PhotoViewerFragment.
        // getView is null if that fragment has not created its view yet.
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(R.id.photo);
    }

    private static ContextMenu contextMenu(Activity gallery, int position) {
        // Until the grid is laid out, findViewHolderForAdapterPosition gives null for the
        // position, and the next line would throw.
        Screens.settle();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        return Screens.contextMenu(grid.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Matches items by title text and calls onContextItemSelected directly. It fails the test if
     * no title matches.
     */
    private static void select(Activity activity, ContextMenu menu, int title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (activity.getString(title).equals(item.getTitle().toString())) {
                activity.onContextItemSelected(item);
                return;
            }
        }
        fail("no menu item " + activity.getString(title));
    }

    private static Intent chosen(Activity activity, String action) {
        // getNextStartedActivity takes intents off a queue, so each call gives the next activity
        // started, in order.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /**
     * Reads to end of stream and then closes it. The stream stays open if a read throws.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
