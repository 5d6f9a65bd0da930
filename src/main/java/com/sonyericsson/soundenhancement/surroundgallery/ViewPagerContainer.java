/*
 * A FrameLayout that hands out its first child as the surround gallery's ViewPager.
 */
package com.sonyericsson.soundenhancement.surroundgallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the surround gallery's ViewPager. With clipping off it also draws the
 * neighbouring pages beside the current one.
 */
public class ViewPagerContainer extends FrameLayout {

    /**
     * @param context The context to use
     * @param attrs The layout attributes
     */
    public ViewPagerContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return The ViewPager this container holds
     */
    public ViewPager getViewPager() {
        // The layout must put the ViewPager first: another view at index 0 throws
        // ClassCastException, and an empty container gives null.
        return (ViewPager) getChildAt(0);
    }
}
