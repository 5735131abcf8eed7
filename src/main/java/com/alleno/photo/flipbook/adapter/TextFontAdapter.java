/*
 * Lists font choices from a list of TextFontInfo and draws the same sample string in each font so
 * they can be compared. The item's type picks the typeface: type 0 uses a system family, type 1 a
 * font file under fonts/ in this app's assets, and type 2 a font file in the assets of the package
 * named by GlobalConst.FONT_PACKAGE. Selected items get a blue background and the others get
 * white.
 */
package com.alleno.photo.flipbook.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alleno.photo.GlobalConst;
import com.alleno.photo.R;
import com.alleno.photo.edit.utils.TextFontInfo;

import java.util.List;

public class TextFontAdapter extends BaseAdapter {

	private Context context;
	
	class ViewHolder {
		TextView txtName;
	}
	
	/**
	 * The list is held by reference, so isSelect changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	List<TextFontInfo> listData;
	
	public TextFontAdapter(Context c, List<TextFontInfo> list){
		context = c;
		listData = list;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;

		if (convertView == null) {
		
			holder = new ViewHolder();

			convertView = View.inflate(context,
					R.layout.line_textfont_one, null);

			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TextFontInfo item = listData.get(position);
		holder.txtName.setText(R.string.font_sample);
		// Both branches set a color, so a recycled row never keeps the highlight of the item it
		// showed before.
		if (item.isSelect)
			holder.txtName.setBackgroundColor(0xff83BBE5);
		else
			holder.txtName.setBackgroundColor(0xffFFFFFF);
		
		// A type other than 0, 1 or 2 sets no typeface, so a recycled row keeps the typeface it
		// had last.
		if (item.type == 0) {
			holder.txtName.setTypeface(Typeface.create("System", 0));
		} else if (item.type == 1) {
			holder.txtName.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", item.path)));
		} else if (item.type == 2) {
			Typeface font;
			// If the font package is not installed, the exception is logged and the row falls back
			// to the default typeface.
			try {
				// With flags 0, createPackageContext gives access to the other package's assets
				// without loading its code.
				Context otherContext = context
						.createPackageContext(GlobalConst.FONT_PACKAGE, 0);
				font = Typeface.createFromAsset(otherContext.getAssets(), item.path);
				holder.txtName.setTypeface(font);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				holder.txtName.setTypeface(Typeface.DEFAULT);
			}
		}
		
		return convertView;
	}
	
	
}
