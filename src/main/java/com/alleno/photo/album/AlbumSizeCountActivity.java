/*
 * Shows an order check screen for the selected photobook: it finds the saved album in shared
 * preferences, counts its type-3 pages, shows the cover image and name, and lets the user change
 * the copy count while the price line is rebuilt. onCreate must call loadAlbum, then InitView,
 * then setAlbumInfo: the cover name and page count fill the views, and the price text needs the
 * TextViews that InitView looks up. The order button passes the chosen values on to the upload
 * progress screen and closes this one.
 */
package com.alleno.photo.album;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.album.item.AlbumPageItem;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumSizeCountActivity extends Activity implements View.OnClickListener{
	int m_nTidx;	
	GlobalStat globalstate;

	private GlobalStat.SelectPhotoBookInfo	curBookInfo = null;

	private String  m_strCoverName = "";
	private String  m_strAlbumSize = "";
	/**
	 * m_nCount starts at 1 and the minus button never takes it below 1; m_nPageCount is filled
	 * only by loadAlbum.
	 */
	private int 	m_nPageCount, 
					m_nCount = 1,
					m_nFromWhere;

	TextView tvCover;
	TextView tvSize, tvPrice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.setStatusBarColor(ContextCompat.getColor(AlbumSizeCountActivity.this, R.color.color_status_bar));
		}

		setContentView(R.layout.album_size_count);
		globalstate = (GlobalStat)getApplicationContext();
		
		// With no extra the screen counts as opened from the album, and setAlbumInfo then leaves
		// size and price untouched.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		
		curBookInfo = globalstate.getBunhalSelectBookInfo();
		m_nPageCount = 0;
		
		TextView textview_title = (TextView) findViewById(R.id.txtTopTitle);
		textview_title.setText(R.string.title_order_check);

		TextView btnTopRight = (TextView) findViewById(R.id.btnTopRight);
		btnTopRight.setVisibility(View.VISIBLE);

		btnTopRight.setText(getResources().getString(R.string.btn_order));
		btnTopRight.setOnClickListener(this);
		
		loadAlbum();
		
		InitView();
		setAlbumInfo();
	}
	
	public void loadAlbum()	{
		SharedPreferences pref = getSharedPreferences("stylephoto", MODE_PRIVATE);
		try {
			// Category 200 reads the "key_album_bunhal" list and any other category reads
			// "key_album_advance"; a missing key parses "{}", which has no "Albums" array, so
			// getJSONArray throws and the catch leaves page count 0 and cover "".
			String key = curBookInfo.getCategory() == 200 ? "key_album_bunhal" : "key_album_advance";
			JSONObject jObjAllAlbum = new JSONObject(pref.getString(key, "{}"));
            JSONArray jArrAlbum = jObjAllAlbum.getJSONArray("Albums");
			JSONObject jObjAlbum;
			
			JSONArray jArrBookPage;
			for (int i = 0; i < jArrAlbum.length(); i++) {
                jObjAlbum = jArrAlbum.getJSONObject(i);
				// Entries without an albumId are skipped, and the break stops at the first album
				// whose id matches.
				if(!jObjAlbum.isNull("albumId") && jObjAlbum.getLong("albumId") == globalstate.getBunhalSelectBookInfo().getAlbumId()) {
					jArrBookPage = (JSONArray)jObjAlbum.get("arrBook");
					for (int j = 0; j < jArrBookPage.length(); j++)	{
						AlbumPageItem pageItem = new AlbumPageItem((JSONObject)jArrBookPage.get(j));
						// Only type-3 pages go into the price; e.g. 2 pages of other types plus 24
						// of type 3 give m_nPageCount 24.
						if (pageItem.getPageType() == 3)	{
							m_nPageCount++;
						}
					}

					m_strCoverName = jObjAlbum.getString("cover");
					break;
				}
			}
		} catch (Exception e) {
			// Failures are only logged; an exception after some pages were counted, such as a
			// missing "cover", keeps that partial count and the empty cover name.
			e.printStackTrace();
		}
	}
	
	private void InitView() {
		// The cover is read from "<ALBUM_BUNHAL_SKIN>/<albumId>.png", with 256 passed through to
		// the decoder.
		Bitmap coverImg = Utils.getSafeDecodeBitmap(
				String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(curBookInfo.getAlbumId())), 256);

		((ImageView)findViewById(R.id.imgPhoto)).setImageBitmap(coverImg);
		
		tvSize = (TextView)findViewById(R.id.tvSize);
		tvPrice = (TextView)findViewById(R.id.tvPrice);
		tvCover = (TextView)findViewById(R.id.tvCoverType);
		tvCover.setText(m_strCoverName);

		findViewById(R.id.btn_Plus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_nCount ++;
				TextView text_OrderCount =  (TextView) findViewById(R.id.text_OrderCount);
                text_OrderCount.setText(String.valueOf(m_nCount));

				setAlbumInfo();
			}
		});
		findViewById(R.id.btn_Minus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at 1 so the count never reaches 0.
				if(m_nCount < 2)
					return;

				m_nCount --;
				TextView text_OrderCount =  (TextView) findViewById(R.id.text_OrderCount);
				text_OrderCount.setText(String.valueOf(m_nCount));

				setAlbumInfo();
			}
		});

	}
	
	private void setAlbumInfo() {
		// Only the simple-book origin fills size and price; every other origin keeps
		// m_strAlbumSize "", and that value is still sent as key_size_id.
		if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK)	{
            GlobalStat global = (GlobalStat) getApplicationContext();
            DecimalFormat priceFormat = new DecimalFormat("#,##0");

			m_strAlbumSize = curBookInfo.getSize();
			tvSize.setText(m_strAlbumSize);

            long price = curBookInfo.getPrice();

            GlobalStat.SimpleBookInfo advanceinfo = global.getSimpleBookInfoByPidx(curBookInfo.getPidx());

			// Pages beyond (minpage - 3) are charged extra; e.g. minpage 23 and 24 counted pages
			// give (24 - 20) × addPrice, so with addPrice 1000 the extra is 4000.
			long dbl_ExceptPrice = (m_nPageCount - (advanceinfo.getMinpage() - 3)) * curBookInfo.getAddPrice();
			// Continuing the example, base 30000 and 2 copies give (30000 + 4000) × 2 = 68000,
			// shown as "68,000원 (30,000 + 4,000(추가페이지))".
			long _nPrice = (price + dbl_ExceptPrice) * m_nCount;
			tvPrice.setText(priceFormat.format(_nPrice)+"원 ("+ priceFormat.format(price) + " + " + priceFormat.format(dbl_ExceptPrice) + "(추가페이지))");
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnTopRight) {
			if(m_nCount == 0) {
				Toast.makeText(this, "수량을 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}

			// finish() after startActivity takes this screen off the stack, so going back from the
			// upload screen skips it.
			Intent intent = new Intent(this, AlbumBunHalUploadProgressActivity.class);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_size_id", m_strAlbumSize);
			intent.putExtra("key_from_where", m_nFromWhere);
			intent.putExtra("key_count", m_nCount);
			intent.putExtra("key_cover_name", m_strCoverName);
			
			startActivity(intent);
			finish();
		}
	}
}
