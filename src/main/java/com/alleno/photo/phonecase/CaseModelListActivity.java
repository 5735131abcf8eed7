/*
 * Lets the user pick a phone maker, then a model, then one case layout from a grid, and passes
 * that choice on to a preview screen. onCreate reads the category from the launching Intent,
 * builds the views and starts TaskGetMarkerModelList. That task's result goes to
 * showInitMakerList, which picks the first maker and model and starts TaskGetPhoneCaseList. The
 * maker and model dialogs update m_nSelMarkerPos and m_nSelModelPos and run the case task again;
 * its results replace m_lstPhoneCase, which PhoneCaseAdapter draws. A grid tap stores
 * m_selPhoneCaseInfo, the Next button hands it to CasePreviewActivity through GlobalStat, and a
 * local broadcast closes this screen.
 */
package com.alleno.photo.phonecase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.utils.MyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles the Next button and both border
 * tabs, told apart by view id.
 */
public class CaseModelListActivity extends BaseActivity implements View.OnClickListener {

    private String m_strTitle = "";
    /**
     * Category code from the Intent: values below TYPE_HARD (100) are rejected in onCreate, it
     * decides whether initView shows the border tabs, and both tasks send it as the Category
     * parameter.
     */
    private int m_nCategory = 0;
    private int m_nCaseId = 0;


    /**
     * Layout labels for hard cases, paired by name with the LAYOUT_HARD_* codes below; for example
     * LAYOUT_HARD_THREE_A_STR goes with code 3.
     */
    public static final String LAYOUT_HARD_BASIC_STR      = "기본";
    public static final String LAYOUT_HARD_TWO_A_STR      = "2분할A타입";
    public static final String LAYOUT_HARD_TWO_B_STR      = "2분할B타입";
    public static final String LAYOUT_HARD_THREE_A_STR    = "3분할A타입";
    public static final String LAYOUT_HARD_THREE_B_STR    = "3분할B타입";
    public static final String LAYOUT_HARD_THREE_C_STR    = "3분할C타입";

    public static final int LAYOUT_HARD_BASIC          = 0;
    public static final int LAYOUT_HARD_TWO_A          = 1;
    public static final int LAYOUT_HARD_TWO_B          = 2;
    public static final int LAYOUT_HARD_THREE_A        = 3;
    public static final int LAYOUT_HARD_THREE_B        = 4;
    public static final int LAYOUT_HARD_THREE_C        = 5;

    /**
     * Category codes compared against m_nCategory; TYPE_SILICON and TYPE_LEATHER follow further
     * down.
     */
    public static final int  TYPE_HARD                  = 100;
    public static final int  TYPE_BUMPER                = 200;

    /**
     * Leather labels pair with the LAYOUT_LEATHER_* codes, and the two sets do not line up: code 2
     * is LAYOUT_LEATHER_THREE_A here but LAYOUT_HARD_TWO_B in the hard set.
     */
    public static final String LAYOUT_LEATHER_BASIC_STR   = "기본";
    public static final String LAYOUT_LEATHER_TWO_STR     = "2분할";
    public static final String LAYOUT_LEATHER_THREE_A_STR = "3분할A타입";
    public static final String LAYOUT_LEATHER_THREE_B_STR = "3분할B타입";
    public static final String LAYOUT_LEATHER_FOUR_A_STR  = "4분할A타입";
    public static final String LAYOUT_LEATHER_FOUR_B_STR  = "4분할B타입";

    public static final int LAYOUT_LEATHER_BASIC       = 0;
    public static final int LAYOUT_LEATHER_TWO         = 1;
    public static final int LAYOUT_LEATHER_THREE_A     = 2;
    public static final int LAYOUT_LEATHER_THREE_B     = 3;
    public static final int LAYOUT_LEATHER_FOUR_A      = 4;
    public static final int LAYOUT_LEATHER_FOUR_B      = 5;

    public static final int  TYPE_SILICON               = 300;
    public static final int  TYPE_LEATHER               = 400;

    /**
     * Indexes into m_lstMaker and into that maker's model list; TaskGetPhoneCaseList reads both to
     * pick the MIdx it sends, so both must stay in range of their lists.
     */
    private int m_nSelMarkerPos = 0;
    private int m_nSelModelPos  = 0;

