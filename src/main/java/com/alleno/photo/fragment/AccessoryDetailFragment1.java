/*
 * Builds a product detail page from values the host assigns to its public fields before the view
 * is created: m_Activity, detailInfoArray, imageUrl and m_strPrdDetailImg. onCreateView adds a
 * header row and then one title/content row per detailInfoArray entry, loads imageUrl into the
 * image view through the shared ImageLoader, and wires the detail button to startDetailActivity,
 * which opens AccessoryDetailActivity with m_strPrdDetailImg.
 */
package com.alleno.photo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alleno.photo.AccessoryDetailActivity;
import com.alleno.photo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

public class AccessoryDetailFragment1 extends Fragment {
	
	public String m_strPrdDetailImg;
	/**
	 * Must be set before onCreateView, which uses it to get an inflater and later to start the
	 * detail activity.
	 */
	public Activity m_Activity;
	
	/**
	 * Each entry needs "title" and "content" strings; when null, neither the header nor any rows
	 * are added.
	 */
	public JSONArray detailInfoArray = null;
	
	public String imageUrl = null;
	DisplayImageOptions options;	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_accessory_detail1, container, false);
		
		// Loaded images are kept in memory and on disk, so reopening the page can reuse them.
		options = new DisplayImageOptions.Builder()			
				.cacheInMemory(true)			
				.cacheOnDisc(true)			 		
				.build();
		
		LinearLayout prdDetailLayout = (LinearLayout) rootView.findViewById(R.id.prdDetailLayout);
        LayoutInflater inflater2 = (LayoutInflater) m_Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if(detailInfoArray != null) {
	        // The header row is added once, before the entry rows.
	        View layoutTitle = inflater2.inflate(R.layout.accessory_detail_info_item_2, null);
	        prdDetailLayout.addView(layoutTitle);	
	        
	        for(int i = 0; i < detailInfoArray.length(); i++) {
	        	// An entry missing "title" or "content" throws here, is printed, and only that row
	        	// is skipped.
	        	try {
					String title = detailInfoArray.getJSONObject(i).getString("title");
					String content = detailInfoArray.getJSONObject(i).getString("content");
					
					View layout = inflater2.inflate(R.layout.accessory_detail_info_item, null);		 	
				 	TextView lblTitle = (TextView) layout.findViewById(R.id.lblTitle);
				 	lblTitle.setText(title);
				 	
				 	TextView lblContent = (TextView) layout.findViewById(R.id.lblContent);
				 	lblContent.setText(content);
				 	
				 	prdDetailLayout.addView(layout);
	        	}
	        	catch(Exception e) {
	        		e.printStackTrace();
	        	}			 	
	        }
        }
        
        rootView.findViewById(R.id.btn_showDetail).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startDetailActivity();			
			}
		});		
        
        
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageDetailView);
        
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        
        // With no imageUrl the image view keeps its layout default.
        if(imageUrl != null)
        	imageLoader.displayImage(imageUrl, imageView, options);
        
        scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from taking this gesture so the scroll view can scroll inside a
				// scrolling parent; returning false lets the scroll view still handle the touch
				// itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
        
		return rootView;
	}
	
	private void startDetailActivity() {
		Intent intent = new Intent(m_Activity, AccessoryDetailActivity.class);		
		Log.d("imageURL:", m_strPrdDetailImg+" access");
		// The receiving activity reads the URL under "key_image_url"; a null m_strPrdDetailImg is
		// passed as is.
		intent.putExtra("key_image_url", m_strPrdDetailImg);
		
		m_Activity.overridePendingTransition(0, 0);
		startActivity(intent);
	}
}
