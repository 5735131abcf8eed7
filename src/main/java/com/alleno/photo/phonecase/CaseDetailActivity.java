/*
 * Shows one phone case product: it downloads the case menu, picks the entry whose category matches
 * the id passed in the intent, caches that entry's banner images on disk, and shows them in a
 * gallery that advances by itself, along with the product text. onCreate starts TaskCaseMenuList,
 * which stores the menu JSON in GlobalStat and then starts TaskGetSizeDetail. That task fills the
 * activity's fields and the two banner vectors on its worker thread. It calls showInfo once when
 * the first banner is cached and again when it finishes. The self-posting runnable slides the
 * gallery every 5 seconds and pauses while the user touches it. The select button passes name,
 * category, border and id on to CaseModelListActivity.
 */
package com.alleno.photo.phonecase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.sliding.GalleryNavigator;
import com.alleno.photo.sliding.OneFlingGallery;
import com.alleno.photo.sliding.RecycleUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CaseDetailActivity extends BaseActivity {
    /**
     * Values for case_border, which is passed to the model list as "Border"; TaskGetSizeDetail
     * chooses one from the entry's "유광" option.
     */
    public static final int CASE_GLOSSY						= 1;
    public static final int CASE_MATTE						= 2;
    public static final int CASE_NO_COLOR					= 0;

    /**
     * Read from the "key_category" extra, 0 when the extra is absent; a negative value closes the
     * screen, otherwise it is matched against each menu entry's "category".
     */
    private int m_nCaseId								= 0;

    private ImageView m_imgBehind;
    private OneFlingGallery m_gallery = null;

    private int m_nCurPageIndex = 0;
    private String m_strSizeTitle						= "";
    private String m_strType							= "";
    private String m_strPrice							= "";
    private String m_strRealSize						= "";
    private String m_strResolution						= "";
    private String m_strSpec							= "";
    /**
     * Stays 0 until a menu entry matching m_nCaseId has been parsed; the select button treats 0 as
     * invalid data.
     */
    private int m_nCategory 							= 0;

    public static Vector<String> midxInfo				= new Vector<>();
    /**
     * Parallel vectors with one slot per banner that exists on disk: its 1-based position in
     * "imginfo" and its server URL, whose hashCode names the cache file. Example: images 0 and 2
     * cached, image 1 failed, gives indexes [1, 3].
     */
    private Vector<Integer> m_vtBannerImageIdxs			= null;
    private Vector<String> m_vBannerServerPaths			= null;

    private int case_border						= 0;
    /**
     * Set only when TaskGetSizeDetail ends without failure; until then the adapter reports one
     * item and the runnable never slides.
     */
    private boolean m_bBannerLoaded						= false;
    /**
     * Set at the start of onDestroy so that a later showInfo call does not start the slideshow
     * timer.
     */
    private boolean m_bDestroyed						= false;

    /**
     * Created on the main thread, so the runnable and the touch-driven posts all run on the UI
     * thread.
     */
    private Handler handler								= new android.os.Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_case_size_detail);
        m_nCaseId						= getIntent().getIntExtra("key_category", 0);
        if(m_nCaseId < 0) {
            Toast.makeText(this, "잘못된 폰케이스 정보입니다.", Toast.LENGTH_SHORT).show();
            goBack();
            return;
        }

        m_vtBannerImageIdxs				= new Vector<>();
        m_vBannerServerPaths			= new Vector<>();
        initView();
        // Starts the two-step load in foreground mode, which shows a blocking progress dialog
        // while the menu is fetched.
        new TaskCaseMenuList(true).execute();
        setGoogleAnalytics("폰케이스 정보");
    }

    private void initView() {
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_product_info);
        findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // m_nCategory is still 0 if loading failed or no menu entry matched the requested
                // id.
                if(m_nCategory == 0) {
                    Toast.makeText(CaseDetailActivity.this, "잘못된 폰케이스 정보입니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(CaseDetailActivity.this, CaseModelListActivity.class);
                intent.putExtra("CaseName", m_strSizeTitle);
                intent.putExtra("Category", m_nCategory);
                intent.putExtra("Border", case_border);
                intent.putExtra("CaseId",m_nCaseId);
                startActivity(intent);
                // Finishing here means pressing back in the model list does not return to this
                // screen.
                finish();
            }
        });
        m_imgBehind						= (ImageView) findViewById(R.id.imgBg);
        m_gallery						= (OneFlingGallery)findViewById(R.id.gallery);
    }

    @Override
    public void onBackPressed() {
        goBack();
        super.onBackPressed();
    }
	
	@Override
	protected void onDestroy()
	{
		m_bDestroyed = true;
		try {
            // Stops the 5-second loop first so the runnable cannot slide views that are about to
            // be recycled.
            handler.removeCallbacks(runnable);
			m_gallery.clearAnimation();
			m_imgBehind.clearAnimation();
			// Kept inside the try so that a failure here, for example mAdapter still null because
			// showInfo never ran, does not skip super.onDestroy.
			mAdapter.recycle();
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

    private void goBack() {
        finish();
    }

    private GalleryAdapter mAdapter;
    /**
     * Called twice: with true from onProgressUpdate once the first banner is cached, while the
     * adapter still reports one item and no timer starts; then with false from onPostExecute after
     * m_bBannerLoaded is set, which gives the full count and starts the timer. Each call builds a
     * new adapter.
     */
    private void showInfo(boolean setBehindImage) {
        m_imgBehind						= (ImageView) findViewById(R.id.imgBg);
        m_gallery						= (OneFlingGallery)findViewById(R.id.gallery);
        mAdapter = new GalleryAdapter();
        final GalleryNavigator navi 	= (GalleryNavigator) findViewById(R.id.navi);
        // The navigator gets as many dots as there are cached banners at the time of this call.
        navi.setSize(m_vtBannerImageIdxs.size());
        m_gallery.setAdapter(mAdapter);

        m_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                navi.setPosition(position);
                navi.invalidate();
                // animListener reads this to load the background image of the page that
                // setSelection just chose.
                m_nCurPageIndex					= position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        m_gallery.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch down cancels the pending slide and up or cancel schedules one 5 s
                        // later, so auto-advance resumes 5 seconds after release; returning false
                        // still lets the gallery handle the fling.
                        handler.removeCallbacks(runnable);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(runnable, 5000);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        handler.postDelayed(runnable, 5000);
                        break;
                }
                return false;
            }
        });

        // Only the final showInfo call gets past this check, because m_bBannerLoaded is set just
        // before it.
        if(m_bBannerLoaded && !m_bDestroyed) {
            handler.postDelayed(runnable, 5000);
        }

        ((TextView)findViewById(R.id.txtName)).setText(m_strSizeTitle);
        ((TextView)findViewById(R.id.txtType)).setText(m_strType);
        ((TextView)findViewById(R.id.txtCost)).setText(m_strPrice);
        ((TextView)findViewById(R.id.txtRealSize)).setText(m_strRealSize);
        ((TextView)findViewById(R.id.txtResolution)).setText(m_strResolution);
        ((TextView)findViewById(R.id.txtSpec)).setText(m_strSpec);

        if(setBehindImage) {
            // elementAt(0) needs at least one banner; this branch runs only from onProgressUpdate,
            // which fires only after the first banner has been added. The cached image is scaled
            // to the screen width.
            Bitmap bitmap					= Utils.getSafeDecodeBitmap(UtilsMe.getCaseSizeImgLocalPath("" + m_vBannerServerPaths.elementAt(0).hashCode()), 512);
            if(bitmap != null) {
                bitmap						= Utils.zoomBitmapByWidth(bitmap, Utils.getScreenWidth(this));
                m_imgBehind.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Always re-posts itself every 5 seconds, and slides only after loading has finished and at
     * least one banner exists.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run()
        {
            if(m_bBannerLoaded && !m_vBannerServerPaths.isEmpty())
                slideShow();
            handler.postDelayed(this, 5000);
        }
    };

    private void slideShow() {
        int nCurPos = m_gallery.getSelectedItemPosition();
        // Wraps to the first item after the last one; with 3 banners, position 2 goes to 0.
        int nNextPosition = nCurPos+1 >= m_vtBannerImageIdxs.size() ? 0 : nCurPos+1;

        // The gallery slides in from one parent width to the right while its selection changes;
        // meanwhile the background image slides out to the left and is then hidden.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(animListener);

        m_gallery.startAnimation(translateAnimation);
        m_gallery.setSelection(nNextPosition);

        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        m_imgBehind.setVisibility(View.VISIBLE);
        m_imgBehind.startAnimation(animation);
        m_imgBehind.setVisibility(View.GONE);
    }

    /**
     * When the gallery's slide-in ends, this puts the newly selected page's image, by
     * m_nCurPageIndex, behind the gallery and clears the background's animation.
     */
    Animation.AnimationListener animListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation) { }
        @Override
        public void onAnimationRepeat(Animation animation) { }
        @Override
        public void onAnimationEnd(Animation animation)
        {
            Bitmap bitmap					= Utils.getSafeDecodeBitmap(UtilsMe.getCaseSizeImgLocalPath("" + m_vBannerServerPaths.elementAt(m_nCurPageIndex).hashCode()), 512);
            bitmap							= Utils.zoomBitmapByWidth(bitmap, Utils.getScreenWidth(CaseDetailActivity.this));
            m_imgBehind.setImageBitmap(bitmap);
            m_imgBehind.clearAnimation();
        }
    };

	/**
	 * Gallery Adapter
	 */
	private class GalleryAdapter extends BaseAdapter
    {
		/**
		 * Weak references to each view handed out, so their bitmaps can be recycled later without
		 * the list keeping the views alive.
		 */
		private List<WeakReference<View>> mRecycleList	= new ArrayList<>();
		
		public GalleryAdapter() { }
		/**
		 * Before loading finishes only the first banner exists, so the gallery shows a single
		 * item.
		 */
		public int getCount() { return m_bBannerLoaded ? m_vtBannerImageIdxs.size() : 1; }
		public Object getItem(int position) { return null; }
		public long getItemId(int position) { return position; }
		
		/**
		 * Recycles the oldest half. Example: 7 entries gives sz 3, so the first 3 are recycled and
		 * removed and 4 remain.
		 */
		public void recycleHalf() {
			int sz										= mRecycleList.size() / 2;
			RecycleUtils.recursiveRecycle(mRecycleList.subList(0, sz));
			for(int i=0; i<sz; i++) {
				mRecycleList.remove(0);
			}
		}
		
		public void recycle() {
			RecycleUtils.recursiveRecycle(mRecycleList);
		}

        @Override
		public View getView(int _nPos, View _v, ViewGroup vg) {
			// Reuses the recycled view when the gallery supplies one and inflates a new one
			// otherwise.
			ImageView imgbg								= (ImageView)_v;
			if(imgbg == null) {
				View vi 								= getLayoutInflater().inflate(R.layout.item_gallery_image, vg, false);
				imgbg									= (ImageView)vi;
			}
			
			try {
				// Decodes the cached file for this position with argument 0, unlike the 512 used
				// for the background image.
				Bitmap bitmap							= Utils.getSafeDecodeBitmap(UtilsMe.getCaseSizeImgLocalPath("" + m_vBannerServerPaths.elementAt(_nPos).hashCode()), 0);
				imgbg.setImageBitmap(bitmap);
			} catch(OutOfMemoryError e) 
			{
				// On OutOfMemoryError it retries only when there is something to free (at least 2
				// tracked views) and more views are tracked than are on screen, otherwise it
				// rethrows. Each retry halves the list, so the recursion ends.
				if(mRecycleList.size() / 2 > 0 && mRecycleList.size() > vg.getChildCount()) {
					Log.w(""+this, e.toString());
					recycleHalf();
					System.gc();
					return getView(_nPos, _v, vg);
				} else {
					throw e;
				}
			}
			
			// Every returned view is tracked, reused ones included, so the same view can appear in
			// the list more than once.
			WeakReference<View> _view					= new WeakReference<View>(imgbg);
			mRecycleList.add(_view);
			return imgbg;
		}
	}

    /**
     * Fetches the case menu, keeps its "catedata" array in GlobalStat, then chains
     * TaskGetSizeDetail, which reads the menu back from GlobalStat.
     */
    private class TaskCaseMenuList extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait			= null;
        boolean m_bIsFailed					= false;
        boolean isForeground 				= true;

        GlobalStat globalStat;

        List<NameValuePair> m_paramList;
        String m_strRep						= "";

        public TaskCaseMenuList(boolean isForeground) {
            this.isForeground 				= isForeground;
            globalStat 						= (GlobalStat) getApplication();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(m_dlgWait != null) m_dlgWait.dismiss();
            if(isForeground) {
                m_dlgWait					= new ProgressDialog(CaseDetailActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("잠시만 기다려주세요..");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            }

            m_paramList					= new ArrayList<>();
            m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(CaseDetailActivity.this)));

            m_bIsFailed					= false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only a reply whose paramset.rt is "success" is stored; any other rt sets no
                // failure flag, so the next task parses whatever GlobalStat already holds.
                m_strRep				= Utils.getHttp_euckr(CaseDetailActivity.this, "https://app.vendor.example:8443/API/PhoneCaseMain.asp");

                JSONObject jsonObject 	= new JSONObject(m_strRep).getJSONObject("paramset");
                String rt				= jsonObject.getString("rt");
                if(rt.equals("success")) {
                    JSONArray jsonArray	= jsonObject.getJSONArray("catedata");
                    globalStat.setPhoneCaseMenuInfo(jsonArray.toString());
                }
            } catch(Exception e) {
                e.printStackTrace();
                m_bIsFailed				= true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait					= null;

            // A failure shows a toast and stops the chain only in foreground mode; otherwise the
            // detail task still runs.
            if(m_bIsFailed && isForeground) {
                Toast.makeText(CaseDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // Records today's update under "CASE_GUID" before the detail task starts.
                Utils.setTodayUpdateInMainPage(CaseDetailActivity.this, "CASE_GUID");
                new TaskGetSizeDetail().execute();
            } catch (Exception e) {
                e.printStackTrace();
                if(isForeground)
                    Toast.makeText(CaseDetailActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses the stored menu, fills the fields for the matching case and caches its images while
     * the progress dialog is shown; the first cached image triggers an early showInfo.
     */
    private class TaskGetSizeDetail extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait			= null;
        boolean m_bIsFailed					= false;

        List<NameValuePair> m_paramList;
        String m_strJsonInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait					= new ProgressDialog(CaseDetailActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            m_bIsFailed					= false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                GlobalStat globalStat	= (GlobalStat)getApplication();
                m_strJsonInfo			= globalStat.getPhoneCaseMenuStrInfo();

                // Scans entries in order and uses the first whose "category" equals m_nCaseId; a
                // non-numeric category throws and marks the task failed.
                JSONArray jsonArray		= new JSONArray(m_strJsonInfo);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject 	= jsonArray.getJSONObject(i);
                    int nCaseId				= Integer.parseInt(jsonObject.getString("category"));
                    if(nCaseId == m_nCaseId) {
                        m_strPrice			= jsonObject.getString("price");
                        String temp			= jsonObject.getString("minresolustion");
                        // Example: "1080x1920" is shown as "1080 X 1920".
                        m_strResolution 	= temp.replace("x", " X ");
                        m_strSpec			= jsonObject.getString("spec");
                        m_nCategory			= Integer.parseInt(jsonObject.getString("category"));
                        m_strSizeTitle		= jsonObject.getString("catenm");

                        JSONArray imgInfo	= jsonObject.getJSONArray("imginfo");
                        for(int imgIdx = 0; imgIdx < imgInfo.length(); imgIdx++) {
                            JSONObject img_temp	= imgInfo.getJSONObject(imgIdx);

                            // download and shrink the image unless it is already cached
                            String strLocalPath			= UtilsMe.getCaseSizeImgLocalPath("" + img_temp.getString("img").hashCode());
                            // The file name comes from the URL's hashCode, so the same URL maps to
                            // the same file on later runs; getView, showInfo and animListener find
                            // it the same way.
                            boolean bExist 				= new File(strLocalPath).exists();
                            if(!bExist) {
                                // A fresh download is decoded, scaled to the screen width and
                                // saved back as JPEG, so later decodes read the smaller file.
                                bExist				= Utils.downloadImage_with_Get(img_temp.getString("img"), strLocalPath);
                                if(bExist) {
                                    Bitmap bitmap	= Utils.getSafeDecodeBitmap(strLocalPath, 512);
                                    bitmap			= Utils.zoomBitmapByWidth(bitmap, Utils.getScreenWidth(CaseDetailActivity.this));
                                    Utils.saveBitmap2File(bitmap, strLocalPath, Bitmap.CompressFormat.JPEG);
                                    bitmap.recycle();
                                }
                            }
                            // Only images present on disk are added, which keeps both vectors in
                            // step with gallery positions.
                            if(bExist) {
                                m_vtBannerImageIdxs.add(imgIdx+1);
                                m_vBannerServerPaths.add(img_temp.getString("img"));

                                // show the first banner as soon as it is available
                                if(m_vtBannerImageIdxs.size() == 1) {
                                    // Runs onProgressUpdate on the UI thread so the first image
                                    // appears before the others have downloaded.
                                    publishProgress();
                                }
                            }
                        }

                        // check border
                        if(jsonObject.getString("optgb").equals("Y")) {
                            JSONArray optInfo = jsonObject.getJSONArray("optinfo");
                            // The first "유광" entry in optinfo decides. If there is none, the
                            // result is CASE_NO_COLOR.
                            for(int nOpt = 0; nOpt < optInfo.length(); nOpt++) {
                                if(optInfo.getJSONObject(nOpt).getString("opt").equals("유광")) {
                                    JSONObject opt		= optInfo.getJSONObject(nOpt);
                                    if(opt.getString("value").equals("Y")) {
                                        case_border		= CASE_GLOSSY;
                                    } else {
                                        case_border		= CASE_MATTE;
                                    }
                                    break;
                                } else {
                                    case_border			= CASE_NO_COLOR;
                                }
                            }
                        } else {
                            case_border					= CASE_NO_COLOR;
                        }
                        // Returns after the first match. If no entry matches, the fields keep
                        // their defaults and no failure is flagged, so the screen shows empty text
                        // and the select button refuses.
                        return null;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or download exception makes onPostExecute show an error and close the
                // screen.
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            showInfo(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait					= null;

            if(m_bIsFailed) {
                Toast.makeText(CaseDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try {
                // Set before showInfo so that the adapter count, the timer and the runnable all
                // use the full banner list.
                m_bBannerLoaded			= true;
                showInfo(false);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(CaseDetailActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                // showInfo failing here also closes the screen, after an error toast.
                finish();
            }
        }
    }
}