    /**
     * Pixel height above the grid (top bar, menu frame and action bar size), set in initView;
     * PhoneCaseAdapter's constructor reads it, so it must be final before the adapter is created.
     */
    private int  topHeight      = 0;

    private  DisplayImageOptions options;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceSate) {
		super.onCreate(savedInstanceSate);

        // The status bar colour can only be set from Lollipop on; older versions keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
        }
		setContentView(R.layout.activity_case_model_list);

		m_strTitle = getIntent().getStringExtra("CaseName");
		m_nCategory = getIntent().getIntExtra("Category", 0);
		m_nCaseId = getIntent().getIntExtra("CaseId", 0);
        // The Border extra lands in case_type, but for TYPE_HARD initView overwrites it with 2.
        case_type = getIntent().getIntExtra("Border", 0);

		// Registered before the category check, so an early finish() still leaves a registration,
		// which onDestroy removes.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.inity.lguplusprint.case_edit_Finish");
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);

		// Categories below 100 count as invalid: show a toast and close before any view setup or
		// network request.
		if (m_nCategory < TYPE_HARD)
		{
			Toast.makeText(this, "잘못된 폰케이스 정보입니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		initView();

        // Disc-caching options for the universal image loader. The maker request starts right
        // after this, once initView has wired the grid and the selectors.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .build();
		
		(new TaskGetMarkerModelList()).execute();

        setGoogleAnalytics("폰케이스 모델 정보");
	}
	
	/**
	 * Wires the top bar and both selectors, shows the border tabs only for hard cases, measures
	 * the header height, and attaches the grid adapter with single-selection clicks.
	 */
	private void initView() {
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		((TextView)findViewById(R.id.txtTopTitle)).setText(m_strTitle);

		TextView btnNext = (TextView)findViewById(R.id.btnTopRight);
		btnNext.setVisibility(View.VISIBLE);
		btnNext.setText(R.string.label_next);
		btnNext.setOnClickListener(this);

		((LinearLayout)findViewById(R.id.li_phoneMark_select)).setOnClickListener(onClickMaker);
		((LinearLayout)findViewById(R.id.li_phoneModel_select)).setOnClickListener(onClickModel);

        LinearLayout li_border_frame = (LinearLayout)findViewById(R.id.li_border_frame);

		// Only TYPE_HARD shows the border tabs, and it forces case_type to 2, so that option stays
		// the default until a tab is tapped. setBorder is not called here, so the tabs keep the
		// colours the layout gives them.
		switch (m_nCategory) {
            case TYPE_SILICON:
                li_border_frame.setVisibility(View.GONE);
                break;
            case TYPE_LEATHER:
                li_border_frame.setVisibility(View.GONE);
                break;
            case TYPE_HARD:
                li_border_frame.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_borderU)).setOnClickListener(this);
                ((TextView)findViewById(R.id.tv_borderM)).setOnClickListener(this);
                case_type = 2;
                break;
            case TYPE_BUMPER:
                li_border_frame.setVisibility(View.GONE);
                break;
            default:
                li_border_frame.setVisibility(View.GONE);
                break;

        }

        ViewGroup layoutTopBar = (ViewGroup)findViewById(R.id.layoutTopBar);
        ViewGroup li_menu_frame = (ViewGroup)findViewById(R.id.li_menu_frame);

        // measure(0,0) passes MeasureSpec UNSPECIFIED on both axes, so each bar reports its
        // natural height even before layout has run.
        layoutTopBar.measure(0,0);
        li_menu_frame.measure(0,0);
        this.topHeight = layoutTopBar.getMeasuredHeight()+li_menu_frame.getMeasuredHeight();
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            // Converts the theme's actionBarSize to pixels; for example, 56dp at density 3.0 gives
            // 168 px.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        this.topHeight += actionBarHeight;


		// Created only after topHeight is final, because the adapter's constructor reads it to
		// size the rows.
		GridView gvModel = (GridView)findViewById(R.id.gvModel);
		phoneCaseAdapter = new PhoneCaseAdapter();
		gvModel.setAdapter(phoneCaseAdapter);

        gvModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position < 0 || position >= m_lstPhoneCase.size())
                    return;
                // Clears every flag first so that at most one item shows the check mark, then
                // redraws.
                for(int i = 0 ; i<m_lstPhoneCase.size();i++ )
                    m_lstPhoneCase.get(i).select = false;
                m_lstPhoneCase.get(position).select =true;


                phoneCaseAdapter.notifyDataSetChanged();


                // Kept apart from the flags because startPreview reads this field;
                // showPhoneCaseList resets it to null whenever the list is reloaded.
                m_selPhoneCaseInfo = m_lstPhoneCase.get(position);

            }
        });

	}
	
	/**
	 * Null until TaskGetMarkerModelList's onPreExecute creates it; the click listeners call size()
	 * on it directly.
	 */
	private ArrayList<MakerModelInfo> m_lstMaker = null;
	private ArrayList<PhoneCaseInfo> m_lstPhoneCase = new ArrayList<PhoneCaseInfo>();
    private PhoneCaseInfo m_selPhoneCaseInfo;
	/**
	 * Runs after the maker list arrives: shows the first maker and its first model and starts the
	 * case request, relying on m_nSelMarkerPos and m_nSelModelPos still being 0 so that the task
	 * asks for that same model. If the first maker has no models, no case request starts.
	 */
	private void showInitMakerList() {
		// 초기 제조사 모델 정보의 첫번째 자료를 선택한다.
		if (m_lstMaker != null & m_lstMaker.size()>0) {
			((TextView)findViewById(R.id.tv_phoneMark_select)).setText(m_lstMaker.get(0).getMaker());
			TextView tvModel = (TextView)findViewById(R.id.tv_phoneModel_select);

			if (m_lstMaker.get(0).getModelList() != null & m_lstMaker.get(0).getModelList().size() > 0) {			
				tvModel.setText(m_lstMaker.get(0).getModelList().get(0).getModel());
				(new TaskGetPhoneCaseList()).execute();
			}
		
		}
	}
	
	/**
	 * Maker picker: lists every maker name in a dialog. Choosing one resets the model to the first
	 * entry and reloads the cases; for a maker with no models it empties the grid instead.
	 */
	View.OnClickListener onClickMaker = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 제조사 정보를 선택한다.
			int nSize = m_lstMaker.size();
			if (nSize == 0)
				return;

			final String []strItems = new String[nSize];
			for (int i = 0; i < nSize; ++i) {
				strItems[i] = m_lstMaker.get(i).getMaker();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(CaseModelListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setItems(strItems, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which < 0 || which >= m_lstMaker.size())
						return;
					m_nSelMarkerPos = which;
					TextView tvMaker = (TextView)findViewById(R.id.tv_phoneMark_select);
					TextView tvModel = (TextView)findViewById(R.id.tv_phoneModel_select);
					
					tvMaker.setText(m_lstMaker.get(m_nSelMarkerPos).getMaker());
										
					// The model index is reset to 0 before the task starts, because onPreExecute
					// indexes the new maker's model list with m_nSelModelPos.
					if (m_lstMaker.get(which).getModelList().size() > 0) {
						tvModel.setText(m_lstMaker.get(m_nSelMarkerPos).getModelList().get(0).getModel());
						m_nSelModelPos = 0;
						(new TaskGetPhoneCaseList()).execute();
					} else {
						tvModel.setText("");
						// Clearing and redrawing through showPhoneCaseList also drops the previous
						// selection.
						m_lstPhoneCase.clear();
						showPhoneCaseList();
					}
				
				}
			});

			builder.show();
		}
	};
	
	/**
	 * Model picker for the current maker; each pick reloads the case grid for that model.
	 */
	View.OnClickListener onClickModel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 모델정보를 선택한다.
			if (m_lstMaker.size() == 0)
				return;
			MakerModelInfo makerInfo = m_lstMaker.get(m_nSelMarkerPos);
						
			int nSize = makerInfo.getModelList().size();
			if (nSize <= 0)
				return;

			final String []strItems = new String[nSize];
			for (int i = 0; i < nSize; ++i) {
				strItems[i] = makerInfo.getModelList().get(i).getModel();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(CaseModelListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setItems(strItems, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which < 0 || which >= m_lstMaker.get(m_nSelMarkerPos).getModelList().size())
						return;
					m_nSelModelPos = which;
					TextView tvModel = (TextView)findViewById(R.id.tv_phoneModel_select);
					
					tvModel.setText(m_lstMaker.get(m_nSelMarkerPos).getModelList().get(m_nSelModelPos).getModel());
					
					(new TaskGetPhoneCaseList()).execute();
				}
			});

			builder.show();
		}
	};
	
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_image;
		ImageView iv_selectImg;
		TextView tv_name;

		LinearLayout li_frame;
	}
	
	// 케이스 리스트 아이템 어댑터
	private class PhoneCaseAdapter extends BaseAdapter {

		LinearLayout.LayoutParams param = null;
        int nScreenHeight = 0;
        int itemHeight = 0;

		/**
		 * Row height is half of the space left below the header, so two rows fill the screen; for
		 * example, a screen height of 1920 and a topHeight of 320 give (1920-320)/2 = 800 px per
		 * row.
		 */
		public PhoneCaseAdapter () {
            nScreenHeight = Utils.getScreenHeight(CaseModelListActivity.this);
            itemHeight = (nScreenHeight-topHeight)/2;
		}
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		@Override
		public int getCount() {
			// Reads the activity's field on every call, so the list that TaskGetPhoneCaseList
			// swaps in is picked up at the next notifyDataSetChanged.
			return m_lstPhoneCase.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				// Every category inflates the same row layout.
				convertView = mInflater.inflate(R.layout.item_phonecase_list_leather, null);
				holder = new ViewHolder();

                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.iv_selectImg = (ImageView) convertView.findViewById(R.id.iv_selectImg);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

                holder.li_frame = (LinearLayout)convertView.findViewById(R.id.li_frame);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			PhoneCaseInfo caseInfo = m_lstPhoneCase.get(position);
			// The height is set again on every bind, for new and recycled rows alike.
			param = (LinearLayout.LayoutParams)holder.li_frame.getLayoutParams();

            param.height = itemHeight;

			holder.li_frame.setLayoutParams(param);

            MyImageLoader.loadImageWithPicasso(CaseModelListActivity.this, holder.iv_image, caseInfo.layoutimg);

			// The check mark follows the select flag that the grid click listener sets.
			if (caseInfo.select )
				holder.iv_selectImg.setVisibility(View.VISIBLE);
			else
				holder.iv_selectImg.setVisibility(View.GONE);

			holder.tv_name.setText(caseInfo.layoutName);
			return convertView;
		}		
	}
	
	
	// 선택된 케이스 미리보기 시작
	private void startPreview() {

        // The Next button only proceeds with a selected layout, a non-negative pidx and stockgb
        // equal to "Y"; each failed check shows a toast and stays on this screen.
        if (m_selPhoneCaseInfo == null) {
            Toast.makeText(this, "분할레이아웃을 선택해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_selPhoneCaseInfo.pidx < 0) {
            Toast.makeText(this, "잘못된 폰케이스 정보입니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!m_selPhoneCaseInfo.stockgb.equals("Y")) {
            Toast.makeText(this, "재고가 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }



		// Intent를 생성
		System.gc();
		// The selected case travels in the static GlobalStat.mPhoneCaseInfoParam, not in the
		// Intent, so it is set before startActivity.
		Intent intent = new Intent(this, CasePreviewActivity.class);		
		int category = m_nCategory;

		intent.putExtra("key_category", category);

        // Maps case_type 1 to "Y" and 2 to "N"; any other value, such as 0 when a non-hard
        // category came without a Border extra, becomes "".
        intent.putExtra("CaseOption", case_type == 1 ? "Y" : case_type == 2 ? "N" : "");

		GlobalStat.mPhoneCaseInfoParam = m_selPhoneCaseInfo;
		startActivity(intent);

	}
	
	/**
	 * Closes this screen when the case_edit_Finish action arrives through LocalBroadcastManager;
	 * other actions and a null Intent are ignored.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction;
			if (intent == null)
				return;
			
			strAction = intent.getAction();
			
			if ("com.inity.lguplusprint.case_edit_Finish".equals(strAction)) {
				finish();			// 현재 Activity 종료
			} 
		}
	};
	
	@Override
	public void onBackPressed() {
		// goBack finishes the activity before the default back handling runs.
		goBack();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	private void goBack() {
		finish();
	}
	
	/**
	 * Border option, 1 or 2 from the tabs, sent as CaseOption by startPreview.
	 */
	private int case_type = 0;
	@Override
	public void onClick(View v) {

        // Tab taps set case_type and then recolour both tabs through setBorder.
        switch (v.getId())
        {
            case R.id.btnTopRight:
                startPreview();
                break;
            case R.id.tv_borderU:
                case_type = 1;
                setBorder();
                break;
            case R.id.tv_borderM:
                case_type = 2;
                setBorder();
                break;
        }
	}
	
	/**
	 * Fetches the makers and their models for m_nCategory: onPreExecute shows a blocking dialog
	 * and resets m_lstMaker, doInBackground posts the request, and onPostExecute parses the reply
	 * on the UI thread.
	 */
	private class TaskGetMarkerModelList extends AsyncTask<Void, Void, Void> {
		String m_strRep;
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// 프로그레스바 표시
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(CaseModelListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			// Replaced before the request, so a failed or empty reply leaves an empty, non-null
			// list.
			m_lstMaker = new ArrayList<CaseModelListActivity.MakerModelInfo>();
			
			// 파라미터 생성
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("Category", "" + m_nCategory));
			m_paramList.add(new BasicNameValuePair("Version", "1.0.0.0"));
			
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception here is only recorded; onPostExecute reports it on the UI thread,
				// where Toasts can be shown.
				m_strRep = Utils.postHttpSSL_euckr(CaseModelListActivity.this, "https://app.photoservice.example:8443/API2/PhoneCaseModel.asp", m_paramList);
				
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			// A failed request leaves the list empty and the screen open, while a malformed reply
			// below closes the screen.
			if (m_bIsFailed) {
				Toast.makeText(CaseModelListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// Expects paramset.rt equal to "success" and paramset.makerdata as an array of
				// maker objects; any other rt leaves m_lstMaker empty.
				JSONObject json = (new JSONObject(m_strRep)).getJSONObject("paramset");
				String strResult = json.getString("rt");

				if (strResult.equals("success")) {
					
					JSONArray jsonArr = json.getJSONArray("makerdata");
					
					for (int i = 0; i < jsonArr.length(); ++i) {
						MakerModelInfo item = new MakerModelInfo(jsonArr.getJSONObject(i));
						// Makers whose own fields fail to parse are skipped.
						if (item.isOk()) {
							m_lstMaker.add(item);
						}
					}	
				}
				
				showInitMakerList();
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CaseModelListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	
	// 제조사 모델 정보
	public class MakerModelInfo {		
		private boolean m_bOk = false;
		
		private String mcode;
		private String maker;
		private ArrayList<ModelInfo> arrModel = null;
		
		/**
		 * m_bOk becomes true only after mcode, maker and the whole modelinfo array have been read;
		 * any missing key leaves it false.
		 */
		MakerModelInfo (JSONObject json) {
			try {
				m_bOk = false;
				
				mcode = json.getString("mcode");
				maker = json.getString("maker");
				
				arrModel = new ArrayList<CaseModelListActivity.ModelInfo>();
				
				JSONArray jsonArr = json.getJSONArray("modelinfo");
				for (int i = 0; i < jsonArr.length(); ++i) {
					// Each ModelInfo is added without checking isOk, so a model missing midx or
					// model keeps null in that field.
					ModelInfo item = new ModelInfo(jsonArr.getJSONObject(i));
					arrModel.add(item);
				}
				
				m_bOk = true;
			
			} catch (Exception e) {
				m_bOk = false;
			}
		}
		
		public boolean isOk() {
			return m_bOk;
		}
		
		public String getMCode() {
			return mcode;
		}
		public String getMaker() {
			return maker;
		}
		public ArrayList<ModelInfo> getModelList() {
			return arrModel;
		}
	}
	
	public class ModelInfo {		
		private boolean m_bOk = false;
		
		private String midx;
		private String model;
		
		/**
		 * Catches its own parse errors, so one bad entry never stops the maker's loop.
		 */
		ModelInfo (JSONObject json) {
			try {
				m_bOk = false;
				
				midx = json.getString("midx");
				model = json.getString("model");
				
				m_bOk = true;
			
			} catch (Exception e) {
				m_bOk = false;
			}
		}
		
		public boolean isOk() {
			return m_bOk;
		}
		
		public String getMIdx() {
			return midx;
		}
		public String getModel() {
			return model;
		}
		
	}
	
	/**
	 * Fetches the case layouts for the selected model, in the same steps as
	 * TaskGetMarkerModelList, except that a malformed reply only shows a toast and keeps the
	 * screen open.
	 */
	private class TaskGetPhoneCaseList extends AsyncTask<Void, Void, Void> {
		String m_strRep;
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// 프로그레스바 표시
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(CaseModelListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			// A new empty list at once, so no stale entries remain when the grid is next redrawn.
			m_lstPhoneCase = new ArrayList<PhoneCaseInfo>();
			
			// 파라미터 생성
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("Category", "" + m_nCategory));
			// MIdx of the model at m_nSelModelPos in the maker at m_nSelMarkerPos; it is read here
			// on the UI thread, so both indexes must be valid before execute().
			m_paramList.add(new BasicNameValuePair("MIdx", m_lstMaker.get(m_nSelMarkerPos).getModelList().get(m_nSelModelPos).getMIdx()));
			m_paramList.add(new BasicNameValuePair("Version", "1.0.0.0"));
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(CaseModelListActivity.this, "https://app.photoservice.example:8443/API2/PhoneCaseList.asp", m_paramList);
				
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if (m_bIsFailed) {
				Toast.makeText(CaseModelListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject json = (new JSONObject(m_strRep)).getJSONObject("paramset");
				String strResult = json.getString("rt");

				if (strResult.equals("success")) {
					
					JSONArray jsonArr = json.getJSONArray("phonedata");
					
					m_lstPhoneCase.clear();
					for (int i = 0; i < jsonArr.length(); ++i) {
						PhoneCaseInfo item = new PhoneCaseInfo(jsonArr.getJSONObject(i));
						// Only entries whose m_bOk is set are kept.
						if (item.m_bOk) {
							m_lstPhoneCase.add(item);
						}
					}	
				}
				
				// Runs whenever rt could be read, even if it was not "success"; in that case the
				// grid shows an empty list and the selection is reset.
				showPhoneCaseList();
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CaseModelListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
		
		
	}
	
	/**
	 * Redraws the grid and drops the stored selection, so the Next button needs a new tap after
	 * each reload; the first branch covers a call made before an adapter exists.
	 */
	private void showPhoneCaseList() {
        if (phoneCaseAdapter == null) {
            GridView gvModel = (GridView)findViewById(R.id.gvModel);
            phoneCaseAdapter = new PhoneCaseAdapter();
            gvModel.setAdapter(phoneCaseAdapter);
        } else {
            phoneCaseAdapter.notifyDataSetChanged();
        }
        m_selPhoneCaseInfo = null;
	}
	private PhoneCaseAdapter phoneCaseAdapter = null;
		
	/**
	 * Highlights the tab for case_type 1 or 2 with a red background and white text and greys the
	 * other; any other value changes nothing.
	 */
	private void setBorder () {
		TextView tv_borderU = (TextView)findViewById(R.id.tv_borderU);
		TextView tv_borderM = (TextView)findViewById(R.id.tv_borderM);

		if (case_type == 1) {
			
			tv_borderU.setBackgroundResource(R.drawable.btn_red_tab_menu);
			tv_borderM.setBackgroundResource(R.drawable.btn_gray_tab_menu);
            tv_borderU.setTextColor(getResources().getColor(R.color.white));
            tv_borderM.setTextColor(getResources().getColor(R.color.txt_gray));
			
		} else if (case_type == 2) {

			tv_borderU.setBackgroundResource(R.drawable.btn_gray_tab_menu);
			tv_borderM.setBackgroundResource(R.drawable.btn_red_tab_menu);
            tv_borderM.setTextColor(getResources().getColor(R.color.white));
            tv_borderU.setTextColor(getResources().getColor(R.color.txt_gray));
		}
	}
}
