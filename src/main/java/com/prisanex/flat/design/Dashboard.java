/*
 * Home screen built on AndromoActivity's hooks: the dashboard layout, a toolbar and no detail
 * style. Each button hands its gallery's Intent to ActivityNavigator, so the interstitial decides
 * when the gallery starts. Whether Up shows depends on the names in activity_000_classes.
 */
package com.prisanex.flat.design;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The home screen (activity 000): one button per gallery.
 */
public class Dashboard extends AndromoActivity {
    /**
     * Static, so one checker serves every Dashboard instance.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the content view, so it must run before the buttons are looked up.
        super.onCreate(savedInstanceState);
        opens(R.id.open_Gallery129585, Gallery129585.class);
        opens(R.id.open_Gallery129589, Gallery129589.class);
    }

    /**
     * The gallery parameter is final so the anonymous listener can capture it; each click builds a
     * new Intent.
     */
    private void opens(int buttonId, final Class<?> gallery) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(Dashboard.this, new Intent(Dashboard.this, gallery));
            }
        });
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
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
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.dashboard);
    }
}
