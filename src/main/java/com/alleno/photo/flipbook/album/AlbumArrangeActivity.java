/*
 * Lets the user reorder album pages by dragging thumbnails in a DynamicGridView, then returns the
 * reordered page list. On start it reads the page list, theme index and album id from the intent
 * and derives the thumbnail geometry from the template's page info. A background task then renders
 * every page after the first into a PNG file. Those file paths fill arrTemp, which feeds the grid
 * and stays index-aligned with arrPageList shifted by one. Apply returns arrPageList with
 * RESULT_OK. Back deletes the thumbnail files and finishes without setting a result.
 */
package com.alleno.photo.flipbook.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.utils.MyImageLoader;
import com.alleno.photo.Utils;
import com.alleno.photo.utils.MyPaint;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.flipbook.item.TemplateConfPageInfoItem;
import com.alleno.photo.flipbook.ui.DraggableGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class AlbumArrangeActivity extends Activity implements View.OnClickListener {

	private GlobalStat globalStat;
	/**
	 * Pages received from the caller. Index 0 is kept out of the grid and never moves.
	 */
	private ArrayList<AlbumPageItem> arrPageList = new ArrayList<AlbumPageItem>(); 
	private DraggableGridView m_draggableGrid;
	/**
	 * Thumbnail file paths. Grid position p shows arrTemp[p] and stands for arrPageList[p + 1].
	 */
	private ArrayList<String> arrTemp = new ArrayList<String>();
	
	int mNextMethod;
	/**
	 * m_nItemViewWidth x m_nItemViewHeight is the whole cell in pixels, and m_nItemWidth x
	 * m_nItemHeight is the inner area left after the scaled template borders are removed.
	 */
	private int m_nItemViewWidth, m_nItemHeight;
	private int m_nItemViewHeight;
	private int m_nItemWidth;
	private int m_nBorderRight;
	private int m_nBorderBottom;
	private int m_nBorderLeft;
	private int m_nBorderTop;
	private float m_fScale;
	/**
	 * Inner width divided by 864; it scales the page's image coordinates to thumbnail pixels and
	 * sets the border stroke width.
	 */
	private float m_fRate;
	private int m_nThemeIdx;
	private AlbumDynamicAdapter albumDynamicAdapter;
	private long m_nAlbumId;
	private DynamicGridView gridView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
		setContentView(R.layout.activity_arrange);
		
		globalStat = (GlobalStat) getApplicationContext();
		// The same key carries the reordered list back in onClick.
		this.arrPageList = (ArrayList<AlbumPageItem>) this.getIntent().getSerializableExtra("key_param_array");
		m_nThemeIdx = this.getIntent().getIntExtra("key_param1", 0);
		m_nAlbumId = this.getIntent().getLongExtra("key_param2", 0);
		initView();
		setSize();
		// setSize leaves the cell height at zero when no template page info exists and the screen is closing.
		if (m_nItemViewHeight == 0) return;
		new TaskSavePageToFile().execute();
	}
	
	private void initView() {
		
		TextView txtTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTitle.setText(getString(R.string.title_page_arrange));
		
		ImageView ivBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
		ivBtnBack.setVisibility(View.VISIBLE);
		ivBtnBack.setOnClickListener(this);
		
		TextView txtBtnfinish = (TextView) findViewById(R.id.btnTopRight);
		txtBtnfinish.setText(getString(R.string.btn_apply));
		txtBtnfinish.setVisibility(View.VISIBLE);
		txtBtnfinish.setOnClickListener(this);
		
		gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);

		gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position) {}
		    @Override
		    public void onDragPositionsChanged(int oldPosition, int newPosition) {
		    	// arrPageList has a leading page not shown in the grid, hence the +1 offset
		    	AlbumPageItem t = arrPageList.remove(oldPosition + 1);
	    		// arrTemp is moved the same way without the offset, so the two lists stay aligned.
	    		String tmp = arrTemp.get(oldPosition);
		    	arrTemp.remove(oldPosition);
		    	
				// Both branches insert at newPosition, because after the removal the same index is
				// right for moves in either direction. For example, moving 0 to 2 in [A,B,C]
				// removes A to give [B,C], then inserts at 2 to give [B,C,A].
				if (oldPosition < newPosition) {
					
					arrPageList.add(newPosition + 1, t);
					arrTemp.add(newPosition, tmp);
				} else {
					arrPageList.add(newPosition + 1, t);
					arrTemp.add(newPosition, tmp);
				}
		    }
		});
		gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				// Leaves edit mode once an item is dropped and refreshes the adapter.
				gridView.stopEditMode();
				albumDynamicAdapter.notifyDataSetChanged();
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dragging starts only on a long press, which the toast in onMakeList tells the
				// user.
				gridView.startEditMode(position);
				return true;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	private void setSize() {
		int nMargin = 6;
		// Four columns with four margins per row. On a 1080 px screen at 3x density, 6 dp is 18
		// px, so each cell is (1080 - 72) / 4 = 252 px wide.
		m_nItemViewWidth = (getWindowManager().getDefaultDisplay().getWidth() - Utils.convertDipToPixels(this, nMargin) * 4) / 4;

		TemplateConfPageInfoItem item = globalStat.getTemplateConfPageInfo(this, 0, "page");
		if (item == null) {
			goBack();
			return;
		}
		
		// The template page is scaled to the cell width, and the borders come from its content
		// rectangle (sx, sy)-(ex, ey). For example, width 1000, sx 50 and ex 950 in a 252 px cell
		// give scale 0.252 and left and right borders of 12 px each.
		float fScale = ((float)m_nItemViewWidth) / (float)item.width;
		
		m_nItemViewHeight = (int)(item.height * fScale);
		m_nBorderLeft = (int)(item.sx * fScale);
		m_nBorderTop = (int)(item.sy * fScale);
		m_nBorderRight = (int)((item.width - item.ex) * fScale);
		m_nBorderBottom = (int)((item.height - item.ey) * fScale);
		m_nItemHeight = m_nItemViewHeight - m_nBorderTop - m_nBorderBottom;
		m_nItemWidth = m_nItemViewWidth - m_nBorderLeft - m_nBorderRight;
		// With an inner width of 228 px the rate is 228 / 864 ≈ 0.264.
		m_fRate = m_nItemWidth / 864f;
	}
	
	private void onMakeImageArray() {
		for (int i=1;i<arrPageList.size();i++) {
			arrTemp.add(arrPageList.get(i).getFilePath());
		}
	}
	
	/**
	 * Runs only after the thumbnails are saved, so the grid is built from a filled arrTemp.
	 */
	private void onMakeList() {
		albumDynamicAdapter =
				new AlbumDynamicAdapter(AlbumArrangeActivity.this, arrTemp, 5);
			gridView.setAdapter(albumDynamicAdapter);

			Toast.makeText(this, getResources().getString(R.string.tst_longclick_for_arrange),
					Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Draws one page thumbnail at the full cell size in three layers: the background drawable
	 * stretched over the cell, the theme image in the inner area, then each image item of the
	 * page. fScale maps item coordinates into the inner area, offset by the top-left border. Any
	 * exception or OutOfMemoryError is swallowed, so it returns the partly drawn bitmap, or null
	 * if the bitmap could not be created.
	 */
	private Bitmap getPageBitmap(AlbumPageItem item, int nWidth, int nHeight, float fScale, int nMaxSize) {
		Bitmap result = null;

		try {
			result = Bitmap.createBitmap(m_nItemViewWidth, m_nItemViewHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			MyPaint paint = new MyPaint();
			// The stroke scales with the page: 6 units at rate 0.264 is about 1.6 px.
			float fStrokeWidth = 6 * m_fRate;
			MyPaint paint1 = new MyPaint();
			paint1.setAntiAlias(true);
			paint1.setColor(Color.WHITE);
			paint1.setStrokeWidth(fStrokeWidth);
			paint1.setStyle(Paint.Style.STROKE);
			
			Bitmap bmpBack = BitmapFactory.decodeResource(getResources(), R.drawable.bg_album_page_small_new);
			if (bmpBack != null) {
				canvas.drawBitmap(bmpBack, 
						 new Rect(0, 0, bmpBack.getWidth(), bmpBack.getHeight()), 
						 new Rect(0, 0, m_nItemViewWidth, m_nItemViewHeight), 
						 paint);
				// Each source bitmap is recycled right after it is drawn, so only the result
				// bitmap stays alive through the loop.
				bmpBack.recycle();
			}
			Bitmap bmpThemeImg = Utils.getSafeDecodeBitmapAndCrop(UtilsMe.getBookThemeImgLocalPath(m_nThemeIdx), nMaxSize, 100, 50);      
			if (bmpThemeImg != null) {
				canvas.drawBitmap(bmpThemeImg, new Rect(0, 0, bmpThemeImg.getWidth(), bmpThemeImg.getHeight()), new Rect(m_nBorderLeft, m_nBorderTop, m_nBorderLeft + m_nItemWidth, m_nBorderTop + m_nItemHeight), paint);
				bmpThemeImg.recycle();
			}
			
			// draw image
			for (AlbumImageItem air : item.getArrImage()) {
				// For example, an item at x 100 with width 400, at rate 0.264 and left border 12,
				// spans 38 to 143 px horizontally.
				int nWidth1 = (int)(air.getWidth() * fScale);
				int nHeight1 = (int)(air.getHeight() * fScale);
				int nX1 = (int)(air.getX() * fScale) + m_nBorderLeft;
				int nY1 = (int)(air.getY() * fScale) + m_nBorderTop;
				int nX2 = nWidth1 + nX1;
				int nY2 = nHeight1 + nY1;

				if (air.getPath().equals("")) continue;
				Bitmap bitmap = null;
				try {
					// A filtered item is drawn from its filter path. Either path is cropped to the
					// trim rectangle and rotated by the helper, with nMaxSize passed as the size
					// limit.
					if (air.isFilter()) {
						 bitmap = Utils.getBitmapWithRectWithRotation(air.getFilterPath(), air.getTrimX(), air.getTrimY(), 
								air.getTrimWidth(), air.getTrimHeight(), air.getRotation(), nMaxSize);
					} else {
						 bitmap = Utils.getBitmapWithRectWithRotation(air.getPath(), air.getTrimX(), air.getTrimY(), 
								air.getTrimWidth(), air.getTrimHeight(), air.getRotation(), nMaxSize);
					}
				} catch(NullPointerException e) {
					e.printStackTrace();
				}

				if (bitmap != null) {
					canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(nX1, nY1, nX2, nY2), paint);
					// The white frame is drawn over the photo only when the item has its border
					// flag set.
					if (air.isBorder()) {
						canvas.drawRect(new RectF(nX1, nY1, nX2, nY2), paint1);
					}
					bitmap.recycle();
				}
			}
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	private void goBack() {
		// Deletion runs off the UI thread, and the activity finishes when it completes, so back
		// never returns the page list.
		new TaskDeleteFile().execute();
	}
	
	@Override
    public void onClick(View view) {
    	switch(view.getId()){
    	case R.id.imgBtnBack:
    		goBack();
    		break;
    	case R.id.btnTopRight:
    		// Only arrPageList goes back. Its order reflects the drags, and its first page is
    		// unchanged.
    		Intent i = new Intent();
    		i.putExtra("key_param_array", arrPageList);
    		setResult(Activity.RESULT_OK, i);
    		finish();
    		break;
    	}
	}

	
	private class TaskDeleteFile extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		public TaskDeleteFile() {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(AlbumArrangeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("포토북 테마 구성중입니다.\n잠시만 기다려 주세요…");
			// The dialog can't be cancelled, so the user waits until deletion finishes.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (arrTemp == null) return null;
				for(int i=0;i<arrTemp.size(); i++) {
					File file = new File(arrTemp.get(i));
					if(file.exists()) file.delete();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// finish runs on the UI thread only after every deletion has been attempted.
			finish();

		}
	}
	
	
	/**
	 * 각 페이지를 썸네일 파일로 저장한 뒤 목록을 만든다.
	 */
	private class TaskSavePageToFile extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		/**
		 * Set on the background thread when it fails and read in onPostExecute, which runs after
		 * the background work completes.
		 */
		boolean m_bIsFailed = false;
		Bitmap bitmap;
		File file;
		public TaskSavePageToFile() {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(AlbumArrangeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("페이지 정렬중입니다.\n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			try {
				Thread.sleep(100);
			}catch(Exception e){
				
			}
			m_bIsFailed = false;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				int i = 1;
				
				// Page i is written to this album's arrange path for index i, and that path lands
				// at arrTemp index i - 1.
				while (i < arrPageList.size()) {
					String filePath = UtilsMe.getAlbumArrangePagePath(m_nAlbumId, i);
					file = new File(filePath);
					// Any earlier file for this slot is removed first, so a failed render can't
					// leave an old thumbnail behind.
					if(file.exists()) file.delete();

					bitmap = getPageBitmap(arrPageList.get(i), m_nItemWidth, m_nItemHeight, m_fRate, 512);
					if(bitmap != null){
						Utils.saveBitmap2File(bitmap, filePath, Bitmap.CompressFormat.PNG);
						bitmap.recycle();
						bitmap = null;
					}
					// The path is appended even when rendering returned null, which keeps arrTemp
					// aligned with the pages.
					arrTemp.add(filePath);
					i++;
				}
			} catch(Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			// On failure the grid is never built, leaving the user only the back button.
			if(m_bIsFailed) {
			Toast.makeText(AlbumArrangeActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				
				System.gc();
				return;
			}
			onMakeList();
		}
	}
	
	/**
	 * Caches the cell's image view so recycled cells skip findViewById.
	 */
	private class CheeseViewHolder
	{
		public ImageView image;

		private CheeseViewHolder(View root)
		{
			image = (ImageView) root.findViewById(R.id.item_img);
		}
	}

	/**
	 * Grid adapter given arrTemp. getView reads arrTemp by position directly, not through the base
	 * adapter's items.
	 */
	public class AlbumDynamicAdapter extends BaseDynamicGridAdapter {
		public AlbumDynamicAdapter(Context context, List<?> items, int columnCount) {
			super(context, items, columnCount);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CheeseViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_arrange, null);
				holder = new CheeseViewHolder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (CheeseViewHolder) convertView.getTag();
			}

			// Loads the saved PNG for this position through Picasso at the inner item size, with
			// no_image passed for both drawable arguments.
			MyImageLoader.loadImageWithPicasso(AlbumArrangeActivity.this, holder.image
					, "file://" + arrTemp.get(position)
					, R.drawable.no_image
					, R.drawable.no_image
					, true, m_nItemWidth, m_nItemHeight);

			return convertView;
		}
	}

}
