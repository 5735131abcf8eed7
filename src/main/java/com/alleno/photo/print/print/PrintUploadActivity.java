/*
 * Uploads every photo in PrintContents.lstPrintFiles to a print server as one multipart POST per
 * file, shows each file's progress in a list, and opens the cart screen once all of them have
 * finished. onCreate starts a single first upload for index 0, and the server's reply to it
 * supplies a cart number that later uploads send. After that, up to three AsyncTasks run at once
 * in slots ORDER_FIRST to ORDER_THIRD, and each finishing task refills its own slot with the next
 * unclaimed file. The tasks and the UI share the status stored on each PrintFile, the
 * m_nPrintIndex claim marks, the isRun flags and m_strCartNo. A failure swaps the Cancel button
 * for Reupload, and a confirmed cancel resets every file and closes the screen.
 */
package com.alleno.photo.print.print;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.android.motu.tool.SMLog;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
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

public class PrintUploadActivity extends BaseActivity {
	
	/**
	 * Slot identifiers. Each running task carries one, so that onPostExecute clears the matching
	 * isRun flag and runTaskNext refills that same slot.
	 */
	public static final int ORDER_FIRST = 1;
	public static final int ORDER_SECOND = 2;
	public static final int ORDER_THIRD = 3;
	
	/**
	 * TYPE_UPLOAD_FIRST marks the lone upload that must obtain the cart number before parallel
	 * uploads start; TYPE_UPLOAD_NORMAL marks uploads that run after it and send that cart number.
	 */
	public static final int TYPE_UPLOAD_FIRST = 0;
	public static final int TYPE_UPLOAD_NORMAL = 1;
	
	ProgressDialog m_dlgWait = null;

	/**
	 * One task reference per slot, so procCancel can cancel whatever is in flight; a slot's
	 * reference is replaced each time the slot is refilled.
	 */
	TaskOnePrintUpload m_taskFirst, m_taskSecond, m_taskThird;
	
	ListView m_lstUploadProgress;
	Button m_btnCancel, m_btnReupload;
	
	UploadListAdapter m_uploadListAdapter;
	int m_nTidx;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	/**
	 * Each flag is true from its slot's launch until that slot's onPostExecute; together they tell
	 * whether any upload is still running.
	 */
	boolean isRunFirst = false;
	boolean isRunSecond = false;
	boolean isRunThird = false;
	
	int m_nSizeId = -1;
	int m_nFromWhere = -1;
	
	int m_nPrintFileCnt = 0;

	/**
	 * Cart number from the latest successful server reply. While it is null, Reupload restarts
	 * with a single first upload instead of parallel ones.
	 */
	String m_strCartNo = null;
	
	/**
	 * Set by procCancel so that any task completing afterwards does not chain further work.
	 */
	boolean m_bIsCanceled  = false;
	
