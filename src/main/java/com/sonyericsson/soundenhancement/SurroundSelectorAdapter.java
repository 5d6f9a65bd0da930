/*
 * Supplies the surround-preset pages of a ViewPager: each page inflates one item layout whose
 * image comes from the image list at that position, with name and description joined as its
 * content description. setImageIds must run before any page is built, since it sizes the holder
 * array that instantiateItem indexes, and names and descriptions must be set as well. setPressed
 * stores the selected position and marks only that page's image pressed; pages built later pick up
 * the mark from the stored position.
 */
package com.sonyericsson.soundenhancement;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SurroundSelectorAdapter extends PagerAdapter {

    private Context mContext;
    private Integer[] mImageIds;
    /**
     * One holder per position. It is sized by setImageIds, grows with a longer list and never
     * shrinks, so pages of an earlier list can still be destroyed.
     */
    private ViewHolder[] mHolder = null;
    private String[] mDescriptions;
    private String[] mNames;
    private LayoutInflater mInflater;
    /**
     * Starts at -1, which matches no position, so no image is built pressed until setPressed is
     * called.
     */
    private int mPosition = -1;

    static class ViewHolder {
        ImageView imageview;
    }


    public SurroundSelectorAdapter(Context c) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View layout = mInflater.inflate(R.layout.surround_selector_item, null);

        if (mHolder[position] == null) {
            ViewHolder holder = new ViewHolder();
            mHolder[position] = holder;
            mHolder[position].imageview = (ImageView) layout.findViewById(R.id.surround_selector_imageview);
            mHolder[position].imageview.setImageResource(mImageIds[position]);
            mHolder[position].imageview.setScaleType(ImageView.ScaleType.CENTER);
            mHolder[position].imageview.setContentDescription(mNames[position] + "." + mDescriptions[position]);
            if (mPosition == position) {
                mHolder[position].imageview.setPressed(true);
            }
        }

        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

        // Clearing the holder lets the next instantiateItem for this position build a fresh one,
        // and setPressed skips null holders.
        mHolder[position] = null;
    }

    @Override
    public int getCount() {
        // Without an image list the pager sees zero pages and builds nothing.
        return mImageIds == null ? 0 : mImageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // The object handed back by instantiateItem is the layout itself, so a page matches only
        // its own view.
        return view.equals(object);
    }

    public String getDescription(int position) {
        return mDescriptions == null ? null : mDescriptions[position];
    }

    protected void setImageIds(Integer[] imageIds) {
        if (imageIds == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        mImageIds = imageIds;

        if (mHolder == null || mHolder.length < mImageIds.length) {
            mHolder = new ViewHolder[mImageIds.length];
        }
    }

    protected void setDescriptions(String[] descriptions) {
        mDescriptions = descriptions;
    }

    protected void setPresetNames(String[] names) {
        mNames = names;
    }

    public void setPressed(int position) {
        mPosition = position;
        if (mHolder != null) {
            // Bounded by the current image list, not the holder array, so holders past a shorter
            // list keep their pressed state.
            for (int i = 0; i < mImageIds.length; i++) {
                boolean press = false;
                if (i == position) {
                    press = true;
                }
                if (mHolder[i] != null && mHolder[i].imageview != null) {
                    mHolder[i].imageview.setPressed(press);
                }
            }
        }
    }
}
