/*
 * Uploads a phone-case print file as a multipart HTTP POST, shows its progress in a one-row list,
 * and opens the cart screen once the upload succeeds. onCreate reads the case index, option and
 * file path from the intent, checks that PrintContents.lstPrintFiles is not empty, builds the list
 * and starts a TaskPrintUpload. The task changes each shared lstPrintFiles entry's m_nUploadStatus
 * and upload size on its background thread, and the adapter reads those fields whenever
 * publishProgress leads to notifyDataSetChanged. A counting output stream inside the request
 * entity reports byte counts back to an entry and aborts the POST once the task is cancelled.
 * After a failure, the bottom button switches from cancel to re-upload, and pressing it starts a
 * new task.
 */
package com.alleno.photo.phonecase;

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

public class CaseUploadActivity extends BaseActivity {
	ProgressDialog m_dlgWait = null;			// progress dialog for waiting
	ListView m_lstUploadProgress;
	UploadListAdapter m_uploadListAdapter;
	Button m_btnBottom;
	DisplayImageOptions options;
	/**
	 * -1 marks a missing case index, which onCreate rejects.
	 */
	int m_nPidx = -1;
	String m_nCaseOption = "N";
	String m_nUploadFile = "";
	int m_nOrderCount = 1;
	int m_nPrintFileCnt = 0;
	/**
	 * Cart number from the last successful reply. It is sent as CartNo on later requests and
	 * handed to the cart screen.
	 */
	String m_strCartNo = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set by onPostExecute after a failed run. While true, the bottom button restarts the upload
	 * instead of asking to cancel.
	 */
	boolean m_bCancelByOther = false;
    /**
     * Replaced by a new instance on each restart, because an AsyncTask instance can be executed
     * only once.
     */
    TaskPrintUpload m_taskPrintUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

        // read phone case info from intent
        m_nPidx = getIntent().getIntExtra("key_pidx", -1);
        m_nCaseOption = getIntent().getStringExtra("CaseOption");
        m_nUploadFile = getIntent().getStringExtra("UploadFile");

        // getStringExtra returns null for an absent key, so any missing extra closes the screen
        // before any view or task is created.
        if (m_nPidx < 0 || m_nCaseOption == null || m_nUploadFile == null) {
            Toast.makeText(this, "잘못된 폰케이스입니다.", Toast.LENGTH_SHORT).show();
            goHome();
            return;
        }

       	// refresh real upload file size
		PrintContents.refreshRealUploadFileSize();
		
		// check if there is files to upload
		m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
		if (m_nPrintFileCnt < 1) {
			Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}
		
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		m_bCancelByOther = false;
		InitView();
		
		// upload task
		m_taskPrintUpload = new TaskPrintUpload();
		m_taskPrintUpload.execute();
	
