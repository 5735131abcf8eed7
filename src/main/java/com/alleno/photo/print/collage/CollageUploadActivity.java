/*
 * Uploads every print file in the shared PrintContents.lstPrintFiles list to the server for one
 * collage order and shows per-file progress in a list. The first file is sent alone so the
 * server's reply can supply a cart number. Once it succeeds, up to three AsyncTask slots
 * (ORDER_FIRST to ORDER_THIRD) run in parallel. Each slot then pulls the next pending file when it
 * finishes. Each file's m_nUploadStatus and upload size are the state shared between the tasks,
 * the adapter and the scroll handler. When no slot is running and every file is done, the last
 * response is handed to the cart screen.
 */
package com.alleno.photo.print.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class CollageUploadActivity extends BaseActivity {
	ProgressDialog m_dlgWait = null;

	ListView m_lstUploadProgress;
	UploadListAdapter m_uploadListAdapter;
	Button m_btnCancel;
	Button m_btnReupload;
	
	DisplayImageOptions options;
	
	/**
	 * Read from the intent's "key_tidx" extra, defaulting to 0; it is sent as Tidx only when
	 * non-zero and is always forwarded to the cart screen.
	 */
	int m_nTidx;
	/**
	 * Stays at -1 when the intent has no "key_size_id", and onCreate then finishes the screen
	 * before any upload starts.
	 */
	int m_nSizeId = -1;
	int m_nFromWhere = GlobalConst.WHERE_COLLAGE;
	/**
	 * List size captured once in onCreate; the adapter's row count and the cancel reset loop both
	 * use this snapshot rather than the live list size.
	 */
	int m_nPrintFileCnt = 0;
	/**
	 * Null until a successful upload returns a "cartno", after which every later upload sends it
	 * as CartNo; a failed first upload resets it to null so a retry starts over.
	 */
	String m_strCartNo = null;
	
	/**
	 * Set by procCancel so that any task finishing afterwards stops scheduling more work.
	 */
	boolean m_bIsCanceled = false;

	/**
	 * TYPE_UPLOAD_FIRST marks the lone opening upload, whose success fans out to three slots;
	 * TYPE_UPLOAD_NORMAL marks every slot upload after it.
	 */
	public static final int TYPE_UPLOAD_FIRST = 0;
	public static final int TYPE_UPLOAD_NORMAL = 1;
	
	/**
	 * Slot identifiers: they decide which m_task field and which isRun flag a task owns and which
	 * slot runTaskNext refills.
	 */
	public static final int ORDER_FIRST = 1;
	public static final int ORDER_SECOND = 2;
	public static final int ORDER_THIRD = 3;
	
	TaskOnePrintUpload m_taskFirst;
	TaskOnePrintUpload m_taskSecond;
	TaskOnePrintUpload m_taskThird;

	/**
	 * Set true right after a slot's task is started and cleared at the top of its onPostExecute;
	 * success and failure handling read them to tell whether other slots are still busy.
	 */
	boolean isRunFirst = false;
	boolean isRunSecond = false;
	boolean isRunThird = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Runs on the main thread, so worker tasks post here instead of touching the ListView
     * directly.
     */
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			msg.getData();

			// Scrolls to the first row whose status is 1; for example, with files 0 and 1 done and
			// file 2 uploading, row 2 is moved to the top.
			m_lstUploadProgress.setSelectionFromTop(getRunningLastPos(), 0);
		}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setStatusBarColor exists only from API 21, so older devices keep the default bar.
		if(Build.VERSION.SDK_INT >= 21){
			Window window = getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_upload);
		
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		
		if(m_nSizeId < 0) {
			Toast.makeText(this, "잘못된 사이즈입니다.", Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}

		// Zero files means nothing to upload, so the screen closes with a message.
		m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
		
		if(m_nPrintFileCnt < 1) {
			Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}
		
		PrintContents.refreshRealUploadFileSize();
		
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.build();

		// UI를 초기화한다.
		InitView();
		
		// 업로드를 시작한다.
		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);

		setGoogleAnalytics("스티커 업로드");
	}
	
	/**
	 * UI를 초기화한다.
	 */
	private void InitView() {
		// 상단 제목 세팅
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_upload);
		
		m_lstUploadProgress = (ListView)findViewById(R.id.lstUploadProgress);
		m_uploadListAdapter = new UploadListAdapter();
		// The adapter reads the shared file list directly, so notifyDataSetChanged is enough to
		// redraw progress.
		m_lstUploadProgress.setAdapter(m_uploadListAdapter);
		m_lstUploadProgress.setItemsCanFocus(false);
		m_lstUploadProgress.setCacheColorHint(Color.TRANSPARENT);

		m_btnCancel = (Button)findViewById(R.id.btnCancel);
		m_btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});

		m_btnReupload = (Button)findViewById(R.id.btnReupload);
		m_btnReupload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the buttons back so the user can cancel again while the retry runs.
				m_btnReupload.setVisibility(View.GONE);
				m_btnCancel.setVisibility(View.VISIBLE);

				// With no cart number the run restarts with a lone first upload of file 0;
				// otherwise the pending files are spread over three slots and join the existing
				// cart.
				if(m_strCartNo == null) {
					runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
				} else {
					runTaskThree();
				}
			}
		});
	}

	/**
	 * Picks the first three files whose status is neither 1 nor 2 and starts one normal-type slot
	 * for each. With statuses [2, -1, 0, 0, 0] it starts files 1, 2 and 3 in slots one to three.
	 * Fewer pending files start fewer slots.
	 */
	private void runTaskThree() {
		int nFirst = -1, nSecond = -1, nThird = -1;
		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile pf = PrintContents.lstPrintFiles.get(i);
			// Stops scanning once the third slot has a file, because only three slots exist.
			if(nThird != -1) {
				break;
			}

			// 업로드 중(1)이거나 완료(2)된 파일은 건너뛴다.
			if(pf.m_nUploadStatus == 1 || pf.m_nUploadStatus == 2) {
				// Failed (-1), cancelled (-2) and waiting (0) files all count as pending here, so
				// a retry re-sends failed files.
				continue;
			}

			if(nFirst == -1) {
				nFirst = i;
			} else if(nSecond == -1) {
				nSecond = i;
			} else if(nThird == -1) {
				nThird = i;
			}
		}

		if(nFirst != -1) {
			runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, nFirst);
		}
		if(nSecond != -1) {
			runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, nSecond);
		}
		if(nThird != -1) {
			runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, nThird);
		}
	}

	/**
	 * Refills the given slot with the lowest-index file whose status is neither 1 nor 2. If none
	 * is left the slot stays idle, and its isRun flag is already false.
	 */
	private void runTaskNext(int order) {
		int next = -1;
		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile pf = PrintContents.lstPrintFiles.get(i);
			if(pf.m_nUploadStatus == 1 || pf.m_nUploadStatus == 2) {
				continue;
			}

			next = i;
			break;
		}

		if(next == -1) {
			return;
		}

		// Marking the file as uploading now, on the main thread, stops another slot finishing
		// before this task's background step from choosing the same file.
		PrintContents.lstPrintFiles.get(next).m_nUploadStatus = 1;

		if(order == ORDER_FIRST) {
			runTaskFirst(TYPE_UPLOAD_NORMAL, order, next);
		} else if(order == ORDER_SECOND) {
			runTaskSecond(TYPE_UPLOAD_NORMAL, order, next);
		} else if(order == ORDER_THIRD) {
			runTaskThird(TYPE_UPLOAD_NORMAL, order, next);
		}
	}

	/**
	 * On HONEYCOMB and later, plain execute() runs tasks one after another, so the thread pool
	 * executor is needed for the three slots to upload in parallel.
	 */
	private void runTaskFirst(int type, int order, int pos) {
		m_taskFirst = new TaskOnePrintUpload(type, order, pos);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskFirst.execute();
		
		isRunFirst = true;
	}
	
	private void runTaskSecond(int type, int order, int pos) {
		m_taskSecond = new TaskOnePrintUpload(type, order, pos);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskSecond.execute();

		isRunSecond = true;
	}
	
	private void runTaskThird(int type, int order, int pos) {
		m_taskThird = new TaskOnePrintUpload(type, order, pos);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskThird.execute();

		isRunThird = true;
	}

	/**
	 * 리스트가 선택되어야 할 위치를 구한다.
	 */
	private int getRunningLastPos() {
		// Returns 0 when no file is uploading, which scrolls the list back to the top.
		int ret = 0;
		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile pf = PrintContents.lstPrintFiles.get(i);
			if(pf.m_nUploadStatus == 1) {
				ret = i;
				break;
			}
		}

		return ret;
	}

	/**
	 * 완료되지 않은 업로드가 있으면 1, 없으면 0을 반환한다.
	 */
	private int getNotFinishedCount() {
		// Used together with the three isRun flags to decide when the whole order is complete; any
		// status other than 2, including -1, counts as unfinished.
		int ret = 0;
		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile pf = PrintContents.lstPrintFiles.get(i);
			if(pf.m_nUploadStatus != 2) {
				ret = 1;
				break;
			}
		}

		return ret;
	}

	private void goHome() {
		finish();
	}

	/**
	 * Back does not leave directly; it asks for confirmation like the cancel button.
	 */
	public void onBackPressed() {
		showCancelDialog();
	}

	// 업로드가 성공되면, 장바구니 화면으로 이동한다.
	private void gotoOrder(String strRep) {
		Toast.makeText(this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();
		// The cart screen reads the raw JSON response from this static field rather than from the
		// intent.
		PrintCartActivity.LAST_REP = strRep;
		Intent intentOrder = new Intent(CollageUploadActivity.this, PrintCartActivity.class);
		intentOrder.putExtra("key_tidx", m_nTidx);
		intentOrder.putExtra("key_from_where", m_nFromWhere);
		intentOrder.putExtra("key_cart_no", m_strCartNo);
		overridePendingTransition(0, 0);
		startActivity(intentOrder);
		finish();
	}

	/**
	 * 업로드를 취소하는 경우
	 */
	private void procCancel() {
		// Set before cancelling so that any onPostExecute still running returns without starting
		// new uploads.
		m_bIsCanceled = true;

		if(m_taskFirst != null) {
			m_taskFirst.cancel(true);
		}
		if(m_taskSecond != null) {
			m_taskSecond.cancel(true);
		}
		if(m_taskThird != null) {
			m_taskThird.cancel(true);
		}
		
		// Resets every file to waiting with zero bytes sent, so the shared list starts fresh if an
		// upload screen is opened again.
		for(int i = 0; i < m_nPrintFileCnt; i++) {
			PrintContents.PrintFile pf = PrintContents.lstPrintFiles.get(i);
			pf.m_nUploadStatus = 0;
			pf.setUploadSize(0);
		}

		finish();
	}

	// 취소 다이얼로그를 보여준다.
	private void showCancelDialog() {
		// setCancelable(false) means the dialog can only be closed by one of its two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("업로드를 취소하시겠습니까?")
		.setCancelable(false)
		.setPositiveButton("네", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				procCancel();
			}
		})
		.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		// 다이얼로그를 생성하기 위해 AlertDialog.Builder객체의 create()메소드를 호출.
		AlertDialog alertDialog = builder.create();
		// 다이얼로그 보여주기
		alertDialog.show();
	}

	/**
	 * Caches a row's child views in the row's tag so getView avoids repeated findViewById calls on
	 * recycled rows.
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
		private LayoutInflater mInflater;
		/**
		 * Holds only the holder of the row currently being bound; getView reassigns it on every
		 * call.
		 */
		private ViewHolder viewHolder = null;

		public UploadListAdapter() {
			mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Uses the snapshot from onCreate, so rows added to the shared list later are not
			// shown.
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
			
			// General ListView optimization code.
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

			PrintContents.PrintFile item = (PrintContents.PrintFile)getItem(position);
			viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 이미지 회전
			try {
				String uri = "file://" + item.m_strFullPath;
				final int degree = Utils.GetExifOrientation(item.m_strFullPath);
				imageLoader.displayImage(uri, viewHolder.iv_image, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								((ImageView) view).setImageBitmap(Utils.GetRotatedBitmap(loadedImage, degree));
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			viewHolder.tv_title.setText(item.m_strName);
			
			// 상태: -2 취소, -1 오류, 0 대기, 1 업로드 중, 2 완료
			switch(item.m_nUploadStatus) {
			case 0:
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			// Only the uploading state shows the progress bar, filled from the file's upload
			// percentage.
			case 1:
				viewHolder.m_layoutProgressText.setVisibility(View.GONE);
				viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
				viewHolder.m_progressBar.setProgress(item.m_nUpPercent);
				viewHolder.m_txtPercent.setText(String.format("%d%%", item.m_nUpPercent));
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

			// Runs after the switch for every status, so this label ends up with the byte string
			// and replaces the percentage text set in case 1.
			viewHolder.m_txtPercent.setText(item.getUploadByteString());
			
			return convertView;
		}
	}
	
	/**
	 * Uploads the single file at pos and, on the main thread, decides what the slot does next.
	 * Success refills or fans out slots; failure marks the file -1 and may show the retry button.
	 */
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> paramList;
		String m_strRep = "";
		GlobalStat m_globalStat;
		/**
		 * Set by any failure in the background step, including a non-success reply or an
		 * unparsable response, and read only in onPostExecute.
		 */
		boolean m_bIsFailProc = false;
		int type, order, pos;

		public TaskOnePrintUpload(int _type, int _order, int _pos) {
			type = _type;
			order = _order;
			pos = _pos;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			paramList = new ArrayList<NameValuePair>();
			m_globalStat = ((GlobalStat)getApplication());
			// Cleared at each task start, so only the response of the task that triggers gotoOrder
			// is passed to the cart.
			PrintCartActivity.LAST_REP = null;
			m_bIsFailProc = false;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the main thread for every byte count reported by the counting stream, so each
		 * write redraws the list.
		 */
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

			m_uploadListAdapter.notifyDataSetChanged();
		}

		protected Void doInBackground(Void... params) {
			try {
				PrintContents.PrintFile pf = PrintContents.lstPrintFiles.get(pos);

				if(isCancelled()) {
					return null;
				}

				// A file already finished is skipped without a request; onPostExecute then treats
				// the task as a success.
				if(pf.m_nUploadStatus == 2) {
					return null;
				}

				// Asks the handler to scroll the list toward the uploading row. The handler
				// computes the row itself and ignores the position in the bundle.
				Message m = new Message();
				m.what = 0;
				Bundle data = new Bundle();
				data.putInt("position", pos);
				m.setData(data);
				mHandler.sendMessage(m);

				pf.m_nUploadStatus = 1;

				// 파라메터를 설정한다.
				paramList.clear();
				if(m_strCartNo != null) {
					paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
				}
				paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
				paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(CollageUploadActivity.this)));

				paramList.add(new BasicNameValuePair("SizeId", String.valueOf(m_nSizeId)));
				if(m_nTidx != 0)
					paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
				// Gloss is "Y" only when the light index is 0; any other index sends "N".
				paramList.add(new BasicNameValuePair("Gloss", pf.m_nLightIndex == 0 ? "Y" : "N"));
				paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(pf.m_nPrintCount)));

				// An edited photo uploads its rendered print file; an unchanged one uploads the
				// original path.
				String fileName = pf.m_bChanged ? pf.getRealPrintFilePath() : pf.m_strFullPath;
				m_strRep = postHttpImg("https://api.printshop.example:8443/API2/CollageUpload.asp", paramList, "FileName", fileName, pos);

				// A cancel during the transfer makes postHttpImg return "", so this check keeps
				// that empty reply from being parsed as a failure.
				if(isCancelled()) {
					return null;
				}
				// Set before the reply is checked; if parsing throws, the catch flags the failure
				// and onPostExecute resets the status to -1.
				pf.m_nUploadStatus = 2;

				// An empty reply from postHttpImg makes this constructor throw a JSONException, so
				// network errors take the same failure path as a non-success "rt".
				JSONObject json = new JSONObject(m_strRep);
				JSONObject lists = json.getJSONObject("paramset");
				if(lists.getString("rt").equals("success")) {
					pf.m_nUploadStatus = 2;
					// Each successful reply overwrites the cart number, and later uploads send the
					// latest value.
					m_strCartNo = lists.getString("cartno");
				} else {
					pf.m_nUploadStatus = -1;
					pf.setUploadSize(0);
    				m_bIsFailProc = true;
				}

				publishProgress();
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailProc = true;
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The slot is freed before any early return, so the running flags always drop once a
			// task ends.
			if(order == ORDER_FIRST) {
				isRunFirst = false;
			} else if(order == ORDER_SECOND) {
				isRunSecond = false;
			} else if(order == ORDER_THIRD) {
				isRunThird = false;
			}

			// AsyncTask does not call onPostExecute for a cancelled task, so m_bIsCanceled is what
			// stops tasks that completed after the user cancelled.
			if(isCancelled() || m_bIsCanceled) {
				return;
			}

			if(m_bIsFailProc) {
				PrintContents.PrintFile pf = PrintContents.lstPrintFiles.get(pos);
				pf.m_nUploadStatus = -1;
				pf.setUploadSize(0);

				m_uploadListAdapter.notifyDataSetChanged();

				// A failed normal upload while other slots still run returns quietly; the last
				// slot to end decides whether the retry button appears.
				if(isRunFirst || isRunSecond || isRunThird) {
					if(type != TYPE_UPLOAD_FIRST) {
						return;
					}
				}

				// The cart number is dropped only for a failed first upload, so the retry repeats
				// the lone first upload instead of fanning out.
				if(type == TYPE_UPLOAD_FIRST) {
					m_strCartNo = null;
				}

				Toast.makeText(CollageUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
				m_btnCancel.setVisibility(View.GONE);
				m_btnReupload.setVisibility(View.VISIBLE);
			} else {
				// Completion needs all three slots idle and every file at status 2; for example,
				// if slot two ends last with all files done, it opens the cart.
				if(!isRunFirst && !isRunSecond && !isRunThird && getNotFinishedCount() == 0) {
					gotoOrder(m_strRep);
				} else if(type == TYPE_UPLOAD_FIRST) {
					runTaskThree();
				} else {
					// A normal slot refills itself with the next pending file, which can be a file
					// an earlier slot left at -1.
					runTaskNext(order);
				}
			}
		}

		@SuppressWarnings("deprecation")
		public String postHttpImg(String strUrl, List<NameValuePair> values, String sFileKey, String sFileName, int nPos) throws Exception {
			String strContent = "";
			// A new client is made per call and its connection manager is shut down in finally, so
			// no connection outlives the request.
			HttpClient client = new DefaultHttpClient();
			try {
				BasicHttpContext localContext = new BasicHttpContext();

				HttpPost post = new HttpPost(strUrl);

				ProgressBarListener l = new ProgressBarListener(nPos);
				MultipartEntityWithProgressBar entity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, l, post);

				// Set parameter
				for (int i=0; i<values.size(); i++) {
					NameValuePair valuePair = values.get(i);
					// Text parts are encoded as euc-kr, matching the charset used to decode the
					// reply.
					entity.addPart(valuePair.getName(), new StringBody(valuePair.getValue(), Charset.forName("euc-kr")));
				}

				// Set file data
				FileBody fileBody = new FileBody(new File(sFileName));
				entity.addPart(sFileKey, fileBody);
				
				post.setEntity(entity);
				HttpResponse response = client.execute(post, localContext);
				if(response != null) {
					// The reply is read fully before the finally block shuts the connection down.
					strContent = Utils.convertStreamToString(response.getEntity().getContent(), "euc-kr");
					Log.d("log", "result = " + strContent);
				} else {
					strContent = "";
				}
			} catch(Exception e) {
				Log.v("myApp", "Some error came up");
			} finally {
				client.getConnectionManager().shutdown();
			}
			
			return strContent;
		}
		
		/**
		 * Bridges the counting stream to the file's shared upload size and to the task's progress
		 * publishing, all for the file chosen at construction.
		 */
		public class ProgressBarListener {
			PrintContents.PrintFile m_printFile;
			
			public ProgressBarListener(int nPos) {
				m_printFile = PrintContents.lstPrintFiles.get(nPos);
			}
			
			public void updateTransferred(long transferred) {
				m_printFile.setUploadSize(transferred);
				publishProgress();
			}
		}
		
		// 전송된 바이트 수를 세어 업로드 진행률을 알린다.
		public class MultipartEntityWithProgressBar extends MultipartEntity {
			private final ProgressBarListener listener;

			public MultipartEntityWithProgressBar(final HttpMultipartMode mode, final ProgressBarListener l, HttpPost post) {
				super(mode);
				listener = l;
			}

			@Override
			public void writeTo(OutputStream paramOutputStream) throws IOException {
				// Wrapping the stream means each chunk the entity writes passes through the
				// counter before reaching the network.
				super.writeTo(new CountingOutputStream(paramOutputStream, listener));
			}

			/**
			 * Counts bytes as they are written and reports the running total, not each chunk;
			 * writes of 4096 then 1000 bytes report 4096 and then 5096.
			 */
			public class CountingOutputStream extends FilterOutputStream {
				private final ProgressBarListener listener;
				private long transferred;

				public CountingOutputStream(final OutputStream out, final ProgressBarListener listener) {
					super(out);
					this.listener = listener;
					this.transferred = 0;
				}

				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					this.transferred += len;
					this.listener.updateTransferred(this.transferred);
					// Throwing here aborts the HTTP request as soon as the task is cancelled,
					// instead of sending the rest of the file.
					if(isCancelled()) {
						throw new IOException("Upload cancelled");
					}
				}

				/**
				 * The single-byte path counts one byte per call and also checks for cancellation
				 * after each write.
				 */
				public void write(int b) throws IOException {
					out.write(b);
					this.transferred ++;
					this.listener.updateTransferred(this.transferred);
					if(isCancelled()) {
						throw new IOException("Upload cancelled");
					}
				}
			}

		}
	}
}
