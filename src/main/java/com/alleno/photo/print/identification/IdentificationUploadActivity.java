/*
 * Uploads each queued print file to the server, first one alone and then up to three at a time,
 * shows per-file progress in a list, and opens the print cart when every file is done. onCreate
 * uploads file 0 by itself, and its reply supplies the cart number. After that, runTaskThree fills
 * three task slots, and each slot that finishes pulls the next pending file through runTaskNext.
 * Upload status lives in the shared PrintContents.lstPrintFiles entries (-2 canceled, -1 error, 0
 * ready, 1 uploading, 2 finished); the tasks write it and the list adapter reads it. A failure
 * swaps the cancel button for a reupload button, and cancelling stops all tasks and resets every
 * file.
 */
package com.alleno.photo.print.identification;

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
import java.io.FileOutputStream;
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

public class IdentificationUploadActivity extends BaseActivity {
	
	//업로드 타입
	public static final int TYPE_UPLOAD_FIRST = 0;
	public static final int TYPE_UPLOAD_NORMAL = 1;
	// 업로드 순서
	public static final int ORDER_FIRST = 1;
	public static final int ORDER_SECOND = 2;
	public static final int ORDER_THIRD = 3;
	

	ProgressDialog m_dlgWait = null;

	ListView m_lstUploadProgress;
	Button m_btnCancel;
	Button m_btnReupload;
	UploadListAdapter m_uploadListAdapter;

	/**
	 * Read from the "type" extra and only forwarded to the cart screen; it is separate from the
	 * TYPE_UPLOAD_* constants.
	 */
	int m_nType;
	/**
	 * When nonzero, sent as Tidx with every upload and forwarded to the cart screen.
	 */
	int m_nTidx;
	/**
	 * One flag per slot, set when the slot's task starts and cleared in its onPostExecute; all
	 * three false means no slot is running.
	 */
	boolean isRunFirst = false;
	boolean isRunSecond = false;
	boolean isRunThird = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;
	int m_nSizeId = -1;

