/*
 * Serves files bundled in the app's assets through content URIs, using the URI path minus its
 * leading slash as the asset name. onCreate must run first, since it caches the AssetManager that
 * the open and query methods read. Opening returns an asset descriptor, and query returns a
 * one-row cursor that describes the file. Every file is reported as image/jpeg, and insert, update
 * and delete change nothing.
 */
package com.prisanex.flat.design;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Stays null until onCreate sets it.
     */
    private AssetManager assets = null;

    /**
     * Fills the app's "unable to open" string resource with the URI, for use as the
     * FileNotFoundException text.
     */
    private static String buildUnableToOpenMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The type is fixed, whatever the asset's real content.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // For the path "/images/photo.jpg", this gives the asset name "images/photo.jpg".
        String location = uri.getPath().substring(1);
        if (location == null) {
            throw new FileNotFoundException(buildUnableToOpenMessage(uri));
        } else {
            try {
                // openFd throws IOException for a missing asset or one stored compressed, and the
                // catch rethrows it as the FileNotFoundException this method declares.
                return assets.openFd(location);
            } catch (IOException ex) {
                throw new FileNotFoundException(buildUnableToOpenMessage(uri));
            }
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Resolves the asset the same way as openAssetFile and ignores mimeTypeFilter and opts.
        String location = uri.getPath().substring(1);
        if (location == null) {
            throw new FileNotFoundException(buildUnableToOpenMessage(uri));
        } else {
            try {
                return assets.openFd(location);
            } catch (IOException ex) {
                throw new FileNotFoundException(buildUnableToOpenMessage(uri));
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String location = uri.getPath().substring(1);
        long length = 0;
        if (location != null) {
            // A missing or unopenable asset leaves length at 0, so the row is still returned but
            // without a size.
            try {
                // The descriptor is opened only to read the length and is closed straight away.
                AssetFileDescriptor fileDescriptor = assets.openFd(location);
                if (fileDescriptor != null) {
                    length = fileDescriptor.getLength();
                    fileDescriptor.close();
                }
            } catch (IOException ex) {
            }
        }
        String[] columns = new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        // Without a known length the size column is left out
        if (length == 0) {
            columns = new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        // For ".../images/photo.jpg", the display name and DATA are both "photo.jpg", and DATA is
        // not a file path.
        if (length == 0) {
            cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            cursor.addRow(new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() });
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