	/**
	 * Claim mark per file index: -1 means free and 1 means assigned to a slot. A failed upload
	 * sets its mark back to -1 so the file can be picked again.
	 */
	int[] m_nPrintIndex = new int[10000];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_upload);

		SMLog.e("DEBUG", "PrintUploadActivity");

		// m_nSizeId is only validated here; each upload sends the file's own m_nSizeId instead.
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
		
		if(m_nSizeId<0) {
			Toast.makeText(this, "잘못된 사이즈입니다.", Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}

		// The count is captured once and is used by the adapter's getCount and by the reset loop
		// in procCancel.
		m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
		if(m_nPrintFileCnt<1) {
			Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}

		// All files start unclaimed except index 0, which the first upload below takes; with 5
		// files the marks become [1,-1,-1,-1,-1].
		for(int i=0; i<m_nPrintFileCnt; i++)
			m_nPrintIndex[i] = -1;
		m_nPrintIndex[0] = 1;

		PrintContents.refreshRealUploadFileSize();
		
		options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.build();
		
		InitView();
		
		// Only one upload runs at first, because its success provides the cart number that the
		// parallel uploads send.
		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
		
		setGoogleAnalytics("사진인화 업로드");
	}

	private void InitView() {
		TextView txt = (TextView)findViewById(R.id.txtTopTitle);
		txt.setText(R.string.title_upload);
		
		m_lstUploadProgress = (ListView)findViewById(R.id.lstUploadProgress);
		m_uploadListAdapter = new UploadListAdapter();
		m_lstUploadProgress.setAdapter(m_uploadListAdapter);
		
		//ListView 아이템들의 cache 제거.
		m_lstUploadProgress.setItemsCanFocus(false);
		m_lstUploadProgress.setCacheColorHint(0);
		
		//업로드 취소 버튼
		m_btnCancel = (Button)findViewById(R.id.btnCancel);
		m_btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//취소 프로세서	
				showCancelDialog();
			}
		});

		//재업로드 버튼
		m_btnReupload = (Button)findViewById(R.id.btnReupload);
		// Without a cart number the first upload never succeeded, so it restarts at index 0 as a
		// first upload; otherwise runTaskThree resumes in parallel over the files that are still
		// free.
		m_btnReupload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_btnReupload.setVisibility(View.GONE);
				m_btnCancel.setVisibility(View.VISIBLE);
				
				if(m_strCartNo == null)
					runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
				else runTaskThree();
			}
		});
	}

	/**
	 * Scans the list in order for up to three files that are neither uploading (1) nor done (2)
	 * and are unclaimed, then launches one per slot and claims each. With statuses [2,-1,0,0,0]
	 * and marks [1,-1,-1,-1,-1], indexes 1, 2 and 3 are chosen; if fewer files qualify, the
	 * remaining slots stay idle.
	 */
	private void runTaskThree() {
		int nFirst = -1;
		int nSecond = -1;
		int nThird = -1;
		
		for(int i=0; i<PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile p = PrintContents.lstPrintFiles.get(i);
			if(nThird != -1)
				break;
			
			//업로드 중(1)도 완료(2)도 아니고 아직 할당되지 않은 파일
			if(p.m_nUploadStatus != 1 &&
					p.m_nUploadStatus != 2 &&
					m_nPrintIndex[i] == -1) {
				if(nFirst == -1)
					nFirst = i;
				else if(nSecond == -1)
					nSecond = i;
				else if(nThird == -1) {
					nThird = i;
				}
			}
		}
		// Launch and claim both happen on the UI thread, so the claim is in place before any later
		// scan on that thread can run.
		if(nFirst != -1) {
			runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, nFirst);
			m_nPrintIndex[nFirst] = 1;
		}
		
		if(nSecond != -1) {
			runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, nSecond);
			m_nPrintIndex[nSecond] = 1;
		}
		
		if(nThird != -1) {
			runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, nThird);
			m_nPrintIndex[nThird] = 1;
		}
	}
	
	/**
	 * Refills the slot given by order with the first free, unclaimed file. If none is left the
	 * slot stays idle, which lets all isRun flags eventually drop to false.
	 */
	private void runTaskNext(int order) {
		int nIdx = -1;
		for(int i=0; i<PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile p = PrintContents.lstPrintFiles.get(i);
			if(p.m_nUploadStatus != 1 &&
					p.m_nUploadStatus != 2 &&
					m_nPrintIndex[i] == -1) {
				nIdx = i;
				break;
			}
		}
		if(nIdx == -1)
			return;
		
		m_nPrintIndex[nIdx] = 1;
		if(order == ORDER_FIRST)
			runTaskFirst(TYPE_UPLOAD_NORMAL, order, nIdx);
		else if(order == ORDER_SECOND)
			runTaskSecond(TYPE_UPLOAD_NORMAL, order, nIdx);
		else if(order == ORDER_THIRD)
			runTaskThird(TYPE_UPLOAD_NORMAL, order, nIdx);
	}
	/**
	 * THREAD_POOL_EXECUTOR lets the three slots run concurrently on API 11 and later, where plain
	 * execute() runs tasks one after another.
	 */
	private void runTaskFirst(int type, int order, int pos) {
		m_taskFirst = new TaskOnePrintUpload(type, order, pos);
		if(Build.VERSION.SDK_INT>=11)
			m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskFirst.execute();
		isRunFirst = true;
	}
	private void runTaskSecond(int type, int order, int pos) {
		m_taskSecond = new TaskOnePrintUpload(type, order, pos);
		if(Build.VERSION.SDK_INT>=11)
			m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskSecond.execute();
		isRunSecond = true;
	}
	private void runTaskThird(int type, int order, int pos) {
		m_taskThird = new TaskOnePrintUpload(type, order, pos);
		if(Build.VERSION.SDK_INT>=11)
			m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskThird.execute();
		isRunThird = true;
	}
	
	/**
	 * Builds one row per print file with a thumbnail, the file name and either a state text or a
	 * progress bar, chosen by m_nUploadStatus; every publishProgress rebuilds the visible rows.
	 */
	private class UploadListAdapter extends BaseAdapter {
		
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
         * Shared across getView calls and reassigned on each call, so it holds only the holder of
         * the row currently being bound.
         */
        private ViewHolder viewHolder = null;
		private LayoutInflater mInflater;
		
		public UploadListAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Returns the snapshot taken in onCreate rather than the live list size.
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
	        View v = convertView;
	        
	        if (v == null) {
	            viewHolder = new ViewHolder();
	            v = mInflater.inflate(R.layout.item_upload, null);
	            //화면 클릭되지 않도록.
	            v.setClickable(false);
	            //아이템들 연결
	            viewHolder.iv_image = (ImageView)v.findViewById(R.id.imgPhoto);
	            viewHolder.tv_title = (TextView)v.findViewById(R.id.txtFileName);
	            viewHolder.m_txtPercent = (TextView)v.findViewById(R.id.txtProgressSize);
	            viewHolder.m_layoutProgressBar = (LinearLayout)v.findViewById(R.id.layoutDownloading);
	            viewHolder.m_progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
	            
	            viewHolder.m_layoutProgressText = (LinearLayout)v.findViewById(R.id.layoutProgressText);
	            viewHolder.m_txtProgressText = (TextView)v.findViewById(R.id.txtProgressText);
	            v.setTag(viewHolder);
	        } else {
	        	viewHolder = (ViewHolder)v.getTag();
	        }
	 		PrintContents.PrintFile file = (PrintContents.PrintFile)getItem(position);
	 		String strPath;
	 		// The preview uses the edited copy only when the file is marked changed and that copy
	 		// exists on disk; otherwise it uses the original path.
	 		if(file.m_bChanged) {
	 			strPath = file.getRealPrintFilePath();
	 		} else {
	 			strPath = file.m_strFullPath;
	 		}
	 		
	 		File f = new File(strPath);
	 		Bitmap bmp = null;
	 		if(file.m_bChanged && f.exists() && !f.isDirectory())
	 			bmp = Utils.getSafeDecodeBitmap(strPath, 256);
	 		else 
	 			bmp = Utils.getSafeDecodeBitmap(file.m_strFullPath, 256);
			viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.iv_image.setImageBitmap(bmp);
		 	viewHolder.tv_title.setText(file.m_strName);
		 	// Hidden by default, and only the uploading case shows it again, because a recycled
		 	// row can still carry the previous row's visibility.
		 	viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
		 	switch(file.m_nUploadStatus) {
		 	case 0:		//업로드 대기중..
		 		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);		//업로드 상태표시창보임...
		 		viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
		 		break;
		 	case 1:		//업로드 중
		 		viewHolder.m_txtProgressText.setText(R.string.msg_uploading);
		 		viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);		//프로그레스바뷰보임.
		 		viewHolder.m_progressBar.setProgress(file.m_nUpPercent);
		 		viewHolder.m_txtPercent.setText(String.format("%d%%", file.m_nUpPercent));
		 		break;
		 	case 2:		//완료
		 		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
		 		viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
		 		break;
		 	case -2:		//취소
		 		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
		 		viewHolder.m_txtProgressText.setText(R.string.msg_upload_cancel);
		 		break;
		 	case -1:		//에러
		 		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
		 		viewHolder.m_txtProgressText.setText(R.string.msg_upload_error);
		 		break;
		 	}
	 		// Runs for every status, so the percent field ends up showing getUploadByteString,
	 		// replacing the percentage text set in the uploading case.
	 		viewHolder.m_txtPercent.setText(file.getUploadByteString());
	        return v;
	    }
	}
	
	/**
	 * Created on the UI thread and handled there. It scrolls the list so that the lowest-index
	 * file with status 1 is at the top, using the statuses as they are when the message is handled
	 * rather than the position in the bundle.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			
			msg.getData();
			m_lstUploadProgress.setSelectionFromTop(getRunningLastPos(), 0);
		};
	};

	/**
	 * Returns the lowest index whose status is 1, or 0 when no file is uploading.
	 */
	private int getRunningLastPos() {
		int nPos = 0;
		for(int i=0; i<PrintContents.lstPrintFiles.size(); i++) {
			if(PrintContents.lstPrintFiles.get(i).m_nUploadStatus == 1) {
				nPos = i;
				break;
			}
		}
		return nPos;
	}

	/**
	 * Returns 1 as soon as any file is not in status 2, and 0 otherwise; for statuses [2,2,-1] it
	 * returns 1.
	 */
	private int getNotFinishedCount() {
		int isNotFinished = 0;
		for(int i=0; i<PrintContents.lstPrintFiles.size(); i++) {
			if(PrintContents.lstPrintFiles.get(i).m_nUploadStatus != 2) {
				isNotFinished = 1;
				break;
			}
		}
		return isNotFinished;
	}

	private void goHome() {
		finish();
	}
	
	/**
	 * Back goes through the same confirmation as the Cancel button.
	 */
	@Override
	public void onBackPressed() {
		showCancelDialog();
	};

	/**
	 * Hands the last server reply to the cart screen through the static LAST_REP and passes the
	 * cart number as an extra, then finishes so that Back from the cart does not return here.
	 */
	private void gotoOrder(String szRep){
		
		Toast.makeText(PrintUploadActivity.this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();
		
		PrintCartActivity.LAST_REP = szRep;
		
		Intent intent = new Intent(PrintUploadActivity.this, PrintCartActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_from_where", m_nFromWhere);
		intent.putExtra("key_cart_no", m_strCartNo);
		overridePendingTransition(0, 0);
		startActivity(intent);
		
		finish();
	}
	/**
	 * cancel(true) makes the counting stream throw on its next write, which aborts the POST in
	 * progress. Every file is then reset to status 0 with zero bytes, so a later visit starts from
	 * scratch.
	 */
	private void procCancel() {
		m_bIsCanceled = true;
		if(m_taskFirst != null) m_taskFirst.cancel(true);
		if(m_taskSecond != null) m_taskSecond.cancel(true);
		if(m_taskThird != null) m_taskThird.cancel(true);
		
		for(int i=0; i<m_nPrintFileCnt; i++) {
			PrintContents.PrintFile file = PrintContents.lstPrintFiles.get(i);
			file.m_nUploadStatus = 0;
			file.setUploadSize(0L);
		}
		finish();
	}
	/**
	 * The dialog cannot be dismissed without choosing; "yes" runs procCancel and "no" does
	 * nothing.
	 */
	private void showCancelDialog() {
		AlertDialog.Builder cancelBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		  
		cancelBuilder.setMessage("업로드를 취소하시겠습니까?")
			.setCancelable(false)
			.setPositiveButton("네",
					new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		  			procCancel();
		        }})
			.setNegativeButton("아니요",
					new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		        }});
		// 얼럿 생성
		AlertDialog alert11 = cancelBuilder.create();
		// 얼럿 표시
		alert11.show();
	}
	/**
	 * Uploads the single file at pos within slot order. The type decides whether a success starts
	 * the parallel phase or only refills this slot.
	 */
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void>{
		List<NameValuePair> paramList;
		GlobalStat m_globalStat;
		/**
		 * Raw server reply, kept so that the last successful task can pass it to gotoOrder.
		 */
		String m_strRep = "";
		/**
		 * Set on a server-reported failure or on any exception, and read in onPostExecute.
		 */
		boolean m_bIsFailProc = false;
		int type;
		int order;
		int pos;
		
		/**
		 * Multipart body whose output stream is wrapped, so every chunk written to the network
		 * reports the running byte total to the listener.
		 */
		public class MultipartEntityWithProgressBar extends MultipartEntity
	    {
			private final ProgressBarListener listener;

	        public MultipartEntityWithProgressBar(final HttpMultipartMode mode, final ProgressBarListener listener, final HttpPost b) { 
	            super(mode);
	            this.listener = listener;
	        }

	        // Wraps the output stream so that written bytes are counted
	        @Override
	        public void writeTo(final OutputStream outstream) throws IOException {
	            super.writeTo(new CountingOutputStream(outstream, listener));
	        }

	        /**
	         * transferred counts bytes cumulatively since the stream was created.
	         * FilterOutputStream.write(byte[]) delegates to the three-argument write, so each byte
	         * is counted exactly once.
	         */
	        public class CountingOutputStream extends FilterOutputStream {

	            private final ProgressBarListener listener;
	            private long transferred;

	            public CountingOutputStream(final OutputStream out, final ProgressBarListener listener) {
	                super(out);
	                this.listener = listener;
	                this.transferred = 0;
	            }

	            /**
	             * The write method which does most of all the work
	             */ 
	            @Override
	            public void write(final byte[] b, final int off, final int len) throws IOException {
	                // The chunk is forwarded whole instead of going through FilterOutputStream's
	                // byte-by-byte default.
	                out.write(b, off, len);
	                this.transferred += len;
	                this.listener.updateTransferred(this.transferred);
	                // The chunk has already been sent when a cancel is detected; the exception
	                // aborts httpClient.execute in postHttpImg.
	                if(isCancelled()) throw new IOException("Upload cancelled");
	            }

	            @Override
	            public void write(final int b) throws IOException {
	                out.write(b);
	                this.transferred++;
	                this.listener.updateTransferred(this.transferred);
	                if(isCancelled()) throw new IOException("Upload cancelled");
	            }
	        }
	    }
		
		/**
		 * Binds to the file at pos when constructed. Each update stores the byte total on that
		 * file, and publishProgress then refreshes the list on the UI thread.
		 */
		public class ProgressBarListener {

	        PrintContents.PrintFile m_printFile;
	        
	        public ProgressBarListener(int pos) {
	        	m_printFile = PrintContents.lstPrintFiles.get(pos);
	        }

	        public void updateTransferred(long length) {
	        	m_printFile.setUploadSize(length);
	        	publishProgress();
	        }
	    }
		
		public TaskOnePrintUpload(int type, int order, int pos) {
			this.type = type;
			this.order = order;
			this.pos = pos;
		}
		/**
		 * Runs on the UI thread before each upload. It clears LAST_REP so the cart screen cannot
		 * see an earlier reply, and resets the failure flag.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat)getApplication();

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
			
			// The whole list is refreshed for every written chunk.
			m_uploadListAdapter.notifyDataSetChanged();
		}
		@Override
		protected Void doInBackground(Void... arg) {
			PrintContents.PrintFile file = PrintContents.lstPrintFiles.get(pos);
			try {
				// A file already marked done is skipped without any network call; onPostExecute
				// then treats it as a success and keeps chaining.
				if(isCancelled()) return null;
				
				if(file.m_nUploadStatus == 2)
					return null;
				
		 		// Requests the scroll before this file is marked as uploading.
		 		Message msg = new Message();
		 		msg.what = 0;		//0 프로그레스 변경
		 		Bundle bundle = new Bundle();
		 		bundle.putInt("position", pos);
		 		msg.setData(bundle);
		 		mHandler.sendMessage(msg);
				
				file.m_nUploadStatus = 1;
				
				paramList.clear();
				
				// CartNo is sent only once an earlier upload has succeeded; the first upload has
				// none and receives one in its reply.
				if(m_strCartNo != null)
					paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
				
				paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
				
				paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(PrintUploadActivity.this)));
				
				paramList.add(new BasicNameValuePair("SizeId", String.valueOf(file.m_nSizeId)));
				if(m_nTidx != 0)
					paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
						
				// Gloss and Retouch are "Y" only when their index is 0.
				paramList.add(new BasicNameValuePair("Gloss", file.m_nLightIndex == 0 ? "Y" : "N"));
				paramList.add(new BasicNameValuePair("Retouch", file.m_nRetouchIndex == 0 ? "Y" : "N"));
				paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(file.m_nPrintCount)));
					
				if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE)
					paramList.add(new BasicNameValuePair("Option", file.m_nPrintOption > 1 ? "P" : "I"));
			
				if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE)
					paramList.add(new BasicNameValuePair("Border", file.m_nPrintOption % 2 == 1 ? "Y" : "N"));
				
				String fileName;
				
				if(file.m_bChanged) fileName = file.getRealPrintFilePath();				//리사이징, 크롭된 사진이므로 
				else fileName = file.m_strFullPath;
				
				// An edited file is re-decoded from the original without rotation, given its
				// stored rotation, cropped to the stored rectangle and saved as JPEG. A crop with
				// left 100 and right 1300 gives a width of 1200.
				if(m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE) {
					if(file.m_bChanged) {
						Bitmap originBmp = Utils.getSafeDecodeBitmapWithNoRotate(file.m_strFullPath, 0);
						Bitmap bmp = (file.m_nRotation != 0) ? Utils.imageRotate(originBmp, file.m_nRotation) : originBmp;
						bmp = Bitmap.createBitmap(bmp, (int)file.m_nCropLeft, (int)file.m_nCropTop, 
								(int)(file.m_nCropRight-file.m_nCropLeft), (int)(file.m_nCropBottom-file.m_nCropTop));
						Utils.saveBitmap2File(bmp, file.getRealPrintFilePath(), Bitmap.CompressFormat.JPEG);
						bmp.recycle();
						fileName = file.getRealPrintFilePath();
					} else if(Utils.GetExifOrientation(file.m_strFullPath) != 0) {
						Bitmap bmp = Utils.getSafeDecodeBitmap(file.m_strFullPath, 0);
						Utils.saveBitmap2File(bmp, file.getRealPrintFilePath(), Bitmap.CompressFormat.JPEG);
						bmp.recycle();
						fileName = file.getRealPrintFilePath();
					}
				} else if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING) {
					// For this source an edited file is uploaded from its existing real print path
					// without being regenerated.
					if(!file.m_bChanged && Utils.GetExifOrientation(file.m_strFullPath) != 0) {
						Bitmap bmp = Utils.getSafeDecodeBitmap(file.m_strFullPath, 0);
						Utils.saveBitmap2File(bmp, file.getRealPrintFilePath(), Bitmap.CompressFormat.JPEG);
						bmp.recycle();
						fileName = file.getRealPrintFilePath();
					}
				} else {
					// Every other source uploads the image found by UtilsMe from the thumbnail id
					// and ext id.
					fileName = UtilsMe.getPrintCompletedImagePath(file.m_lThumbnailId, file.m_strExtId);
				}
				String strUrl = "https://app.print-upload.example:8443/API2/PrintUpload.asp";
				// Polaroid and square sources switch to their own endpoints; all other sources
				// keep the default.
				switch(m_nFromWhere) {
				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
					strUrl = "https://app.print-upload.example:8443/API2/PolaroidUpload.asp";
					break;
				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
					strUrl = "https://app.print-upload.example:8443/API2/SquareUpload.asp";
					break;
				}
				// Blocks until the reply arrives. postHttpImg returns "" on its own errors, which
				// then fails the JSON parse below and lands in the catch block.
				m_strRep = postHttpImg(strUrl, paramList, "FileName", fileName, pos);
				
				// Checked after the blocking call, because a cancel can arrive while the upload is
				// running.
				if(isCancelled()) return null;
				
				file.m_nUploadStatus = 2;
				SMLog.e("DEBUG", String.format("PrintUploadActivity.m_strRep:%d %s", pos, m_strRep));
				Log.d("Upload", m_strRep);
				
				// The reply is expected to hold paramset.rt equal to "success" and
				// paramset.cartno; each success overwrites m_strCartNo.
				JSONObject output = new JSONObject(m_strRep);
				JSONObject paramset = output.getJSONObject("paramset");
				if (paramset.getString("rt").equals("success")) {
					file.m_nUploadStatus = 2;
					m_strCartNo = paramset.getString("cartno");
				} else {
					// Releasing the claim lets runTaskNext in another slot, or a later Reupload,
					// pick this file again.
					file.m_nUploadStatus = -1;													//업로드 에러
					m_nPrintIndex[pos] =  -1;
					file.setUploadSize(0L);
					m_bIsFailProc = true;
				}
				
				publishProgress();
			} catch (Exception e) {
				e.printStackTrace();
				// Covers network, JSON and bitmap errors alike; the byte count for the file is
				// reset in onPostExecute.
				file.m_nUploadStatus = -1;			//업로드 에러
				m_nPrintIndex[pos] =  -1;
				m_bIsFailProc = true;
				SMLog.e("DEBUG", String.format("PrintUploadActivity.Exception.m_strRep:%d %s", pos, m_strRep));
				SMLog.e("DEBUG", e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The slot flag is cleared first so that the running checks below leave this task out.
			if(order==ORDER_FIRST) {
				isRunFirst = false;
			} else if(order==ORDER_SECOND) {
				isRunSecond = false;
			} else if(order==ORDER_THIRD) {
				isRunThird = false;
			}
			if(isCancelled() || m_bIsCanceled) return;
			  	
		  	// The Reupload button appears only when no slot is still running, or at once for a
		  	// first-type upload, which also drops the cart number so that Reupload starts over. A
		  	// file that fails while other slots run can be picked up again by their runTaskNext,
		  	// because its claim was reset.
		  	if(m_bIsFailProc) {
		  		PrintContents.PrintFile file = PrintContents.lstPrintFiles.get(pos);
		    	file.m_nUploadStatus = -1;
		    	file.setUploadSize(0L);
		    	
				m_uploadListAdapter.notifyDataSetChanged();
	    		if((!isRunFirst && !isRunSecond && !isRunThird) || type==0) {
	    			if(type == TYPE_UPLOAD_FIRST)
	    				m_strCartNo = null;
	    			Toast.makeText(PrintUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
					
					m_btnCancel.setVisibility(View.GONE);
					m_btnReupload.setVisibility(View.VISIBLE);
	    		}
		    } else {
		    	// With 4 files, the first success launches indexes 1 to 3. Slots that finish while
		    	// nothing is free go idle, and the last one sees every flag false and every file
		    	// done, so it calls gotoOrder.
		    	if(isRunFirst || isRunSecond || isRunThird || getNotFinishedCount()!=0) {			//실행 중인 것이 있으면...
		    		if(type == TYPE_UPLOAD_FIRST)
		    			runTaskThree();
		    		else
		    			runTaskNext(order);
		    	} else {
		    		gotoOrder(m_strRep);
		    	}
		    }
		}
		
		/**
		 * Sends each parameter as an EUC-KR text part plus the image as a file part, then reads
		 * the reply body as EUC-KR. Any error, including the cancel IOException, is logged and
		 * returns "". The finally block shuts the client's connection manager down after every
		 * call.
		 */
		public String postHttpImg (String url, List<NameValuePair> params, String uploadImgParamName, String imgFilePath, int pos) throws Exception {
			String answer = "";
			HttpClient httpClient 	= new DefaultHttpClient();
			
			try {
				//작업을 위한 변수생성
				BasicHttpContext localContext 	= new BasicHttpContext();
				HttpPost httpPost 		= new HttpPost(url);
		
				//Upload Listener 생성.
				ProgressBarListener bl = new ProgressBarListener(pos);
				
				//httpPost 준비
				MultipartEntityWithProgressBar reqEntity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, bl, httpPost);
				
				//파라메터 추가
				for (int index=0; index < params.size(); index++) {
					reqEntity.addPart(params.get(index).getName(), new StringBody(params.get(index).getValue(), Charset.forName("euc-kr")));
				}
				
				//파일 추가
				reqEntity.addPart(uploadImgParamName, new FileBody(new File(imgFilePath)));
				
				httpPost.setEntity(reqEntity);
				
				//response
				HttpResponse response = httpClient.execute(httpPost, localContext);
				String sResponse = null;
				
				//response 값 세팅.
				if(response != null) {
					InputStream input = response.getEntity().getContent();
					sResponse = Utils.convertStreamToString(input, "euc-kr");
					input.close();
					Log.d("log", "result = " + sResponse);
					answer = sResponse;
				}
				else answer = "";
			} catch (Exception e) {
				Log.v("myApp", "Some error came up", e);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return answer;
		}
	}
}
