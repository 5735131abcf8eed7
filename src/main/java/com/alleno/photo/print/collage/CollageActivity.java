package com.alleno.photo.print.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.Utils;
import com.alleno.photo.collage.ui.WorkSpace;
import com.alleno.photo.collage.utils.GridImagesView;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.gallery.GalleryAllActivity;

import java.io.File;

/**
 * The collage editor. The frame strip picks how many photos the collage holds (one frame per row
 * of WorkSpace.COLLAGE_FRAME_RESIDS, two to seven photos); tapping a cell of the work layer picks
 * its photo. Next draws the collage at OUTPUT_SIZE, makes it the only print file and hands on to
 * CollageUploadActivity with key_size_id and key_tidx.
 */
public class CollageActivity extends BaseActivity {
	private static final int OUTPUT_SIZE = 1500;
	private static final int REQUEST_IMAGE = 100;

	private int mSizeId;
	private int mTidx;
	private int mSelIndex = -1;
	private FrameLayout mLayoutWork;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSizeId = getIntent().getIntExtra("key_size_id", -1);
		mTidx = getIntent().getIntExtra("key_tidx", 0);

		WorkSpace.init();
		WorkSpace.mainActivity = this;
		WorkSpace.screenWidth = getResources().getDisplayMetrics().widthPixels;
		WorkSpace.screenHeight = getResources().getDisplayMetrics().heightPixels;
		WorkSpace.width = WorkSpace.height = OUTPUT_SIZE;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout topBar = new LinearLayout(this);
		topBar.setGravity(Gravity.CENTER_VERTICAL);
		Button btnBack = new Button(this);
		btnBack.setText(android.R.string.cancel);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setText("콜라주");
		Button btnNext = new Button(this);
		btnNext.setText(android.R.string.ok);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndUpload();
			}
		});
		topBar.addView(btnBack);
		topBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		topBar.addView(btnNext);
		root.addView(topBar);

		mLayoutWork = new FrameLayout(this);
		root.addView(mLayoutWork, new LinearLayout.LayoutParams(WorkSpace.screenWidth, WorkSpace.screenWidth));

		HorizontalScrollView scroll = new HorizontalScrollView(this);
		LinearLayout frames = new LinearLayout(this);
		int thumbSize = WorkSpace.screenWidth / 5;
		for (int row = 0; row < WorkSpace.COLLAGE_FRAME_RESIDS.length; row++) {
			final int count = row + 2;
			final int maskNum = WorkSpace.COLLAGE_INDEX_NUM[row][0];
			ImageView frame = new ImageView(this);
			frame.setImageResource(WorkSpace.getFrameResourceId(maskNum));
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setGrid(maskNum, count);
				}
			});
			frames.addView(frame, new LinearLayout.LayoutParams(thumbSize, thumbSize));
		}
		scroll.addView(frames);
		root.addView(scroll);

		setContentView(root);
		setGrid(WorkSpace.COLLAGE_INDEX_NUM[0][0], 2);
	}

	/** Shows a work layer of count cells; photos already picked keep their cells. */
	private void setGrid(int maskNum, int count) {
		WorkSpace._gridNumber = maskNum;
		mLayoutWork.removeAllViews();
		WorkSpace.workLayer = new GridImagesView(this, count);
		mLayoutWork.addView(WorkSpace.workLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WorkSpace.layerStickers = new RelativeLayout(this);
		mLayoutWork.addView(WorkSpace.layerStickers, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Opens the gallery to pick the photo of cell index. */
	public void selectImage(int index) {
		mSelIndex = index;
		Intent intent = new Intent(this, GalleryAllActivity.class);
		intent.putExtra("key_one_select", true);
		intent.putExtra(GlobalConst.KEY_IS_COLLAGE, true);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK && data != null && mSelIndex >= 0) {
				String path = data.getStringExtra("key_dst_path");
				Bitmap bitmap = Utils.getSafeDecodeBitmap(path, OUTPUT_SIZE);
				if (bitmap != null) {
					if (WorkSpace.imageBitmaps[mSelIndex] != null) {
						WorkSpace.imageBitmaps[mSelIndex].recycle();
					}
					WorkSpace.imageBitmaps[mSelIndex] = bitmap;
					WorkSpace.imageUris[mSelIndex] = Uri.fromFile(new File(path));
					WorkSpace.workLayer.invalidate();
				}
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveAndUpload() {
		GridImagesView grid = WorkSpace.workLayer;
		for (int i = 0; i < grid.getCount(); i++) {
			if (WorkSpace.imageBitmaps[i] == null) {
				Toast.makeText(this, "사진을 " + grid.getCount() + "장 선택해주세요", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Bitmap collage = Bitmap.createBitmap(WorkSpace.width, WorkSpace.height, Bitmap.Config.ARGB_8888);
		grid.drawCollage(new Canvas(collage), WorkSpace.width, WorkSpace.height);
		new File(GlobalConst.PRINT_COLLAGE_DIR).mkdirs();
		String path = String.format("%s/collage_%d.jpg", GlobalConst.PRINT_COLLAGE_DIR, System.currentTimeMillis());
		Utils.saveBitmap2FileWith72Dpi(collage, path, Bitmap.CompressFormat.JPEG);
		collage.recycle();

		PrintContents.PrintFile file = new PrintContents.PrintFile();
		file.setImagePathInfo(path);
		file.m_lSize = new File(path).length();
		PrintContents.lstPrintFiles.clear();
		PrintContents.lstPrintFiles.add(file);

		Intent intent = new Intent(this, CollageUploadActivity.class);
		intent.putExtra("key_size_id", mSizeId);
		intent.putExtra("key_tidx", mTidx);
		startActivity(intent);
	}
}
