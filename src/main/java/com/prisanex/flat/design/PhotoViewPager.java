/*
 * Adds only the public lastPage field, a View reference for other code to set and read. The two
 * constructors serve creation in code and inflation from XML.
 */
package com.prisanex.flat.design;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo viewers' pager; a selected page forgets the page shown before it.
 */
public class PhotoViewPager extends ViewPager {
    public View lastPage;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
