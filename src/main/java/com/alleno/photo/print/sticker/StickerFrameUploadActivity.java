/*
 * Uploads every queued sticker print file to the print server, then opens the print cart once
 * every file has succeeded. The first file is uploaded alone to obtain a cart number; after it
 * succeeds, up to three TaskOnePrintUpload tasks run at once in fixed slots, and each slot that
 * finishes pulls the next waiting file. All tasks share PrintContents.lstPrintFiles, where
 * m_nUploadStatus tracks each file (0 ready, 1 uploading, 2 done, -1 error, -2 cancelled), and the
 * activity fields m_strCartNo and the isRun flags. Byte counts written during each upload drive
 * the per-row progress shown by UploadListAdapter.
 */
package com.alleno.photo.print.sticker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.print.print.PrintCartActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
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

public class StickerFrameUploadActivity extends BaseActivity {
	
	Button m_btnCancel;
	Button m_btnReupload;
	ListView m_lstUploadProgress;
	UploadListAdapter m_uploadListAdapter;
	DisplayImageOptions options;
	ProgressDialog m_dlgWait = null;
	
	/**
	 * Upload kinds: FIRST is the single opening upload that has no cart number yet, NORMAL is any
	 * upload sent after the cart number is known.
	 */
	public static final int TYPE_UPLOAD_FIRST = 0;
	public static final int TYPE_UPLOAD_NORMAL = 1;
	
	/**
	 * Slot ids that tie a task to one of the three task fields and running flags below.
	 */
	public static final int ORDER_FIRST = 0x01;
	public static final int ORDER_SECOND = 0x02;
	public static final int ORDER_THIRD = 0x03;
	
	/**
	 * Each slot keeps its latest task so procCancel can cancel it, and a flag that is true from
	 * start until its onPostExecute runs.
	 */
	TaskOnePrintUpload m_taskFirst = null;
	boolean isRunFirst = false;
	
	TaskOnePrintUpload m_taskSecond = null;
	boolean isRunSecond = false;
	
	TaskOnePrintUpload m_taskThird = null;
	boolean isRunThird = false;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	int m_nSizeId = -1;
	int m_nFromWhere = -1;
	/**
	 * Fixed in onCreate and used as the list row count, so the adapter does not follow later
	 * changes to the shared list size.
	 */
	int m_nPrintFileCnt = 0;
	
	/**
	 * Null until the first successful upload returns a cart number; it is then sent with every
	 * later upload and passed on to the cart screen.
	 */
	String m_strCartNo = null;
	int m_nTidx;
	
	/**
	 * Set only by procCancel so that tasks finishing afterwards start no more work.
	 */
	boolean m_bIsCanceled = false;
	
	/**
	 * Created on the main thread, so messages sent from doInBackground are handled there and may
	 * touch the ListView.
	 */
	private Handler mHandler = new Handler(){   
        @Override   
        public void handleMessage(Message msg) {   
                msg.getData();
                // Scrolls so the first file currently uploading is at the top of the list.
                m_lstUploadProgress.setSelectionFromTop(getRunningLastPos(), 0);
        }   
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        Window window = this.getWindow();
	        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
	    }

		
		setContentView(R.layout.activity_upload);
		
		// Both extras fall back to defaults; a tidx of 0 means no Tidx parameter is sent.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_PRINT_STICKER_FRAME);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
		
		// With no files to upload there is nothing to show, so the screen closes at once.
		if(m_nPrintFileCnt < 1) {
			
			Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}
		
		PrintContents.refreshRealUploadFileSize();
		
		options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.build();
		
		
		
		// The first file must upload alone because its reply supplies the cart number that later
		// uploads need.
		InitView();
		
		// 첫장 실행
		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
		
