/*
 * An AsyncTask: doInBackground opens and decodes the asset off the main thread and stores the
 * drawable in BitmapCache. onPostExecute, back on the main thread, sets it only while the view's
 * tag still equals the path. Callers tag the view with the path before executing.
 */
package com.prisanex.flat.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset in the background, caches it, and shows it in the view unless the view has
 * been bound to another path meanwhile.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String path;
    private final Context context;

    public ImageLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
        this.context = view.getContext();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        Bitmap bitmap = null;
        try {
            InputStream in = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            Log.w("ImageLoadTask", "Cannot read " + path, e);
        }
        // A failed open, or a stream that decodeStream cannot read, leaves bitmap null, and
        // nothing is cached.
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // Cached even when the view has been rebound meanwhile, so a later request for this path
        // is a hit.
        BitmapCache.getInstance(context).put(path, drawable);
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
