/*
 * Supplies a Gallery with images listed in a resource array, building a new full-size ImageView
 * for each position. Each created view is tracked through a weak reference. If loading a drawable
 * runs out of memory, the older half of the tracked views is passed to RecycleUtils, and the load
 * is tried again.
 */
package com.alleno.photo.sliding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    int m_nArrayId;
    TypedArray m_arrImgs;

    /**
     * Weak references let the list remember created views without holding them alive. Entries are
     * kept in the order the views were created.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<>();

    public ImageAdapter(Context c, int nArrayId) {
        mContext = c;
        m_nArrayId = nArrayId;
        m_arrImgs = mContext.getResources().obtainTypedArray(m_nArrayId);

    }

    public int getCount() {
        return m_arrImgs.length();
    }

    public Object getItem(int position) {
        // Returns the resource id at that position, or -1 if the entry has none.
        return m_arrImgs.getResourceId(position, -1);
    }

    public long getItemId(int position) {
        return position;
    }

    public void recycle() {
        RecycleUtils.recursiveRecycle(mRecycleList);
    }

    public void recycleHalf() {
        // With 5 tracked views, nHalf is 2. Entries 0 and 1 are recycled, then index 0 is removed
        // twice, which drops those same two.
        int nHalf = mRecycleList.size() / 2;
        RecycleUtils.recursiveRecycle(mRecycleList.subList(0, nHalf));
        for (int i = 0; i < nHalf; i++) {
            mRecycleList.remove(0);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call builds and tracks a new view.
        ImageView i = new ImageView(mContext);

        try {
            int nResId = m_arrImgs.getResourceId(position, -1);
            i.setImageResource(nResId);
        }
        catch (OutOfMemoryError e) {
            // Free the older half of the created views and retry
            if (mRecycleList.size() / 2 > 0 && mRecycleList.size() > parent.getChildCount()) {
                Log.w("" + this, e.toString());

                recycleHalf();

                System.gc();

                return getView(position, convertView, parent);
            }

            throw e;
        }
        i.setAdjustViewBounds(true);
        i.setScaleType(ImageView.ScaleType.CENTER_CROP);

        i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        mRecycleList.add(new WeakReference<View>(i));

        return i;
    }
}
