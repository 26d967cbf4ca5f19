/*
 * Subclasses answer the abstract hooks, and onCreate calls them in a fixed order: detail style,
 * then super, then layout, then toolbar, then the Up arrow. ParentChecker.findParent decides two
 * things: whether the arrow shows, for subclasses that answer isParentReachable through it, and
 * where a press on the arrow leads.
 */
package com.prisanex.flat.design;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail style, sets the content view, makes the layout's
 * Toolbar the action bar and leads Up to the first parent activity that can be loaded.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether Up leads anywhere: a parent class name must name a loadable activity other
     * than the caller's own class.
     */
    public static class ParentChecker {
        public boolean isReachable(AndromoActivity activity, String theme) {
            return findParent(activity) != null;
        }

        /**
         * Tries the names in array order and returns the first that loads and is an Activity. The
         * caller's own class is skipped, so Up never restarts the same screen. An empty array or
         * no match gives null.
         */
        static Class<?> findParent(AndromoActivity activity) {
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    Class<?> cls = Class.forName(name);
                    if (Activity.class.isAssignableFrom(cls) && cls != activity.getClass()) {
                        return cls;
                    }
                } catch (ClassNotFoundException e) {
                    // Not in this build; the next name is tried.
                }
            }
            return null;
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView, so the views inflated from the layout
        // read the overriding attributes.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            // Needs setContentView first, because the layout must already hold a view with id
            // toolbar.
            setSupportActionBar(findViewById(R.id.toolbar));
        }
        // getSupportActionBar is null when no toolbar was set and the theme has no action bar.
        if (isParentReachable() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = ParentChecker.findParent(this);
            if (parent != null) {
                // CLEAR_TOP brings an existing parent instance forward and removes the screens
                // above it, and finish drops this one. With no parent, the press goes to the
                // default handling.
                startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }
}
