/*
 * Shows a grid of calendar templates, lets the user pick one, and passes the chosen calendar's
 * count and id on to the photo gallery screen. On creation it reuses the calendar list cached in
 * GlobalStat when the "FRAME_UPDATE" daily flag says today's data is already loaded. Otherwise
 * TaskLoadTemplates posts to the server, stores the returned calendar info in GlobalStat,
 * downloads each list image to local storage and rewrites its path, then sets the flag and fills
 * m_lstCalendarInfo. AdapterTemplateGrid draws that list from local files and records the single
 * tapped item in mSelectedIndex, which onClick needs before it moves on.
 */
package com.alleno.photo.print.mcalendar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.ui.ClickEffectImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MCalendarListActivity extends BaseActivity implements View.OnClickListener {

    GlobalStat						globalStat;
    ProgressDialog                  m_dlgWait = null;
    /**
     * Backing list for the grid; it is only ever appended to, either from GlobalStat's cache in
     * onCreate or after the load task finishes, and its positions are the indices used by
     * mSelectedIndex and the adapter.
     */
    List<GlobalStat.CalendarInfo>   m_lstCalendarInfo = null;

    /**
     * Created on the first showGridView call; later calls only notify it.
     */
    AdapterTemplateGrid             m_adapter = null;

    int                             m_nSelAction = 0;
    /**
     * Cell width in pixels shared by every grid item, computed once in onCreate.
     */
    int                             m_nItemWidth;

    /**
     * Position of the tapped calendar in m_lstCalendarInfo, or -1 while nothing is picked; the
     * Next button will not continue at -1.
     */
    int mSelectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (Build.VERSION.SDK_INT >= 21) {
	        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        
        setContentView(R.layout.activity_calendar_template);

        m_nSelAction = getIntent().getIntExtra("key_action", 0);
        // Splits the screen width into equal columns after subtracting one spacing gap per column
        // plus one outer gap; e.g. a 1080 px screen, 12 px spacing and 3 columns give (1080 - 12 *
        // 4) / 3 = 344 px per cell.
        m_nItemWidth = (Utils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.albumgrid_item_spacing) * (getResources().getInteger(R.integer.album_grid_col_count) + 1)) / getResources().getInteger(R.integer.album_grid_col_count);

        // The Application instance is cast to GlobalStat, which holds the calendar info shared
        // with TaskLoadTemplates.
        globalStat = (GlobalStat) getApplication();
        
        InitView();
        
        m_lstCalendarInfo = new ArrayList<GlobalStat.CalendarInfo>();

        // Cached info is reused only when today's FRAME_UPDATE flag is set; the load task writes
        // that flag after a fetch, so the cache already holds local image paths.
        if (Utils.isTodayUpdateInMainPage(this, "FRAME_UPDATE"))
        {
            m_lstCalendarInfo.addAll(globalStat.getCalendarInfo());
        }

        // An empty list, whether because the flag was unset or because the cache held nothing,
        // starts a fresh fetch with a visible wait dialog.
        if (m_lstCalendarInfo == null || m_lstCalendarInfo.size() == 0) {
            TaskLoadTemplates taskLoadTemplates = new TaskLoadTemplates(true);
            taskLoadTemplates.execute();
        } else
        	showGridView();

        setGoogleAnalytics("달력 선택");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void InitView() {
        ((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_photo_print_calender);

        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(this);

        TextView btnTopRight = (TextView) findViewById(R.id.btnTopRight);
        btnTopRight.setVisibility(View.VISIBLE);
        btnTopRight.setText(R.string.btn_next);
        btnTopRight.setOnClickListener(this);
    }

    /**
     * Binds the adapter on first use and afterwards only refreshes it, since the adapter reads the
     * same list object throughout.
     */
    private void showGridView() {
        if (m_adapter == null) {
            GridView gridTemplate = (GridView) findViewById(R.id.gridAlbums);
            m_adapter = new AdapterTemplateGrid();
            gridTemplate.setAdapter(m_adapter);
        }
        else
            m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTopRight:
            	
            	// Nothing selected yet: a toast asks the user to pick a calendar and the screen
            	// stays open.
            	if(mSelectedIndex == -1){
            		Toast.makeText(this, "달력를 선택하세요", 0).show();            		
            	}else{
	                Intent intent = new Intent(this, FolderGalleryWithUboxActivity.class);
	                overridePendingTransition(0, 0);
					// The gallery receives the chosen calendar's total count and its cidx, along
					// with a fixed limit_type of 2 and the WHERE_MCALENDAR origin tag.
					intent.putExtra("key_count", m_lstCalendarInfo.get(mSelectedIndex).getTotalcnt());
					intent.putExtra("limit_type", 2);
					intent.putExtra("key_size_id", m_lstCalendarInfo.get(mSelectedIndex).getCidx());
	                intent.putExtra("key_from_where", GlobalConst.WHERE_MCALENDAR);
	                startActivity(intent);
	                // This screen closes after launching the gallery, so Back from there does not
	                // return here.
	                finish();
            	}
                break;

            case R.id.imgBtnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Adapter
     */
    private class AdapterTemplateGrid extends BaseAdapter {

        private LayoutInflater mInflater;

        public AdapterTemplateGrid() {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return m_lstCalendarInfo.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null; getView and the click handler read m_lstCalendarInfo by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_album_template_select, null);
                holder = new ViewHolder();
                holder.imgAlbum = (ClickEffectImageView) view.findViewById(R.id.imgTemplate);
                holder.imgSelect = (ImageView) view.findViewById(R.id.imgSelect);
                holder.layoutItem = (RelativeLayout) view.findViewById(R.id.layoutItem);
                holder.txtName = (TextView) view.findViewById(R.id.txtName);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            // Width is reapplied on every bind, recycled views included, so each cell matches
            // m_nItemWidth.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.layoutItem.getLayoutParams();
            param.width = m_nItemWidth;
            holder.layoutItem.setLayoutParams(param);

            GlobalStat.CalendarInfo templateInfo = m_lstCalendarInfo.get(position);

            holder.imgAlbum.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.layoutItem.setBackgroundResource(R.color.transparent);
            Picasso.with(MCalendarListActivity.this).load(Uri.parse("file://" + templateInfo.getListimg())).error(R.drawable.no_image_camera).into(holder.imgAlbum);

            // The check mark follows the selected flag stored on each CalendarInfo, so a recycled
            // cell clears it when its new item is not selected.
            if (templateInfo.isSelected())
                holder.imgSelect.setImageResource(R.drawable.icon_select);
            else
                holder.imgSelect.setImageBitmap(null);
            
            holder.txtName.setText(templateInfo.getCalnm());

            // A new listener is attached on every bind so that it captures this row's position.
            holder.imgAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every other item's flag, leaving at most one selected, then redraws
                    // the whole grid to move the check mark.
                    for (int i = 0; i < m_lstCalendarInfo.size(); i ++) {
                        m_lstCalendarInfo.get(i).setSelected(i == position);
                    }
                    mSelectedIndex = position;
                    m_adapter.notifyDataSetChanged();
                }
            });

            return view;
        }

        /** View Holder */
        private class ViewHolder {
            RelativeLayout	layoutItem;
            ClickEffectImageView imgAlbum;
            ImageView imgSelect;
            TextView txtName;
        }
    }

    /**
     * Fetches the calendar list in the background, caches each list image on disk, and publishes
     * the result to GlobalStat and the grid; isForeground decides whether it shows the wait
     * dialog, the error toasts and the grid refresh.
     */
    private class TaskLoadTemplates extends AsyncTask<Void, Void, Void> {
        /**
         * The task's own dialog, separate from the activity field of the same name.
         */
        ProgressDialog		m_dlgWait = null;
        /**
         * Request body; onPreExecute builds it empty, so the POST carries no parameters.
         */
        List<NameValuePair>	m_paramList;
        String				m_strRep;

        boolean				m_bIsFailed = false;
        boolean             isForeground = true;

        GlobalStat          globalStat;

        public TaskLoadTemplates(boolean isForeground) {
            this.isForeground = isForeground;
            globalStat = (GlobalStat) getApplication();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 대기 메세지 띄우기
            if (m_dlgWait != null) { m_dlgWait.dismiss(); }
            if (isForeground) {
                m_dlgWait = new ProgressDialog(MCalendarListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("잠시만 기다려주세요..");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            }

            // 질의를 위한 parameter 구성
            m_paramList = new ArrayList<NameValuePair>();

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Blocking HTTPS POST; the reply must be JSON containing a paramset object,
                // otherwise parsing throws and the task is marked failed.
                m_strRep = Utils.postHttpSSL_euckr(MCalendarListActivity.this, "https://app.photoprint.example:8443/API2/MCalendar.asp", m_paramList);

                JSONObject obj = new JSONObject(m_strRep).getJSONObject("paramset");

                // Only a success rt replaces the cached calendar info; any other value leaves
                // GlobalStat as it was and is not treated as a failure.
                if (obj.getString("rt").equals("success"))
                {
                    JSONArray jarrayData = obj.getJSONArray("calendarinfo");
                    // Stored as the raw JSON text, then read back as CalendarInfo objects for the
                    // download loop.
                    globalStat.setCalendarInfo(jarrayData.toString());

                    ArrayList<GlobalStat.CalendarInfo> lstInfo = globalStat.getCalendarInfo();

                    for(int i = 0; i < lstInfo.size(); i++) {
                        GlobalStat.CalendarInfo info = lstInfo.get(i);

                        // Each image is cached under a name built from the URL string's hashCode,
                        // which can be negative, so the same URL maps to the same file across runs
                        // and an existing file skips the download.
                        String strPath = UtilsMe.getSimpleBookTemplateImgLocalPath("" + info.getListimg().hashCode());

                        File file = new File(strPath);

                        if (!file.exists()) {
                            // If the download fails, a placeholder PNG is written to a separate
                            // path and shown instead, so later runs retry that URL.
                            if (!Utils.downloadImage_with_Get(info.getListimg(), strPath)) {
                                // Removes whatever the failed download left at the hashed path.
                                file.delete();
                                strPath = UtilsMe.getSimpleBookTemplateImgLocalPath("no_image");
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);

                                Utils.saveBitmap2File(bitmap, strPath, Bitmap.CompressFormat.PNG);
                                bitmap.recycle();
                            }
                        }

                        info.setListimg(strPath);
                    }

                    // Serializing the edited list back with Gson means GlobalStat, and therefore
                    // the next same-day open, sees the local paths.
                    globalStat.setCalendarInfo(new Gson().toJson(lstInfo));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog is dismissed before either branch so it does not stay up after an error.
            if (m_dlgWait != null) { m_dlgWait.dismiss(); }
            m_dlgWait = null;

            // 질의 시 오류가 생겼을 때
            if (m_bIsFailed && isForeground) {
                Toast.makeText(MCalendarListActivity.this, com.alleno.photo.R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // Marking the day here is what lets onCreate reuse the GlobalStat cache on later
                // opens today.
                Utils.setTodayUpdateInMainPage(MCalendarListActivity.this, "FRAME_UPDATE");

                // Appended rather than replaced, because onCreate only starts this task when the
                // list was empty.
                m_lstCalendarInfo.addAll(globalStat.getCalendarInfo());

                if (isForeground)
                    showGridView();
            }
            catch (Exception e) {
                e.printStackTrace();

                if (isForeground)
                    Toast.makeText(MCalendarListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
