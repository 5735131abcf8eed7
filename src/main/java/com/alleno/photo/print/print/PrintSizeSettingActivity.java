/*
 * Lets the user review every photo queued in the shared PrintContents.lstPrintFiles list and set
 * its print count, size, finish, retouch flag and border option, with a running price summary. The
 * "key_from_where" extra chooses one of three size catalogs in GlobalStat: polaroid, square, or
 * the regular one as the fallback. Almost every method switches on it to pick that catalog.
 * onCreate reads the extras, builds the summary grid, then either shows the rows at once or first
 * renders framed polaroid or square images to disk on a background task. Each row's preview is
 * drawn by a ShowImageProcess task, and crop or filter edits come back through onActivityResult to
 * refresh that row. m_nSelLocalFileCnt must stay equal to the list size, because the row adapter
 * and the bulk setters count by it.
 */
package com.alleno.photo.print.print;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.CropRotateActivity;
import com.alleno.photo.CustomProgressDialog;
import com.alleno.photo.FilterActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.GlobalStat.PrintSizeInfo;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.contents.PrintContents.PrintFile;
import com.alleno.photo.dialog.AlertWifiDlg;
import com.alleno.photo.print.print.polaroid.PrintPolaroidSizeListActivity;
import com.alleno.photo.print.print.square.PrintSquareSizeListActivity;
import com.alleno.photo.utils.MyPaint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PrintSizeSettingActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Per-photo row adapter; it stays null until showList runs, which is after the wait or render
	 * task for most origins.
	 */
	SettingItemAdapter m_adapterSettings;
	GridView m_grdLstSettings;
	/**
	 * Number of rows shown. It starts as the list size, drops by one on each single delete and
	 * goes to zero on delete-all, and it is the loop bound for the bulk setters and the row count
	 * of the adapter.
	 */
	int m_nSelLocalFileCnt = 0;

	/**
	 * Summary grid with one header column plus one column per catalog size, three rows high: size,
	 * price and quantity.
	 */
	GridView m_grdTotalLst;
	TotalItemAdapter m_totalAdapter;

	GlobalStat globalStat;

	/**
	 * Origin code from the intent; any value not matched by the polaroid or square cases falls
	 * through to the regular catalog in most switches.
	 */
	int m_nFromWhere = -1;
	/**
	 * Size id from the intent; a negative value aborts onCreate, otherwise it is only passed on to
	 * the bulk-setting and upload screens.
	 */
	int m_nSizeId;
	/**
	 * Zero enables the add-size button in initView; the value is also forwarded to the upload
	 * screen.
	 */
	int m_nTidx;

	/**
	 * Scale applied to every pixel layout in the square and polaroid renderers; with 3 the square
	 * output is 576 × 3 = 1728 pixels per side.
	 */
	int m_nMultiplier = 3;

	/**
	 * Row index saved just before launching a crop or filter editor, so the REQ_CODE_PRINT_EDIT
	 * result can find the file again.
	 */
	private int mSelPosition;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Glossy maps to light index 0 and matte to 1; edited maps to retouch index 0 and unedited to
	 * 1. The edited flag is only pushed to the files when a retouch radio button changes it.
	 */
	private boolean m_bGlossy = true, m_bEdited = true;

	/**
	 * Bytes in one mebibyte, 1024 × 1024.
	 */
	public static final long MByte = 1048576;

	/**
	 * Request codes that onActivityResult uses to tell the bulk-setting result from the
	 * single-photo edit result.
	 */
	public static final int REQ_CODE_SETTING_TOTAL = 30;
	public static final int REQ_CODE_PRINT_EDIT = 31;

	/**
	 * Message 0 drives the auto-hide of the summary panel. When the panel is visible, it slides
	 * the data block up and then hides the panel. When the panel is hidden, it just re-arms
	 * itself. Either way a new check is queued about every 2 seconds for as long as the activity
	 * lives.
	 */
	Handler mTotalListHideHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (findViewById(R.id.total_list_container).getVisibility() == View.VISIBLE)
			{
				// Converts 161 dp to pixels for the current screen, for example 322 px at density
				// 2.0, and the animation moves from 0 to minus that value on the Y axis.
				float dip = 161;
				float fromY0 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
				TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -fromY0);
				anim.setDuration(2000);
				anim.setAnimationListener(new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// The view is only set to GONE when the slide ends, so the panel stays
						// visible while it animates and the arrow flips back to the down icon.
						findViewById(R.id.total_list_container).setVisibility(View.GONE);
						ImageButton b = (ImageButton) findViewById(R.id.expand_button);
						b.setImageResource(R.drawable.arrow_down_red);
						// Queues the next check, so if the user expands the panel again it hides
						// itself about 2 seconds later.
						setTimeForHideTotalList();
					}
				});
				anim.setZAdjustment(-10);
				findViewById(R.id.liListData).startAnimation(anim);
			}
			else
			{
				// The panel is already hidden, so the check is only queued again with the same
				// 2-second delay.
				mTotalListHideHandler.removeMessages(0);
				mTotalListHideHandler.sendEmptyMessageDelayed(0, 2000);
			}
		}
	};

	/**
	 * The extras must be read before initView, because the title button, the catalog choice and
	 * the first price total all depend on m_nTidx and m_nFromWhere.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// setStatusBarColor only exists from API 21, so older devices keep the default colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
	    	getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		
		setContentView(R.layout.activity_print_size_setting);

		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);

		// A missing or negative size id leaves nothing to configure, so the screen closes before
		// any view or task is set up.
		if (m_nSizeId < 0)
		{
			Toast.makeText(this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		globalStat = (GlobalStat) getApplication();

		options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();

		// Taken before initView because calc_total_price prints this count in the summary label.
		m_nSelLocalFileCnt = PrintContents.lstPrintFiles.size();

		initView();	

		// Regular print-setting rows need no pre-rendered files, so the list is shown at once
		// behind a fixed 2.5-second wait dialog. Every other origin, including WHERE_PRINT_SIZE,
		// goes through TaskInitPacks, which shows the list only after rendering.
		if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING){
			showList();
			new TaskWaiting().execute();
		} else 
			new TaskInitPacks().execute((Void[]) null);
		
		setGoogleAnalytics("사진인화 설정");
	}

	/**
	 * Removing first keeps at most one hide check pending, so repeated calls just restart the
	 * 2-second countdown.
	 */
	public void setTimeForHideTotalList()
	{
		mTotalListHideHandler.removeMessages(0);
		mTotalListHideHandler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * init_total_lst must run before calc_total_price, because the latter calls
	 * notifyDataSetChanged on m_totalAdapter, which init_total_lst creates.
	 */
	private void initView()
	{
		TextView tvTitle = (TextView) findViewById(R.id.txtTopTitle);
		tvTitle.setText(R.string.title_setting_print);

		// The add-size button appears only when m_nTidx is 0; any other value hides it.
		if (m_nTidx == 0)
		{
			TextView btnAdd = (TextView) findViewById(R.id.btnTopLeft);
			btnAdd.setText(R.string.btn_add_size);
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(this);
		}
		else
		{
			findViewById(R.id.btnTopLeft).setVisibility(View.GONE);
		}
		TextView btnNext = (TextView) findViewById(R.id.btnTopRight);
		btnNext.setText(R.string.btn_next);
		btnNext.setVisibility(View.VISIBLE);
		btnNext.setOnClickListener(this);

		findViewById(R.id.btnDeleteAll).setOnClickListener(this);
		findViewById(R.id.btnSetAll).setOnClickListener(this);

		findViewById(R.id.rb_glossy).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicking the radio that is already selected returns early, so the files are not
				// rewritten for no change.
				if (m_bGlossy)
					return;

				m_bGlossy = true;

				setGlossy();
			}
		});

		findViewById(R.id.rb_matte).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!m_bGlossy)
					return;

				m_bGlossy = false;

				setGlossy();
			}
		});

		findViewById(R.id.rb_edited).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_bEdited)
					return;

				m_bEdited = true;

				setRetouch();
			}
		});

		findViewById(R.id.rb_unedited).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!m_bEdited)
					return;

				m_bEdited = false;

				setRetouch();
			}
		});

		// total list
		findViewById(R.id.total_list_expander).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both the expander strip and the arrow button toggle the same panel and swap the
				// arrow icon to match.
				if (findViewById(R.id.total_list_container).getVisibility() == View.GONE)
				{
					((ImageButton) findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_up);
					findViewById(R.id.total_list_container).setVisibility(View.VISIBLE);
				}
				else
				{
					((ImageButton) findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_down_red);
					findViewById(R.id.total_list_container).setVisibility(View.GONE);
				}
			}
		});

		findViewById(R.id.expand_button).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (findViewById(R.id.total_list_container).getVisibility() == View.GONE)
				{
					((ImageButton) findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_up);
					findViewById(R.id.total_list_container).setVisibility(View.VISIBLE);
				}
				else
				{
					findViewById(R.id.total_list_container).setVisibility(View.GONE);
					((ImageButton) findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_down_red);
				}
			}
		});

		m_grdTotalLst = (GridView) findViewById(R.id.total_gridview);

		init_total_lst();

		calc_total_price();

		// The finish shown is taken from the first file, and setGlossy then writes it to every
		// file so they all share one finish. An empty list reads as 0, which means glossy.
		m_bGlossy = (getPrintLightByFirst() == 0 ? true : false);
		setGlossy();
	}

	/**
	 * With four sizes in the chosen catalog the grid gets five columns, the extra one holding the
	 * row labels. The auto-hide countdown also starts here.
	 */
	private void init_total_lst()
	{
		ArrayList<PrintSizeInfo> info;
		
		switch (m_nFromWhere)
		{
		case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
		case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
			info = globalStat.getPrintPolaroidSizeInfo();
			break;
		case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
		case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
			info = globalStat.getPrintSqaureSizeInfo();
			break;
		default:
			info = globalStat.getPrintSizeInfo();
			break;
		}
		
		m_grdTotalLst.setNumColumns(info.size() + 1);
		m_grdTotalLst.setHorizontalSpacing(0);
		m_totalAdapter = new TotalItemAdapter();
		m_grdTotalLst.setAdapter(m_totalAdapter);

		setTimeForHideTotalList();
	}

	/**
	 * Sums count × price over every queued file, looking up each file's own size id in the catalog
	 * for this origin. For example, counts 3 and 2 at prices 300 and 500 give 900 + 1000 = 1900
	 * across 5 sheets.
	 */
	private void calc_total_price()
	{
		long lAmount = 0;
		int nSheet = 0;
		PrintFile f;
		TextView txt1 = (TextView) findViewById(R.id.total_list);
		TextView txt2 = (TextView) findViewById(R.id.total_price);

		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
		{
			f = PrintContents.lstPrintFiles.get(i);
			PrintSizeInfo info;
			switch (m_nFromWhere)
			{
			case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
			case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
				info = globalStat.getPrintPolaroidSizeInfoBySizeId(f.m_nSizeId);
				break;
			case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
			case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
				info = globalStat.getPrintSqaureSizeInfoBySizeId(f.m_nSizeId);
				break;
			default:
				info = globalStat.getPrintSizeInfoBySizeId(f.m_nSizeId);
				break;
			}
			// The price is parsed with Long.valueOf, so it must be a plain digit string or a
			// NumberFormatException is thrown. Widening to long keeps large totals from
			// overflowing int.
			lAmount += f.m_nPrintCount * Long.valueOf(info.m_lPrice);
			nSheet += f.m_nPrintCount;
		}

		// Groups thousands with commas, for example 1234567 → "1,234,567" and 0 → "0".
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");

		// The first label is built from an HTML-formatted resource with the photo count and
		// amount; the second label shows the sheet count and the same amount.
		txt1.setText(Html.fromHtml(String.format(getResources().getString(R.string.total_print_list), m_nSelLocalFileCnt, commaFormatter.format(lAmount))));
		txt2.setText(String.format(getResources().getString(R.string.total_print_price), nSheet, commaFormatter.format(lAmount)));

		// The summary grid's quantity row is derived from the files, so it has to be redrawn after
		// any count or size change.
		m_totalAdapter.notifyDataSetChanged();
	}

	/**
	 * Serves the summary cells. The grid lays positions out row by row, so position / (sizes + 1)
	 * is the grid row and position % (sizes + 1) is the column, even though the variables are
	 * named the other way round.
	 */
	class TotalItemAdapter extends BaseAdapter
	{
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");

		@Override
		public int getCount()
		{
			ArrayList<PrintSizeInfo> info;
			switch (m_nFromWhere)
			{
			case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
			case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
				info = globalStat.getPrintPolaroidSizeInfo();
				break;
			case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
			case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
				info = globalStat.getPrintSqaureSizeInfo();
				break;
			default:
				info = globalStat.getPrintSizeInfo();
				break;
			}
			// Three grid rows (size, price, quantity) times one header column plus one column per
			// size.
			return (3) * (info.size() + 1);
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int nFileIdx = 0;
			PrintFile f;
			TotalViewHolder holder;
			View view = convertView;
			if (convertView == null)
			{
				view = getLayoutInflater().inflate(R.layout.item_total, parent, false);
				holder = new TotalViewHolder();
				holder.text = (TextView) view.findViewById(R.id.simple_text);
				holder.defaultColors = holder.text.getTextColors();
				view.setTag(holder);
			}
			else
			{
				holder = (TotalViewHolder) view.getTag();
			}

			ArrayList<PrintSizeInfo> info;
			
			switch (m_nFromWhere)
			{
			case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
			case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
				info = globalStat.getPrintPolaroidSizeInfo();
				break;
			case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
			case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
				info = globalStat.getPrintSqaureSizeInfo();
				break;
			default:
				info = globalStat.getPrintSizeInfo();
				break;
			}
			
			// With 4 sizes there are 5 columns; position 7 gives cols = 1 and rows = 2, so the
			// cell shows the price of catalog entry 1.
			int cols = position / (info.size() + 1);
			int rows = position % (info.size() + 1);
			// Reused cells may still carry the price colour, so the colour inflated from the
			// layout is restored first.
			holder.text.setTextColor(holder.defaultColors);
			
			// Column 0 holds the fixed row labels.
			if (rows == 0)
			{
				switch (cols)
				{
					case 0:
						holder.text.setText("사이즈(인치)");
						break;
			
					case 1:
						holder.text.setText("할인가격");
						break;
			
					case 2:
						holder.text.setText("수량");
						break;
				}
			}
			else
			{
				switch (cols)
				{
					case 0:
						holder.text.setText(info.get(rows - 1).m_strSize);
						break;
						
					case 1:
						// Only the price row uses this fixed opaque colour; the reset above undoes
						// it when the view is reused.
						holder.text.setTextColor(0xffc32f07);
						holder.text.setText(info.get(rows - 1).m_lPrice);
						break;
						
					case 2:
						// Adds up the print counts of every file whose size id matches this
						// column's size; for files (A,2), (B,1), (A,3) the column for A shows 5.
						int nCount = 0;
						while (nFileIdx < PrintContents.lstPrintFiles.size())
						{
							f = PrintContents.lstPrintFiles.get(nFileIdx++);
							if (f.m_nSizeId == info.get(rows - 1).m_nSizeId)
								nCount += f.m_nPrintCount;
						}
						holder.text.setText(String.valueOf(nCount));
						break;
				}
			}
			return view;
		}
	}

	/**
	 * Caches the cell's text view and the colour it was inflated with, so getView can restore that
	 * colour.
	 */
	class TotalViewHolder
	{
		TextView text;
		ColorStateList defaultColors;
	}

	/**
	 * Builds a fresh adapter on every call, which forces all rows to rebind; it runs again after
	 * bulk settings return.
	 */
	private void showList()
	{
		m_grdLstSettings = (GridView) findViewById(R.id.gridList);
		m_grdLstSettings.setCacheColorHint(0);
		m_adapterSettings = new SettingItemAdapter();
		m_grdLstSettings.setAdapter(m_adapterSettings);
	}

	/**
	 * Returns 0, which means glossy, when the list is null or empty; otherwise it returns the
	 * first file's light index.
	 */
	private int getPrintLightByFirst()
	{
		if (PrintContents.lstPrintFiles == null)
			return 0;

		if (PrintContents.lstPrintFiles.size() < 1)
			return 0;

		return PrintContents.lstPrintFiles.get(0).m_nLightIndex;
	}
	
	/**
	 * Writes to the first m_nSelLocalFileCnt entries, which relies on that count matching the list
	 * size.
	 */
	private void setAllPrintLight(int nLight)
	{
		for (int i = 0; i < m_nSelLocalFileCnt; i++)
		{
			PrintFile f = PrintContents.lstPrintFiles.get(i);
			f.m_nLightIndex = nLight;
		}
	}

	/**
	 * Glossy sets light index 0 and matte sets 1, applied to every shown file.
	 */
	private void setGlossy()
	{
		if (m_bGlossy)
			setAllPrintLight(0);
		else
			setAllPrintLight(1);
	}

	private void setAllPrintRetouch(int nRetouch)
	{
		for (int i = 0; i < m_nSelLocalFileCnt; i++)
		{
			PrintFile f = PrintContents.lstPrintFiles.get(i);
			f.m_nRetouchIndex = nRetouch;
		}
	}

	/**
	 * Edited sets retouch index 0 and unedited sets 1, applied to every shown file.
	 */
	private void setRetouch()
	{
		if (m_bEdited)
			setAllPrintRetouch(0);
		else
			setAllPrintRetouch(1);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Opens the size list for the current catalog and passes the matching *_SETTING origin
			// so that screen comes back in setting mode. This screen then finishes.
			case R.id.btnTopLeft:
			{
				Intent intent;
				switch (m_nFromWhere)
				{
				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
					intent = new Intent(this, PrintPolaroidSizeListActivity.class);
					intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_POLARIOD_SETTING);
					break;
				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
					intent = new Intent(this, PrintSquareSizeListActivity.class);
					intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SQUARE_SETTING);
					break;
				default:
					intent = new Intent(this, PrintSizeListActivity.class);
					intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SETTING);
					break;
				}
				
				overridePendingTransition(0, 0);
				startActivity(intent);
				finish();
				break;
			}
			case R.id.btnTopRight:
			{
				// Next does nothing when no photos remain.
				if (m_nSelLocalFileCnt < 1)
					return;

				// When the user has opted out of the Wi-Fi notice, the upload starts straight
				// away; otherwise the dialog's wording depends on whether the device is on Wi-Fi.
				SharedPreferences settings = getSharedPreferences("stylephoto", 0);
				Boolean noshow_wifi_alert = settings.getBoolean("noshow_wifi_alert", false);

				if (noshow_wifi_alert)
				{
					gotoUpload();
				}
				else
				{
					AlertWifiDlg dlg;
					if (Utils.isConnectedOnWifi(PrintSizeSettingActivity.this))
					{
						dlg = new AlertWifiDlg(PrintSizeSettingActivity.this, R.string.notice_wifi_yes, true, false);
					}
					else
						dlg = new AlertWifiDlg(PrintSizeSettingActivity.this, R.string.notice_wifi_no, true, true);

					dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
					{

						@Override
						public void onDismiss(DialogInterface dialog)
						{
							// The upload only proceeds if the dialog recorded a positive answer
							// before it was dismissed; cancelling leaves the user on this screen.
							boolean bis_next = ((AlertWifiDlg) dialog).m_bResult;

							if (bis_next)
							{
								gotoUpload();
							}
						}
					});

					dlg.show();
				}
			}
				break;

			case R.id.btnDeleteAll:
				// Deleting with an empty list shows a toast instead of a confirmation.
				if (m_nSelLocalFileCnt < 1)
				{
					Toast.makeText(this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}

				// 전체 삭제
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(PrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("전체사진을 삭제하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// 선택 해제
							for (int i = 0; i < m_nSelLocalFileCnt; i++)
							{
								// Each file's selection is reset before the shared list is
								// emptied, then the count is zeroed and both the rows and the
								// totals are refreshed.
								PrintFile f = PrintContents.lstPrintFiles.get(i);
								f.resetSelection();
							}

							PrintContents.lstPrintFiles.clear();

							m_nSelLocalFileCnt = 0;

							m_adapterSettings.notifyDataSetChanged();

							calc_total_price();

						}
					}).setNegativeButton("아니요", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}
				break;

			case R.id.btnSetAll:
				// 일괄설정
				if (m_nSelLocalFileCnt < 1)
				{
					Toast.makeText(this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent(this, PrintSizeSettingTotalActivity.class);
				intent.putExtra("key_from_where", m_nFromWhere);
				intent.putExtra("key_size_id", m_nSizeId);
				overridePendingTransition(0, 0);
				startActivityForResult(intent, REQ_CODE_SETTING_TOTAL);
				break;
		}
	}

	/**
	 * Forwards the origin, tidx and size id to the upload screen and finishes, so going back from
	 * upload does not return here.
	 */
	private void gotoUpload()
	{
		// start print upload activity
		Intent intent = new Intent(PrintSizeSettingActivity.this, PrintUploadActivity.class);
		intent.putExtra("key_from_where", m_nFromWhere);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_size_id", m_nSizeId);
		overridePendingTransition(0, 0);
		startActivity(intent);

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results from either editor are ignored.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == REQ_CODE_SETTING_TOTAL)
		{
			// The bulk screen may have changed every file, so the finish is re-read from the first
			// file, the rows are rebuilt and the totals recomputed.
			if (PrintContents.lstPrintFiles.get(0).m_nLightIndex == 0)
				m_bGlossy = true;
			else
				m_bGlossy = false;

			setGlossy();
			showList();

			calc_total_price();
		}
		else if (requestCode == REQ_CODE_PRINT_EDIT)
		{
			// 이미지 변경
			PrintFile f = PrintContents.lstPrintFiles.get(mSelPosition);
			// An edited photo drops its effect index and is marked changed, so later renders read
			// getRealPrintFilePath instead of the original path.
			f.m_nEffectIdx = 0;
			f.m_bChanged = true;
			
			// Polaroid and square rows show a pre-rendered file, so that file is regenerated here
			// on the UI thread. Regular rows simply redraw their preview from the edited image on
			// the next bind.
			if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
			{
				updatePolaroidCompleted(f);
			}
			else if (m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE)
			{
				updateSquareCompleted(f);
			}
			
			m_adapterSettings.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back always asks for confirmation; only "yes" finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(PrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("사진인화를 취소하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				PrintSizeSettingActivity.this.finish();
			}
		}).setNegativeButton("아니요", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				return;
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy()
	{
		// Drops the pending hide check so the handler does not touch views after the activity is
		// gone.
		mTotalListHideHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Preview tasks still running; each one removes itself when it completes or is cancelled.
	 */
	ArrayList<ShowImageProcess> mListImageProcess = new ArrayList<ShowImageProcess>();
	
	/**
	 * A recycled row reuses its ImageView, so any earlier task bound to the same view is marked
	 * finished and cancelled before the new one starts. That way an older bitmap can never
	 * overwrite the newer preview.
	 */
	private void AddNewImageProcess(ShowImageProcess p)
	{
		for(ShowImageProcess i : mListImageProcess)
		{
			if(i.curImageView.equals(p.curImageView))
			{
				i.isFinished = true;
				i.cancel(true);
			}
		}
		
		p.execute((Void[])null);
		mListImageProcess.add(p);
	}

	/**
	 * Builds one row's preview off the UI thread. Non-regular origins load the pre-rendered file.
	 * Regular origins either pad the whole photo to the print aspect (options other than 2 and 3)
	 * or shade the parts that would be trimmed (options 2 and 3).
	 */
	private class ShowImageProcess extends AsyncTask<Void, Void, Void>
	{
		public ImageView curImageView;
		public PrintFile printFile;
		private Bitmap bitmap;
		
		public Boolean isFinished = false;

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Edited photos are drawn from the edited file, and untouched ones from their
				// original path.
				String filename_modified = "";
				if(printFile.m_bChanged)
				{
					filename_modified = printFile.getRealPrintFilePath();
				}
				else
				{
					filename_modified = printFile.m_strFullPath;
				}
				
				PrintSizeInfo info = null;				
				switch (m_nFromWhere)
				{
				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
					info = globalStat.getPrintPolaroidSizeInfoBySizeId(printFile.m_nSizeId);
					break;
				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
					info = globalStat.getPrintSqaureSizeInfoBySizeId(printFile.m_nSizeId);
					break;
				default:
					info = globalStat.getPrintSizeInfoBySizeId(printFile.m_nSizeId);
					break;
				}
				
				// An unknown size id closes the screen on the UI thread, and the task returns
				// without a bitmap.
				if (info == null)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(PrintSizeSettingActivity.this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
							finish();
						}
					});
					return null;
				}
				
				float size_aspect[] = info.getSizeAspects();
				float sx = size_aspect[0];
				float sy = size_aspect[1];
				
				// The two size values are swapped for landscape photos so the frame follows the
				// photo. A portrait photo at 4 × 6 gives aspect 6/4 = 1.5, and a landscape one
				// gives 4/6 ≈ 0.667.
				if (printFile.getRWidth() > printFile.getRHeight())
				{
					sx = size_aspect[1];
					sy = size_aspect[0];
				}
				
				float aspect = sy / sx;
				
				// Polaroid and square rows show the image already written by
				// updatePolaroidCompleted or updateSquareCompleted.
				if(m_nFromWhere != GlobalConst.WHERE_PRINT_SETTING && m_nFromWhere != GlobalConst.WHERE_PRINT_SIZE)
				{
					bitmap = Utils.getSafeDecodeBitmap(UtilsMe.getPrintCompletedImagePath(printFile.m_lThumbnailId, printFile.m_strExtId), 256);
				}
				else if(printFile.m_nPrintOption != 3 
						&& printFile.m_nPrintOption != 2)
				{
					// Fits the whole photo inside a frame of the print aspect. Source 300×200 at
					// aspect 1.5: ratio 0.667 < 1.5, so ix = 300, iy = 6 × (300/4) = 450, offy =
					// 125, and the photo sits at y 125–325 between white bands.
					Bitmap src_bitmap = Utils.getSafeDecodeBitmap(filename_modified, 256);
					
					float offx = 0f, offy = 0f;
					float ix = 0f, iy = 0f;
					
					float ratio = (float)src_bitmap.getHeight() / (float)src_bitmap.getWidth();
					// A photo taller than the frame keeps its height and is centred horizontally
					// instead, with offx holding the side padding.
					if(ratio >= aspect)
					{
						iy = src_bitmap.getHeight();
						ix = sx * (iy / sy);
						offx = (ix - src_bitmap.getWidth()) / 2.0f;
					}
					else
					{
						ix = src_bitmap.getWidth();
						iy = sy * (ix / sx);
						offy = (iy - src_bitmap.getHeight()) / 2.0f;
					}
					
					Bitmap converted_bitmap = Bitmap.createBitmap((int)ix, (int)iy, Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(converted_bitmap);
					Paint paint = new MyPaint();
					
					// White background first, so the padding bands show as white.
					paint.setARGB(255, 255, 255, 255);
					c.drawRect(new Rect(0, 0, (int)ix, (int)iy), paint);
					Rect srcRect = new Rect(0, 0, src_bitmap.getWidth(), src_bitmap.getHeight());
					Rect desRect = new Rect((int)offx, (int)offy, (int)(ix - offx), (int)(iy - offy));
					c.drawBitmap(src_bitmap, srcRect, desRect, paint);					
					src_bitmap.recycle();
					
					paint = new Paint();
					paint.setStyle(Paint.Style.STROKE);
					paint.setAntiAlias(true);
					
					// The border width scales with the preview, one thirty-second of its width; at
					// 320 px that is a 10 px white stroke inset by 5 + 2 px. Since the stroke is
					// centred on the rectangle, its outer edge lands 2 px inside the image.
					float unit = ix / 32.0f;
					float half_unit = unit / 2.0f;
					int width_white = 2;
					int width_red = 1;
					int color_white = Color.rgb(255, 255, 255);
					int color_red = Color.rgb(255, 0, 0);					
					
					if(printFile.m_nPrintOption == 1)
					{
						int inset = (int)half_unit + width_white;
						paint.setStrokeWidth(unit);
						paint.setColor(color_white);
						c.drawRect(new Rect(inset, inset, (int)ix - inset, (int)iy - inset), paint);
					}
					
					// A 2 px red outline centred 1 px in covers the outermost two pixels in every
					// mode of this branch.
					paint.setStrokeWidth(2.0f);
					paint.setColor(color_red);
					c.drawRect(new Rect(width_red, width_red, (int)ix - width_red, (int)iy - width_red), paint);
					
					bitmap = converted_bitmap;
				}
				else
				{
					// Keeps the photo at full size and computes a centred crop window of the print
					// aspect. Source 300×200 at aspect 1.5: 1.5 > 0.667, so the window is 133×200
					// at x = 150 − 66 = 84, y = 0.
					Bitmap src_bitmap = Utils.getSafeDecodeBitmap(filename_modified, 256);
					int larger_width = src_bitmap.getWidth();
					int larger_height = src_bitmap.getHeight();
					
					Bitmap converted_bitmap = Bitmap.createBitmap(larger_width, larger_height, Bitmap.Config.ARGB_8888);
					
					Canvas c = new Canvas(converted_bitmap);
					Paint paint = new MyPaint();
					Rect srcRect = new Rect(0, 0, src_bitmap.getWidth(), src_bitmap.getHeight());
					Rect desRect = new Rect(0, 0, src_bitmap.getWidth(), src_bitmap.getHeight());
					
					c.drawBitmap(src_bitmap, srcRect, desRect, paint);
					src_bitmap.recycle();
					
					int cropped_x = (int)((float)converted_bitmap.getWidth() / 2.0f);
					int cropped_y = (int)((float)converted_bitmap.getHeight() / 2.0f);
					int cropped_width = 0;
					int cropped_height = 0;
					
					if(aspect > (float)converted_bitmap.getHeight() / (float)converted_bitmap.getWidth())
					{
						cropped_height = converted_bitmap.getHeight();
						cropped_width = (int)((sx / sy) * (float)cropped_height);
						
						cropped_x = cropped_x - (int)(cropped_width / 2.0f);
						cropped_y = 0;
					}
					else
					{
						cropped_width = converted_bitmap.getWidth();
						cropped_height = (int)(aspect * (float)cropped_width);
						
						cropped_x = 0;
						cropped_y = cropped_y - (int)(cropped_height / 2.0f);
					}						
					
					// 4개 영역 반투명 처리
					paint.setARGB(180, 242, 242, 242);
					// The four areas outside the crop window are covered with translucent light
					// grey, alpha 180 of 255, to show what the trim will cut off.
					c.drawRect(0, 0, cropped_x, converted_bitmap.getHeight(), paint); //left
					c.drawRect(cropped_x, 0, cropped_x + cropped_width, cropped_y, paint); // top
					c.drawRect(cropped_x, cropped_y + cropped_height, cropped_x + cropped_width, converted_bitmap.getHeight(), paint); // bottom
					c.drawRect(cropped_x + cropped_width, 0, converted_bitmap.getWidth(), converted_bitmap.getHeight(), paint); // right		
									
					paint = new Paint();
					paint.setStyle(Paint.Style.STROKE);
					paint.setAntiAlias(true);
					
					float unit = cropped_width / 32.0f;
					float half_unit = unit / 2.0f;
					int width_white = 2;
					int width_red = 1;
					int color_white = Color.rgb(255, 255, 255);
					int color_red = Color.rgb(255, 0, 0);
					
					// Option 2 outlines the crop window in red only; option 3 adds a white inner
					// border one thirty-second of the window width thick before the red outline.
					if(printFile.m_nPrintOption == 2)
					{
						paint.setStrokeWidth(2.0f);
						paint.setColor(color_red);
						c.drawRect(new Rect(cropped_x + width_red, cropped_y + width_red, cropped_x + cropped_width - width_red, cropped_y + cropped_height - width_red), paint);
					}
					else
					{
						paint.setStrokeWidth(unit);
						paint.setColor(color_white);
						c.drawRect(new Rect(cropped_x + (int)half_unit + width_white, cropped_y + (int)half_unit + width_white, cropped_x + cropped_width - (int)half_unit - width_white, cropped_y + cropped_height - (int)half_unit - width_white), paint);
						
						paint.setStrokeWidth(2.0f);
						paint.setColor(color_red);
						c.drawRect(new Rect(cropped_x + width_red, cropped_y + width_red, cropped_x + cropped_width - width_red, cropped_y + cropped_height - width_red), paint);
					}
					
					bitmap = converted_bitmap;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// Cancelled tasks leave the list here, since onPostExecute is skipped for them.
			mListImageProcess.remove(this);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// A task superseded through AddNewImageProcess still finishes its work but leaves the
			// view alone; either way it removes itself from the list.
			if(isCancelled())
				return;
			
			try
			{
				if(!isFinished)
					curImageView.setImageBitmap(bitmap);	
				mListImageProcess.remove(this);
			}
			catch(Exception ex)
			{
				
			}
		}
	}

	/**
	 * Shows a non-cancelable wait dialog for a fixed 2.5 seconds while the rows of a regular print
	 * setting load.
	 */
	private class TaskWaiting extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		
		@Override
		protected void onPreExecute()
		{

			super.onPreExecute();
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait = new ProgressDialog(PrintSizeSettingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try{
				Thread.sleep(2500);
			}catch(Exception ex){
				ex.printStackTrace();
			}	
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait = null;
		}
	}
	
	/**
	 * The dialog text names the polaroid or square job, and the regular origins keep the dialog's
	 * default text. The rows are only shown after every file is rendered, so previews never read a
	 * half-written image.
	 */
	private class TaskInitPacks extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;

		public TaskInitPacks()
		{
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if (m_dlgWait != null && m_dlgWait.isShowing())
				m_dlgWait.dismiss();
			
			m_dlgWait = new CustomProgressDialog(PrintSizeSettingActivity.this);
			m_dlgWait.setTitle("");
			
			if(m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING 
					|| m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
			{				
				m_dlgWait.setMessage(getResources().getString(R.string.making_polaroid));
			}	
			else if(m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING ||
					m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE)
			{				
				m_dlgWait.setMessage(getResources().getString(R.string.making_square));
			}
			
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The dialog is passed in so the background loop can post progress back to it.
			initImages(m_dlgWait);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			showList();
		}
	}
	
	/**
	 * Runs on the background thread and renders each file for polaroid or square origins; regular
	 * origins render nothing but still step the progress. An empty list skips the loop, so the
	 * percentage never divides by zero.
	 */
	private void initImages(final ProgressDialog dlgWait)
	{
		final ArrayList<PrintFile> files = (ArrayList<PrintFile>)PrintContents.lstPrintFiles;
		for(int i = 0; i < files.size(); i++)
		{
			if(m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING 
					|| m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
			{
				updatePolaroidCompleted(files.get(i));
			}
			else if(m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING ||
					m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE)
			{
				updateSquareCompleted(files.get(i));
			}
			
			// Whole-number percent after each file: with 3 files it reports 33, 66 and 100. The
			// final copy is what lets the UI-thread runnable read it.
			final int progresserValue = (i + 1) * 100 / files.size();
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					dlgWait.setProgress(progresserValue);}});
		}
	}
	
	/**
	 * Writes a square print image: a 576×576 canvas (times the multiplier) with the centre-cropped
	 * photo in a 536-pixel square at offset 23, the frame drawable stretched over the whole
	 * canvas, and a 2 px dark outline. The result is saved as a 72-dpi JPEG under the path built
	 * from the thumbnail id and extension id. Size id is not read here.
	 */
	private void updateSquareCompleted(PrintFile file)
	{
		String filename_modified = "";
		if(file.m_bChanged)
		{
			filename_modified = file.getRealPrintFilePath();
		}
		else
		{
			filename_modified = file.m_strFullPath;
		}
				
		Bitmap 	frame_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sq_frame_1);
		Bitmap	src_bitmap = Utils.getSafeDecodeBitmap(filename_modified, 0);
		Bitmap	final_bitmap = Bitmap.createBitmap(576 * m_nMultiplier, 576 * m_nMultiplier, Bitmap.Config.ARGB_8888);
		
		int posx = 23 * m_nMultiplier;
		int posy = 23 * m_nMultiplier;
		int width = 536 * m_nMultiplier;
		int height = 536 * m_nMultiplier;
		
		Canvas					c = new Canvas(final_bitmap);
		Paint					p = new Paint();
		Rect srcRect;
		Rect desRect = new Rect(posx, posy, posx + width, posy + height);
		
		// The centre square of the photo is cropped: 300×400 gives rows 50–350, and 400×300 gives
		// columns 50–350.
		int src_width = src_bitmap.getWidth();
		int src_height = src_bitmap.getHeight();
		
		// 크롭 정보
		if(src_width < src_height)
			srcRect = new Rect(0, (src_height - src_width) / 2, src_width, (src_height + src_width) / 2);
		else
			srcRect = new Rect((src_width - src_height) / 2, 0, (src_width + src_height) / 2, src_height - 1);
		
		c.drawBitmap(src_bitmap, srcRect, desRect, p);
		srcRect = new Rect(0, 0, frame_bitmap.getWidth() - 1, frame_bitmap.getHeight() - 1);
		desRect = new Rect(0, 0, 576 * m_nMultiplier, 576 * m_nMultiplier);		
		c.drawBitmap(frame_bitmap, srcRect, desRect, p);
		
		Paint paint = new MyPaint();      
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(2);
	    paint.setColor(0xFF222222);
	    c.drawRect(desRect, paint);
				
		// The output path is the same one ShowImageProcess reads for non-regular rows, so each row
		// shows the latest render.
		Utils.saveBitmap2FileWith72Dpi(final_bitmap, UtilsMe.getPrintCompletedImagePath(file.m_lThumbnailId, file.m_strExtId), Bitmap.CompressFormat.JPEG);
		
		final_bitmap.recycle();		
		src_bitmap.recycle();
		frame_bitmap.recycle();
	}
	
	/**
	 * Writes a polaroid print image sized by the catalog entry. Only the 3.5 × 5 pair (511×729
	 * canvas, photo window 24–489 by 23–562) and the 4 × 6 pair (800×1200 canvas, window 37–763 by
	 * 37–900) are handled, all scaled by the multiplier.
	 */
	private void updatePolaroidCompleted(PrintFile file)
	{
		String filename_modified = "";
		if(file.m_bChanged)
		{
			filename_modified = file.getRealPrintFilePath();
		}
		else
		{
			filename_modified = file.m_strFullPath;
		}
		
		Bitmap frameBitmap = null; 
		PrintSizeInfo info = globalStat.getPrintPolaroidSizeInfoBySizeId(file.m_nSizeId);		
		RectF photoRect = null;
		Rect dstRect = new Rect(0, 0, 511 * m_nMultiplier, 729 * m_nMultiplier);
		
		float[] size_aspects = info.getSizeAspects();
		
		// 3.5 X 5.0
		if(size_aspects[0] == 3.5f && size_aspects[1] == 5.0f)
		{
			frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_1);
			photoRect = new RectF(24 * m_nMultiplier, 23 * m_nMultiplier,489 * m_nMultiplier, 562 * m_nMultiplier);
		}
		// 4.0 X 6.0
		else if(size_aspects[0] == 4.0f && size_aspects[1] == 6.0f)
		{
			frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_2);
			photoRect = new RectF(37 * m_nMultiplier,   // left
					              37 * m_nMultiplier,   // top
					              763 * m_nMultiplier,  // right
					              900 * m_nMultiplier); // bottom
			
			dstRect = new Rect(0, 0, 800 * m_nMultiplier, 1200 * m_nMultiplier);
		}
		
		Bitmap src_bitmap = Utils.getSafeDecodeBitmap(filename_modified, 0);
		Bitmap converted_bitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		
		// Centre-crops the source to the window's aspect. For the 3.5 × 5 window (about 1.159 high
		// per wide), a 1000×1500 photo keeps its width, takes 1159 rows and starts at y = 750 −
		// 579 = 171.
		int off_cx = (int)((float)src_bitmap.getWidth() / 2f);
		int off_cy = (int)((float)src_bitmap.getHeight() / 2f);
		float ar = (float)src_bitmap.getHeight() / (float)src_bitmap.getWidth();
		int height_src = 0;
		int width_src = 0;
		
		// A source that is wider than the window keeps its full height and is trimmed at the sides
		// instead.
		if(photoRect.height() / photoRect.width() > ar)
		{
			height_src = src_bitmap.getHeight();
			width_src = (int)((photoRect.width() / photoRect.height()) * height_src);
			off_cx = off_cx - (width_src / 2);
			off_cy = 0;
		}
		else
		{
			width_src = src_bitmap.getWidth();
			height_src = (int)((photoRect.height() / photoRect.width()) * width_src);
			off_cy = off_cy - (height_src / 2);
			off_cx = 0;
		}
		
		Rect srcRect = new Rect(off_cx, off_cy, off_cx + width_src, off_cy + height_src);
		
		Canvas					c = new Canvas(converted_bitmap);
		Paint					p = new MyPaint();
		
		// The photo is drawn first and the frame after it, so the frame lies on top; the dark
		// outline is then drawn around the whole canvas.
		c.drawBitmap(src_bitmap, srcRect, photoRect, p);
		c.drawBitmap(frameBitmap, new Rect(0, 0, frameBitmap.getWidth() - 1, frameBitmap.getHeight() - 1), dstRect, p);
		
		Paint paint = new MyPaint();      
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(2);
	    paint.setColor(0xFF222222);
	    c.drawRect(dstRect, paint);
			
		Utils.saveBitmap2FileWith72Dpi(converted_bitmap, UtilsMe.getPrintCompletedImagePath(file.m_lThumbnailId, file.m_strExtId), Bitmap.CompressFormat.JPEG);
	
		converted_bitmap.recycle();		
		src_bitmap.recycle();
		frameBitmap.recycle();
	} 	
	
	/**
	 * One row per shown photo; getCount follows m_nSelLocalFileCnt rather than the list itself.
	 */
	class SettingItemAdapter extends BaseAdapter
	{
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");

		public int getCount()
		{
			return m_nSelLocalFileCnt;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;

			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.item_size_print_setting, parent, false);

				holder = new ViewHolder();
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
				holder.imgFrame = (ImageView) convertView.findViewById(R.id.imgFrame);
				holder.txtPrintSize = (TextView) convertView.findViewById(R.id.txtPrintSize);
				holder.txtPrintCnt = (TextView) convertView.findViewById(R.id.txtPrintCount);
				holder.txtPhotoQuality = (TextView) convertView.findViewById(R.id.txtPhotoQuality);
				holder.imgBtnPrintCountUp = (ImageView) convertView.findViewById(R.id.imgBtnPrintCountUp);
				holder.imgBtnPrintCountDown = (ImageView) convertView.findViewById(R.id.imgBtnPrintCountDown);
				holder.imgBtnPrintSizeUp = (ImageView) convertView.findViewById(R.id.imgBtnPrintSizeUp);
				holder.imgBtnPrintSizeDown = (ImageView) convertView.findViewById(R.id.imgBtnPrintSizeDown);
				holder.btnPrintDelete = (TextView) convertView.findViewById(R.id.btnPrintDelete);
				holder.btnEdit = (TextView) convertView.findViewById(R.id.btnEdit);
				holder.btnBorder = (TextView) convertView.findViewById(R.id.btnBorder);
				holder.btnTrimming = (TextView) convertView.findViewById(R.id.btnTrimming);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				
				// For regular origins each preview bitmap is created by its task, so the reused
				// row's old bitmap is recycled before the row is rebound.
				if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING 
						|| m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE)
				{
					Drawable d = holder.imgPhoto.getDrawable();
					
					if(d != null && d instanceof BitmapDrawable)
					{					
						Bitmap b = ((BitmapDrawable)d).getBitmap();					
						if(b != null) b.recycle();
					}
				}
			}

			PrintFile f = PrintContents.lstPrintFiles.get(position);
			
			try
			{
				// Clears the image first so a reused row never shows the old, possibly recycled
				// bitmap while the new task runs.
				holder.imgPhoto.setImageBitmap(null);
				
				ShowImageProcess curProcess = new ShowImageProcess();
				curProcess.curImageView = holder.imgPhoto;
				curProcess.printFile = f;

				AddNewImageProcess(curProcess);			
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			// Pixel size is read from the file only once, when still 0; the quality text below
			// depends on it.
			if (f.m_nWidth == 0)
				f.setImageSizeFromFile();

			PrintSizeInfo info = null;
			
			// The frame overlay is hidden for every origin; an origin outside these cases leaves
			// info null and closes the screen.
			switch (m_nFromWhere)
			{
			case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
			case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
				{
					info = globalStat.getPrintPolaroidSizeInfoBySizeId(f.m_nSizeId);
					holder.imgFrame.setVisibility(View.GONE);
					holder.imgFrame.setImageResource(R.drawable.pf_frame_1);
				}
				break;
			case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
			case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
				{
					info = globalStat.getPrintSqaureSizeInfoBySizeId(f.m_nSizeId);
					holder.imgFrame.setVisibility(View.GONE);
				}
				break;
			case GlobalConst.WHERE_PRINT_SIZE:
			case GlobalConst.WHERE_PRINT_SETTING:
				{
					info = globalStat.getPrintSizeInfoBySizeId(f.m_nSizeId);
					holder.imgFrame.setVisibility(View.GONE);
				}
				break;
			}
			
			if (info == null)
			{
				Toast.makeText(PrintSizeSettingActivity.this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
				finish();
				return null;
			}

			// Quality text and colour compare the photo's pixel size with the chosen print size.
			holder.txtPrintSize.setText(info.m_strSize);
			holder.txtPhotoQuality.setText(info.getQualityString(f.m_nWidth, f.m_nHeight));
			holder.txtPhotoQuality.setTextColor(info.getQualityColor(f.m_nWidth, f.m_nHeight));
			holder.txtPrintCnt.setText(String.valueOf(f.m_nPrintCount));

			holder.imgBtnPrintCountUp.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Each handler looks the file up again by position at click time and
					// recomputes the totals after changing it.
					PrintFile f = PrintContents.lstPrintFiles.get(position);
					f.m_nPrintCount++;
					holder.txtPrintCnt.setText(String.valueOf(f.m_nPrintCount));

					calc_total_price();
				}
			});

			holder.imgBtnPrintCountDown.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PrintFile f = PrintContents.lstPrintFiles.get(position);
					// The count never goes below 1.
					if (f.m_nPrintCount > 1)
						f.m_nPrintCount--;
					else
						f.m_nPrintCount = 1;
					holder.txtPrintCnt.setText(String.valueOf(f.m_nPrintCount));

					calc_total_price();
				}
			});

			holder.imgBtnPrintSizeUp.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PrintFile f = PrintContents.lstPrintFiles.get(position);
					
					ArrayList<PrintSizeInfo> info = null;
					
					switch (m_nFromWhere)
					{
						case GlobalConst.WHERE_PRINT_SIZE:
						case GlobalConst.WHERE_PRINT_SETTING:
							info = globalStat.getPrintSizeInfo();
							break;
						case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
						case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
							info = globalStat.getPrintPolaroidSizeInfo();
							break;
						case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
						case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
							info = globalStat.getPrintSqaureSizeInfo();
							break;
					}

					// find index
					int idx = 0;
					// Finds the file's size in the catalog; if it is missing the index stays 0.
					// With ids [10, 20, 30], a file at 20 moves up to 30, and a file at 30 stays
					// put.
					for (int i = 0; i < info.size(); i++)
					{
						if (f.m_nSizeId == info.get(i).m_nSizeId)
						{
							idx = i;
							break;
						}
					}

					if (idx < info.size() - 1)
					{
						idx++;
						f.m_nSizeId = info.get(idx).m_nSizeId;
						holder.txtPrintSize.setText(info.get(idx).m_strSize);

						calc_total_price();
						
						// Polaroid renders depend on the size, so the file is redrawn; square
						// renders ignore size and are not.
						if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
						{
							updatePolaroidCompleted(f);
						}
						
						notifyDataSetChanged();
					}
				}
			});

			holder.imgBtnPrintSizeDown.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PrintFile f = PrintContents.lstPrintFiles.get(position);

					ArrayList<PrintSizeInfo> info = null;
					
					switch (m_nFromWhere)
					{
						case GlobalConst.WHERE_PRINT_SIZE:
						case GlobalConst.WHERE_PRINT_SETTING:
							info = globalStat.getPrintSizeInfo();
							break;
						case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
						case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
							info = globalStat.getPrintPolaroidSizeInfo();
							break;
						case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
						case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
							info = globalStat.getPrintSqaureSizeInfo();
							break;
					}

					// find index
					int idx = 0;
					for (int i = 0; i < info.size(); i++)
					{
						if (f.m_nSizeId == info.get(i).m_nSizeId)
						{
							idx = i;
							break;
						}
					}

					// At index 0 nothing changes, and that also covers a size id missing from the
					// catalog.
					if (idx != 0)
					{
						idx--;
						f.m_nSizeId = info.get(idx).m_nSizeId;
						holder.txtPrintSize.setText(info.get(idx).m_strSize);

						calc_total_price();
						
						if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
						{
							updatePolaroidCompleted(f);
						}
						
						notifyDataSetChanged();
					}
				}
			});

			holder.btnPrintDelete.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(PrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("사진을 삭제하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// Removes by the position captured when the row was bound, then keeps
							// the row count in step with the list.
							PrintContents.lstPrintFiles.remove(position);
							m_nSelLocalFileCnt--;

							notifyDataSetChanged();

							calc_total_price();
						}
					}).setNegativeButton("아니요", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							return;
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			
			// Captured at bind time for the crop handlers below.
			final PrintSizeInfo finalInfoPrintSize = info;
			View.OnClickListener imgEdit_handler = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						PrintFile f = PrintContents.lstPrintFiles.get(position);

						float[] s_aspects = finalInfoPrintSize.getSizeAspects();

						// 폴라로이드 일 경우
						if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
						{
							// Polaroid crops use fixed pixel dimensions as the ratio instead of
							// the print size, and this handler uses slightly different numbers
							// from the trim handler below.
							if (s_aspects[0] == 3.5f && s_aspects[1] == 5)
							{
								s_aspects[0] = 487;
								s_aspects[1] = 560;
							}
							else if (s_aspects[0] == 4 && s_aspects[1] == 6)
							{
								s_aspects[0] = 724;
								s_aspects[1] = 860;
							}
						}
						
						if (s_aspects == null)
						{
							Toast.makeText(PrintSizeSettingActivity.this, "사이즈를 알수 없습니다.", Toast.LENGTH_SHORT).show();
							return;
						}

						// Edit the selected
						Intent it = new Intent(PrintSizeSettingActivity.this, CropRotateActivity.class);
						// The crop always starts from the original photo and writes to the print
						// image path, replacing earlier edits.
						it.putExtra("key_src_path", "file://" + f.m_strFullPath);
						it.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(f.m_lThumbnailId, f.m_strExtId));

						// Ratios are doubled and truncated, so 3.5 × 5 becomes 7:10. Landscape
						// non-polaroid photos get the two values swapped.
						if (f.getRWidth() > f.getRHeight() && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
						{
							it.putExtra("ratioX", (int) (s_aspects[1] * 2));
							it.putExtra("ratioY", (int) (s_aspects[0] * 2));
						}
						else
						{
							it.putExtra("ratioX", (int) (s_aspects[0] * 2));
							it.putExtra("ratioY", (int) (s_aspects[1] * 2));
						}
						
						// Only this editor receives the stored rotation; the trim handler below
						// does not pass it.
						it.putExtra("rotation", f.m_nRotation);
						mSelPosition = position;
						overridePendingTransition(0, 0);
						startActivityForResult(it, REQ_CODE_PRINT_EDIT);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						Toast.makeText(PrintSizeSettingActivity.this, "잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
					}
				}
			};
			
			holder.imgPhoto.setOnClickListener(imgEdit_handler);

			holder.btnEdit.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						PrintFile f = PrintContents.lstPrintFiles.get(position);
						Intent it = new Intent(PrintSizeSettingActivity.this, FilterActivity.class);
						
						// Filters build on the previous edit when the photo has one, and the
						// result goes to the same edited path.
						if(f.m_bChanged)
							it.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(f.m_lThumbnailId, f.m_strExtId));
						else
							it.putExtra("key_src_path", "file://" + f.m_strFullPath);
						
						it.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(f.m_lThumbnailId, f.m_strExtId));
						
						it.putExtra("type", 2);
						mSelPosition = position;
						overridePendingTransition(0, 0);
						startActivityForResult(it, REQ_CODE_PRINT_EDIT);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						Toast.makeText(PrintSizeSettingActivity.this, "잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			holder.btnTrimming.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						PrintFile f = PrintContents.lstPrintFiles.get(position);

						float[] s_aspects = finalInfoPrintSize.getSizeAspects();

						// 폴라로이드 일 경우
						if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
						{
							if (s_aspects[0] == 3.5f && s_aspects[1] == 5)
							{
								s_aspects[0] = 489;
								s_aspects[1] = 562;
							}
							else if (s_aspects[0] == 4 && s_aspects[1] == 6)
							{
								s_aspects[0] = 763;
								s_aspects[1] = 900;
							}
						}
						
						if (s_aspects == null)
						{
							Toast.makeText(PrintSizeSettingActivity.this, "사이즈를 알수 없습니다.", Toast.LENGTH_SHORT).show();
							return;
						}

						// Edit the selected
						Intent it = new Intent(PrintSizeSettingActivity.this, CropRotateActivity.class);
						it.putExtra("key_src_path", "file://" + f.m_strFullPath);
						it.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(f.m_lThumbnailId, f.m_strExtId));

						if (f.getRWidth() > f.getRHeight() && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
						{
							it.putExtra("ratioX", (int) (s_aspects[1] * 2));
							it.putExtra("ratioY", (int) (s_aspects[0] * 2));
						}
						else
						{
							it.putExtra("ratioX", (int) (s_aspects[0] * 2));
							it.putExtra("ratioY", (int) (s_aspects[1] * 2));
						}
						
						mSelPosition = position;
						overridePendingTransition(0, 0);
						startActivityForResult(it, REQ_CODE_PRINT_EDIT);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						Toast.makeText(PrintSizeSettingActivity.this, "잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			switch (m_nFromWhere)
			{
				case GlobalConst.WHERE_PRINT_SIZE:
				case GlobalConst.WHERE_PRINT_SETTING:
					// Only regular origins offer a border choice; choosing an option stores its
					// index and re-runs the preview so the border or crop shading is updated.
					holder.btnBorder.setText(GlobalConst.PRINT_OPTIONS[f.m_nPrintOption] + " > ");
					holder.btnBorder.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(PrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
							builder.setTitle("옵션 선택");
							builder.setItems(GlobalConst.PRINT_OPTIONS, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialogInterface, int which)
								{
									PrintFile f = PrintContents.lstPrintFiles.get(position);
									f.m_nPrintOption = which;
									holder.btnBorder.setText(GlobalConst.PRINT_OPTIONS[f.m_nPrintOption]);
									
									if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING 
											|| m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE)
									{
										ShowImageProcess curProcess = new ShowImageProcess();
										curProcess.curImageView = holder.imgPhoto;
										curProcess.printFile = f;

										AddNewImageProcess(curProcess);								
									}
								}
							});
							builder.create().show();
						}
					});
					break;

				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
					// 스퀘어사진
					holder.btnBorder.setText("스퀘어사진");
					break;

				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
					// 폴라로이드
					holder.btnBorder.setText("폴라로이드");
					break;
			}

			return convertView;
		}
	}

	/**
	 * Caches the row's views so reused rows skip the lookups; getView reattaches every listener on
	 * each bind.
	 */
	class ViewHolder
	{
		ImageView imgPhoto, imgFrame;
		TextView txtPrintSize, txtPrintCnt;
		TextView txtPhotoQuality;
		ImageView imgBtnPrintCountUp, imgBtnPrintCountDown;
		ImageView imgBtnPrintSizeUp, imgBtnPrintSizeDown;
		TextView btnPrintDelete;
		TextView btnEdit;
		TextView btnBorder;
		TextView btnTrimming;
	}
}
