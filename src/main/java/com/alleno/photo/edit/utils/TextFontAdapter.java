/*
 * List adapter that previews each TextFontInfo as a row showing the same sample string in that
 * font. A row's typeface comes from one of three sources picked by the info's type: a system
 * family, a file under the app's fonts asset folder, or an asset inside the separate font package
 * named by CommonUtils.FONT_PACKAGE. Selected entries get a blue background. The adapter reads the
 * caller's list directly, so changes to it show after the adapter is refreshed.
 */
package com.alleno.photo.edit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.alleno.photo.R;

import java.util.List;

public class TextFontAdapter extends BaseAdapter {

    private Context context;
    List<TextFontInfo> listData;


    public TextFontAdapter(Context context, List<TextFontInfo> listData) {
        this.context = context;
        this.listData = listData;
    }


    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the TextFontInfo; callers must look the entry up in listData
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.line_textfont_one, null);
            holder.txtName = (TextView) convertView
                    .findViewById(R.id.txt_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TextFontInfo data = listData.get(position);
        // Every row shows the same sample text; only typeface and highlight differ between rows.
        holder.txtName.setText(R.string.font_sample1);
        // Background is set in both branches so a recycled view never keeps a previous row's
        // highlight.
        if (data.isSelect)
            holder.txtName.setBackgroundColor(0xff83bbe5);
        else
            holder.txtName.setBackgroundColor(Color.TRANSPARENT);

        // A type other than 0, 1 or 2 leaves the typeface a recycled view already had.
        if (data.type == 0) {
            Typeface typeface = Typeface.create("System", Typeface.NORMAL);
            holder.txtName.setTypeface(typeface);
        } else if (data.type == 1) {
            // A path of "a.ttf" loads fonts/a.ttf from this app's assets.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", data.path));
            holder.txtName.setTypeface(typeface);
        } else if (data.type == 2) {
            try {
                // If the font package is not installed, the exception is logged and the row falls
                // back to the default typeface.
                Context otherContext = context.createPackageContext(CommonUtils.FONT_PACKAGE, 0);
                // Here path is used unprefixed, relative to the font package's own asset root.
                Typeface typeface = Typeface.createFromAsset(otherContext.getAssets(), data.path);
                holder.txtName.setTypeface(typeface);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                holder.txtName.setTypeface(Typeface.DEFAULT);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView txtName;
    }
}
