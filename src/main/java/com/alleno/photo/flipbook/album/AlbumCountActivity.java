/*
 * Shows an order summary for a flipbook album and turns the chosen size, page count and quantity
 * into a price. onCreate reads the album, its pages and the size index from the launching intent.
 * It then runs InitView to bind the views and quantity buttons, loadSizeInfo to take the size list
 * from the application object, and setAlbumInfo to fill in size and price. That order matters
 * because setAlbumInfo reads the text views and the list that the first two set. Each quantity
 * change reruns setAlbumInfo, and the order button forwards everything, with the computed rate, to
 * the upload screen.
 */
package com.alleno.photo.flipbook.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.utils.MyImageLoader;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.flipbook.item.AlbumSizeInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AlbumCountActivity extends Activity implements View.OnClickListener{

	private String m_strAlbumName = "";			// 주문할 앨범 이름
	private long m_nAlbumId;					// 주문할 앨범 아이디
	private String m_strAlbumSize = "";			// 주문할 앨범 사이즈
	private int m_nCount = 1;					// 주문할 앨범 수량
	int m_nSizeId = 0;							// size 종류 id
	private float m_fRate;						// 후면영역 가로사이즈 뷰화면 : 실제 사이즈
	private ArrayList<AlbumPageItem> arrPageList = new ArrayList<AlbumPageItem>();
	private int m_nThemeIdx;
	private int m_nItemHeight;
	private int m_nPageCount;					// 드로잉 페이지수
	int m_nTidx = 0;
	GlobalStat globalstate;
	EditText etCount;
	ArrayList<AlbumSizeInfo> arrSizeList = new ArrayList<AlbumSizeInfo>();;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android version check
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.album_size_count);
		globalstate = (GlobalStat)getApplicationContext();
		arrPageList = (ArrayList<AlbumPageItem>)getIntent().getSerializableExtra("key_param_array");
		m_nThemeIdx = getIntent().getIntExtra("key_param1", 0);
		m_strAlbumName = getIntent().getStringExtra("key_param2");
		m_nAlbumId = getIntent().getLongExtra("key_param3", 0);
		m_nItemHeight = getIntent().getIntExtra("key_param4", 0);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nSizeId = getIntent().getIntExtra("key_size_id", 0);
		// A negative size id falls back to the first entry of the size list.
		if( m_nSizeId < 0 )
			m_nSizeId = 0;

		// 예외처리
		if (m_nAlbumId == 0 || m_nItemHeight < 50) {
			finish();
			return;
		}
		// 드로잉 페이지수
		m_nPageCount = arrPageList.size()-1;
		
		TextView txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_order_check);
		TextView btnTopRight = (TextView) findViewById(R.id.btnTopRight);
		btnTopRight.setVisibility(View.VISIBLE);
		btnTopRight.setText(getResources().getString(R.string.btn_order));
		btnTopRight.setOnClickListener(this);
		
		InitView();
		loadSizeInfo();
		setAlbumInfo();
	}
	
	private void InitView() {
		// The cover preview is read from a PNG in the flip skin folder, named after the album id.
		MyImageLoader.loadImageWithPicasso(this, (ImageView) findViewById(R.id.imgPhoto), "file://"+String.format("%s/%s.png", GlobalConst.ALBUM_FLIP_SKIN,String.valueOf(m_nAlbumId)));

		tvSize = (TextView)findViewById(R.id.tvSize);
		tvPrice = (TextView)findViewById(R.id.tvPrice);
		
		findViewById(R.id.liCoverType).setVisibility(View.GONE);
		
		findViewById(R.id.btn_Plus).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_nCount++;
				((TextView)findViewById(R.id.text_OrderCount)).setText(String.valueOf(m_nCount));
				setAlbumInfo();
			}
		});
		
		findViewById(R.id.btn_Minus).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keeps the quantity at 1 or more when decreasing it through this button.
				if( m_nCount < 2 )
					return;
				m_nCount--;
				((TextView)findViewById(R.id.text_OrderCount)).setText(String.valueOf(m_nCount));
				setAlbumInfo();
			}
		});
	}
	
	private void loadSizeInfo()
	{
		arrSizeList = globalstate.getBookSizeList();
	}
	TextView tvSize, tvPrice;
	private void setAlbumInfo() {
		GlobalStat globalstate = (GlobalStat)getApplicationContext();
		DecimalFormat formatter = new DecimalFormat("#,##0");
		// m_nSizeId indexes the list directly, so it must be within the bounds of the size list.
		m_strAlbumSize = arrSizeList.get(m_nSizeId).getSize();
		tvSize.setText(m_strAlbumSize);

		// The first branch whose digit the size text contains sets the rate: a size containing "8"
		// with m_nItemHeight 300 gives 576/300 = 1.92. A size matching none of the three shows a
		// message and ends the screen.
		if (m_strAlbumSize.contains("6")){
			m_fRate = (float)432/m_nItemHeight;
		}else if (m_strAlbumSize.contains("8")){
			m_fRate = (float)576/m_nItemHeight;
		}else if (m_strAlbumSize.contains("10")){
			m_fRate = (float)720/m_nItemHeight;
		}else{
			Toast.makeText(this, "등록안된 사이즈입니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		long price1 = arrSizeList.get(m_nSizeId).getPrice();
		// m_nPageCount is the page list size minus one, and half the basic page count uses integer
		// division. The difference is doubled: with 12 drawn pages and 20 basic pages, (12 - 10) *
		// 2 = 4 pages are charged at the add price.
		long price2 = arrSizeList.get(m_nSizeId).getAddprice() * ((m_nPageCount - globalstate.getBookBasicPage() / 2) * 2);
		// The quantity multiplies both parts, e.g. 2 * (30000 + 4000) = 68000, while the bracketed
		// text shows the per-album base and extra-page prices.
		long nTotalPrice = m_nCount*(price1 + price2);
		tvPrice.setText(formatter.format(nTotalPrice)+"원" + " (" + formatter.format(price1)+ " + " + formatter.format(price2) + "(추가페이지)" + ")");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btnTopRight :
			if (m_nCount == 0){
				Toast.makeText(this, "수량을 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, AlbumUploadProgressActivity.class);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_param_array", arrPageList);
			intent.putExtra("key_param1", m_nThemeIdx);
			intent.putExtra("key_param2", m_strAlbumName);
			intent.putExtra("key_param3", m_nAlbumId);
			// key_param4 carries the size label here, not the item height it held in the incoming
			// intent.
			intent.putExtra("key_param4", m_strAlbumSize);
			intent.putExtra("key_param5", m_nCount);
			// key_param6 passes the rate worked out in setAlbumInfo for the chosen size.
			intent.putExtra("key_param6", m_fRate);
			
			startActivity(intent);

			// Once the upload screen is started, a local "finish_preview" broadcast lets any
			// receiver registered for it close, and then this screen finishes.
			Intent i = new Intent("finish_preview");
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);			
			finish();
			break;
		}
	}
}
