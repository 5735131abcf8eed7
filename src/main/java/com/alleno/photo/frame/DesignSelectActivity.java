/*
 * Shows the frame sizes for one category and the frames offered in the chosen size. onCreate reads
 * the category and starts TaskLoadSizes, which posts it to the server, stores the returned
 * "prdinfo" array in GlobalStat, reads the size list back into m_lstSizeInfos and calls initSizes.
 * initSizes attaches two grids. AdapterSizes draws one cell per size, and a tap on a cell sets
 * m_nSelectIndex and refills m_lstSubSizeInfo, which SubSizeAdapter draws. Both adapters read the
 * activity's list fields directly, and tapping a frame opens FrameDetailActivity and closes this
 * screen.
 */
package com.alleno.photo.frame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.GlobalStat.FrameInfo;
import com.alleno.photo.GlobalStat.FrameSizeInfo;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DesignSelectActivity extends BaseActivity {

	GridView mGridSizes, mGridSubSizes;
	AdapterSizes sizesAdapter;
	SubSizeAdapter subSizesAdapter;

	protected ImageLoader	imageLoader	= ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Filled only by TaskLoadSizes.onPostExecute; one entry per size cell in the top grid.
	 */
	ArrayList<FrameSizeInfo> m_lstSizeInfos = new ArrayList<FrameSizeInfo>();
	/**
	 * Frames of the selected size; cleared and refilled in place so SubSizeAdapter keeps reading
	 * the same list object.
	 */
	ArrayList<FrameInfo> m_lstSubSizeInfo = new ArrayList<FrameInfo>();

	/**
	 * Starts at 0 to match initSizes, which loads the first size's frames.
	 */
	private int m_nSelectIndex = 0;
	int m_nCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
		}

		setContentView(R.layout.activity_selectframesize);

		Intent intent = getIntent();
		// Falls back to 100 when the extra is absent; the value is sent as the "Category" request
		// parameter.
		m_nCategory = intent.getIntExtra("Category", 100);

		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.build();

		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// true means a blocking progress dialog is shown and the result builds the grids.
		new TaskLoadSizes(true).execute();
	}

	/**
	 * Must run after m_lstSizeInfos is filled; an empty list means the server gave no sizes, so
	 * the screen shows an error and closes.
	 */
	private void initSizes() {
		if(m_lstSizeInfos.size() == 0) {
			Toast.makeText(this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		sizesAdapter = new AdapterSizes();
		mGridSizes = (GridView) findViewById(R.id.grid_sizes);
		// One column per size keeps all sizes on a single row, e.g. 3 sizes give 3 columns.
		mGridSizes.setNumColumns(m_lstSizeInfos.size());
		mGridSizes.setAdapter(sizesAdapter);

		subSizesAdapter = new SubSizeAdapter();
		mGridSubSizes = (GridView) findViewById(R.id.grid_size_detail);
		mGridSubSizes.setAdapter(subSizesAdapter);

		// Preselects the first size so the lower grid matches the highlight for m_nSelectIndex 0.
		FrameSizeInfo sizeInfo = m_lstSizeInfos.get(0);
		m_lstSubSizeInfo.clear();
		m_lstSubSizeInfo.addAll(sizeInfo.getFrameinfo());
	}

	/**
	 * With isForeground false no dialog is shown and the grids are not built; the data is still
	 * stored.
	 */
	private class TaskLoadSizes extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		List<NameValuePair> m_paramList;
		String m_strRep;

		boolean isForeground = true;
		GlobalStat globalStat;

		public TaskLoadSizes(boolean fg) {
			isForeground = fg;
			globalStat = (GlobalStat) getApplication();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(m_dlgWait != null)
				m_dlgWait.dismiss();

			if(isForeground) {
				m_dlgWait = new ProgressDialog(DesignSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("Category", String.valueOf(m_nCategory)));

			// Reset so the flag reflects only this run.
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try
			{
				// The response must be JSON with a "paramset" object holding "rt" and, on success,
				// a "prdinfo" array; any parse error or missing key lands in the catch below.
				m_strRep = Utils.postHttpSSL_euckr(DesignSelectActivity.this, "https://app.frameshop.example:8443/API2/FrameList.asp", m_paramList);
				JSONObject jparamset = (new JSONObject(m_strRep)).getJSONObject("paramset");

				// Only a "success" result stores the list. Any other rt value sets m_bIsFailed.
				if(jparamset.getString("rt").equals("success"))
				{

					JSONArray jPArray = jparamset.getJSONArray("prdinfo");
					// Stored as a JSON string in GlobalStat; onPostExecute reads the list back
					// from there.
					globalStat.setFrameSizeList(jPArray.toString());
				}
				else
					m_bIsFailed = true;

			}
			catch (Exception e)
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void strResult) {
			super.onPostExecute(strResult);
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// A foreground failure shows a request error and leaves the grids unbuilt.
			if (m_bIsFailed && isForeground)
			{
				Toast.makeText(DesignSelectActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// Appends to the list, which is empty because the task is started once from
				// onCreate.
				m_lstSizeInfos.addAll(globalStat.getFrameSizeList());
				if(isForeground)
					initSizes();
			} catch (Exception e) {
				e.printStackTrace();
				if(isForeground)
					Toast.makeText(DesignSelectActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Lower grid: one card per frame in m_lstSubSizeInfo; getItem returns null, so data comes from
	 * the list by position.
	 */
	private class SubSizeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SubSizeAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return m_lstSubSizeInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled views reuse their ViewHolder, so every field below must be set on each call
			// to clear the previous frame's data.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_accessory_sublist, null);
				holder = new ViewHolder();

				holder.imgItem = (ImageView) convertView.findViewById(R.id.imgItem);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txtName);
				holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
				holder.txtDiscountPrice = (TextView) convertView.findViewById(R.id.txtDiscountPrice);
				holder.txtReview = (TextView) convertView.findViewById(R.id.txtSpec);
				holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layoutItem);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			FrameInfo item = m_lstSubSizeInfo.get(position);

			// The image is scaled to half the screen width by matchWidthTransformation before
			// display.
			Picasso.with(DesignSelectActivity.this)
					.load(item.getListimg())
					.transform(matchWidthTransformation)
					.into(holder.imgItem);


			// Groups thousands, e.g. 12500 becomes "12,500".
			DecimalFormat df = new DecimalFormat("#,##0");

			holder.txtTitle.setText(item.getPrdnm());
			holder.txtPrice.setText(df.format(Integer.valueOf(item.getPrice())));
			// The list price is drawn struck through; the discount price below is the one offered.
			holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			holder.txtDiscountPrice.setText(df.format(Integer.valueOf(item.getDiscountprice())) + "원~");
			holder.txtReview.setText(String.valueOf(item.getReviewcnt()));

			// The click listener reads pidx and the image URL back from these tags on the clicked
			// view.
			holder.layoutItem.setTag(R.string.TAG_PIDX, item.getPidx());
			holder.layoutItem.setTag(R.string.TAG_IMAGE_URL, item.getListimg());

			holder.layoutItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pidx is kept as an Integer tag, as FrameInfo holds it.
					int nPidx = (int) v.getTag(R.string.TAG_PIDX);
					String mImageUrl = (String)v.getTag(R.string.TAG_IMAGE_URL);

					Intent intent = new Intent(DesignSelectActivity.this, FrameDetailActivity.class);
					intent.putExtra("key_pidx", nPidx);
					// The detail screen always gets category 300, whatever m_nCategory is.
					intent.putExtra("key_category", 300);
					intent.putExtra("key_from_where", GlobalConst.WHERE_FRAME);
					intent.putExtra("key_image_url", mImageUrl);

					overridePendingTransition(0, 0);
					startActivity(intent);
					// Closing this screen means Back from the detail screen does not return here.
					finish();
				}
			});

			return convertView;
		}

		class ViewHolder{
			ImageView imgItem;
			TextView txtTitle;
			TextView txtPrice;
			TextView txtDiscountPrice;
			TextView txtReview;
			RelativeLayout layoutItem;
		}

	}

	/**
	 * Top grid of sizes; highlights the cell at m_nSelectIndex.
	 */
	private class AdapterSizes extends BaseAdapter {
		private LayoutInflater mInflater;

		public AdapterSizes() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return m_lstSizeInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_frame_size, null);
				holder = new ViewHolder();

				holder.imgSelect = (ImageView) convertView.findViewById(R.id.imgSelect);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			FrameSizeInfo sizeInfo = m_lstSizeInfos.get(position);

			// Both branches set visibility and color because a recycled cell may carry the other
			// state.
			if(m_nSelectIndex == position) {
				holder.imgSelect.setVisibility(View.VISIBLE);
				holder.tvSize.setTextColor(getResources().getColor(R.color.orange_dark));
			}else {
				holder.imgSelect.setVisibility(View.GONE);
				holder.tvSize.setTextColor(getResources().getColor(R.color.black));
			}
			holder.tvSize.setText(sizeInfo.getSize());

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// Selecting a size redraws the highlights, swaps in that size's frames and
					// then refreshes the lower grid; the list must be refilled before
					// subSizesAdapter is notified.
					m_nSelectIndex = position;
					FrameSizeInfo sizeInfo = m_lstSizeInfos.get(position);

					notifyDataSetChanged();
					m_lstSubSizeInfo.clear();
					m_lstSubSizeInfo.addAll(sizeInfo.getFrameinfo());

					subSizesAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}
		private class ViewHolder {
			ImageView imgSelect;
			TextView tvSize;
		}
	}

	/**
	 * Scales each frame image to half the screen width with its aspect ratio kept: on a 1080-pixel
	 * screen the target is 540, so an 800x600 image (ratio 0.75) becomes 540x405.
	 */
	private Transformation matchWidthTransformation = new Transformation() {
		int targetWidth;
		@Override
		public Bitmap transform(Bitmap source) {
			// Recomputed on every call, so a changed screen width applies to later loads.
			targetWidth = Utils.getScreenWidth(DesignSelectActivity.this)/2;

			double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
			int targetHeight = (int) (targetWidth * aspectRatio);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// The cache key carries the width transform will use, so images scaled for
			// different screen widths are cached under different keys.
			return "matchWidthTransformation" + String.valueOf(Utils.getScreenWidth(DesignSelectActivity.this)/2);
		}
	};
}
