/*
 * Grid adapter for text background swatches. It has one cell per entry in
 * CommonUtils.TEXTBACK_COLOR_CNT, and each cell shows a PNG loaded from the app assets by its
 * position. Cells are square-width strips sized from a pixel value given at construction. Recycled
 * views reuse a ViewHolder, so only the image is reloaded per bind.
 */
package com.alleno.photo.edit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.motu.CommonUtils;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.filtercamera.utils.RoundedImageView;

import java.io.IOException;
import java.io.InputStream;

public class TextBackAdapter extends BaseAdapter {

    private Context context;
    /**
     * Cell width in pixels; the thumbnail height is derived from it in getView.
     */
    int IMAGE_CELL = 0;

    public TextBackAdapter(Context context, int imageCell) {
        this.context = context;
        IMAGE_CELL = imageCell;
    }

    @Override
    public int getCount() {
        // The array's length is used only as the item count; each position must have a matching
        // asset file.
        return CommonUtils.TEXTBACK_COLOR_CNT.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Layout sizing is applied only when a view is first inflated; recycled views keep the
        // size they already got.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.line_textback_one, null);
            holder.img_thumb = (RoundedImageView) convertView.findViewById(R.id.img_thumb);
            convertView.setTag(holder);

            // set cell width equal to IMAGE_CELL
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.img_thumb
                    .getLayoutParams();
            params2.width = IMAGE_CELL;
            // Height is a third of the width, e.g. IMAGE_CELL 300 gives a 300 by 100 thumbnail.
            params2.height = IMAGE_CELL / 3;
            holder.img_thumb.setLayoutParams(params2);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 2 maps to images/ground/ground_2.png.
        String fname = String.format("images/ground/ground_%d.png", position);
        Drawable d=null;
        InputStream is = null;
        try {
            is = context.getAssets().open(fname);
            d = Drawable.createFromStream(is, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(is);
        }
        // View.setBackground requires API 16, which is why getView suppresses the NewApi lint
        // check.
        holder.img_thumb.setBackground(d);


        return convertView;
    }

    class ViewHolder {
        RoundedImageView img_thumb;
    }
}
