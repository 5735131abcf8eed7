/*
 * Uploads each file in the shared PrintContents.lstPrintFiles list to a print server as a
 * multipart POST and shows each file's progress in a list. onCreate reads the size, template and
 * source ids from the intent and starts a task for index 0. When a task ends, onPostExecute either
 * starts the next file whose status is neither 1 (uploading) nor 2 (finished), or, once no slot is
 * running and every file is at 2, passes the last server reply to PrintCartActivity. The cart
 * number from a successful reply is kept and sent with later requests. Tasks write each
 * PrintFile's m_nUploadStatus, the adapter draws rows from it, and cancel resets it.
 */
package com.alleno.photo.print.squarepack;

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
import com.alleno.photo.contents.PrintContents.PrintFile;
import com.alleno.photo.print.print.PrintCartActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class SquarePackUploadActivity extends BaseActivity {

	/**
	 * With TYPE_UPLOAD_FIRST a finished task fills slots through runTaskThree, and a failure
	 * clears the cart number. TYPE_UPLOAD_NORMAL continues through runTaskNext in the same slot.
	 */
	public static final int TYPE_UPLOAD_FIRST = 0;
	public static final int TYPE_UPLOAD_NORMAL = 1;

	/**
	 * Slot numbers for the three task references below. onPostExecute uses them to clear the
	 * matching isRun flag, and runTaskNext uses them to restart the same slot.
	 */
	public static final int ORDER_FIRST = 1;
	public static final int ORDER_SECOND = 2;
	public static final int ORDER_THIRD = 3;

	Button m_btnCancel;
	Button m_btnReupload;

	ListView m_lstUploadProgress;
	UploadListAdapter m_uploadListAdapter;

	DisplayImageOptions options;

	ProgressDialog	m_dlgWait			= null;

	TaskOnePrintUpload	m_taskFirst;
	TaskOnePrintUpload	m_taskSecond;
	TaskOnePrintUpload	m_taskThird;

	/**
	 * Each flag is true from its slot's start until that task's onPostExecute. The three are read
	 * together to tell whether any other upload is still running.
	 */
	boolean					isRunFirst	= false;
	boolean					isRunSecond	= false;
	boolean					isRunThird	= false;
	
	protected ImageLoader    imageLoader    = ImageLoader.getInstance();

	/**
	 * Sent as Tidx only when non-zero and the source is not WHERE_CALENDAR. It is also passed on
	 * to the cart screen.
	 */
	int							m_nTidx;
	/**
	 * -1 when the intent has no size. It is sent as SizeId for most sources, but as Cidx for
	 * WHERE_MCALENDAR.
	 */
	int							m_nSizeId				= -1;
	/**
	 * Sent as Cidx only for WHERE_CALENDAR uploads.
	 */
	int							m_nCidx				= -1;

	/**
	 * Selects the upload URL and which request fields are sent. onCreate overwrites it with -1
	 * when the intent lacks the extra.
	 */
	int							m_nFromWhere		= GlobalConst.WHERE_SQUARE_PACK;

	/**
	 * List size captured in onCreate. It is the adapter's row count and procCancel's loop bound,
	 * so the list must keep this size while the screen is open.
	 */
	int							m_nPrintFileCnt	= 0;
	/**
	 * null until a reply with rt "success" arrives. While it is null, the reupload button starts
	 * over from index 0.
	 */
	String						m_strCartNo			= null;

	/**
	 * Set only by procCancel. The counting stream and onPostExecute check it as well as each
	 * task's own cancel flag.
	 */
	boolean					m_bIsCanceled		= false;

	GlobalStat globalStat;
	/**
	 * Loaded only for WHERE_CALENDAR. Its month list supplies the month fields for every file
	 * after index 0.
	 */
	GlobalStat.LandCalendarData mCalendarData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists only from API 21 on, so older devices keep the default bar.
		if(Build.VERSION.SDK_INT >= 21){
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_upload);

		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nCidx = getIntent().getIntExtra("key_cidx", -1);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		
		globalStat = (GlobalStat) getApplication();
		
		// Rejects only when the source is none of the five listed and the size is also negative.
		// For example, a missing source (-1) with size 3 still passes.
		if(m_nFromWhere != GlobalConst.WHERE_POLARIOD_PACK &&
				m_nFromWhere != GlobalConst.WHERE_SQUARE_PACK &&
				m_nFromWhere != GlobalConst.WHERE_GIFT_PACK &&
				m_nFromWhere != GlobalConst.WHERE_MCALENDAR &&
				m_nFromWhere != GlobalConst.WHERE_CALENDAR &&
				m_nSizeId < 0)
		{
			Toast.makeText(SquarePackUploadActivity.this, "잘못된 사이즈입니다.", Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}
		
		if(m_nFromWhere == GlobalConst.WHERE_CALENDAR){
			mCalendarData = globalStat.getLandCalendarData();
		}

		// The shared list is filled before this screen opens. An empty list closes the screen
		// before any view is built.
		m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
		if (m_nPrintFileCnt < 1)
		{
			Toast.makeText(SquarePackUploadActivity.this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}
		
		PrintContents.refreshRealUploadFileSize();
		
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.build();

		// Views must exist before the first task starts, because its progress updates and handler
		// message touch the list and adapter.
		InitView();

		runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, 0);
		
		setGoogleAnalytics("사진인화 업로드");
	}

	private void InitView()
	{
		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_upload);

		m_lstUploadProgress = (ListView)findViewById(R.id.lstUploadProgress);
		m_uploadListAdapter = new UploadListAdapter();
		m_lstUploadProgress.setAdapter(m_uploadListAdapter);
		m_lstUploadProgress.setItemsCanFocus(false);
		m_lstUploadProgress.setCacheColorHint(000000);

		m_btnCancel = (Button)findViewById(R.id.btnCancel);
		m_btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCancelDialog();
			}
		});

		m_btnReupload = (Button)findViewById(R.id.btnReupload);
		m_btnReupload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps the buttons back and resumes. runTaskNext picks the lowest file not at 1
				// or 2, which includes files left at -1 by a failure.
				m_btnReupload.setVisibility(View.GONE);
				m_btnCancel.setVisibility(View.VISIBLE);

				if (m_strCartNo == null) runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, 0);
				else	runTaskNext(ORDER_FIRST);
			}
		});
	}

	/**
	 * Picks the first three files whose status is neither 1 nor 2 and starts one slot for each.
	 * For statuses [2,0,-1,0,0] the slots get indexes 1, 2 and 3. Unlike runTaskNext it does not
	 * set status 1 itself; each task does that in doInBackground.
	 */
	private void runTaskThree()
	{
		int nIndexFirst = -1;
		int nIndexSecond = -1;
		int nIndexThird = -1;

		PrintFile printFile;
		for (int i=0 ; i<PrintContents.lstPrintFiles.size() ; i++)
		{
			printFile = PrintContents.lstPrintFiles.get(i);

			// Stops scanning once the third slot has an index.
			if (nIndexThird != -1)	break;
			// skip files that are uploading (1) or finished (2)
			if (printFile.m_nUploadStatus == 1)	continue;
			if (printFile.m_nUploadStatus == 2)	continue;

			if (nIndexFirst == -1) nIndexFirst = i;
			else if (nIndexSecond == -1) nIndexSecond = i;
			else if (nIndexThird == -1) nIndexThird = i;
		}

		if (nIndexFirst != -1) runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, nIndexFirst);
		if (nIndexSecond != -1) runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, nIndexSecond);
		if (nIndexThird != -1) runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, nIndexThird);
	}

	/**
	 * Finds the lowest index whose status is not 1 or 2 and marks it 1 at once, so a later call
	 * before that task runs cannot choose the same file. It then starts the file in slot nOrder.
	 * When no file qualifies, nothing starts.
	 */
	private void runTaskNext(int nOrder)
	{
		PrintFile printFile;
		int nTargetIndex = -1;
		for (int i=0 ; i<PrintContents.lstPrintFiles.size() ; i++)
		{
			printFile = PrintContents.lstPrintFiles.get(i);

			if (printFile.m_nUploadStatus == 1)	continue;
			if (printFile.m_nUploadStatus == 2)	continue;

			nTargetIndex = i;
			printFile.m_nUploadStatus = 1;
			break;
		}

		if (nTargetIndex == -1)	return;
		else
		{
			if (nOrder == ORDER_FIRST) runTaskFirst(TYPE_UPLOAD_NORMAL, nOrder, nTargetIndex);
			else if (nOrder == ORDER_SECOND) runTaskSecond(TYPE_UPLOAD_NORMAL, nOrder, nTargetIndex);
			else if (nOrder == ORDER_THIRD) runTaskThird(TYPE_UPLOAD_NORMAL, nOrder, nTargetIndex);
		}
	}

	/**
	 * Replaces the slot's task reference. From API 11 plain execute runs tasks one at a time, so
	 * executeOnExecutor with the thread pool lets slots run in parallel.
	 */
	private void runTaskFirst(int nType, int nOrder, int nPos)
	{
		m_taskFirst = new TaskOnePrintUpload(nType, nOrder, nPos);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)	m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else	m_taskFirst.execute();

		isRunFirst = true;
	}

	private void runTaskSecond(int nType, int nOrder, int nPos)
	{
		m_taskSecond = new TaskOnePrintUpload(nType, nOrder, nPos);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)	m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else	m_taskSecond.execute();

		isRunSecond = true;
	}

	private void runTaskThird(int nType, int nOrder, int nPos)
	{
		m_taskThird = new TaskOnePrintUpload(nType, nOrder, nPos);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)	m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else	m_taskThird.execute();

		isRunThird = true;
	}

	/**
	 * Returns the lowest index with status 1, or 0 when nothing is uploading. The handler scrolls
	 * the list to this row.
	 */
	private int getRunningLastPos()
	{
		PrintFile printFile;
		int nLastPos = 0;
		for (int i=0 ; i<PrintContents.lstPrintFiles.size() ; i++)
		{
			printFile = PrintContents.lstPrintFiles.get(i);

			if (printFile.m_nUploadStatus != 1) continue;
			else
			{
				nLastPos = i;
				break;
			}
		}

		return nLastPos;
	}

	/**
	 * Returns 1 as soon as any file has a status other than 2, otherwise 0. Callers only compare
	 * the result with 0.
	 */
	private int getNotFinishedCount()
	{
		PrintFile printFile;
		int nCount = 0;
		for (int i=0 ; i<PrintContents.lstPrintFiles.size() ; i++)
		{
			printFile = PrintContents.lstPrintFiles.get(i);

			if (printFile.m_nUploadStatus != 2)
			{
				nCount = 1;
				break;
			}
		}

		return nCount;
	}

	private void goHome()
	{
		finish();
	}

	@Override
	public void onBackPressed()
	{
		showCancelDialog();
	}

	/**
	 * Passes the server reply through the static PrintCartActivity.LAST_REP, and the ids plus cart
	 * number through extras, then finishes this screen.
	 */
	private void gotoOrder(String strContent)
	{
		Toast.makeText(SquarePackUploadActivity.this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();

		PrintCartActivity.LAST_REP = strContent;

		Intent i = new Intent(SquarePackUploadActivity.this, PrintCartActivity.class);
		i.putExtra("key_tidx", m_nTidx);
		i.putExtra("key_from_where", m_nFromWhere);
		i.putExtra("key_cart_no", m_strCartNo);
		i.putExtra("key_size_id", m_nSizeId);
		i.putExtra("key_cidx", m_nCidx);

		overridePendingTransition(0, 0);
		startActivity(i);

		finish();
	}

	/**
	 * Sets the flag first so an in-progress stream write throws at its next check, and
	 * cancel(true) interrupts all three slots. Every file is then reset to status 0 with no
	 * uploaded bytes before the screen finishes.
	 */
	private void procCancel()
	{
		m_bIsCanceled = true;
		if (m_taskFirst != null)	m_taskFirst.cancel(true);
		if (m_taskSecond != null)	m_taskSecond.cancel(true);
		if (m_taskThird != null)	m_taskThird.cancel(true);

		PrintFile printFile;
		for (int i=0 ; i<m_nPrintFileCnt ; i++)
		{
			printFile = PrintContents.lstPrintFiles.get(i);
			printFile.m_nUploadStatus = 0;
			printFile.setUploadSize(0L);
		}
		finish();
	}

	private void showCancelDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(SquarePackUploadActivity.this, 3);
		alert.setMessage("업로드를 취소하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener() {
			// "Yes" cancels everything; "No" only closes the dialog, and uploads keep running.
			public void onClick( DialogInterface dialog, int id )
			{
				procCancel();
			}
		}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id )
			{
			}
		});
		AlertDialog dlg = alert.create();
		dlg.show();
	}

	/**
	 * Runs on the UI thread for messages posted from doInBackground. It scrolls to
	 * getRunningLastPos rather than to the position stored in the bundle.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	msg.getData();
        	
        	m_lstUploadProgress.setSelectionFromTop(getRunningLastPos(), 0);
        }
	};
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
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
	private class UploadListAdapter extends BaseAdapter {

		private ViewHolder viewHolder = null;
		private LayoutInflater mInflater = null;

		public UploadListAdapter()
		{
			super();
			
			mInflater = (LayoutInflater) SquarePackUploadActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Uses the count saved in onCreate, not the live list size.
		 */
		@Override public int getCount()
		{
			return m_nPrintFileCnt;
		}

		@Override public Object getItem( int position )
		{
			return PrintContents.lstPrintFiles.get(position);
		}

		@Override public long getItemId( int position )
		{
			return position;
		}

		/**
		 * Reuses convertView when one is given. viewHolder is an adapter field, but it is
		 * reassigned at the start of every call, so it always refers to the row being bound.
		 */
		@Override public View getView( final int position, View convertView, ViewGroup parent )
		{
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.item_upload, null);
				convertView.setClickable(false);

				viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.imgPhoto);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.txtFileName);
				viewHolder.m_txtPercent = (TextView) convertView.findViewById(R.id.txtProgressSize);

				viewHolder.m_layoutProgressBar = (LinearLayout)convertView.findViewById(R.id.layoutDownloading);
				viewHolder.m_progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);

				viewHolder.m_layoutProgressText = (LinearLayout)convertView.findViewById(R.id.layoutProgressText);
				viewHolder.m_txtProgressText = (TextView)convertView.findViewById(R.id.txtProgressText);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final PrintFile printFile = (PrintFile) getItem(position);

			// The thumbnail is decoded from the file path each time the row is bound.
			Bitmap bm = Utils.getSafeDecodeBitmap(printFile.m_strCompletePath, 256);
			
			viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.iv_image.setImageBitmap(bm);
			viewHolder.tv_title.setText(printFile.m_strName);

			// upload status: 0 ready, 1 uploading, 2 finished, -1 error, -2 canceled
			switch (printFile.m_nUploadStatus)
			{
				case 0:
					viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
					viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
					viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
					break;

				case 1:
					viewHolder.m_layoutProgressText.setVisibility(View.GONE);
					viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
					viewHolder.m_progressBar.setProgress(printFile.m_nUpPercent);
					viewHolder.m_txtPercent.setText(String.format("%d%%", printFile.m_nUpPercent));
					break;

				case 2:
					viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
					viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
					viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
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
			// Runs after the switch, so the byte text from the PrintFile replaces the percent text
			// that case 1 set.
			viewHolder.m_txtPercent.setText(printFile.getUploadByteString());

			return convertView;
		}

	}

	/**
	 * Uploads the single file at pos, then decides in onPostExecute what runs next. type and
	 * orderNum travel with the task so the follow-up can reuse the same slot.
	 */
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void>
	{
		int type;
		int orderNum;
		int pos;

		/**
		 * Raw server reply. It stays empty when the request fails and is handed to gotoOrder after
		 * the last file.
		 */
		String m_strRep = "";

		List<NameValuePair> paramList;
		GlobalStat						m_globalStat;

		/**
		 * Set when the reply is not "success" or when any exception occurs, including parsing an
		 * empty reply as JSON.
		 */
		boolean						m_bIsFailProc	= false;

		public TaskOnePrintUpload(int nType, int nOrder, int nPos)
		{
			type = nType;
			orderNum = nOrder;
			pos = nPos;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat) getApplication();
			
			// Clears the reply left by an earlier upload before this task sends its own.
			PrintCartActivity.LAST_REP = null;
			m_bIsFailProc = false;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			super.onProgressUpdate(values);

			// Every publishProgress call, from the byte counter or after the reply, redraws the
			// visible rows.
			m_uploadListAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				PrintFile printFile = PrintContents.lstPrintFiles.get(pos);

				if (isCancelled())	return null;
				// A file that is already finished is skipped without a failure, so onPostExecute
				// moves on.
				if (printFile.m_nUploadStatus == 2)	return null;
				else
				{
					// Asks the UI-thread handler to scroll to the uploading row.
					Message msg = new Message();
			        msg.what = 0;
			        Bundle bData = new Bundle();
			        bData.putInt("position", pos);
			        msg.setData(bData);
			        mHandler.sendMessage(msg);

					// Marked as uploading before the request, so slot pickers and the adapter see
					// it.
					printFile.m_nUploadStatus = 1;
					paramList.clear();

					// 서버에서 카트번호 할당
					if (m_strCartNo != null)	paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
					paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
					// Calendar uploads send neither Version, SizeId, Tidx nor the print options.
					if(m_nFromWhere != GlobalConst.WHERE_CALENDAR)
						paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(SquarePackUploadActivity.this)));
					if (m_nFromWhere == GlobalConst.WHERE_MCALENDAR){
						paramList.add(new BasicNameValuePair("Cidx", String.valueOf(m_nSizeId)));
					}
					else if(m_nFromWhere == GlobalConst.WHERE_CALENDAR){
						paramList.add(new BasicNameValuePair("Cidx", String.valueOf(m_nCidx)));
						// Index 0 is the cover, and index n reads month entry n-1; for example,
						// pos 3 uses entry 2. The files must therefore line up with the month list
						// after the cover.
						if(pos == 0){
							//표지
							paramList.add(new BasicNameValuePair("MIdx", "0"));
							paramList.add(new BasicNameValuePair("MonthNM", "cover"));
						}
						else{
							GlobalStat.LandCalendarInfo monthInfo = (GlobalStat.LandCalendarInfo) mCalendarData.getMcInfoList().get(pos-1);
							paramList.add(new BasicNameValuePair("MIdx", String.valueOf(monthInfo.getMidx())));
							paramList.add(new BasicNameValuePair("MonthNM", monthInfo.getMonthName()));
						}
					}
					else 	paramList.add(new BasicNameValuePair("SizeId", String.valueOf(m_nSizeId)));
					if (m_nTidx != 0){
						if(m_nFromWhere != GlobalConst.WHERE_CALENDAR)	paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
					}
					
					if(m_nFromWhere != GlobalConst.WHERE_CALENDAR)
					{
						// Gloss is "Y" only for light index 0, and OrdCnt carries the copy count.
						paramList.add(new BasicNameValuePair("Gloss", printFile.m_nLightIndex == 0 ? "Y" : "N"));
						paramList.add(new BasicNameValuePair("Retouch", "N"));
						paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(printFile.m_nPrintCount)));
					}
					printFile.m_bChanged = true;
					
					String strFilePath = printFile.m_strCompletePath;

					// Default endpoint for square packs and any other source. The switch swaps in
					// the endpoint for the four named sources.
					String strUrl = "https://app.printshop.example:8443/API2/SquarePackUpload.asp";
					
					switch (m_nFromWhere){
					case GlobalConst.WHERE_MCALENDAR:
						strUrl = "https://app.printshop.example:8443/API2/MCalendarUpload.asp";
						break;
					case GlobalConst.WHERE_CALENDAR:
						strUrl = "https://app.printshop.example:8443/API2/CalendarUpload.asp";
						break;
					case GlobalConst.WHERE_POLARIOD_PACK:
						strUrl = "https://app.printshop.example:8443/API2/PolaroidPackUpload.asp";
						break;
					case GlobalConst.WHERE_GIFT_PACK:
						strUrl = "https://app.printshop.example:8443/API2/GiftPackUpload.asp";
						break;
						
					}
					// Blocks until the body is written and the reply is read. A failed request
					// returns an empty string instead of throwing.
					m_strRep = postHttpImg(strUrl, paramList, "FileName", strFilePath, pos);

					// If the task was cancelled during the request, the reply is dropped and the
					// status is left unchanged.
					if (isCancelled())	return null;
					else
					{
						// Set to 2 before parsing. If parsing throws, control jumps to the catch
						// with status still 2, and onPostExecute then rewrites it to -1.
						printFile.m_nUploadStatus = 2;

						Log.d("Upload", m_strRep);
						JSONObject root = new JSONObject(m_strRep);
						JSONObject paramset = root.getJSONObject("paramset");
						
						String rt = paramset.getString("rt");

						if (rt.equals("success"))
						{
							printFile.m_nUploadStatus = 2;
							// Later requests send this cart number, so every file joins one cart.
							m_strCartNo = paramset.getString("cartno");
						}
						else
						{
							printFile.m_nUploadStatus = -1;
							printFile.setUploadSize(0L);
							m_bIsFailProc = true;
						}

						publishProgress();
					}
				}
			}
			catch (Exception e)
			{
				// Any exception, such as a missing paramset or rt key, is reported only through
				// m_bIsFailProc.
				e.printStackTrace();
				m_bIsFailProc = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// This slot's flag is cleared first, so the checks below see only other slots.
			if (orderNum == ORDER_FIRST)	isRunFirst = false;
			else if (orderNum == ORDER_SECOND)	isRunSecond = false;
			else if (orderNum == ORDER_THIRD)	isRunThird = false;

			// After a cancel, nothing is reported and nothing new is started.
			if (isCancelled() || m_bIsCanceled)	return;
			else
			{
				if (m_bIsFailProc)
				{
					PrintFile printFile = PrintContents.lstPrintFiles.get(pos);
					// Status and size are reset here as well, to cover failures thrown before
					// doInBackground set them.
					printFile.m_nUploadStatus = -1;
					printFile.setUploadSize(0L);

					m_uploadListAdapter.notifyDataSetChanged();

					// While other slots are still uploading, a normal failure just ends. The last
					// task to finish shows the network toast and swaps Cancel for Reupload. A
					// first-type failure always reports, and clearing the cart number makes
					// reupload restart at index 0.
					if ((isRunFirst || isRunSecond || isRunThird) && type != TYPE_UPLOAD_FIRST)	return;
					else
					{
						if (type == TYPE_UPLOAD_FIRST)	m_strCartNo = null;
						Toast.makeText(SquarePackUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();

						m_btnCancel.setVisibility(View.GONE);
						m_btnReupload.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// With other slots busy, this slot takes the next file, and files left at -1
					// count as pending and are retried. With nothing running and every file at 2,
					// the reply goes to the cart screen. For three files where this task just
					// finished file 2 and files 0 and 1 are at 2, gotoOrder runs.
					if (isRunFirst || isRunSecond || isRunThird)
					{
						if (type == TYPE_UPLOAD_FIRST)	runTaskThree();
						else	runTaskNext(orderNum);
					}
					else if (getNotFinishedCount() == 0)
					{
						gotoOrder(m_strRep);
					}
					else if (type == TYPE_UPLOAD_FIRST)	runTaskThree();
					else	runTaskNext(orderNum);
				}
			}
		}

		/**
		 * Builds a multipart body with each param as an EUC-KR text part, plus the file under
		 * strImageName. It posts the body and returns the reply decoded as EUC-KR. Any error
		 * inside is logged and gives an empty result. Each call creates its own client, and the
		 * finally block shuts down its connection manager.
		 */
		public String postHttpImg(String url, List<NameValuePair> params, String strImageName, String strImagePath, final int pos) throws Exception {
			String result = "";
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(url);
				ProgressBarListener listener = new ProgressBarListener(pos);
				// The entity wraps the output stream, so bytes written as the body is sent update
				// this file's progress.
				MultipartEntityWithProgressBar reqEntity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, listener, httpPost);

				NameValuePair pair;
				for (int i = 0; i < params.size(); i++) {
					pair = params.get(i);
					reqEntity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("euc-kr")));
				}

				FileBody bin = null;
				bin = new FileBody(new File(strImagePath));
				
				reqEntity.addPart(strImageName, bin);
				httpPost.setEntity(reqEntity);

				HttpResponse response = httpclient.execute(httpPost, localContext);
				if (response != null) {
					result = Utils.convertStreamToString(response.getEntity().getContent(), "euc-kr");
					Log.d("log", "result = " + result);
				}
			} catch (Exception e) {
				Log.v("myApp", "Some error came up");
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}
		
		/**
		 * Counts bytes while the request body is written. The HttpPost argument is accepted but
		 * not stored.
		 */
		public class MultipartEntityWithProgressBar extends MultipartEntity {
			private final ProgressBarListener listener;

			public MultipartEntityWithProgressBar(final HttpMultipartMode mode, final ProgressBarListener progressBarListener, HttpPost _httpPost) {
				super(mode);
				listener = progressBarListener;
			}

			@Override
			public void writeTo(final OutputStream outstream) throws IOException {
				super.writeTo(new CountingOutputStream(outstream, this.listener));
			}

			/**
			 * Keeps a running total for one write of the body. It checks both cancel flags before
			 * and after each write and throws IOException to abort mid-body, so postHttpImg
			 * returns an empty reply.
			 */
			public class CountingOutputStream extends FilterOutputStream {
				private final ProgressBarListener listener;
				private long transferred;

				public CountingOutputStream(OutputStream out, final ProgressBarListener listener) {
					super(out);
					this.listener = listener;
					this.transferred = 0;
				}

				// b: buffer,
				// off: offset,
				// len: length
				public void write(byte[] b, int off, int len) throws IOException {
					if( isCancelled() || m_bIsCanceled ){
						throw new IOException("Upload canceled");
					}
					// The total covers every multipart byte, including boundaries and text parts,
					// so it can exceed the file's size.
					out.write(b, off, len);
					this.transferred += len; // len 단위로 계산
					if( isCancelled() || m_bIsCanceled ){
						throw new IOException("Upload canceled");
					}
					this.listener.updateTransferred(this.transferred);
				}

				/**
				 * Single-byte path with the same cancel checks and a one-byte increment.
				 */
				public void write(int b) throws IOException {
					if( isCancelled() || m_bIsCanceled ){
						throw new IOException("Upload canceled");
					}
					out.write(b);
					this.transferred++; // 한 bite
					if( isCancelled() || m_bIsCanceled ){
						throw new IOException("Upload canceled");
					}
					this.listener.updateTransferred(this.transferred); // byte단위
																									// 계산
				}
			}
			
		}

		/**
		 * Looks up the PrintFile once, at construction. Each update stores the byte total on it
		 * and calls the task's publishProgress, which redraws the list on the UI thread.
		 */
		public class ProgressBarListener {
			PrintFile m_printFile = null;
			public ProgressBarListener(int pos) {
				m_printFile = PrintContents.lstPrintFiles.get(pos);
			}
			public void updateTransferred(long num) {
				m_printFile.setUploadSize(num);
				publishProgress();
			}
		}
	}
}