	int m_nFromWhere = GlobalConst.WHERE_PRINT_IDENTIFICATION;
	int m_nPrintFileCnt = 0;
	/**
	 * Stays null until a reply succeeds; while null, the reupload button restarts from the opening
	 * upload instead of filling the three slots.
	 */
	String m_strCartNo = null;
	/**
	 * The latest task started in each slot, kept so procCancel can cancel it.
	 */
	TaskOnePrintUpload m_taskFirst;
	TaskOnePrintUpload m_taskSecond;
	TaskOnePrintUpload m_taskThird;
	/**
	 * Set by procCancel so that tasks finishing afterwards skip their follow-up work.
	 */
	boolean m_bIsCanceled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(
					ContextCompat.getColor(IdentificationUploadActivity.this,
							R.color.color_status_bar));
		}
		setContentView(R.layout.activity_upload);

		m_nTidx = getIntent().getIntExtra("key_tidx", 0);

		m_nType = getIntent().getIntExtra("type", 0);
		Log.d("sizeId", m_nSizeId + " sizeid");
		// The count is fixed here and becomes the adapter's row count; an empty list closes the
		// screen before any upload starts.
		m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
		if (m_nPrintFileCnt < 1) {
			Toast.makeText(this, R.string.msg_err_no_printfiles,
					Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}

		PrintContents.refreshRealUploadFileSize();

		options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();

		// The views must exist before the first task starts, because its progress updates refresh
		// the adapter.
		InitView();
		
		//첫번째 업로드 시작
		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
		
		setGoogleAnalytics("사진인화 업로드");
	}
	
	/*
	 * init View
	 */
	private void InitView() {
		TextView textView = (TextView) findViewById(R.id.txtTopTitle);
		textView.setText(R.string.title_upload);
		
		m_lstUploadProgress = (ListView) findViewById(R.id.lstUploadProgress);
		m_uploadListAdapter = new UploadListAdapter();
		m_lstUploadProgress.setAdapter(m_uploadListAdapter);
		m_lstUploadProgress.setItemsCanFocus(false);
		m_lstUploadProgress.setCacheColorHint(0);

		m_btnCancel = (Button) findViewById(R.id.btnCancel);
		m_btnCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});

		m_btnReupload = (Button) findViewById(R.id.btnReupload);
		m_btnReupload.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the buttons back so the retry can be cancelled.
				m_btnReupload.setVisibility(View.GONE);
				m_btnCancel.setVisibility(View.VISIBLE);

				// No cart number means the opening upload failed, so the session restarts from
				// file 0. Otherwise the slots resume on files not yet finished, and rows marked as
				// errors count as not finished.
				if (m_strCartNo == null) {
					runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
				} else {
					runTaskThree();
				}

			}
		});
	}
	
	// Starts up to three parallel uploads for files that are neither uploading nor finished
	private void runTaskThree() {
		// Collects the first three files whose status is neither 1 nor 2; for example, statuses
		// [2,-1,0,1,0] yield indices 1, 2 and 4.
		int firstIdx = -1, secondIdx = -1, thirdIdx = -1;
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles
					.get(i);
			// Stops scanning once three files are found.
			if (thirdIdx != -1)
				break;

			if (printFile.m_nUploadStatus != 1
					&& printFile.m_nUploadStatus != 2) {
				if (firstIdx == -1)
					firstIdx = i;
				else if (secondIdx == -1)
					secondIdx = i;
				else if (thirdIdx == -1)
					thirdIdx = i;
			}
		}

		// Each found index gets its own slot, so fewer pending files start fewer slots.
		if (firstIdx != -1)
			runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, firstIdx);
		if (secondIdx != -1)
			runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, secondIdx);
		if (thirdIdx != -1)
			runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, thirdIdx);
	}
	
	/**
	 * Refills one slot with the lowest-index file that is neither uploading nor finished. If none
	 * remains, the slot stays idle, and its flag, already cleared in onPostExecute, records that.
	 */
	private void runTaskNext(int taskNum) {
		int index = -1;
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles
					.get(i);
			if (printFile.m_nUploadStatus != 1
					&& printFile.m_nUploadStatus != 2) {
				index = i;
				break;
			}
		}
		if (index == -1)
			return;

		// taskNum keeps the new file in the same slot, so it reuses that slot's temp file name and
		// running flag.
		if (taskNum == ORDER_FIRST)
			runTaskFirst(TYPE_UPLOAD_NORMAL, taskNum, index);
		else if (taskNum == ORDER_SECOND)
			runTaskSecond(TYPE_UPLOAD_NORMAL, taskNum, index);
		else if (taskNum == ORDER_THIRD)
			runTaskThird(TYPE_UPLOAD_NORMAL, taskNum, index);
	}

	/**
	 * A fresh task is built each time, since an AsyncTask runs only once. On newer platforms the
	 * thread-pool executor lets the three slots run side by side instead of queuing on the serial
	 * default.
	 */
	private void runTaskFirst(final int type, int taskNum, final int index) {
		m_taskFirst = new TaskOnePrintUpload(type, taskNum, index);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskFirst.execute();

		// The flag is set on the UI thread, the same thread that clears it in onPostExecute.
		isRunFirst = true;
	}

	private void runTaskSecond(final int type, final int taskNum, final int index) {
		m_taskSecond = new TaskOnePrintUpload(type, taskNum, index);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskSecond.execute();

		isRunSecond = true;
	}

	private void runTaskThird(final int type, final int taskNum, final int index) {
		m_taskThird = new TaskOnePrintUpload(type, taskNum, index);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskThird.execute();

		isRunThird = true;
	}

	/**
	 * Returns the index of the first file marked uploading, or 0 when none is; the handler uses it
	 * to scroll the list.
	 */
	private int getRunningLastPos() {
		int nPos = 0;
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles
					.get(i);
			if (printFile.m_nUploadStatus == 1) {
				nPos = i;
				break;
			}
		}
		return nPos;
	}

	// Returns 1 if any file is not finished yet, otherwise 0
	private int getNotFinishedCount() {
		int nNum = 0;
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles
					.get(i);
			// Any status other than 2, errors included, counts as unfinished.
			if (printFile.m_nUploadStatus != 2) {
				nNum = 1;
				break;
			}
		}
		return nNum;
	}

	/**
	 * Holds a row's views so getView looks them up once per inflated row.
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
	 * Rows mirror PrintContents.lstPrintFiles, but the count stays at the value captured in
	 * onCreate.
	 */
	private class UploadListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public UploadListAdapter() {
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
		public long getItemId(int i) {
			return i;
		}

		/**
		 * A single holder field is reused across calls; it refers only to the row currently being
		 * bound.
		 */
		private ViewHolder viewHolder = null;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_upload, null);
				convertView.setClickable(false);

				viewHolder.iv_image = (ImageView) convertView
						.findViewById(R.id.imgPhoto);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.txtFileName);
				viewHolder.m_txtPercent = (TextView) convertView
						.findViewById(R.id.txtProgressSize);
				viewHolder.m_layoutProgressBar = (LinearLayout) convertView
						.findViewById(R.id.layoutDownloading);
				viewHolder.m_progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				viewHolder.m_layoutProgressText = (LinearLayout) convertView
						.findViewById(R.id.layoutProgressText);
				viewHolder.m_txtProgressText = (TextView) convertView
						.findViewById(R.id.txtProgressText);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Row state is rebuilt from the file's status on every bind, because recycled views
			// keep whatever the previous row set.
			PrintFile printFile = (PrintFile) getItem(position);
			viewHolder.iv_image.setImageBitmap(printFile.m_bitmapCompleted);
			viewHolder.tv_title.setText(printFile.m_strName);

			switch (printFile.m_nUploadStatus) {
			case -2: // canceled
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_cancel);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case -1: // error
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_error);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case 0: // ready
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case 1: // uploading
				viewHolder.m_layoutProgressText.setVisibility(View.GONE);
				viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
				viewHolder.m_progressBar.setProgress(printFile.m_nUpPercent);
				viewHolder.m_txtPercent.setText(String.format("%d%%",
						printFile.m_nUpPercent));
				break;
			case 2: // finished
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			}
			// This runs after the switch, so m_txtPercent shows the byte string for every status
			// and replaces the percentage written in case 1.
			viewHolder.m_txtPercent.setText(printFile.getUploadByteString());

			return convertView;
		}
	}


	/**
	 * Created on the UI thread, so messages sent from doInBackground are handled there; each one
	 * scrolls the first uploading row to the top.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			m_lstUploadProgress.setSelectionFromTop(getRunningLastPos(), 0);
		}
	};

	/**
	 * One upload of one file in one slot: type says whether it is the opening upload, orderNum is
	 * the slot, and pos is the file index.
	 */
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void> {
		String m_strRep = "";
		List<NameValuePair> paramList;
		GlobalStat m_globalStat;
		/**
		 * Set on a failed reply or any exception; onPostExecute reads it to choose between marking
		 * an error and moving on.
		 */
		boolean m_bIsFailProc = false;

		int type, orderNum, pos;

		public TaskOnePrintUpload(int type, int orderNum, int pos) {
			this.type = type;
			this.orderNum = orderNum;
			this.pos = pos;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("startupload", "update");

			paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat) getApplication();
			// Marked as uploading on the UI thread, so no other slot can pick the same file.
			PrintFile startFile = PrintContents.lstPrintFiles.get(pos);
			if (startFile.m_nUploadStatus != 2)
				startFile.m_nUploadStatus = 1;
			// Cleared so an earlier session's reply cannot reach the cart screen; gotoOrder sets
			// it again.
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
			m_uploadListAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				PrintFile printFile = PrintContents.lstPrintFiles
						.get(pos);

				if (isCancelled())
					return null;

				// A file that is already finished is skipped without a failure, so onPostExecute
				// simply moves on.
				if (printFile.m_nUploadStatus != 2) {
					Message message = new Message(); // message객채를 생성한다.
					message.what = 0;
					Bundle b = new Bundle();
					b.putInt("position", pos);
					message.setData(b);
					mHandler.sendMessage(message); // handler에게 메세지를 보낸다

					printFile.m_nUploadStatus = 1;

					// Parameters are rebuilt for each file; CartNo is sent only once a cart number
					// exists, so the opening upload goes without it.
					paramList.clear();
					if (m_strCartNo != null) {
						paramList.add(new BasicNameValuePair("CartNo",
								m_strCartNo));
					}
					paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
					paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(IdentificationUploadActivity.this)));
					paramList.add(new BasicNameValuePair("SizeId",
							String.valueOf(printFile.m_nSizeId)));
					Log.d("uploadphoto", "m_sizeid " + printFile.m_nSizeId + " : m_nTidx = "+ m_nTidx);
					if (m_nTidx != 0)
						paramList.add(new BasicNameValuePair("Tidx", String
								.valueOf(m_nTidx)));
					// Gloss is "Y" when m_nLightIndex is 0 and "N" otherwise.
					paramList.add(new BasicNameValuePair("Gloss",
							printFile.m_nLightIndex == 0 ? "Y" : "N"));
					paramList.add(new BasicNameValuePair("OrdCnt",
							String.valueOf(printFile.m_nPrintCount)));

					printFile.m_bChanged = true;

					// Each slot writes its own temp JPEG, for example temp2.jpg for slot 2, so
					// parallel slots never overwrite each other's file before sending.
					String strFileName = String.format("%s/%s.jpg",
							GlobalConst.PRINTTEMP_DIR, "temp" + orderNum);
					FileOutputStream fos = new FileOutputStream(new File(strFileName));
					try {
						// The completed bitmap is encoded at JPEG quality 100, and the stream is
						// closed even if compress throws.
						printFile.m_bitmapCompleted.compress(Bitmap.CompressFormat.JPEG,
								100, fos);
					} finally {
						fos.close();
					}

					// postHttpImg returns an empty string when the request fails, so the JSON
					// parse below throws and the catch records a failure.
					m_strRep = postHttpImg("https://app.photoprint.example:8443/API2/PrintIDUpload.asp", paramList,
							"FileName", strFileName, pos);

					// A cancel during the transfer ends here without a status change; procCancel
					// resets the statuses.
					if (isCancelled())
						return null;
					printFile.m_nUploadStatus = 2;

					Log.d("Upload", m_strRep);
					// The reply is read as {"paramset":{"rt":...,"cartno":...}}. Only rt equal to
					// "success" counts, and its cartno replaces m_strCartNo for later requests.
					JSONObject jsonObject = new JSONObject(m_strRep);
					jsonObject = jsonObject.getJSONObject("paramset");
					if (jsonObject.getString("rt").equals("success")) {
						printFile.m_nUploadStatus = 2;
						m_strCartNo = jsonObject.getString("cartno");
					}
					else {
						// Any other rt marks the row as an error and zeroes its byte count.
						printFile.m_nUploadStatus = -1;
						printFile.setUploadSize(0);
						m_bIsFailProc = true;
					}

					// Refreshes the list with the final status.
					publishProgress();
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailProc = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The slot flag is cleared before the checks below, so a failing or cancelled slot no
			// longer counts as running.
			if (orderNum == 1)
				isRunFirst = false;
			else if (orderNum == 2)
				isRunSecond = false;
			else if (orderNum == 3)
				isRunThird = false;

			// After a user cancel, nothing is retried or reported.
			if (isCancelled() || m_bIsCanceled)
				return;

			if (m_bIsFailProc) {
                PrintFile printFile = PrintContents.lstPrintFiles
                        .get(pos);

                // Marking the row here also covers exceptions thrown before doInBackground set any
                // status.
                printFile.m_nUploadStatus = -1;
                printFile.setUploadSize(0);
                m_uploadListAdapter.notifyDataSetChanged();


                // A failure on the opening upload reports at once and forgets the cart number. A
                // slot failure reports only if no slot is running at that moment, and the failing
                // slot is not refilled.
                if(!isRunFirst && !isRunSecond && !isRunThird || type == TYPE_UPLOAD_FIRST) {
                    if(type == TYPE_UPLOAD_FIRST) m_strCartNo = null ;
                    Toast.makeText(IdentificationUploadActivity.this,R.string.msg_err_network_problem,Toast.LENGTH_SHORT).show();
                    m_btnCancel.setVisibility(View.GONE);
                    m_btnReupload.setVisibility(View.VISIBLE);
                }

			} else {
				// Leaves for the cart only when no slot runs and every file is finished; this last
				// task's reply is passed on.
				if (!isRunFirst && !isRunSecond && !isRunThird
						&& getNotFinishedCount() == 0) {
					gotoOrder(m_strRep);
				} else {
					// The opening upload fans out to three slots, while a slot upload refills only
					// its own slot.
					if(type == TYPE_UPLOAD_FIRST)  runTaskThree();
					else  runTaskNext(orderNum);
				}
			}
		}

		/**
		 * Posts the parameters as euc-kr text parts plus the file as a multipart body, and returns
		 * the reply decoded as euc-kr. It returns an empty string if anything throws, including
		 * the cancel raised by the counting stream, and shuts the client down in every case.
		 */
		public String postHttpImg(String strUrl, List<NameValuePair> paramList,
				String tag, String filePath, int pos) throws Exception {
			String strRep = "";
			HttpClient client = null;
			try {
				client = new DefaultHttpClient();
				BasicHttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(strUrl);

				// The listener is bound to the file at pos, so byte counts land on the right row.
				ProgressBarListener listener = new ProgressBarListener(pos);

				MultipartEntityWithProgressBar multipartEntity = new MultipartEntityWithProgressBar(
						HttpMultipartMode.BROWSER_COMPATIBLE, listener,
						httpPost);

				for (int idx = 0; idx < paramList.size(); idx++) {
					NameValuePair pair = paramList.get(idx);
					multipartEntity.addPart(pair.getName(), new StringBody(pair
							.getValue(), Charset.forName("euc-kr")));
				}

				multipartEntity.addPart(tag, new FileBody(new File(filePath)));

				httpPost.setEntity(multipartEntity);
				HttpResponse response = client.execute(httpPost, localContext);
				if (response != null) {
					strRep = Utils.convertStreamToString(response.getEntity()
							.getContent(), "euc-kr"); // serverresponse
					Log.d("log", "result = " + strRep);
				}
			} catch (Exception e) {
				Log.v("myApp", "Some error came up");
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			return strRep;
		}

		/**
		 * Wraps the body's output stream so every byte written is counted and reported.
		 */
		public class MultipartEntityWithProgressBar extends MultipartEntity {

			private final ProgressBarListener listener;

			public MultipartEntityWithProgressBar(HttpMultipartMode mode,
					ProgressBarListener listener, HttpPost httppost) {
				super(mode);
				this.listener = listener;
			}

			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				// The counting stream also sees boundaries and text parts, so the byte total runs
				// a little above the file size.
				super.writeTo(new CountingOutputStream(outstream, this.listener));
			}

			/**
			 * Passes writes through, keeps a running byte total, and checks the enclosing task's
			 * cancel state after each write.
			 */
			public class CountingOutputStream extends FilterOutputStream {

				private final ProgressBarListener listener;
				private long transferred;

				public CountingOutputStream(final OutputStream out,
						final ProgressBarListener listener) {
					super(out);
					this.listener = listener;
					this.transferred = 0;
				}

				@Override
				public void write(byte[] b, int off, int len)
						throws IOException {
					out.write(b, off, len);
					this.transferred += len;
					this.listener.updateTransferred(this.transferred);

					// Throwing here aborts the request mid-body; postHttpImg catches the
					// exception.
					if (isCancelled())
						throw new IOException("Upload cancelled");
				}

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					this.transferred++;
					this.listener.updateTransferred(this.transferred);

					if (isCancelled())
						throw new IOException("Upload cancelled");
				}
			}
		}

		/**
		 * Forwards byte totals to the PrintFile at pos and triggers onProgressUpdate, which
		 * refreshes the whole list on the UI thread.
		 */
		public class ProgressBarListener {

			PrintFile m_printFile;

			public ProgressBarListener(int pos) {
				m_printFile = PrintContents.lstPrintFiles.get(pos);
			}

			/**
			 * Called from the upload thread on every write, so each chunk written causes one list
			 * refresh.
			 */
			public void updateTransferred(long transferred) {
				m_printFile.setUploadSize(transferred);
				publishProgress();
			}
		}
	}

	private void goHome() {
		finish();
	}

	/**
	 * The back key asks for confirmation instead of leaving.
	 */
	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	/**
	 * Passes the cart number, tidx, origin and type to PrintCartActivity and closes this screen;
	 * the last reply travels through the static LAST_REP rather than the intent.
	 */
	private void gotoOrder(String rep) {
		Toast.makeText(this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();
		
		PrintCartActivity.LAST_REP = rep;
		Intent intent = new Intent(this, PrintCartActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_from_where", m_nFromWhere);
		intent.putExtra("key_cart_no", m_strCartNo);
		intent.putExtra("key_print_id_type", m_nType);
		overridePendingTransition(0, 0);
		startActivity(intent);
		finish();
	}

	/**
	 * The flag is set first so any onPostExecute still to run does nothing, and cancel(true) also
	 * interrupts the background threads. Every file is reset to ready with zero bytes before the
	 * screen closes.
	 */
	private void procCancel() {
		m_bIsCanceled = true;

		if(m_taskFirst != null) m_taskFirst.cancel(true);
		if(m_taskSecond != null) m_taskSecond.cancel(true);
		if(m_taskThird != null) m_taskThird.cancel(true);

		for (int i = 0; i < m_nPrintFileCnt; i++) {
			PrintFile printFile = PrintContents.lstPrintFiles.get(i);
			printFile.m_nUploadStatus = 0;
			printFile.setUploadSize(0);
		}
		finish();
	}

	/**
	 * The dialog cannot be dismissed with the back key; only the positive button runs procCancel,
	 * and the negative one just closes the dialog.
	 */
	private void showCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("업로드를 취소하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("네",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								procCancel();
							}
						})
				.setNegativeButton("아니요",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
