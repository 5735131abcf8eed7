/*
 * Uploads every file in the shared print-file list to a server as one frame order, then opens the
 * cart screen. A single first upload runs alone, because its success returns the cart number that
 * later requests must send. After that, up to three task slots (first, second, third) run in
 * parallel. Each slot claims the next pending file when its own upload finishes. The tasks and the
 * list rows share the status and byte count stored on each PrintContents.PrintFile, along with the
 * cart number and the three isRun flags. A failure turns the bottom button into a re-upload
 * button, and cancelling resets every file and returns to the frame settings screen.
 */
package com.alleno.photo.frame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.PrintContents;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class FramePrintUploadActivity extends BaseActivity {
	
	/**
	 * TYPE_UPLOAD_FIRST marks the lone initial upload; when it succeeds it fans out to three
	 * slots. TYPE_UPLOAD_NORMAL tasks refill only their own slot when they finish.
	 */
	public static final int TYPE_UPLOAD_FIRST = 0;
	public static final int TYPE_UPLOAD_NORMAL = 1;
	/**
	 * ORDER values name the slot a task occupies, pairing it with m_taskFirst/Second/Third and
	 * isRunFirst/Second/Third; onPostExecute clears that slot's flag and runTaskNext refills the
	 * same slot.
	 */
	public static final int ORDER_FIRST = 1;
	public static final int ORDER_SECOND = 2;	
	public static final int ORDER_THIRD = 3;	
	
	ProgressDialog m_dlgWait = null;
	ListView m_lstUploadProgress;
	/**
	 * Each flag is set when its slot's task starts and cleared in that task's onPostExecute; all
	 * three false means no upload is in flight, which the completion and failure checks test.
	 */
	boolean isRunFirst = false;
	boolean isRunSecond = false;
	boolean isRunThird = false;
    DisplayImageOptions options;
    UploadListAdapter m_uploadListAdapter;
    Button m_btnBottom;
    TaskOnePrintUpload m_taskFirst;
    TaskOnePrintUpload m_taskSecond;
    TaskOnePrintUpload m_taskThird;

	protected ImageLoader imageLoader = ImageLoader.getInstance();	
	/**
	 * Stays null until the first successful reply; later requests send it as CartNo so all files
	 * join one cart, and each success overwrites it with the reply's cartno.
	 */
	String m_strCartNo = null;
	/**
	 * -1 means the intent carried no key_pidx, and onCreate rejects it.
	 */
	int m_nPidx = -1;
	int m_nTidx;
	/**
	 * Snapshot of the list size taken in onCreate; it bounds the adapter's row count and the reset
	 * loop in procCancel.
	 */
	int m_nPrintFileCnt = 0;
	
	/**
	 * True after a reported failure switched the bottom button to re-upload, so the next click
	 * restarts uploads instead of asking to cancel.
	 */
	boolean m_bCancelByOther = false;
	/**
	 * Set by procCancel so that tasks finishing afterwards skip every follow-up step.
	 */
	boolean m_bIsCanceled = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    		getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));    		
    	}
        
		setContentView(R.layout.activity_upload);
    	
		// 생성시 파라미터 받기
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		if(m_nPidx < 0)
    	{
    		Toast.makeText(this, "잘못된 액자입니다.", Toast.LENGTH_SHORT).show();
    		
    		goHome();
    		
    		return;
    	}
		
		// 업로드하기 전 실제 용량 측정
		PrintContents.refreshRealUploadFileSizeForFramePrint();
		
		// 업로드할 필요한 파일이 정상인지 체크
		m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
		// With no files there is nothing to upload, so the screen closes before any task reads
		// position 0 of an empty list.
		if(m_nPrintFileCnt < 1)
    	{
    		Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
    		
    		goHome();
    		
    		return;
    	}
		
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		
		m_bCancelByOther = false;
		InitView();
		
		// 취소버튼 이벤트
		m_btnBottom = (Button) findViewById(R.id.btnCancel); 
		m_btnBottom.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The button has two roles, decided by m_bCancelByOther: restarting after a
				// failure, or confirming a cancel while uploads run.
				if(m_bCancelByOther)
				{
					// 재업로드로 봐야 하며, 원래 원래대로 해야 한다.
					m_bCancelByOther = false;
					m_btnBottom.setText(R.string.btn_cancel);
					
					// 첫 업로드가 안된 경우 첫번째 것부터, 그렇지 않을 경우 3개 다 재사용
					if(m_strCartNo == null)
						runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
					else
						runTaskThree();
					
				}
				else
				{
					showCancelDialog();
				}
			}
		});
		
		// Only file 0 starts here; the other slots wait until this first upload succeeds and
		// supplies the cart number.
		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);

		setGoogleAnalytics("액자 업로드");		
    }
    
    private void InitView()
    {
    	TextView tv_title = (TextView) findViewById(R.id.txtTopTitle);  	
    	tv_title.setText(R.string.title_upload);   	
    	
		m_lstUploadProgress = (ListView) findViewById(R.id.lstUploadProgress);
		m_uploadListAdapter = new UploadListAdapter();
		m_lstUploadProgress.setAdapter(m_uploadListAdapter); // 리스트어댑터 할당
		m_lstUploadProgress.setItemsCanFocus(false); // 이 명령을 해줘야 리스트 item 클릭 가능
		m_lstUploadProgress.setCacheColorHint(0);    	
    }
    
    /**
     * Claims, in list order, up to three files whose status is neither 2 (done) nor 1 (in
     * progress), including failed (-1) ones. It marks each one 1 before any task starts, so
     * runTaskNext cannot hand it to another slot. Example: statuses [2,-1,0,0,0] send indexes 1, 2
     * and 3 to the three slots, and index 4 waits for runTaskNext.
     */
    private void runTaskThree()
    {
    	int nIdxFirst = -1;
    	int nIdxSecond = -1;
    	int nIdxThird = -1;
    	
    	for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
    	{
    		PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
    		// The check runs at the top of the next pass, so the loop stops only after a third
    		// file has been claimed.
    		if(nIdxThird != -1)
    			break;
			
			// 다음 재업로딩할 것 찾기 (2: 완료, 1: 진행중)
			if(printFile.m_nUploadStatus == 2 || printFile.m_nUploadStatus == 1)
			{
				// 완료된 애는 통과
			}
			else
			{
				// 안된 애들 순서대로 위치를 찾는다.
				if(nIdxFirst == -1) nIdxFirst = i;
				else if(nIdxSecond == -1) nIdxSecond = i;
				else if(nIdxThird == -1) nIdxThird = i;
				printFile.m_nUploadStatus = 1;
			}
		}
    	
    	// A slot with no claimed file stays idle, so with nothing pending no task starts.
    	if(nIdxFirst != -1) runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, nIdxFirst);
    	if(nIdxSecond != -1) runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, nIdxSecond);
    	if(nIdxThird != -1) runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, nIdxThird);
    }
    
    /**
     * Refills slot nOrder with the first file not done or in progress and marks it 1 in the same
     * pass. When nothing qualifies it returns without starting anything, and the slot goes idle.
     */
    private void runTaskNext(int nOrder)
    {
    	int nIdx = -1;    	
    	for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
    	{
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
			
			// 다음 재업로딩할 것 찾기 (2: 완료, 1: 진행중)
			if(printFile.m_nUploadStatus != 2 && printFile.m_nUploadStatus != 1)
			{
				// 완료되지 않은 첫 번째 것
				nIdx = i;
				printFile.m_nUploadStatus = 1;
				break;				
			}			
		}    	
    	
    	if(nIdx == -1)		return;
    	
		// Choosing by nOrder keeps each m_task field and its isRun flag paired with the slot that
		// just finished.
		if(nOrder == ORDER_FIRST)
			runTaskFirst(TYPE_UPLOAD_NORMAL, nOrder, nIdx);
		else if(nOrder == ORDER_SECOND)
			runTaskSecond(TYPE_UPLOAD_NORMAL, nOrder, nIdx);	
		else if(nOrder == ORDER_THIRD)
			runTaskThird(TYPE_UPLOAD_NORMAL, nOrder, nIdx);
    }
    
    /**
     * Replaces the slot's task reference, so procCancel reaches only the latest task per slot.
     * From Honeycomb on, plain execute runs tasks one after another, so the thread-pool executor
     * is used to let the three slots run in parallel.
     */
    private void runTaskFirst(int nType, int nOrder, int nPos)
    {
    	m_taskFirst = new TaskOnePrintUpload(nType, nOrder, nPos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else{
        	m_taskFirst.execute();
        }
        
        // Set on the UI thread right after starting; only this slot's own onPostExecute clears it.
        isRunFirst = true;
    }
    
    /**
     * Same as runTaskFirst, for the second slot and its isRunSecond flag.
     */
    private void runTaskSecond(int nType, int nOrder, int nPos)
    {
    	m_taskSecond = new TaskOnePrintUpload(nType, nOrder, nPos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else{
        	m_taskSecond.execute();
        }
        
        isRunSecond = true;
    }
    
    /**
     * Same as runTaskFirst, for the third slot and its isRunThird flag.
     */
    private void runTaskThird(int nType, int nOrder, int nPos)
    {
    	m_taskThird = new TaskOnePrintUpload(nType, nOrder, nPos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else{
        	m_taskThird.execute();
        }
        
        isRunThird = true;
    }
    
    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {
    	public TextView tv_title = null;
    	public ImageView iv_image = null;
    	public TextView m_txtPercent = null;
    	public LinearLayout m_layoutProgressBar = null;
    	public ProgressBar m_progressBar = null;
    	
    	public LinearLayout m_layoutProgressText = null;
    	public TextView m_txtProgressText = null;
    }

    /**
     * Shows one row per print file, reading status and progress straight from the shared list;
     * tasks call notifyDataSetChanged to redraw it.
     */
    private class UploadListAdapter extends BaseAdapter {
    	private ViewHolder viewHolder = null;
    	private LayoutInflater mInflater;
    	
    	public UploadListAdapter() {
    		super();
    		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

		@Override
		public int getCount() {
			return m_nPrintFileCnt;
		}

		@Override
		public Object getItem(int position) {
			return PrintContents.lstPrintFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means a new row must be inflated; otherwise the recycled row's
			// holder is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_upload, null);
				convertView.setClickable(false);
				
				viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.imgPhoto);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.txtFileName);
				viewHolder.m_txtPercent = (TextView) convertView.findViewById(R.id.txtProgressSize);
				viewHolder.m_layoutProgressBar = (LinearLayout) convertView.findViewById(R.id.layoutDownloading);
				viewHolder.m_progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);	
				viewHolder.m_layoutProgressText = (LinearLayout) convertView.findViewById(R.id.layoutProgressText);
				viewHolder.m_txtProgressText = (TextView) convertView.findViewById(R.id.txtProgressText);	
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PrintContents.PrintFile data = (PrintContents.PrintFile)getItem(position);
			
			// 이미지
			String imagePath = "file://" + UtilsMe.getRealPrintImagePathMixed(data.m_lThumbnailId, data.m_strExtId);
	    	imageLoader.displayImage(imagePath, viewHolder.iv_image);
	    	// 이름
	    	viewHolder.tv_title.setText(data.m_strName);	    		    	
	    	// 상태
	    	switch(data.m_nUploadStatus)
	    	{
	    	case 0: // 업로드 대기중
	    		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
	    		viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
	    		viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
	    		break;
	    	case 2: // 업로드 완료
	    		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
	    		viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
	    		viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
	    		break;
	    	case 1: // 업로드 진행중
	    		viewHolder.m_layoutProgressText.setVisibility(View.GONE);
	    		viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
	    		// The bar takes m_nUpPercent as stored on the file; this adapter does not compute
	    		// it.
	    		viewHolder.m_progressBar.setProgress(data.m_nUpPercent);
	    		viewHolder.m_txtPercent.setText(String.format("%d%%", data.m_nUpPercent)); // 진행 퍼센트
	    		break;
	    	case -1: // 업로드 에러
	    		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
	    		viewHolder.m_txtProgressText.setText(R.string.msg_upload_error);
	    		viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
	    		break;
	    	case -2: // 업로드 취소
	    		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
	    		viewHolder.m_txtProgressText.setText(R.string.msg_upload_cancel);
	    		viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
	    		break;
	    	}
	    	
	    	// 용량표시
	    	viewHolder.m_txtPercent.setText(data.getUploadByteString());
			
			return convertView;
		}
    }
    
	/**
	 * Uploads the single file at pos from one slot. doInBackground sends the multipart request and
	 * parses the JSON reply. onPostExecute, on the UI thread, then chooses the next step: report a
	 * failure, open the cart, fan out to three slots, or chain to the next file.
	 */
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void> {
		/**
		 * Raw reply text; the reply of the task that completes the whole set is handed to the cart
		 * screen.
		 */
		String m_strRep = "";
		List<NameValuePair> paramList;
		GlobalStat m_globalStat;
		/**
		 * Set when the reply's rt is not success, or when anything in doInBackground throws.
		 */
		boolean m_bIsFailProc = false;
		
		int type = 0;
		int orderNum = 0;
		int pos;
		
		public TaskOnePrintUpload(int nType, int nOrderNum, int nPos)
		{
			type = nType;
			orderNum = nOrderNum;
			pos = nPos;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// A fresh parameter list and the application's GlobalStat are fetched on the UI thread
			// before each run.
			paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat) getApplication();
			m_bIsFailProc = false;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);		
			
			// onProgressUpdate runs on the UI thread, so list redraws stay there even though
			// publishProgress is called from the thread writing the request body.
			m_uploadListAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {		
			
			try{
				PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(pos);
				if (isCancelled()) return null;
					
				// A file already done is skipped without a request; the task ends without a
				// failure, and onPostExecute moves on.
				if(printFile.m_nUploadStatus == 2)
				{
					// 스킵			
				}
				else
				{			
					// 진행상황 알림
					Message msg = new Message();
					// The handler ignores the bundled position and scrolls to the first
					// in-progress row instead.
					msg.what = 0;
					Bundle b = new Bundle();
				   	b.putInt("position", pos);
				   	msg.setData(b);
				   	mHandler.sendMessage(msg);	
					
				   	printFile.m_nUploadStatus = 1;
					paramList.clear();
					
					// The first upload has no cart number yet, so CartNo is left out.
					if(m_strCartNo != null)
						paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
					
					paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
					paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
					// 0 is the default when the intent lacked key_tidx, and then Tidx is not sent.
					if(m_nTidx != 0)
						paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
					paramList.add(new BasicNameValuePair("Option", printFile.m_strOptionName));
					paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(printFile.m_nPrintCount)));
					
					// postHttpImg returns an empty string on any network error; the JSONObject
					// constructor then throws, and the catch marks the task failed.
					m_strRep = postHttpImg("https://app.frameprint.example:8443/API2/FrameUpload.asp", paramList, "FileName",
							UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId), pos);
					// A task cancelled mid-upload returns here, and AsyncTask then calls
					// onCancelled instead of onPostExecute, so nothing chains from it.
					if (isCancelled()) return null;
					
					// The reply must be a JSON object whose paramset holds rt and, on success,
					// cartno; a missing key throws and is handled as a failure.
					JSONObject jsonBase = new JSONObject(m_strRep);
					JSONObject jsonMain = jsonBase.getJSONObject("paramset");
					if(jsonMain.getString("rt").equals("success"))
					{
						// 성공
						printFile.m_nUploadStatus = 2;
						m_strCartNo = jsonMain.getString("cartno");
					}
					else
					{
						// 에러
						printFile.m_nUploadStatus = -1;		
						// Clears the byte counter so the row no longer shows a partial size.
						printFile.setUploadSize(0);
						
						m_bIsFailProc = true;
					}
					
					// 화면 갱신
					publishProgress();	   				
				}
			}
			catch(Exception e)
			{
				Log.e("error", e.getLocalizedMessage());
				
				m_bIsFailProc = true;
			}
			
			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);		
			
			// The slot flag is cleared before the checks below, so they count this slot as idle.
			if(orderNum == ORDER_FIRST)
				isRunFirst = false;
			else if(orderNum == ORDER_SECOND)
				isRunSecond = false;
			else if(orderNum == ORDER_THIRD)
				isRunThird = false;
			
			// m_bIsCanceled covers tasks that finish after procCancel has already left for the
			// settings screen.
			if (isCancelled() || m_bIsCanceled) return;
			
			// The failed row is marked at once. The failure is announced, and the button switched,
			// only when no slot is still running, or at once for the first upload, which runs
			// alone. Otherwise this slot simply goes idle.
			if(m_bIsFailProc)
			{
				// 실패 처리
				PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(pos);
				printFile.m_nUploadStatus = -1;					
				printFile.setUploadSize(0);
				
				// 화면 갱신
				m_uploadListAdapter.notifyDataSetChanged();
				
				// 하나가 실패를 해도 나머지가 남아있는 경우라면 나중에  처리한다.
				if((!isRunFirst && !isRunSecond && !isRunThird)
						|| type == TYPE_UPLOAD_FIRST)
				{
					// Clearing the cart number makes the re-upload button restart with
					// runTaskFirst rather than runTaskThree.
					if(type == TYPE_UPLOAD_FIRST)
					{
						// 중복업로드 시작이 될수 있으니 null로 초기화 시키자.
						m_strCartNo = null;
					}
					
					Toast.makeText(FramePrintUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();		
					
					// Turns the button into re-upload; m_bCancelByOther makes its next click
					// restart instead of cancel.
					m_btnBottom.setText(R.string.btn_re_upload);
					m_bCancelByOther = true;
				}				
				
				return;
			}
			else
			{
				// 3개가 끝났는지 아니면 1개만 끝난건지?
				if((!isRunFirst && !isRunSecond && !isRunThird) && getNotFinishedCount() == 0) // 깔끔하게 끝난 케이스
				{
					// 완료시 처리 -> 담기장이로
					gotoOrder(m_strRep);
				}
				else // 아직 안끝난 케이스
				{
					// The first success fans out to up to three slots; a normal task refills its
					// own slot.
					if(type == TYPE_UPLOAD_FIRST)
					{
						// 첫 업로드만 됐으니 3개를 돌려야 한다.
						runTaskThree();
					}
					else // 3개 모두 재업로드가 되었던 경우라면, 다음 걸로 태워야 한다.
					{
						// 다음거로 처리
						runTaskNext(orderNum);
					}
				}
			}
			
		}		
		
		/**
		 * Builds a multipart POST with each parameter as an euc-kr text part and the file under
		 * the part name strFile. It returns the response body decoded as euc-kr, or an empty
		 * string when any exception is caught and logged here. Each call creates its own client
		 * and shuts down its connection manager in finally.
		 */
		public String postHttpImg(String url, List<NameValuePair> paramList, String strFile, String strPath, int position) throws Exception {
			String strRetData = ""; 
			HttpClient httpClient = new DefaultHttpClient();
			try {
				BasicHttpContext localContext = new BasicHttpContext(); 
				HttpPost httpPost = new HttpPost(url); 
				
				// The listener is bound to this file's list entry, so byte counts land on the
				// matching row.
				ProgressBarListener listener = new ProgressBarListener(position);
				MultipartEntityWithProgressBar multipartEntity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, listener, httpPost); 

				for (int index = 0; index < paramList.size(); index++) { 
					StringBody stringBody = new StringBody(paramList.get(index).getValue(), Charset.forName("euc-kr")); 
					multipartEntity.addPart(paramList.get(index).getName(), stringBody); 
				} 
				
				FileBody fileBody = new FileBody(new File(strPath)); 
				multipartEntity.addPart(strFile, fileBody); 
				
				httpPost.setEntity(multipartEntity); 
				
				// If the counting stream aborts the post after a cancel, this call throws and the
				// catch below returns an empty string.
				HttpResponse response = httpClient.execute(httpPost, localContext); 
				if (response != null) { 
					InputStream is = response.getEntity().getContent(); 
					strRetData = Utils.convertStreamToString(is, "euc-kr"); 
					is.close();
					Log.d("log", "result = "+strRetData ); 
				} else { 
					strRetData = ""; 
				}
			} catch (Exception e) { 
				Log.v("myApp", "Some error came up"); 
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return strRetData;
		}
		
	    /**
	     * Stores the running byte total on the file and asks for a redraw; it is called from the
	     * writing thread on every write.
	     */
	    public class ProgressBarListener {
	        PrintContents.PrintFile m_printFile;
	        
	        public ProgressBarListener(int position)
	        {
	        	m_printFile = PrintContents.lstPrintFiles.get(position);
	        }

	        public void updateTransferred(long count) {
	        	m_printFile.setUploadSize(count);
	            publishProgress();
	        }
	    }

		/**
		 * Wraps the output stream during writeTo, so every byte of the body, boundaries and part
		 * headers included, is counted.
		 */
		public class MultipartEntityWithProgressBar extends MultipartEntity {

		    private final ProgressBarListener listener;
		    private HttpPost m_httpPost;

		    public MultipartEntityWithProgressBar(HttpMultipartMode mode, ProgressBarListener progressListener, HttpPost post) {
		        super(mode);
		        listener = progressListener;
		        m_httpPost = post;
		    }

		    @Override
		    public void writeTo(OutputStream outputStream) throws IOException {
		        super.writeTo(new CountingOutputStream(outputStream, this.listener));
		    }

		    /**
		     * Counts bytes as they pass to the real stream and reports the running total after
		     * each write.
		     */
		    public class CountingOutputStream extends FilterOutputStream {

		        private final ProgressBarListener listener;
		        private long transferred;

		        public CountingOutputStream(OutputStream out, ProgressBarListener listener) {
		            super(out);
		            this.listener = listener;
		            this.transferred = 0;
		        }

		        @Override
		        public void write(byte[] b, int off, int len) throws IOException {
		            out.write(b, off, len);
		            this.transferred += len;
		            this.listener.updateTransferred(this.transferred);
		            
		            // The cancel check follows the write; aborting the post makes the pending
		            // execute call fail and ends the upload.
		            if (isCancelled()){
		            	m_httpPost.abort();
		            	return;
		            }
		        }

		        @Override
		        public void write(int b) throws IOException {
		            // Single-byte path with the same counting and cancel check as the bulk write.
		            out.write(b);
		            this.transferred++;
		            this.listener.updateTransferred(this.transferred);
		            if (isCancelled()){
		            	m_httpPost.abort();		            
		            	return;
		            }
		        }
		        
		    }
		}
		
	}
	
	// 업로드 중인 위치로 리스트를 이동시키는 핸들러
	private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	msg.getData();
	    	// Scrolls the list so the first in-progress row sits at the top.
	    	m_lstUploadProgress.setSelectionFromTop(getRunningLastPos(), 0);
	    }
	};
	
	/**
	 * Returns the lowest index whose status is 1, or 0 when no file is in progress.
	 */
	private int getRunningLastPos()
	{
		int nRet = 0;
		
		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
    	{
			PrintContents.PrintFile data = PrintContents.lstPrintFiles.get(i);
			
			// 1: 업로드 진행중
			if(data.m_nUploadStatus == 1)
			{
				nRet = i;
				break;
			}
		}
    	
		return nRet;
	}
	
	/**
	 * Returns 1 as soon as any file is not done (2) and 0 otherwise, so it works as a flag; an
	 * empty list gives 0.
	 */
	private int getNotFinishedCount()
	{
		int nRet = 0;
		
		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
    	{
			PrintContents.PrintFile data = PrintContents.lstPrintFiles.get(i);
			
			// 2: 업로드 완료
			if(data.m_nUploadStatus != 2)
			{
				nRet = 1;
				break;
			}
		}
    	
		return nRet;
	}
    
    /**
     * Only finishes this activity; the previous screen in the back stack becomes visible.
     */
    private void goHome()
	{
    	finish();
	}	
    
    /**
     * Back does not leave directly; it asks the same cancel question as the bottom button.
     */
    @Override
	public void onBackPressed() {		
    	showCancelDialog();
	}
    
    /**
     * Passes the cart number, tidx and the last reply's JSON text to the cart screen, then
     * finishes this one.
     */
    private void gotoOrder(String strResult)
    {
    	// 토스트로 업로드 성공 됐다고 알려준다.
		Toast.makeText(this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();
    	
    	// 화면 전환
		Intent intent = new Intent(FramePrintUploadActivity.this, FramePrintCartActivity.class);
		intent.putExtra("key_cart_no", m_strCartNo);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_json_string", strResult);
		overridePendingTransition(0,0);
		startActivity(intent);	
    	
		finish();   	
    }
    
    /**
     * The dialog cannot be dismissed by touching outside; yes runs procCancel, and no leaves the
     * uploads running.
     */
    private void showCancelDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT); 
		builder.setMessage("업로드를 취소하시겠습니까?")
		.setCancelable(false).setPositiveButton("네",
		new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int id) { 
				// 업로드 취소 처리
				procCancel();
			} 
		}).setNegativeButton("아니요", 
		new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int id) { 
				// 기존거 유지
			}
		}); 
		AlertDialog alert = builder.create(); 
		alert.show();
	}
    
    /**
     * Sets m_bIsCanceled first, so any task still reaching onPostExecute does nothing.
     * cancel(true) flags each task, and the counting stream then aborts its post. Every file is
     * reset to status 0 with zero bytes, so the shared list starts fresh when the settings screen
     * reopens with the same pidx.
     */
    private void procCancel()
    {    	
    	m_bIsCanceled = true;
    	
    	// 업로드 중단 메시지를 보낸다.
    	if(m_taskFirst != null)
    	{
    		m_taskFirst.cancel(true);
    	}
    	if(m_taskSecond!= null)
    	{
    		m_taskSecond.cancel(true);
    	}
    	if(m_taskThird != null)
    	{
    		m_taskThird.cancel(true);
    	}
    	
    	// 모든 파일 용량도 0으로 표시 해놓자.
    	for(int i = 0; i < m_nPrintFileCnt; i++)
    	{
    		PrintContents.PrintFile data = PrintContents.lstPrintFiles.get(i);
    		
    		// 안됐으면 모두 처리
    		data.m_nUploadStatus = 0;
    		data.setUploadSize(0);
    	}    	
    	
		// 다시 설정화면으로 간다.
		Intent intent = new Intent(FramePrintUploadActivity.this, FramePrintSettingActivity.class);	
		intent.putExtra("key_pidx", m_nPidx);
		overridePendingTransition(0,0);
		startActivity(intent);
    	finish();    	
    }
}
