/*
 * Robolectric tests, with native graphics so assets really decode, of both gallery grids. Each
 * grid shows one thumbnail per colour in order, uses 4 spans and hides the content ad, and a tap
 * on item 2 starts the matching viewer with index_position 2. Another test checks that
 * ImageLoadTask leaves a rebound cell alone. setUp calls Screens.runTasksAtOnce, and each loading
 * step waits on Screens.settle.
 */
package com.prisanex.flat.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryIndexTest {
    /**
     * Colours are written as 0xRRGGBB without alpha, in the order the grids list their photos.
     */
    static final int RED = 0xD32F2F, ORANGE = 0xF57C00, YELLOW = 0xFBC02D;
    static final int GREEN = 0x388E3C, BLUE = 0x1976D2, PURPLE = 0x7B1FA2;

    @Before
    public void setUp() {
        Screens.runTasksAtOnce();
    }

    @Test
    public void warmGalleryShowsItsThumbnailsAndOpensTheTappedPhoto() {
        checkGallery(Gallery129585.class, Gallery129585_Content.class, RED, ORANGE, YELLOW);
    }

    @Test
    public void coolGalleryShowsItsThumbnailsAndOpensTheTappedPhoto() {
        checkGallery(Gallery129589.class, Gallery129589_Content.class, GREEN, BLUE, PURPLE);
    }

    private void checkGallery(Class<? extends AndromoActivity> index, Class<?> content, int... colours) {
        AndromoActivity gallery = Robolectric.buildActivity(index).setup().get();
        Screens.settle();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        assertEquals(colours.length, grid.getAdapter().getItemCount());
        // The default 320x470 screen: a third of the shorter side is 106, 320 / 106 rounds up to 4.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        for (int i = 0; i < colours.length; i++) {
            ImageView thumbnail = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
            // 80 is the 320-pixel width divided among the 4 spans.
            assertEquals(80, thumbnail.getWidth());
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // The bitmap stays 32 wide in an 80-wide view, so thumbnails are not decoded to the
            // cell size.
            assertEquals(32, bitmap.getWidth());
            assertColour(colours[i], bitmap);
        }
        assertEquals(View.GONE, gallery.findViewById(R.id.contentAdLayout).getVisibility());

        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(content.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    static void assertColour(int expected, Bitmap bitmap) {
        // The centre pixel is sampled, and shifts 0, 8 and 16 compare blue, green and red; alpha
        // is ignored.
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift <= 16; shift += 8) {
            int difference = ((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF);
            // Integer division truncates, so differences from -7 to 7 pass. For red 0xD3, which is
            // 211, a read of 205 passes and a read of 200 fails.
            assertEquals(String.format("colour %06X, expected %06X", actual & 0xFFFFFF, expected), 0, difference / 8);
        }
    }

    @Test
    public void aThumbnailLoadedAfterItsCellWasReboundIsNotSet() {
        ImageView cell = new ImageView(RuntimeEnvironment.getApplication());
        String red = "Gallery129585/gallery_749434_693820_129585/red_thumb.jpg";
        ImageLoadTask task = new ImageLoadTask(cell, red);
        // The tag names another path before the task runs, as a cell rebound meanwhile would.
        cell.setTag("Gallery129585/gallery_749434_693820_129585/orange_thumb.jpg");
        task.execute();
        Screens.settle();
        assertNull(cell.getDrawable());

        cell.setTag(red);
        new ImageLoadTask(cell, red).execute();
        Screens.settle();
        // A null task works here only because red is cached by now; assertSame shows the view
        // holds that same drawable.
        assertSame(BitmapCache.getInstance(cell.getContext()).getDrawable(red, null), cell.getDrawable());
    }
}
