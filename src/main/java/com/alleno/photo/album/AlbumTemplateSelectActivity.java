/*
 * Shows a grid of photo book cover templates of one kind, simple (mAlbumType 100) or design (200),
 * lets the user mark one, and then opens the size setting screen for it. onCreate reads the kind
 * from the intent and either shows a list already held in GlobalStat or runs TaskLoadTemplates,
 * which posts to the server, downloads each template's thumbnail to local storage and stores the
 * rewritten list back in GlobalStat before the grid adapter copies it. A tap on a cell flags that
 * template and records mSelectedIndex. The Next button then runs TaskLoadTemplateImage, which
 * downloads the rest of the chosen template's images, saves the updated entry in GlobalStat and
 * starts the next activity. The adapter and both tasks share mAlbumType, mSelectedIndex and the
 * two template lists held by the activity.
 */
package com.alleno.photo.album;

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
import android.util.Log;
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
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.ui.ClickEffectImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the back and Next buttons in the top bar share one
 * onClick that switches on the view id.
 */
public class AlbumTemplateSelectActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Application object cast in onCreate; the template lists travel between this screen and the
     * tasks as JSON stored in it.
     */
    GlobalStat              globalStat;
    ProgressDialog          m_dlgWait = null;
    /**
     * Read from the key_album_template_idx extra in onCreate, -1 when the extra is absent.
     */
    int                     m_nOldTemplateIdx = -1;         //단순엘범, 디자인엘범의 기정선택항목을 기억

    String                  m_strOldTemplatecode = "";

    /**
     * Filled only when mAlbumType is 100, from globalStat after a load; getCount and getView index
     * it by grid position.
     */
    List<GlobalStat.SimpleBookInfo>   m_lstTemplatesSimple = null;
    /**
     * Filled only when mAlbumType is 200; holds the design templates in the same order as the list
     * stored in globalStat.
     */
    List<GlobalStat.DesignBookInfo>   m_lstTemplatesDesign = null;

    /**
     * Created on the first showGridView call and reused afterwards, which is why the row click
     * handlers can call notifyDataSetChanged on it.
     */
    AdapterTemplateGrid     m_adapter = null;
    /**
     * Taken from the key_action extra, 0 when absent.
     */
    int                     m_nSelAction = 0;
    /**
     * Pixel width of one grid cell; getView also passes it as both Picasso resize dimensions, so
     * every thumbnail is decoded as a square of this side.
     */
    int                     m_nItemWidth;

    /**
     * 100 selects simple albums and 200 design albums; it picks the title, the server list, the
     * adapter's data, the download set and the next activity.
     */
    int mAlbumType;
    /**
     * Position of the tapped template in the current list, or -1 while none is tapped; the Next
     * button refuses to continue at -1.
     */
    int mSelectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21 on, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
        }
        setContentView(R.layout.activity_album_template_select);

        // Defaults apply when the caller omits an extra: action 0, album type 100 (simple) and
        // template index -1.
        m_nSelAction = getIntent().getIntExtra("key_action", 0);
        mAlbumType = getIntent().getIntExtra("key_which_type", 100);
        m_nOldTemplateIdx = getIntent().getIntExtra("key_album_template_idx", -1);

        // Cell width is the screen width minus one spacing on each side of every column, split
        // evenly; with a 1080 px screen, 3 columns and 10 px spacing it is (1080 - 4 * 10) / 3 =
        // 346 after integer division.
        final int nItemSpacing = getResources().getDimensionPixelSize(R.dimen.albumgrid_item_spacing);
        m_nItemWidth = (Utils.getScreenWidth(this) -
                (getResources().getInteger(R.integer.album_grid_col_count) + 1) * nItemSpacing) / getResources().getInteger(R.integer.album_grid_col_count);

        // The cast throws ClassCastException unless the application class is GlobalStat, which
        // every screen here relies on.
        this.globalStat = (GlobalStat) this.getApplication();
        // InitView reads mAlbumType to pick the title, so it must run after the intent extras
        // above are read.
        InitView();

        // For simple albums the list is created empty right before the size check, so the grid is
        // shown only after TaskLoadTemplates finishes and fills it.
        if (mAlbumType == 100){
            m_lstTemplatesSimple = new ArrayList<>();
            Utils.isTodayUpdateInMainPage(AlbumTemplateSelectActivity.this, "SIMPLE_ALBUM_UPDATE");
            if (m_lstTemplatesSimple != null && m_lstTemplatesSimple.size() != 0) {
                showGridView();
            } else {
                new TaskLoadTemplates(true).execute();
            }
        }else if (mAlbumType == 200){
            m_lstTemplatesDesign = new ArrayList<>();
            // For design albums, when today's update flag is already set the list stored in
            // globalStat is reused and no request is made; otherwise the list stays empty and the
            // load task runs.
            if (Utils.isTodayUpdateInMainPage(AlbumTemplateSelectActivity.this, "DESIGN_ALBUM_UPDATE")) {
                m_lstTemplatesDesign.addAll(globalStat.getDesignBookInfo());
            }
            if (m_lstTemplatesDesign != null && m_lstTemplatesDesign.size() != 0) {
                showGridView();
            } else {
                new TaskLoadTemplates(true).execute();
            }

        }

        // Reports this screen to analytics under a fixed screen name.
        this.setGoogleAnalytics("포토북커버 선택");
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
    }

    /**
     * Sets the top bar title from mAlbumType and shows the back and Next buttons, both routed to
     * this activity's onClick; a type other than 100 or 200 leaves the title as laid out.
     */
    private void InitView () {
        TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
        if (mAlbumType == 100)
            txtTopTitle.setText(R.string.title_album_simple);
        else if (mAlbumType == 200)
            txtTopTitle.setText(R.string.title_album_design);


        View imgBtnBack = findViewById(R.id.imgBtnBack);
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnBack.setOnClickListener(this);

        TextView btnTopRight = (TextView)findViewById(R.id.btnTopRight);
        btnTopRight.setVisibility(View.VISIBLE);
        btnTopRight.setText(R.string.btn_next);
        btnTopRight.setOnClickListener(this);
    }


    /**
     * First call builds the adapter and attaches it to the grid; later calls only tell the
     * existing adapter that the shared list changed, so the grid keeps its adapter and scroll
     * position.
     */
    private void showGridView() {
        if (m_adapter == null) {
            GridView gridAlbums = (GridView)findViewById(R.id.gridAlbums);
            m_adapter = new AdapterTemplateGrid();
            gridAlbums.setAdapter(m_adapter);
        } else {
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Back simply triggers the normal back navigation; Next starts the detail download for the
        // marked template.
        switch (v.getId()){
            case R.id.imgBtnBack :
                onBackPressed();
                break;
            case R.id.btnTopRight:
                // mSelectedIndex stays -1 until a grid cell is tapped, so pressing Next first only
                // shows a toast and starts nothing.
                if(mSelectedIndex == -1){
                    Toast.makeText(this, "포토북커버를 선택하세요", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Runs in the foreground, so a non-cancelable progress dialog covers the screen
                // until the selected template's images are on disk.
                new TaskLoadTemplateImage(true).execute();
                break;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated and not each time it is recycled.
     */
    private static class ViewHolder {
        ClickEffectImageView imgAlbum;
        ImageView            imgSelect;
        RelativeLayout       layoutItem;
        TextView             txtName;
    }

    /**
     * Grid adapter that reads the activity's template lists directly; rows draw the selection mark
     * from each entry's selected flag, so changing the flags and calling notifyDataSetChanged
     * redraws the selection.
     */
    private class AdapterTemplateGrid extends BaseAdapter {
        private LayoutInflater  mInflater;

        public AdapterTemplateGrid () {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getItem(int i) {
            // Returns null; rows take their data from the activity's lists by position instead of
            // through getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            // Any type other than 100 reads the design list.
            if (mAlbumType == 100) {
                return m_lstTemplatesSimple.size();
            } else {
                return m_lstTemplatesDesign.size();
            }
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A null view means a fresh row must be inflated and its holder built; otherwise the
            // recycled row's holder is reused.
            if(view == null){
                view = mInflater.inflate(R.layout.item_album_template_select, null);
                holder = new ViewHolder();
                holder.imgAlbum = (ClickEffectImageView)view.findViewById(R.id.imgTemplate);
                holder.imgSelect = (ImageView)view.findViewById(R.id.imgSelect);
                holder.layoutItem = (RelativeLayout) view.findViewById(R.id.layoutItem);
                holder.txtName = (TextView)view.findViewById(R.id.txtName);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }

            // Width is applied on every call, including recycled rows, so each cell matches the
            // computed column width.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.layoutItem.getLayoutParams();
            params.width = m_nItemWidth;
            holder.layoutItem.setLayoutParams(params);

            if (mAlbumType == 100) {
                final GlobalStat.SimpleBookInfo bookinfo = m_lstTemplatesSimple.get(position);

                holder.layoutItem.setBackgroundResource(R.color.transparent);
                Picasso.with(AlbumTemplateSelectActivity.this)
                        .load(Uri.parse("file://" + bookinfo.getCover()))
                        .error(R.drawable.no_image_camera)
                        .resize(m_nItemWidth, m_nItemWidth)
                        .into(holder.imgAlbum);
                // The mark is cleared explicitly when not selected, since a recycled row may still
                // show the icon of the item it displayed before.
                if (bookinfo.isSelected())
                    holder.imgSelect.setImageResource(R.drawable.icon_select);
                else    holder.imgSelect.setImageBitmap(null);

                holder.txtName.setText(bookinfo.getPrdname());

                // A tap clears every flag except this position, records the position for the Next
                // button, then redraws all rows so only one mark stays visible.
                holder.imgAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < m_lstTemplatesSimple.size(); i++)
                            m_lstTemplatesSimple.get(i).setSelected (i==position);
                        mSelectedIndex = position;
                        m_adapter.notifyDataSetChanged();
                    }
                });

            }else if (mAlbumType == 200) {

                // Design entries use getList() as the thumbnail path and getPrdnm() as the name;
                // selection works the same way as in the simple branch.
                GlobalStat.DesignBookInfo bookinfo = null;
                try {
                    bookinfo = m_lstTemplatesDesign.get(position);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // getList() was rewritten to a local path by TaskLoadTemplates, so the image is
                // loaded from disk and resized to the square cell.
                Picasso.with(AlbumTemplateSelectActivity.this)
                        .load(Uri.parse("file://" + bookinfo.getList()))
                        .error(R.drawable.no_image_camera)
                        .resize(m_nItemWidth, m_nItemWidth)
                        .into(holder.imgAlbum);
                if (bookinfo.isSelected())
                    holder.imgSelect.setImageResource(R.drawable.icon_select);
                else    holder.imgSelect.setImageBitmap(null);

                holder.txtName.setText(bookinfo.getPrdnm());
                holder.imgAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for(int i = 0; i < m_lstTemplatesDesign.size(); i++)
                            m_lstTemplatesDesign.get(i).setSelected (i == position);
                        mSelectedIndex = position;
                        m_adapter.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }

    /**
     * Fetches the template list for the current album type, downloads each thumbnail, stores the
     * list with local paths in globalStat, then copies it into the adapter list and shows the
     * grid.
     */
    private class TaskLoadTemplates extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog  m_dlgWait;
        boolean         m_bIsFailed = false;
        boolean         isForeground = true;
        List<NameValuePair>     m_paramList;
        String                  m_strRep;
        GlobalStat              globalStat;

        public TaskLoadTemplates (boolean isForeground){
            this.isForeground = isForeground;
            this.globalStat = (GlobalStat) AlbumTemplateSelectActivity.this.getApplication();
        }

        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute();

            // Dismisses any dialog this task still holds before a new one is created.
            if (m_dlgWait != null)
                m_dlgWait.dismiss();

            // Only a foreground load shows the blocking dialog; setCancelable(false) keeps the
            // user from dismissing it while the request runs.
            if (isForeground) {
                m_dlgWait = new ProgressDialog(AlbumTemplateSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("템플릿 다운로드중입니다. \n잠시만 기다려 주세요…");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            }
            // The request is sent with an empty parameter list; m_bIsFailed is reset so the result
            // reflects only this run.
            m_paramList = new ArrayList<> ();
            this.m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String apiUrl ;
            try {
                if (mAlbumType == 200) {
                    apiUrl = "https://api.bookprint.example:8443/API2/DSBookList.asp";
                } else {
                    apiUrl = "https://api.bookprint.example:8443/API2/SMBookList.asp";
                }

                // The type decides the endpoint: 200 asks for design book data, anything else for
                // simple book data.
                m_strRep = Utils.postHttpSSL_euckr(AlbumTemplateSelectActivity.this, apiUrl, m_paramList);
                // Line breaks are stripped from the whole response before it is handed to
                // JSONObject.
                m_strRep = m_strRep.replace("\n", "").replace("\r", "");

                // The reply must be a JSON object with a paramset object holding an rt string; a
                // missing key throws and lands in the catch below as a failure.
                JSONObject	objXML = new JSONObject(m_strRep);
                JSONObject objResult = (JSONObject)objXML.getJSONObject("paramset");
                // An rt other than "success" sets m_bIsFailed, so onPostExecute reports the
                // failure instead of taking the success path.
                if (!objResult.getString("rt").equals("success")) {
                    m_bIsFailed = true;
                    return null;
                }


                if (mAlbumType == 100) {
                    JSONArray arrData = (JSONArray)objResult.getJSONArray("prddata");
                    // The raw array is stored first so getSimpleBookInfo can return it as typed
                    // entries; the entries are then edited and stored again below.
                    globalStat.setSimpleBookInfo(arrData.toString());

                    List<GlobalStat.SimpleBookInfo> simpleBookInfoList = globalStat.getSimpleBookInfo();
                    // download all images
                    for(int i = 0; i < simpleBookInfoList.size(); i++) {
                        GlobalStat.SimpleBookInfo simpleBookInfo = simpleBookInfoList.get(i);
                        // The file name is the cover URL's hashCode as text (for example "-1523"
                        // or "98710"), so the same URL always maps to the same file and an
                        // existing file is reused without a new download.
                        String savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("" + (simpleBookInfo.getCover().hashCode()));
                        if(!new File(savePath).exists()){
                            // If the download fails, the placeholder drawable is written to a
                            // separate path and used instead, so later runs download that URL
                            // again.
                            if(!Utils.downloadImage_with_Get(simpleBookInfo.getCover(), savePath)){
                                new File(savePath).delete();
                                savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("no_image");
                                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                tempBitmap.recycle();
                            }
                        }
                        simpleBookInfo.setCover(savePath);
                    }

                    // Serializing the edited entries back with Gson makes the local paths the
                    // stored version that onPostExecute and later screens read.
                    globalStat.setSimpleBookInfo(new Gson().toJson(simpleBookInfoList));
                }
                else if (mAlbumType == 200) {
                    // Design templates arrive under bookinfo rather than prddata, and their
                    // thumbnail URL is in the list field.
                    JSONArray arrData = (JSONArray)objResult.getJSONArray("bookinfo");
                    globalStat.setDesignBookInfo(arrData.toString());

                    List<GlobalStat.DesignBookInfo> simpleBookInfoList = globalStat.getDesignBookInfo();
                    // download all images
                    for(int i = 0; i < simpleBookInfoList.size(); i++) {
                        GlobalStat.DesignBookInfo simpleBookInfo = simpleBookInfoList.get(i);

                        Log.d(AlbumTemplateSelectActivity.class.toString(), "downloading " + String.valueOf(i) + " template");
                        // Same caching scheme as the simple branch: the file is named by the URL's
                        // hashCode and skipped when already present.
                        String savePath = UtilsMe.getDesignBookImgLocalPath("" + (simpleBookInfo.getList().hashCode()));
                        if(!new File(savePath).exists()){
                            if(!Utils.downloadImage_with_Get(simpleBookInfo.getList(), savePath)){
                                new File(savePath).delete();
                                savePath = UtilsMe.getDesignBookImgLocalPath("no_image");
                                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                tempBitmap.recycle();
                            }
                        }
                        // The list field now holds the local path that getView loads.
                        simpleBookInfo.setList(savePath);
                    }

                    globalStat.setDesignBookInfo(new Gson().toJson(simpleBookInfoList));
                }

            }catch (Exception err) {
                // Any exception, including a JSON key that is missing or a null response, marks
                // the run as failed for onPostExecute.
                err.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog is dismissed and the reference dropped before any result handling, so it
            // closes on both success and failure.
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            // A failed foreground load shows an error toast and leaves the list empty.
            if(m_bIsFailed && isForeground) {
                Toast.makeText(AlbumTemplateSelectActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                if (mAlbumType == 100) {
                    // Records today's update for this album type; for design albums onCreate
                    // checks this key and, when it reports true, reads the stored list instead of
                    // calling the server.
                    Utils.setTodayUpdateInMainPage(AlbumTemplateSelectActivity.this, "SIMPLE_ALBUM_UPDATE");
                    // The adapter list is filled from globalStat, which keeps its positions
                    // aligned with the stored list that TaskLoadTemplateImage indexes with
                    // mSelectedIndex.
                    m_lstTemplatesSimple.addAll(this.globalStat.getSimpleBookInfo());
                }
                else if (mAlbumType == 200) {
                    Utils.setTodayUpdateInMainPage(AlbumTemplateSelectActivity.this, "DESIGN_ALBUM_UPDATE");
                    m_lstTemplatesDesign.addAll(this.globalStat.getDesignBookInfo());
                }

                // showGridView builds the adapter on the first load and otherwise only refreshes
                // it.
                if (isForeground) {
                    showGridView();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                if(isForeground) {
                    Toast.makeText(AlbumTemplateSelectActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Downloads every remaining image of the template at mSelectedIndex, stores the entry back in
     * globalStat with local paths, then opens the size setting screen for it.
     */
    private class TaskLoadTemplateImage extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog  m_dlgWait;
        boolean         m_bIsFailed = false;
        boolean         isForeground = true;
        List<NameValuePair>     m_paramList;
        GlobalStat              globalStat;

        public TaskLoadTemplateImage (boolean isForeground){
            this.isForeground = isForeground;
            this.globalStat = (GlobalStat) AlbumTemplateSelectActivity.this.getApplication();
        }

        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();

            if (isForeground) {
                m_dlgWait = new ProgressDialog(AlbumTemplateSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                // Foreground runs block the screen with a non-cancelable dialog until the
                // downloads finish.
                m_dlgWait.setMessage("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            }
            m_paramList = new ArrayList<> ();
            this.m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // mSelectedIndex comes from the adapter list, which was filled from this same
                // globalStat list, so the same index picks the same template here.
                if (mAlbumType == 100) {
                    List<GlobalStat.SimpleBookInfo> simpleBookInfoList = globalStat.getSimpleBookInfo();
                    GlobalStat.SimpleBookInfo simpleBookInfo = simpleBookInfoList.get(mSelectedIndex);

                    // download all images here

                    // prdimg1... download here
                    if(simpleBookInfo.getPrdimg1().contains("http://") || simpleBookInfo.getPrdimg1().contains("https://")){
                        // Only a value still holding a URL gets here; one already rewritten to a
                        // local path on an earlier run skips the download, and a failed download
                        // falls back to the shared no_image file.
                        String savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("" + simpleBookInfo.getPrdimg1().hashCode());
                        if(!new File(savePath).exists()){
                            if(!Utils.downloadImage_with_Get(simpleBookInfo.getPrdimg1(), savePath )){
                                new File(savePath).delete();
                                savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("no_image");
                                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                tempBitmap.recycle();
                            }
                        }
                        // The field now points to the local copy, whether downloaded earlier,
                        // downloaded now or the placeholder.
                        simpleBookInfo.setPrdimg1(savePath);
                    }

                    // prdimg2... download here
                    if(simpleBookInfo.getPrdimg2().contains("http://") || simpleBookInfo.getPrdimg2().contains("https://")){
                        // Second product image, cached by the same hashCode-named file rule.
                        String savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("" + simpleBookInfo.getPrdimg2().hashCode());
                        if(!new File(savePath).exists()){
                            if(!Utils.downloadImage_with_Get(simpleBookInfo.getPrdimg2(), savePath )){
                                new File(savePath).delete();
                                savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("no_image");
                                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                tempBitmap.recycle();
                            }
                        }
                        simpleBookInfo.setPrdimg2(savePath);
                    }

                    // prdimg3... download here
                    if(simpleBookInfo.getPrdimg3().contains("http://") || simpleBookInfo.getPrdimg3().contains("https://")){
                        // Third product image, same rule.
                        String savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("" + simpleBookInfo.getPrdimg3().hashCode());
                        if(!new File(savePath).exists()){
                            if(!Utils.downloadImage_with_Get(simpleBookInfo.getPrdimg3(), savePath )){
                                new File(savePath).delete();
                                savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("no_image");
                                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                tempBitmap.recycle();
                            }
                        }
                        simpleBookInfo.setPrdimg3(savePath);
                    }

                    // prdimg4... download here
                    if(simpleBookInfo.getPrdimg4().contains("http://") || simpleBookInfo.getPrdimg4().contains("https://")){
                        // Fourth product image, same rule.
                        String savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("" + simpleBookInfo.getPrdimg4().hashCode());
                        if(!new File(savePath).exists()){
                            if(!Utils.downloadImage_with_Get(simpleBookInfo.getPrdimg4(), savePath )){
                                new File(savePath).delete();
                                savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("no_image");
                                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                tempBitmap.recycle();
                            }
                        }
                        simpleBookInfo.setPrdimg4(savePath);
                    }

                    // prologue... download here
                    if(simpleBookInfo.getPrologue().contains("http://") || simpleBookInfo.getPrologue().contains("https://")){
                        // Prologue image, same rule.
                        String savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("" + simpleBookInfo.getPrologue().hashCode());
                        if(!new File(savePath).exists()){
                            if(!Utils.downloadImage_with_Get(simpleBookInfo.getPrologue(), savePath )){
                                new File(savePath).delete();
                                savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("no_image");
                                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                tempBitmap.recycle();
                            }
                        }
                        simpleBookInfo.setPrologue(savePath);
                    }

                    // epilogue... download here
                    if(simpleBookInfo.getEpilogue().contains("http://") || simpleBookInfo.getEpilogue().contains("https://")){
                        // Epilogue image, same rule.
                        String savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("" + simpleBookInfo.getEpilogue().hashCode());
                        if(!new File(savePath).exists()){
                            if(!Utils.downloadImage_with_Get(simpleBookInfo.getEpilogue(), savePath )){
                                new File(savePath).delete();
                                savePath = UtilsMe.getSimpleBookTemplateImgLocalPath("no_image");
                                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                tempBitmap.recycle();
                            }
                        }
                        simpleBookInfo.setEpilogue(savePath);
                    }

                    // The whole list is saved again so the local paths persist for this entry; a
                    // second run for the same template then finds no URLs and downloads nothing.
                    globalStat.setSimpleBookInfo(new Gson().toJson(simpleBookInfoList));
                    // The chosen entry alone is also stored as JSON in GlobalStat for the
                    // following screens.
                    globalStat.m_strSimpleBookSelectedInfo = new Gson().toJson(simpleBookInfo);

                } else if (mAlbumType == 200) {
                    List<GlobalStat.DesignBookInfo> designBookInfoList = globalStat.getDesignBookInfo();
                    // Same index alignment as the simple branch: the adapter list was copied from
                    // this globalStat list.
                    GlobalStat.DesignBookInfo designBookInfo = designBookInfoList.get(mSelectedIndex);

                    Log.d(AlbumTemplateSelectActivity.class.toString(), "downloading " + String.valueOf(mSelectedIndex) + " template");
                    // download all images in `designBookInfo`

                    // coverback... download here
                    if(designBookInfo.getCoverback().contains("http://") || designBookInfo.getCoverback().contains("https://")){
                        // Back cover image, cached by the hashCode-named file rule with the
                        // no_image fallback.
                        String savePath = UtilsMe.getDesignBookImgLocalPath("" + designBookInfo.getCoverback().hashCode());
                        if(!new File(savePath).exists()){
                            if(!Utils.downloadImage_with_Get(designBookInfo.getCoverback(), savePath )){
                                new File(savePath).delete();
                                savePath = UtilsMe.getDesignBookImgLocalPath("no_image");
                                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                tempBitmap.recycle();
                            }
                        }
                        designBookInfo.setCoverback(savePath);
                    }

                    // prologue... download here
                    if(designBookInfo.getPrologue().contains("http://") || designBookInfo.getPrologue().contains("https://")){
                        // Prologue image, same rule.
                        String savePath = UtilsMe.getDesignBookImgLocalPath("" + designBookInfo.getPrologue().hashCode());
                        if(!new File(savePath).exists()){
                            if(!Utils.downloadImage_with_Get(designBookInfo.getPrologue(), savePath )){
                                new File(savePath).delete();
                                savePath = UtilsMe.getDesignBookImgLocalPath("no_image");
                                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                tempBitmap.recycle();
                            }
                        }
                        designBookInfo.setPrologue(savePath);
                    }

                    // epilogue... download here
                    if(designBookInfo.getEpilogue().contains("http://") || designBookInfo.getEpilogue().contains("https://")){
                        // Epilogue image, same rule.
                        String savePath = UtilsMe.getDesignBookImgLocalPath("" + designBookInfo.getEpilogue().hashCode());
                        if(!new File(savePath).exists()){
                            if(!Utils.downloadImage_with_Get(designBookInfo.getEpilogue(), savePath )){
                                new File(savePath).delete();
                                savePath = UtilsMe.getDesignBookImgLocalPath("no_image");
                                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                tempBitmap.recycle();
                            }
                        }
                        designBookInfo.setEpilogue(savePath);
                    }

                    // page image... download here
                    List<GlobalStat.DesignBookPageInfo> pageList = designBookInfo.getPage();
                    // Each page entry's img field is downloaded in list order; an empty page list
                    // skips the loop.
                    for(int i = 0; i < pageList.size(); i++){
                        GlobalStat.DesignBookPageInfo tempPage = pageList.get(i);
                        // img... download here
                        if(tempPage.getImg().contains("http://") || tempPage.getImg().contains("https://")){
                            String savePath = UtilsMe.getDesignBookImgLocalPath("" + tempPage.getImg().hashCode());
                            if(!new File(savePath).exists()){
                                if(!Utils.downloadImage_with_Get(tempPage.getImg(), savePath )){
                                    new File(savePath).delete();
                                    savePath = UtilsMe.getDesignBookImgLocalPath("no_image");
                                    Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                    Utils.saveBitmap2File(tempBitmap, savePath, Bitmap.CompressFormat.PNG);
                                    tempBitmap.recycle();
                                }
                            }
                            tempPage.setImg(savePath);
                        }
                    }

                    // Writes the edited entry back at its position before the list is serialized.
                    designBookInfoList.set(mSelectedIndex, designBookInfo);

                    // Serialized with Gson so the page and cover paths now stored are local ones.
                    globalStat.setDesignBookInfo(new Gson().toJson(designBookInfoList));
                }

            }catch (Exception err) {
                err.printStackTrace();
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

            // On failure the user stays on this screen; the toast only appears for foreground
            // runs.
            if (m_bIsFailed) {
                if (isForeground)
                    Toast.makeText(AlbumTemplateSelectActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            // Simple templates open AlbumSizeSettingActivity; any other type opens
            // AlbumBunHalSizeSettingActivity.
            if (mAlbumType == 100) {
                Intent intent;
                intent = new Intent(AlbumTemplateSelectActivity.this, AlbumSizeSettingActivity.class);
                overridePendingTransition(0, 0);
                // Only the product id is passed on; the downloaded details are read from
                // GlobalStat.
                intent.putExtra("key_pidx", m_lstTemplatesSimple.get(mSelectedIndex).getPidx());
                AlbumTemplateSelectActivity.this.startActivity(intent);
                // finish() removes this screen, so going back from the next screen does not return
                // to the template grid.
                finish();
            } else {
                Intent intent;
                intent = new Intent(AlbumTemplateSelectActivity.this, AlbumBunHalSizeSettingActivity.class);
                overridePendingTransition(0, 0);
                intent.putExtra("key_pidx", m_lstTemplatesDesign.get(mSelectedIndex).getPidx());
                // Design templates also pass their name as the title for the next screen.
                intent.putExtra("key_title", m_lstTemplatesDesign.get(mSelectedIndex).getPrdnm());
                AlbumTemplateSelectActivity.this.startActivity(intent);
                finish();
            }
        }
    }
}
