/*
 * Robolectric tests of the entry screen. The launcher intent resolves to Dashboard, and its two
 * buttons show the gallery titles and start the galleries. The Dashboard has no Up arrow, while a
 * gallery's Up restarts the Dashboard with CLEAR_TOP and finishes. Glide takes its decode format
 * from the manifest configuration. setup drives each activity through create, start and resume, so
 * its views exist.
 */
package com.prisanex.flat.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.ActionBar;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensDashboardWhoseButtonsStartTheGalleries() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolved against the app's manifest, so this checks the launcher declaration itself.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(Dashboard.class.getName(), info.activityInfo.name);

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, launcher).setup().get();
        Button warm = dashboard.findViewById(R.id.open_Gallery129585);
        Button cool = dashboard.findViewById(R.id.open_Gallery129589);
        assertEquals(app.getString(R.string.Gallery129585_activity_title), warm.getText().toString());
        assertEquals(app.getString(R.string.Gallery129589_activity_title), cool.getText().toString());

        warm.performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own start. The assertion needs the start recorded before performClick returns.
        assertEquals(Gallery129585.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        cool.performClick();
        assertEquals(Gallery129589.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upLeadsFromAGalleryToTheDashboardWhichHasNoUp() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Masking keeps only the Up bit; zero means the Dashboard found no reachable parent.
        assertEquals(0, dashboard.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        Gallery129589 gallery = Robolectric.buildActivity(Gallery129589.class).setup().get();
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // clickMenuItem reports whether the home press was handled; the started intent then shows
        // where it led.
        assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), up.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void glideTakesTheManifestsGlideConfiguration() throws Exception {
        // getDecodeFormat is read reflectively, with setAccessible, from the Glide instance built
        // for this application.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(app)));
    }
}
