/*
 * Lists the square print sizes from the GlobalStat application object and forwards the tapped size
 * to the gallery picker. onCreate snapshots the square size list into arrList, and initView sets
 * the title and back button before showMenuList attaches SizeMenusAdapter. The adapter binds rows
 * straight from arrList. A tap opens FolderGalleryWithUboxActivity with the row's size id and the
 * incoming key_from_where value, then finishes this activity.
 */
package com.alleno.photo.print.print.square;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PrintSquareSizeListActivity extends BaseActivity {
	//--------------------------------------------------------------------------
	// Variables..
	GlobalStat globalStat;
	/**
	 * Snapshot taken in onCreate; the adapter reads count and rows from it, so changes must be
	 * followed by showMenuList.
	 */
	ArrayList<GlobalStat.PrintSizeInfo> arrList = new ArrayList<GlobalStat.PrintSizeInfo>();
	ListView m_lstSizes;
	SizeMenusAdapter m_adapter = null;
	/**
	 * Forwarded to the gallery as is; -1 until onCreate, where a missing extra defaults it to the
	 * square-size constant.
	 */
	int m_nFromWhere = -1;
	
	//--------------------------------------------------------------------------
	// Activity override methods..
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView; requesting a window feature after content is set is
		// rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The status bar colour call needs API 21 or later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout._activity_list);
		
		Intent intent = getIntent();
		m_nFromWhere = intent.getIntExtra("key_from_where", GlobalConst.WHERE_PRINT_SQUARE_SIZE);
		
		globalStat = (GlobalStat)getApplication();
		
		arrList.clear();
		// addAll copies the current elements, so the rows reflect the global square sizes as of
		// this call.
		arrList.addAll(globalStat.getPrintSqaureSizeInfo());
		
		initView();
	}

	/**
	 * UI components initialization..
	 */
	private void initView() {
		TextView txtPrice = (TextView)findViewById(R.id.txtPrice);
		txtPrice.setText(R.string.title_photo_print_square);
		
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_lstSizes = (ListView)findViewById(R.id.lst);
		showMenuList();
	}
	
	/**
	 * Show size menu list..
	 */
	private void showMenuList() {
		// The adapter is created and attached only once; later calls just ask the list to redraw
		// from arrList.
		if(m_adapter == null) {
			m_adapter = new SizeMenusAdapter();
			m_lstSizes.setAdapter(m_adapter);
		}
		else {
			m_adapter.notifyDataSetChanged();
		}
	}
	
	//--------------------------------------------------------------------------
	// View holder
	class ViewHolder{
		ImageView imgMenu;
		TextView txtMenu;
		ImageView imgAvatar;
		TextView txtSize;
		TextView txtPrice;
		TextView txtOldPrice;
	}
	
	//--------------------------------------------------------------------------
	// SizeMenusAdapter
	private class SizeMenusAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    DecimalFormat commaFormatter = new DecimalFormat("#,##0");

	    public SizeMenusAdapter() {
	        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    public int getCount() {
	        return arrList.size();
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	//..... Re-use views
	        ViewHolder holder;
	        // Without a recycled row, a new one is inflated and its child views are kept in a
	        // ViewHolder tag that later calls reuse.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.item_size_list, null);
	        	
	            //..... create a new one
	            holder = new ViewHolder();
	            holder.imgMenu = (ImageView)convertView.findViewById(R.id.imgBg);
	            holder.imgAvatar = (ImageView)convertView.findViewById(R.id.imgAvatar);
	            holder.txtMenu = (TextView)convertView.findViewById(R.id.txtLabel);
	            holder.txtSize = (TextView)convertView.findViewById(R.id.txtSize);
	            holder.txtPrice = (TextView)convertView.findViewById(R.id.txtPrice);
	            holder.txtOldPrice = (TextView)convertView.findViewById(R.id.txtOldPrice);
	            convertView.setTag(holder);
	        } else {
	            //..... get holder back...much faster than inflate
	            holder = (ViewHolder)convertView.getTag();
	        }
	        
	        // Positions past the end of arrList are returned unbound, still showing any earlier
	        // content.
	        if(position < arrList.size()) {
	        	GlobalStat.PrintSizeInfo printSizeInfo = arrList.get(position);
	        	holder.imgAvatar.setImageResource(R.drawable.bg_sizeitem_3);
	        	// "x" is replaced everywhere with " X ", e.g. "5x5" becomes "5 X 5".
	        	holder.txtMenu.setText(printSizeInfo.m_strSize.replace("x", " X "));
	        	// The price below is parsed with Long.parseLong, so m_lPrice must be digits only
	        	// or getView throws.
	        	holder.txtSize.setText(printSizeInfo.m_strResolution);
	        	// The number is shown with comma separators, e.g. 9000 shows as "9,000원~".
	        	holder.txtPrice.setText(commaFormatter.format(Long.parseLong(printSizeInfo.m_lPrice))+"원~");
	        	// Only the strike-through flag is added to the old-price view; its existing paint
	        	// flags are kept, and no text is set here.
	        	holder.txtOldPrice.setPaintFlags(holder.txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        	// The keyed tag is reset on each bind, so a reused row carries the id of the size
	        	// now shown.
	        	holder.imgMenu.setTag(R.string.TAG_SIZE_ID, printSizeInfo.m_nSizeId);
	        	holder.imgMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int size_id = (Integer)v.getTag(R.string.TAG_SIZE_ID);
						Intent intent = new Intent(PrintSquareSizeListActivity.this, FolderGalleryWithUboxActivity.class);
						overridePendingTransition(0,0);
						intent.putExtra("key_size_id", size_id);
						intent.putExtra("key_from_where", m_nFromWhere);
						startActivity(intent);
						// Finishing here means back from the gallery does not return to this list.
						finish();
					}
				});
	        }
	        return convertView;
	    }
	}
}