		//-- initialize bottom button(cancel/re-upload)
		m_btnBottom = (Button)findViewById(R.id.btnCancel);
		m_btnBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a failure the button reads re-upload and a click starts a new task.
				// Entries already at status 2 are skipped by the task's loop.
				if (m_bCancelByOther) {
					// restart upload task
			    	m_btnBottom.setText(R.string.btn_cancel);	// initialize bottom button
					m_bCancelByOther = false;
		    		m_taskPrintUpload = new TaskPrintUpload();
		    		m_taskPrintUpload.execute();
				} else {
					// show cancel-alert dialog
					cancelAlert();
				}
			}
		});
		
		setGoogleAnalytics("폰케이스 업로드");
	}
	
    /**
     * Asks for confirmation. Yes cancels the task with interruption, resets every entry to ready
     * and closes the screen. No only dismisses the dialog.
     */
    private void cancelAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CaseUploadActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("업로드를 취소하시겠습니까?")
		.setCancelable(false)
		.setPositiveButton("네", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
                if (m_taskPrintUpload != null) {
                    // cancel(true) also makes onCancelled run procCancel again later; resetting
                    // twice leaves the same ready state.
                    m_taskPrintUpload.cancel(true);
                    procCancel();
                }
                finish();
            }
		})
		.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
    
    // go home by finish activity
    private void goHome() {
		finish();
	}
    
    /**
     * The back key goes through the same confirmation as the cancel button, including after a
     * failed run.
     */
    @Override
    public void onBackPressed() {
		cancelAlert();
	}
    
    // initialize view of upload activity
    private void InitView() {
    	TextView txtTitle = (TextView)findViewById(R.id.txtTopTitle);
    	txtTitle.setText(R.string.title_upload);
    	 
    	// initialize upload status list
 		m_lstUploadProgress = (ListView) findViewById(R.id.lstUploadProgress);
 		m_uploadListAdapter = new UploadListAdapter();
 		m_lstUploadProgress.setAdapter(m_uploadListAdapter);
 		m_lstUploadProgress.setItemsCanFocus(false);
 		m_lstUploadProgress.setCacheColorHint(0);
    }

    /**
     * Caches the views of one inflated row in its tag, so a reused row skips the findViewById
     * lookups.
     */
    class ViewHolder {
		public TextView tv_title = null;
		public ImageView iv_image = null;
		public TextView m_txtPercent = null;	// progress percent
		public LinearLayout m_layoutProgressBar = null;
		public ProgressBar m_progressBar = null;
		public LinearLayout m_layoutProgressText = null;
		public TextView m_txtProgressText = null;
	}

    // upload list adapter
	private class UploadListAdapter extends BaseAdapter {
		/**
		 * Holder of the row bound most recently; every getView call overwrites it.
		 */
		private ViewHolder viewHolder = null;
		private LayoutInflater mInflater;

		public UploadListAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			// The list position is used directly as the index into lstPrintFiles.
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(position);
			return printFile;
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
				v.setClickable(false);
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
			
			PrintContents.PrintFile oneFile = (PrintContents.PrintFile)getItem(position);
            String pre = "file://";
            String strThumbUrl = pre + m_nUploadFile;
			imageLoader.displayImage(strThumbUrl, viewHolder.iv_image);
			viewHolder.tv_title.setText(oneFile.m_strName);
			// upload status: -2 cancel, -1 error, 0 ready, 1 progress, 2 complete
			switch (oneFile.m_nUploadStatus) {
				case 0:
					viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
					viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
					viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
					break;
				case 1:
					viewHolder.m_layoutProgressText.setVisibility(View.GONE);
					viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
					viewHolder.m_progressBar.setProgress(oneFile.m_nUpPercent);
					viewHolder.m_txtPercent.setText(String.format("%d%%", oneFile.m_nUpPercent));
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
			// This runs after the switch, so for status 1 the byte string replaces the percent
			// text set above.
			viewHolder.m_txtPercent.setText(oneFile.getUploadByteString());
			return v;
		}
	}
    
	/**
	 * onPreExecute prepares the parameter list and global state on the main thread before
	 * doInBackground runs. The background work returns nothing; its outcome travels in
	 * m_bIsFailProc and m_strRep.
	 */
	private class TaskPrintUpload extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> paramList;
		GlobalStat m_globalStat;
		/**
		 * Set when the server rejects any entry or an exception ends the loop; it selects the
		 * branch taken in onPostExecute.
		 */
		boolean m_bIsFailProc = false;
        /**
         * Raw reply of the last request, passed on to the cart screen.
         */
        String m_strRep = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			paramList = new ArrayList<>();
			m_globalStat = (GlobalStat) getApplication();
			m_bIsFailProc = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			procCancel();
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			
			// refresh listview by base adapter
			m_uploadListAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Each entry goes through the same steps: stop if cancelled, skip if complete,
				// mark in progress, post, then record the server's verdict.
				for (int i = 0; i < m_nPrintFileCnt; ++i) {
					final PrintContents.PrintFile lstPrintFile = PrintContents.lstPrintFiles.get(i);
					
					// whether auto upload should be canceled
					if (isCancelled()) return null;

					// whether already uploaded
					if (lstPrintFile.m_nUploadStatus == 2) continue;
					
					// refresh list view for initializing display	
					Message msg = new Message();
					// Message 0 with position 0 scrolls the list to its first row; views are
					// touched only on the main thread, through mHandler.
					msg.what = 0;
					Bundle bd = new Bundle();
					bd.putInt("position", 0);
					msg.setData(bd);
					mHandler.sendMessage(msg);
					
					// set upload file status as progress
					lstPrintFile.m_nUploadStatus = 1;
					
					// prepared file data
					paramList.clear();
                    // The list is cleared per entry, and CartNo is added only after an earlier
                    // success returned a cart number.
                    if (m_strCartNo != null) {
                        paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
                    }
					paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
                    paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
                    paramList.add(new BasicNameValuePair("Option", m_nCaseOption));
                    paramList.add(new BasicNameValuePair("OrdCnt", Integer.toString(m_nOrderCount)));

                    // network for upload
                    final String REQ_URL = "https://app.caseprint.example:8443/API2/PhoneCaseUpload.asp";
                    // Sends m_nUploadFile under the part name FileName. File index 0 ties the byte
                    // progress to the first list entry.
                    m_strRep = postHttpImg(REQ_URL, paramList, "FileName", m_nUploadFile, 0);
					
					// cancel auto upload task when task be canceled
					if (isCancelled()) return null;
					
					// parse json from HTTP result
					JSONObject jObject = new JSONObject(m_strRep);
					JSONObject jParamSet = jObject.getJSONObject("paramset");
					
					// if upload success flag is true, go next
					if (jParamSet.getString("rt").equals("success")) {
						lstPrintFile.m_nUploadStatus = 2;
						// Kept for the next request and for the cart screen.
						m_strCartNo = jParamSet.getString("cartno");
					} else {
						// A server-side failure sets m_bIsFailProc. The loop goes on, and
						// the server's rtmsg is toasted through the handler.
						m_bIsFailProc = true;
						lstPrintFile.m_nUploadStatus = -1;
						// Clears the byte count shown for the failed entry.
						lstPrintFile.setUploadSize(0);
						
						msg = new Message();
						msg.what = 100;
						bd = new Bundle();
						bd.putString("toastMsg", jParamSet.getString("rtmsg"));
						msg.setData(bd);
						mHandler.sendMessage(msg);
					}

					// Refreshes the row once the entry's result is known.
					publishProgress();
				}
			} catch (Exception e) {
	            Log.e("error", e.getLocalizedMessage());
                m_bIsFailProc = true;
				return null;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
            if (m_bIsFailProc) {
				Toast.makeText(CaseUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
				m_btnBottom.setText(R.string.btn_re_upload);
				m_bCancelByOther = true;
			} else {
				Toast.makeText(CaseUploadActivity.this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();

                Intent cartIntent = new Intent(CaseUploadActivity.this, CasePrintCartActivity.class);
                cartIntent.putExtra("key_cart_no", m_strCartNo);
                cartIntent.putExtra("key_json_string", m_strRep);
                overridePendingTransition(0, 0);
                startActivity(cartIntent);
                finish();
			}
		}

        /**
         * Each parameter becomes a euc-kr text part, followed by one file part. The reply body is
         * read whole as a euc-kr string. Errors, including an abort, are logged and swallowed, so
         * the caller gets "" when nothing was read. The client's connection manager is shut down
         * in every case.
         */
        public String postHttpImg(String url, List<NameValuePair> params,
                                  String flieName, String uploadFile, int nFileIdx) throws Exception {
            String rt = "";
            HttpClient client = null;
            try {
                client = new DefaultHttpClient();
                BasicHttpContext localContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(url);

                // Progress is written to the entry at nFileIdx in lstPrintFiles.
                ProgressBarListener listener = new ProgressBarListener(nFileIdx);
                MultipartEntityWithProgressBar mpEntity = new MultipartEntityWithProgressBar(
                        HttpMultipartMode.BROWSER_COMPATIBLE, listener, httpPost);
                for (int idx = 0; idx < params.size(); idx++) {
                    NameValuePair pair = params.get(idx);
                    mpEntity.addPart(pair.getName(),
                            new StringBody(pair.getValue(), Charset.forName("euc-kr")));
                }
                mpEntity.addPart(flieName, new FileBody(new File(uploadFile)));
                httpPost.setEntity(mpEntity);

                HttpResponse response = client.execute(httpPost, localContext);
                if (response != null) {
                    InputStream is = response.getEntity().getContent();

					rt = Utils.convertStreamToString(is, "euc-kr");
                    Log.d("log", "result = " + rt);
                }
            } catch (Exception e) {
                Log.v("myApp", "Some error came up");
            } finally {
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
            return rt;
        }

        /**
         * Passes running byte counts to one entry. publishProgress here is the enclosing task's
         * method, so every update refreshes the list.
         */
        public class ProgressBarListener {
            PrintContents.PrintFile m_printFile;

            public ProgressBarListener(int nFileIdx) {
                m_printFile = PrintContents.lstPrintFiles.get(nFileIdx);
            }

            /**
             * num is the running total written so far, not a delta. It is called on the upload
             * thread for every write.
             */
            public void updateTransferred(long num) {
                m_printFile.setUploadSize(num);
                publishProgress();
            }

        }

        public class MultipartEntityWithProgressBar extends MultipartEntity {
            private final ProgressBarListener listener;
            private HttpPost m_httpPost;

            public MultipartEntityWithProgressBar(HttpMultipartMode mode, ProgressBarListener listener, HttpPost httpPost) {
                super(mode);
                this.listener = listener;
                this.m_httpPost = httpPost;
            }

            @Override
            public void writeTo(OutputStream outstream) throws IOException {
                // All parts go through the counting stream, so the total includes multipart
                // boundaries and headers as well as file bytes. A 1000-byte file therefore reports
                // a final total somewhat above 1000.
                super.writeTo(new CountingOutputStream(outstream, this.listener));
            }

            /**
             * Output stream that reports the transferred byte count
             */
            public class CountingOutputStream extends FilterOutputStream {
                private final ProgressBarListener listener;
                /**
                 * Cumulative count since this stream was created.
                 */
                private long transferred;

                public CountingOutputStream(OutputStream out, ProgressBarListener listener) {
                    super(out);
                    this.listener = listener;
                    this.transferred = 0;
                }

                /**
                 * Counts len only after the bytes reach the wrapped stream. For example, writes of
                 * 4096 and then 2048 report 4096 and then 6144.
                 */
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    this.transferred += len;
                    this.listener.updateTransferred(this.transferred);

                    // isCancelled refers to the enclosing task. The abort makes the pending
                    // client.execute fail, and postHttpImg catches that failure.
                    if (isCancelled()) {
                        m_httpPost.abort();
                        return;
                    }
                }

                /**
                 * The single-byte path adds 1 to the total per call.
                 */
                public void write(int b) throws IOException {
                    out.write(b);
                    this.transferred++;
                    this.listener.updateTransferred(this.transferred);

                    if (isCancelled()) {
                        m_httpPost.abort();
                        return;
                    }
                }
            }
        }

	}
	
	/**
	 * handler for processing toast message
	 */
	private Handler mHandler = new Handler() {
		// The handler is created on the main thread with the activity, so this runs there. Message
		// 0 scrolls the list and message 100 shows the server's text as a toast.
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			switch (msg.what) {
			case 0:
				m_lstUploadProgress.setSelectionFromTop(bd.getInt("position"), 0);
				break;
			case 100:
				Toast.makeText(CaseUploadActivity.this, bd.getString("toastMsg"), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Sets every counted entry to ready with zero size, so the next run uploads all of them again.
	 */
	private void procCancel() {
		// refresh status of uploading into ready
		for (int i = 0; i < m_nPrintFileCnt; ++i) {
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
			printFile.m_nUploadStatus = 0;
			printFile.setUploadSize(0);
		}				
	}


}