		setGoogleAnalytics("스티커 업로드");

	}
	
	private void InitView(){
		
		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_upload);
		
		m_lstUploadProgress = (ListView) findViewById(R.id.lstUploadProgress);
		
		m_uploadListAdapter = new UploadListAdapter();
		m_lstUploadProgress.setAdapter(m_uploadListAdapter);
		
		m_lstUploadProgress.setItemsCanFocus(false);
		m_lstUploadProgress.setCacheColorHint(0);
		
		m_btnCancel = (Button) findViewById(R.id.btnCancel);
		m_btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				showCancelDialog();
			}
			
		});
		
		m_btnReupload = (Button) findViewById(R.id.btnReupload);
		m_btnReupload.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				m_btnReupload.setVisibility(View.GONE);
				m_btnCancel.setVisibility(View.VISIBLE);
				
				// Without a cart number the opening upload failed, so restart from file 0;
				// otherwise restart the parallel stage over every file not done or uploading.
				if(m_strCartNo == null) {

					runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
				}
				else {

					runTaskThree();
				}
			}
			
		});
		
	}
	
	/**
	 * Picks the first three files whose status is neither 2 nor 1 and starts one slot for each;
	 * with fewer candidates fewer slots start. Example: statuses [2,0,-1,0,0] give positions 1, 2
	 * and 3.
	 */
	private void runTaskThree() {

		PrintContents.PrintFile printfile = null;
		int positionFirst = -1;
		int positionSecond = -1;
		int positionThird = -1;

		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {

			printfile = PrintContents.lstPrintFiles.get(i);
			
			// 세 장 모두 찾았으면 중단
			if(positionThird != -1) {

				break;
			}
			
			// 업로드 성공(2) 또는 업로드 중(1)인 장은 패스
			if(printfile.m_nUploadStatus == 2 || printfile.m_nUploadStatus == 1) {
					
				continue;
			}

			// Fills the slots in order, so the first candidate found always goes to slot one.
			if(positionFirst == -1) {
				
				positionFirst = i;
			}
			else if(positionSecond == -1) {
				
				positionSecond = i;
			}
			else if(positionThird == -1) {
				
				positionThird = i;
			}
		}

		// Slots whose position stayed -1 are left idle.
		if(positionFirst != -1) {

			runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, positionFirst);
		}
		if(positionSecond != -1) {

			runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, positionSecond);
		}
		if(positionThird != -1) {

			runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, positionThird);
		}
	}

	/**
	 * Refills the given slot with the first file that is neither done nor uploading; files marked
	 * -1 count as waiting, so a failed file can be retried here.
	 */
	private void runTaskNext(int orderNum) {

		PrintContents.PrintFile printfile = null;
		int position = -1;

		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {

			printfile = PrintContents.lstPrintFiles.get(i);
			
			// 미업로드 이면서 현재 업로드 중이지 않으면
			if(printfile.m_nUploadStatus == 2 || printfile.m_nUploadStatus == 1) {
					
				continue;
			}

			position = i;
			// Marked as uploading before the task starts, so another slot searching at the same
			// moment skips this file.
			printfile.m_nUploadStatus = 1;
			break;
		}
		
		// 못찾았으면 다끝난것
		if(position == -1) {
			
			// No waiting file left, so this slot stays idle.
			return;
		}
		
		if(orderNum == ORDER_FIRST) {
			
			runTaskFirst(TYPE_UPLOAD_NORMAL, orderNum, position);
		}
		else if(orderNum == ORDER_SECOND) {
			
			runTaskSecond(TYPE_UPLOAD_NORMAL, orderNum, position);
		}
		else if(orderNum == ORDER_THIRD) {
			
			runTaskThird(TYPE_UPLOAD_NORMAL, orderNum, position);
		}
	}

	/**
	 * THREAD_POOL_EXECUTOR is needed for the three slots to upload in parallel, since plain
	 * execute runs tasks one after another from Honeycomb on.
	 */
	private void runTaskFirst(int type, int orderNum, int position) {

		m_taskFirst = new TaskOnePrintUpload(type, orderNum, position);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {

			m_taskFirst.execute();
		}

		// The flag is set on the main thread right after starting, and only onPostExecute, also on
		// the main thread, clears it.
		isRunFirst = true;
	}
	
	private void runTaskSecond(int type, int orderNum, int position) {

		m_taskSecond = new TaskOnePrintUpload(type, orderNum, position);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {

			m_taskSecond.execute();
		}

		isRunSecond = true;
	}

	private void runTaskThird(int type, int orderNum, int position) {

		m_taskThird = new TaskOnePrintUpload(type, orderNum, position);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {

			m_taskThird.execute();
		}

		isRunThird = true;
	}

	/**
	 * Returns the index of the first file with status 1, or 0 when none is uploading. Example:
	 * statuses [2,2,1,1,0] give 2.
	 */
	private int getRunningLastPos() {

		int nRet = 0;
		PrintContents.PrintFile printfile = null;

		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {

			printfile = PrintContents.lstPrintFiles.get(i);

			if(printfile.m_nUploadStatus == 1) {

				nRet = i;
				break;
			}
		}

		return nRet;
	}

	/**
	 * Returns 1 as soon as any file is not done and 0 otherwise, including for an empty list, so
	 * callers test it against 0.
	 */
	private int getNotFinishedCount() {

		PrintContents.PrintFile printfile = null;

		int cnt = 0;

		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {

			printfile = PrintContents.lstPrintFiles.get(i);
			
			if(printfile.m_nUploadStatus != 2) {
				
				cnt = 1;
				break;
			}
		}

		return cnt;
	}

	private void goHome(){
		
		finish();
	}
	
	@Override
	public void onBackPressed() {
		
		showCancelDialog();
	}
	
	/**
	 * The server reply is handed over through the static PrintCartActivity.LAST_REP together with
	 * the extras below, and this screen then closes.
	 */
	private void gotoOrder(String strRep){

		Toast.makeText(this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();

		PrintCartActivity.LAST_REP = strRep;

		Intent intent = new Intent(this, PrintCartActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_from_where", m_nFromWhere);
		intent.putExtra("key_cart_no", m_strCartNo);
		overridePendingTransition(0, 0);
		startActivity(intent);
		finish();
	}

	/**
	 * Uploads one file in the background, updates its status, and on the main thread decides
	 * whether to open the cart, refill the slot or offer a retry.
	 */
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void>
	{
		int position, type, orderNum;
		List<NameValuePair> paramList;
		GlobalStat m_globalStat;
		
		String m_strRep = "";
		/**
		 * Set by a server failure or any exception in doInBackground, and read in onPostExecute to
		 * choose the error path.
		 */
		boolean m_bIsFailProc = false;

		public TaskOnePrintUpload(int type, int orderNum, int position) {

			this.type = type;
			this.orderNum = orderNum;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat) getApplication();
			
			// Clears the reply left from any earlier upload before this one starts.
			PrintCartActivity.LAST_REP = null;
			m_bIsFailProc = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			
			// Runs on the main thread for each publishProgress from the upload, redrawing rows
			// with new byte counts and statuses.
			m_uploadListAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				PrintContents.PrintFile printfile = null;

				// The file at position is looked up before the cancel check, so an index outside
				// the list is caught below as a failure.
				printfile = PrintContents.lstPrintFiles.get(position);

				if(isCancelled()) return null;

				// 업로드 성공한장 패스
				if(printfile.m_nUploadStatus == 2) {

					return null;
				}

				// Asks the main thread to scroll the list; the bundle's position is not read by
				// the handler.
				Message message = new Message();   
				message.what = 0;   
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				message.setData(bundle);
				mHandler.sendMessage(message);

				printfile.m_nUploadStatus = 1;

				paramList.clear();

				// CartNo is sent only once known, so the opening upload goes without it and the
				// server issues one.
				if(m_strCartNo != null) {

					paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
				}
				paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
				paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(StickerFrameUploadActivity.this)));

				// 사이즈 아이디
				paramList.add(new BasicNameValuePair("SizeId", String.valueOf(printfile.m_nSizeId)));
				
				// Tidx
				if(m_nTidx != 0) {

					paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
				}

				paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(printfile.m_nPrintCount)));

				String strPath = null;
				// A changed file uploads from getRealPrintFilePath, otherwise from the original
				// path.
				if(printfile.m_bChanged) {

					strPath = printfile.getRealPrintFilePath();
				}
				else {

					strPath = printfile.m_strFullPath;
				}

				// postHttpImg returns an empty string on any transport error, which makes the JSON
				// parse below throw and end in the failure path.
				m_strRep = postHttpImg("https://app.print-service.example:8443/API2/StickerUpload.asp", paramList, "FileName", strPath, position);

				if(isCancelled()) return null;

				Log.d("Upload", m_strRep);
				
				// The reply must contain a paramset object whose rt is "success" and which then
				// carries cartno.
				JSONObject jsonJoinRep = new JSONObject(m_strRep).getJSONObject("paramset");
				String strRt = jsonJoinRep.getString("rt");

				if(strRt.equals("success")){

					printfile.m_nUploadStatus = 2;
					m_strCartNo = jsonJoinRep.getString("cartno");
				}
				else {
					
					// Any other rt marks the file as errored and resets its byte count so the row
					// shows no partial progress.
					printfile.m_nUploadStatus = -1;
					printfile.setUploadSize(0);
					
					m_bIsFailProc = true;
				}
				
				publishProgress();
			}
			catch(Exception e){

				e.printStackTrace();
				
				// Covers parse errors, an empty reply and lookup errors alike: each ends as a
				// failed upload.
				m_bIsFailProc = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Clears this slot's flag first so the checks below see it as idle.
			if(orderNum == ORDER_FIRST) {

				isRunFirst = false;
			}
			else if(orderNum == ORDER_SECOND) {

				isRunSecond = false;
			}
			else if(orderNum == ORDER_THIRD) {

				isRunThird = false;
			}

			if(isCancelled()) {

				return;
			}

			// After the user cancels, no follow-up upload or screen change may start.
			if(m_bIsCanceled) {

				return;
			}
			
			// A failed file is marked -1 here on the main thread as well, since an exception may
			// have skipped the status change in doInBackground.
			if(m_bIsFailProc) {
				
				PrintContents.PrintFile printfile = null;
				printfile = PrintContents.lstPrintFiles.get(position);
				printfile.m_nUploadStatus = -1;
				printfile.setUploadSize(0);
				m_uploadListAdapter.notifyDataSetChanged();

				// 업로드 가 하나도 없거나 업로드 첫장이면...
				if((isRunFirst == false && isRunSecond == false && isRunThird == false) || type == TYPE_UPLOAD_FIRST) {

					// Forgetting the cart number makes the retry button repeat the opening upload.
					if(type == TYPE_UPLOAD_FIRST) {
						
						m_strCartNo = null;
					}
					
					Toast.makeText(StickerFrameUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
					m_btnCancel.setVisibility(View.GONE);
					m_btnReupload.setVisibility(View.VISIBLE);
				}
				
				return;
			}

			// 업로드 중이 없고, 미업로드도 없으면...
			if(!isRunFirst && !isRunSecond && !isRunThird && getNotFinishedCount() == 0) {

				// Reached only when all three slots are idle and every file has status 2; with a
				// single file this happens right after the opening upload.
				gotoOrder(m_strRep);
			}
			else {

				// After the opening upload, start up to three parallel uploads; after a normal
				// one, refill only the slot that just finished.
				if(type == TYPE_UPLOAD_FIRST) {

					runTaskThree();
				}
				else {
					
					runTaskNext(orderNum);
				}
			}
		}

		/**
		 * Sends the parameters and the file as one multipart POST and returns the reply body, or
		 * an empty string if anything fails; the client is created per call and always shut down.
		 */
		public String postHttpImg(String targetUrl, List<NameValuePair> paramList, String filename, String filepath, int position) throws Exception
		{
			String strResult = "";

			HttpClient httpclient = new DefaultHttpClient();

			try
			{
				BasicHttpContext localContext = new BasicHttpContext();

				HttpPost httppost = new HttpPost(targetUrl);
				ProgressBarListener listener = new ProgressBarListener(position);
				MultipartEntityWithProgressBar mpEntity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, listener, httppost);

				for(int index = 0; index < paramList.size(); index++){
					
					NameValuePair nvp = paramList.get(index);
					// Each parameter becomes a text part encoded as euc-kr.
					mpEntity.addPart(nvp.getName(), new StringBody(nvp.getValue(), Charset.forName("euc-kr")));
				}

				File filePath = new File(filepath);
				mpEntity.addPart(filename, new FileBody(filePath));

				httppost.setEntity(mpEntity);
				// Writing the entity here goes through CountingOutputStream, which reports
				// progress and stops the write once the task is cancelled.
				HttpResponse response = httpclient.execute(httppost, localContext);

				if(response != null){

					// The reply is decoded as euc-kr to match the request encoding.
					strResult = Utils.convertStreamToString(response.getEntity().getContent(), "euc-kr");

					Log.d("log", "result = " + strResult);
				}
			}
			catch (Exception e) {

				// Exceptions are logged and not rethrown, so callers see only the empty result.
				Log.v("myApp", "Some error came up");
			}
			finally {

				httpclient.getConnectionManager().shutdown();
			}

			return strResult;
		}

		/**
		 * A multipart entity whose body is written through a counting stream; the HttpPost
		 * argument is not kept.
		 */
		public class MultipartEntityWithProgressBar extends MultipartEntity
		{
			private final ProgressBarListener listener;

			public MultipartEntityWithProgressBar(HttpMultipartMode mode, ProgressBarListener listener, HttpPost httppost)
			{
				super(mode);
				this.listener = listener;
			}

			@Override
			public void writeTo(OutputStream outputStream) throws IOException
			{
				// Wrapping the stream makes every byte of the body, text parts and part headers
				// included, count toward the reported total.
				super.writeTo(new CountingOutputStream(outputStream, this.listener));
			}

			/**
			 * Keeps a running total of bytes written and reports it after each write, so the total
			 * grows across the whole request.
			 */
			public class CountingOutputStream extends FilterOutputStream
			{
				private final ProgressBarListener listener;
				private long transferred;

				public CountingOutputStream(OutputStream out, ProgressBarListener listener)
				{
					super(out);
					this.listener = listener;
					this.transferred = 0;
				}

				@Override
				public void write(byte[] buffer, int offset, int length) throws IOException
				{
					// Throwing here aborts the HTTP write as soon as the task is cancelled,
					// instead of sending the rest of the file.
					if(isCancelled()) throw new IOException("Upload cancelled");

					out.write(buffer, offset, length);
					this.transferred += length;
					this.listener.updateTransferred(this.transferred);
				}

				@Override
				public void write(int oneByte) throws IOException
				{
					if(isCancelled()) throw new IOException("Upload cancelled");

					out.write(oneByte);
					this.transferred++;
					this.listener.updateTransferred(this.transferred);
				}
			}
		}

		/**
		 * Binds progress reports to the one file being uploaded by this task.
		 */
		public class ProgressBarListener {

			PrintContents.PrintFile m_printFile;

			public ProgressBarListener(int position){

				m_printFile = PrintContents.lstPrintFiles.get(position);
			}

			public void updateTransferred(long transferred) {
				
				m_printFile.setUploadSize(transferred);
				
				// Called from the writing thread; publishProgress moves the redraw onto the main
				// thread.
				publishProgress();
			}
		}
	}
	
	/**
	 * Holds one row's views so recycled rows skip repeated findViewById calls.
	 */
	class ViewHolder{
		// 선언한 변수를 Null 로 초기화합니다.
		public TextView tv_title = null, m_txtPercent = null;
		public TextView m_txtProgressText = null;
		public ImageView iv_image = null;
		public LinearLayout m_layoutProgressBar = null, m_layoutProgressText = null;
		public ProgressBar m_progressBar = null;
	}
	
	/**
	 * Shows one row per print file with a thumbnail, name and a status area chosen by
	 * m_nUploadStatus.
	 */
	private class UploadListAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		private ViewHolder viewHolder = null;

		//아이템 초기화
		public UploadListAdapter() {
			mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return m_nPrintFileCnt;
		}

		@Override
		public Object getItem(int position) {
			return (Object)PrintContents.lstPrintFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// New rows are inflated and their views cached in the tag; recycled rows reuse the
			// cached holder.
			if(convertView == null){

				// Holder 생성
				viewHolder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_upload, null);

				convertView.setClickable(false);

				viewHolder.iv_image = (ImageView)convertView.findViewById(R.id.imgPhoto);

				viewHolder.tv_title = (TextView)convertView.findViewById(R.id.txtFileName);
				viewHolder.m_txtPercent = (TextView)convertView.findViewById(R.id.txtProgressSize);

				viewHolder.m_layoutProgressBar = (LinearLayout)convertView.findViewById(R.id.layoutDownloading);
				viewHolder.m_progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);

				viewHolder.m_layoutProgressText = (LinearLayout)convertView.findViewById(R.id.layoutProgressText);
				viewHolder.m_txtProgressText = (TextView)convertView.findViewById(R.id.txtProgressText);

				convertView.setTag(viewHolder);

			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			final PrintContents.PrintFile item = (PrintContents.PrintFile)getItem(position);

			viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			try{
				String imageUrl = "file://" + item.m_strFullPath;
				// The EXIF orientation is read once per bind and applied after loading so the
				// thumbnail appears upright.
				final int degree = Utils.GetExifOrientation(item.m_strFullPath);

				// use loader
				imageLoader.displayImage(imageUrl, viewHolder.iv_image, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Bitmap rotatedBitmap = Utils.GetRotatedBitmap(loadedImage, degree);
						ImageView imageView = (ImageView) view;
						imageView.setImageBitmap(rotatedBitmap);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
			}
			catch (NullPointerException e) {

				e.printStackTrace();
			}

			viewHolder.tv_title.setText(item.m_strName);

			// Statuses 0, 2, -1 and -2 show a text message; only status 1 shows the progress bar.
			switch(item.m_nUploadStatus) {

				case 0:

					viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
					viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
					viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
					break;

				case 2:

					viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
					viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
					viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
					break;

				case 1:
					
					viewHolder.m_layoutProgressText.setVisibility(View.GONE);
					viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
					
					viewHolder.m_progressBar.setProgress(item.m_nUpPercent);
					viewHolder.m_txtPercent.setText(String.format("%d%%", item.m_nUpPercent));
					break;

				case -1:

					viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
					viewHolder.m_txtProgressText.setText(R.string.msg_upload_error);
					viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
					break;

				case -2:

					viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
					viewHolder.m_txtProgressText.setText(R.string.msg_upload_cancel);
					viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
					break;
			}
			
			// Runs for every status and replaces the percent text set above with the byte string
			// from getUploadByteString.
			viewHolder.m_txtPercent.setText(item.getUploadByteString());

			return convertView;
		}

	}
	
	/**
	 * Cancels all slots, resets every file to ready with no bytes uploaded so a later visit starts
	 * fresh, then closes the screen.
	 */
	private void procCancel() {

		m_bIsCanceled = true;
		
		if(m_taskFirst != null) {
			
			// cancel(true) also interrupts the worker thread; the counting stream then stops the
			// upload at its next write.
			m_taskFirst.cancel(true);
		}
		if(m_taskSecond != null) {
			
			m_taskSecond.cancel(true);
		}
		if(m_taskThird != null) {
			
			m_taskThird.cancel(true);
		}

		PrintContents.PrintFile printfile = null;
		for(int i = 0; i < m_nPrintFileCnt; i++) {

			printfile = PrintContents.lstPrintFiles.get(i);
			
			printfile.m_nUploadStatus = 0;
			printfile.setUploadSize(0);
		}

		finish();
	}
	
	/**
	 * Shown for both the cancel button and the back key; the dialog cannot be dismissed without
	 * choosing, and only the positive button cancels.
	 */
	private void showCancelDialog(){

		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		alert_confirm.setMessage("업로드를 취소하시겠습니까?").setCancelable(false).setPositiveButton("네",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						procCancel();
					}
				}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = alert_confirm.create();
		alert.show();
	}
}
