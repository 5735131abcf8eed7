/*
 * List adapter for filter choices: CommonUtils.FILTER_SET_COUNT cells, each showing a rounded
 * thumbnail and a filter name, with the selected cell outlined. The selection is a plain index
 * that setSelPosition stores without refreshing the list, so the caller has to notify the adapter
 * itself. A position picks its image through getFilterImage(position) and its name through
 * getFilterName(position + 200), so names are keyed by filter ids counted from 200.
 */
package com.android.motu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alleno.photo.filtercamera.utils.RoundedImageView;
import com.alleno.photo.R;

public class FilterAdapter extends BaseAdapter {

    private Context mContext;
    private int type = 0;
    /**
     * Starts at 0, so the first cell is outlined until another position is set.
     */
    private int filterSelPosition = 0;
    private Resources res;


    public FilterAdapter(Context c) {
        this.mContext = c;
        res = mContext.getResources();
    }


    public int getCount() {
        return CommonUtils.FILTER_SET_COUNT;
    }

    public Object getItem(int position) {
        // The item is the boxed position itself; no filter object backs it.
        return position;
    }

    public void setSelPosition(int position) {
        filterSelPosition = position;
    }

    public int getSelPosition() {
        return filterSelPosition;
    }


    public long getItemId(int position) {
        return position;
    }


    /******************************************************

     getView

     *********************************************************/
    @SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {

        final ImageHolder imageHolder;
        
        // A new view gets a holder stored in its tag; a recycled view reuses that holder.
        if (convertView == null) {

            imageHolder = new ImageHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_select_item, null);

            imageHolder.image = (RoundedImageView)convertView.findViewById(R.id.iv_image);
            imageHolder.tv_filter = (TextView) convertView.findViewById(R.id.tv_filter);


            convertView.setTag(imageHolder);

        } else {

            imageHolder = (ImageHolder) convertView.getTag();
        }
        // Both branches set a colour, since a recycled cell may still carry the highlight from its
        // previous position.
        if (position == filterSelPosition) {
            imageHolder.image.setBorderColor(Color.parseColor("#ffff874c"));

        } else {
            imageHolder.image.setBorderColor(Color.WHITE);

        }
        imageHolder.image.setImageDrawable(res.getDrawable(getFilterImage(position)));
        // Adds 200 to turn a position into a filter id, e.g. position 0 gives 200, ORIGINAL, and
        // position 5 gives 205, RETRO.
        imageHolder.tv_filter.setText(getFilterName(position + 200));
        return convertView;
    }

    /**
     * Positions 1 to 11 map to filter_thumb_201 to filter_thumb_211, position 0 to filter_thumb_0,
     * and any other position falls back to filter_thumb_0.
     */
    public int getFilterImage(int position) {
        switch (position) {
            case 0:
                return R.drawable.filter_thumb_0;
            case 1:
                return R.drawable.filter_thumb_201;
            case 2:
                return R.drawable.filter_thumb_202;
            case 3:
                return R.drawable.filter_thumb_203;
            case 4:
                return R.drawable.filter_thumb_204;
            case 5:
                return R.drawable.filter_thumb_205;
            case 6:
                return R.drawable.filter_thumb_206;
            case 7:
                return R.drawable.filter_thumb_207;
            case 8:
                return R.drawable.filter_thumb_208;
            case 9:
                return R.drawable.filter_thumb_209;
            case 10:
                return R.drawable.filter_thumb_210;
            case 11:
                return R.drawable.filter_thumb_211;

        }
        return R.drawable.filter_thumb_0;
    }

    /**
     * Covers ids 200 to 211; any other id returns an empty string.
     */
    public String getFilterName(int filterId) {
        switch (filterId) {
            case 200:
                return "ORIGINAL";
            case 201:
                return "INSTAFIX";
            case 202:
                return "ANSEL";
            case 203:
                return "TESTINO";
            case 204:
                return "XPRO";
            case 205:
                return "RETRO";
            case 206:
                return "B&W";
            case 207:
                return "SEPIA";
            case 208:
                return "CYANO";
            case 209:
                return "GEORGIA";
            case 210:
                return "SAHARA";
            case 211:
                return "HDR";
        }
        return "";
    }


    private class ImageHolder {
        RoundedImageView image;
        TextView tv_filter;
    }

}
