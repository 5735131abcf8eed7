/*
 * Grid adapter over the sticker resource ids in the application's GlobalStat.mSticker array, one
 * cell per entry, each showing the drawable for that id. The application context must be a
 * GlobalStat, or the constructor's cast throws.
 */
package com.android.motu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;

public class StickerAdapter extends BaseAdapter {

    private Context mContext;

    private GlobalStat global;

    public StickerAdapter(Context c) {
        this.mContext = c;
        // Throws ClassCastException if the application object is not a GlobalStat.
        global = (GlobalStat) mContext.getApplicationContext();
    }


    public int getCount() {
        // Read from the array on each call, so the count always matches its current length.
        return global.mSticker.length;
    }

    public Object getItem(int position) {
        // Returns the position, not the sticker resource id.
        return position;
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
        
        // Builds a holder only for a new view; recycled views reuse the one in their tag.
        if (convertView == null) {

            imageHolder = new ImageHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.sticker_select_item, null);

            imageHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);


            convertView.setTag(imageHolder);

        } else {

            imageHolder = (ImageHolder) convertView.getTag();
        }

        // On OutOfMemoryError the cell is cleared, so a recycled cell does not show its
        // previous sticker.
        try {
            imageHolder.image.setImageResource(global.mSticker[position]);
        } catch (OutOfMemoryError oom) {
            // leave the cell without an image when memory runs out
            imageHolder.image.setImageDrawable(null);
        }


        return convertView;
    }

 


    private class ImageHolder {
        ImageView image;
    }

}
