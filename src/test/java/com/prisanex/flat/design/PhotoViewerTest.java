/*
 * Robolectric tests of both photo viewers opened at index_position 2. The page shows the expected
 * title, caption and photo colour. One press of the captions item hides or shows the panel on the
 * current page and its built neighbour together, and the hidden state survives activity
 * recreation. Native graphics let the photo decode for the colour check.
 */
package com.prisanex.flat.design;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {
    @Before
    public void setUp() {
        Screens.runTasksAtOnce();
    }

    @Test
    public void warmViewerShowsThePhotoAndTogglesItsCaption() {
        checkViewer(Gallery129585_Content.class, "Yellow", "A plain yellow picture.", GalleryIndexTest.YELLOW);
    }

    @Test
    public void coolViewerShowsThePhotoAndTogglesItsCaption() {
        checkViewer(Gallery129589_Content.class, "Purple", "A plain purple picture.", GalleryIndexTest.PURPLE);
    }

    private void checkViewer(Class<? extends FragmentActivity> viewer, String title, String caption, int colour) {
        // Index 2 is the third photo, YELLOW or PURPLE as in the grids.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer).putExtra("index_position", 2);
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(viewer, intent).setup();
        Screens.settle();
        View page = page(controller.get(), 2);
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(caption, ((TextView) page.findViewById(R.id.caption)).getText().toString());
        GalleryIndexTest.assertColour(colour, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap());
        // Page 1 is the neighbour that a ViewPager keeps built beside the current page by default.
        assertEquals(View.VISIBLE, captionPanel(controller.get(), 1));

        toggleCaptions(controller.get());
        assertEquals(View.GONE, captionPanel(controller.get(), 2));
        assertEquals(View.GONE, captionPanel(controller.get(), 1));
        toggleCaptions(controller.get());
        assertEquals(View.VISIBLE, captionPanel(controller.get(), 2));
        assertEquals(View.VISIBLE, captionPanel(controller.get(), 1));

        // Hidden before recreation, so the restore has to bring that state back.
        toggleCaptions(controller.get());
        controller.recreate();
        Screens.settle();
        // Both restored pages read the flag that setCaptionsVisible wrote to their arguments.
        assertEquals(View.GONE, captionPanel(controller.get(), 2));
        assertEquals(View.GONE, captionPanel(controller.get(), 1));
        // One press must show the panel again, so the screen's own toggle state also has to come
        // back hidden.
        toggleCaptions(controller.get());
        assertEquals(View.VISIBLE, captionPanel(controller.get(), 2));
    }

    private static void toggleCaptions(FragmentActivity viewer) {
        shadowOf(viewer).clickMenuItem(R.id.captions);
        Screens.settle();
    }

    private static View page(FragmentActivity viewer, int position) {
        PhotoViewPager pager = viewer.findViewById(R.id.pager);
        // Every lookup first checks that the pager still sits on position 2, after recreation too.
        assertEquals(2, pager.getCurrentItem());
        // The page's fragment is reached through the adapter, and getView returns its built view.
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static int captionPanel(FragmentActivity viewer, int position) {
        return page(viewer, position).findViewById(R.id.caption_panel).getVisibility();
    }
}
