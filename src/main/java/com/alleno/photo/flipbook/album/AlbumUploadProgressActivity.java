/*
 * Uploads the page text files and photos of a flipbook album to the print server one item at a
 * time, shows byte-level progress, then saves the page layout and moves on to the cart screen.
 * onCreate flattens the page list into arrImageList, where each item carries its own upload
 * status, and starts one TaskOnePrintUpload on item 0. That first request has no book number yet;
 * its success stores the book number from the reply, and every later request sends it. Each
 * finished task picks the next item that is neither started nor finished, so in the shown call
 * paths only the first task slot is ever filled and items go one after another. When no item is
 * left unfinished, TaskPhotoBookDataSave posts the layout JSON and, on success, procCancel
 * forwards to AlbumPrintCartActivity; a failure turns the button into a re-upload trigger that
 * resumes with the items not yet finished.
 */
package com.alleno.photo.flipbook.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.album.AlbumPrintCartActivity;
import com.alleno.photo.utils.MyImageLoader;
import com.alleno.photo.Utils;
import com.alleno.photo.flipbook.item.AlbumCoverInfo;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the album data, the shared upload counters and three task slots; the inner tasks read and
 * write this state from UI-thread callbacks and from worker threads in doInBackground and the
 * counting stream.
 */
public class AlbumUploadProgressActivity extends Activity {

	/**
	 * Task slot numbers; each task keeps its slot so onPostExecute clears the matching isRun flag
	 * and runTaskNext refills the same slot.
	 */
	public static final int ORDER_FIRST = 1;
	public static final int ORDER_SECOND = 2;
	public static final int ORDER_THIRD = 3;

	/**
	 * TYPE_UPLOAD_FIRST marks the opening upload at item 0, after which runTaskThree hands over to
	 * normal uploads; a failure of this type also resets the cart number and always shows the
	 * retry state.
	 */
	public static final int TYPE_UPLOAD_FIRST = 0;
	public static final int TYPE_UPLOAD_NORMAL = 1;

	/**
	 * Status values shared by the album as a whole (m_nUploadStatus) and by each AlbumImageItem;
	 * the negative ones mark an attempt that ended without success.
	 */
	public static final int UPLOAD_ERROR = -1;
	public static final int UPLOAD_CANCEL = -2;

	/**
	 * READY is the state after loadAlbum, START is set when work begins, and FINISH marks a
	 * completed item or, for the album, success at the last queue position.
	 */
	public static final int UPLOAD_READY = 0;
	public static final int UPLOAD_START = 1;
	public static final int UPLOAD_FINISH = 2;

	// 현재 업로드 상태
	int m_nUploadStatus;

	/**
	 * Replaced in onCreate by the intent extra; when the layout is saved, page 0 is sent as the
	 * cover.
	 */
	private ArrayList<AlbumPageItem> arrPageList = new ArrayList<AlbumPageItem>();
	/**
	 * Flattened upload queue built by loadAlbum: for each page, an optional text item followed by
	 * that page's image items.
	 */
	private ArrayList<AlbumImageItem> arrImageList = new ArrayList<AlbumImageItem>();

	private int m_nThemeIdx;
	private long m_nAlbumId;
	/**
	 * Order quantity sent as ordcnt in the save request; it defaults to 1.
	 */
	private int m_nCount;
	private float m_fRate;
	/**
	 * Sent as Tidx with uploads only when non-zero, sent as an empty string in the save request
	 * when zero, and passed on to the cart.
	 */
	int m_nTidx;
	/**
	 * cidx of the first entry in the global cover size list, used as CTIdx of page 0 when saving;
	 * it stays 0 if that list is null or empty.
	 */
	private int m_nCoverIdx;

	/**
	 * Values returned by a successful save request and handed to the cart screen.
	 */
	private long m_lPrice;
	private long m_lAddPrice;
	private int m_nAddPageCount;


	/**
	 * One task per slot; procCancel cancels whatever task each slot last held.
	 */
	TaskOnePrintUpload m_taskFirst;
	TaskOnePrintUpload m_taskSecond;
	TaskOnePrintUpload m_taskThird;

	/**
	 * True while the matching slot's task runs; a failure shows the retry state only once all
	 * three are false, unless the failed task was the first-type upload.
	 */
	boolean isRunFirst = false;
	boolean isRunSecond = false;
	boolean isRunThird = false;

	/**
	 * Starts as a cancel button and is relabelled as a re-upload button after a failure.
	 */
	TextView tvBtnUpload;

	ProgressDialog m_dlgWait = null;

	/**
	 * Number of queued items; a successful upload at position m_nAlbumPhotoCnt - 1 sets the album
	 * status to finished.
	 */
	int m_nAlbumPhotoCnt = 0;

	/**
	 * Set after the layout save succeeds, so procCancel opens the cart instead of going back to
	 * the preview.
	 */
	boolean m_bComplete = false;

	/**
	 * m_lTotalSize is the sum of the file sizes measured in loadAlbum; m_lUploadSize is advanced
	 * by the counting stream and never exceeds that total.
	 */
	long m_lTotalSize = 0;
	long m_lUploadSize = 0;

	int m_nUploadFileCnt = 0;

	private String m_strAlbumName = "";
	private String m_strAlbumSize = "";

	/**
	 * Taken from each successful upload reply and sent with later uploads and with the save
	 * request; it is null until the first success.
	 */
	private String m_strBookNo = null;
	/**
	 * Set only by a successful save; while it is null, a retry restarts from item 0.
	 */
	private String m_strCartNo = null;

	/**
	 * True while the button acts as re-upload rather than cancel.
	 */
	boolean m_bCancelByOther = false;
	GlobalStat globalStat;
	/**
	 * Set by procCancel; onPostExecute returns early when it is set, so no further task starts.
	 */
	boolean m_bIsCanceled = false;

	/**
	 * Reads the album parameters from the intent extras, builds the upload queue and starts the
	 * upload of item 0. If loadAlbum throws, a toast is shown and the activity finishes before any
	 * view is set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.flipbook_print_upload_progress);
		globalStat = (GlobalStat) getApplicationContext();
		arrPageList = (ArrayList<AlbumPageItem>) getIntent().getSerializableExtra("key_param_array");
		m_nThemeIdx = getIntent().getIntExtra("key_param1", 0);
		m_strAlbumName = getIntent().getStringExtra("key_param2");
		m_nAlbumId = getIntent().getLongExtra("key_param3", 0);
		m_strAlbumSize = getIntent().getStringExtra("key_param4");
		m_nCount = getIntent().getIntExtra("key_param5", 1);
		m_fRate = getIntent().getFloatExtra("key_param6", 1.0f);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		ArrayList<AlbumCoverInfo> arrCoverList = globalStat.getCoverSizeList();
		if (arrCoverList != null && arrCoverList.size() > 0) {
			m_nCoverIdx = arrCoverList.get(0).cidx;
		}

		if (!loadAlbum()) {
			Toast.makeText(AlbumUploadProgressActivity.this, "업로드 준비중 실패되었습니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		initView();

		// Item 0 goes first and on its own because its reply supplies the book number that later
		// requests carry.
		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
	}

	/**
	 * After a failure the button restarts the upload; otherwise it asks whether to cancel. A
	 * restart with no cart number goes through item 0 again: doInBackground skips that item if it
	 * is already finished, and its onPostExecute then continues with runTaskThree or the save.
	 */
	private void initView() {
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_upload);

		tvBtnUpload = (TextView) findViewById(R.id.tvBtnUpload);
		tvBtnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_bCancelByOther) {
					m_bCancelByOther = false;
					tvBtnUpload.setText(R.string.btn_cancel);
					if (m_strCartNo == null) {
						runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
					} else {
						runTaskThree();
					}
				} else {
					showCancelDialog();
				}
			}
		});
	}

	/**
	 * Back asks for confirmation instead of closing, so running uploads are stopped through
	 * procCancel.
	 */
	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	public boolean loadAlbum() {
		try {
			arrImageList.clear();
			for (int i = 0; i < arrPageList.size(); i++) {
				AlbumPageItem page = arrPageList.get(i);
				if (page.haveText()) {
					AlbumImageItem item = new AlbumImageItem();
					item.setPath(page.getTextFilePath());
					item.m_nPageNum = i;
					item.m_nImgNum = 0;
					item.imgGB = "T";
					arrImageList.add(item);
					long lFileSize = new File(item.getPath()).length();
					m_lTotalSize += lFileSize;
					m_nAlbumPhotoCnt++;
				}
				for (int j = 0; j < page.getArrImage().size(); j++) {
					AlbumImageItem temp = page.getArrImage().get(j);
					String path;
					// Filtered images are measured at their filter path, the same path
					// doInBackground uploads for them.
					if (temp.isFilter()) {
						path = temp.getFilterPath();
					} else {
						path = temp.getPath();
					}
					temp.m_nPageNum = i;
					temp.m_nImgNum = j;
					temp.imgGB = "I";
					arrImageList.add(temp);
					long lFileSize = new File(path).length();
					m_lTotalSize += lFileSize;
					m_nAlbumPhotoCnt++;
				}
			}

			m_lUploadSize = 0;
			m_nUploadFileCnt = 0;
			m_nUploadStatus = UPLOAD_READY;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Shows the album thumbnail loaded from the skin directory by album id, the album name, the
	 * ready text and the total and uploaded sizes; it runs only from onPreExecute of a first-type
	 * task at position 0.
	 */
	private void InitStateView() {
		ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		String strUrl = String.format("file://%s/%s.png", GlobalConst.ALBUM_FLIP_SKIN, String.valueOf(m_nAlbumId));
		MyImageLoader.loadImageWithPicasso(AlbumUploadProgressActivity.this, imgPhoto, strUrl);
		TextView txtName = (TextView) findViewById(R.id.txtFileName);
		txtName.setText(m_strAlbumName);

		findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
		findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");


		((TextView) findViewById(R.id.txtProgressSize)).setText(Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize));
	}

	/**
	 * 장바구니로 이동
	 */
	private void goToAlbumCart() {
		sendBroadcast(new Intent("com.inity.lguplusprint.photobook_upload_finished"));

		Intent intent = new Intent(this, AlbumPrintCartActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_cart_no", m_strCartNo);
		intent.putExtra("key_album_id", m_nAlbumId);
		intent.putExtra("key_album_name", m_strAlbumName);
		intent.putExtra("key_size_id", m_strAlbumSize);
		intent.putExtra("key_album_price", m_lPrice);
		intent.putExtra("key_album_add_price", m_lAddPrice);
		intent.putExtra("key_album_photo_cnt", (arrPageList.size() - 1) * 2);
		startActivity(intent);
		finish();
	}

	/**
	 * Finds the first item that is neither started nor finished, so both untried and failed items
	 * qualify, and runs it in the first slot as a normal upload. The break fires on the iteration
	 * after a match. If every item is started or finished, nothing is launched, and the status is
	 * set to START later in doInBackground, not here.
	 */
	private void runTaskThree() {
		int i = -1;
		for (int j = 0; j < arrImageList.size(); j++) {
			AlbumImageItem temp = arrImageList.get(j);
			if (i != -1)
				break;

			if ((temp.m_nUploadStatus != UPLOAD_START) && (temp.m_nUploadStatus != UPLOAD_FINISH)) {
				if (i == -1)
					i = j;
			}
		}

		if (i != -1) {
			runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, i);
		}
	}

	/**
	 * Unlike runTaskThree, this marks the chosen item as started on the UI thread before
	 * launching, so a later scan cannot pick the same item. The new task reuses the caller's slot
	 * number; if nothing is left, the method returns and the slot stays idle.
	 */
	private void runTaskNext(int _nOrder) {
		int i = -1;
		for (int j = 0; j < arrImageList.size(); j++) {
			AlbumImageItem temp = arrImageList.get(j);
			if ((temp.m_nUploadStatus != UPLOAD_START) && (temp.m_nUploadStatus != UPLOAD_FINISH)) {
				i = j;
				temp.m_nUploadStatus = UPLOAD_START;
				break;
			}
		}

		if (i == -1)
			return;

		if (_nOrder == ORDER_FIRST)
			runTaskFirst(TYPE_UPLOAD_NORMAL, _nOrder, i);
		else if (_nOrder == ORDER_SECOND)
			runTaskSecond(TYPE_UPLOAD_NORMAL, _nOrder, i);
		else if (_nOrder == ORDER_THIRD)
			runTaskThird(TYPE_UPLOAD_NORMAL, _nOrder, i);
	}

	/**
	 * Each slot runner creates a new task because an AsyncTask runs only once. From Honeycomb on
	 * it uses the thread pool executor so that slots can run side by side, and it sets the running
	 * flag right after the launch.
	 */
	private void runTaskFirst(int nType, int _nOrder, int _nPos) {

		m_taskFirst = new TaskOnePrintUpload(nType, _nOrder, _nPos);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskFirst.execute();
		isRunFirst = true;
	}

	private void runTaskSecond(int nType, int _nOrder, int _nPos) {

		m_taskSecond = new TaskOnePrintUpload(nType, _nOrder, _nPos);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskSecond.execute();
		isRunSecond = true;
	}

	private void runTaskThird(int nType, int _nOrder, int _nPos) {

		m_taskThird = new TaskOnePrintUpload(nType, _nOrder, _nPos);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskThird.execute();
		isRunThird = true;
	}

	/**
	 * Returns 1 as soon as one item is not finished and 0 otherwise, so callers can only compare
	 * the result with zero.
	 */
	private int getNotFinishedCount() {
		int nCount = 0;
		for (int i = 0; i < arrImageList.size(); i++) {
			AlbumImageItem temp = arrImageList.get(i);
			if (temp.m_nUploadStatus != UPLOAD_FINISH) {
				nCount = 1;
				break;
			}
		}

		return nCount;
	}


	/**
	 * Sums the current on-disk sizes of finished items; after a failure this drops the bytes
	 * already counted for the interrupted file. Converted items are measured at their converted
	 * path.
	 */
	private int getUploadedSize() {
		int nUploadedSize = 0;
		for (int i = 0; i < arrImageList.size(); i++) {
			AlbumImageItem temp = arrImageList.get(i);
			if (temp.m_nUploadStatus == UPLOAD_FINISH) {
				String path;
				if (temp.isFilter()) {
					path = temp.getFilterPath();
				} else {
					path = temp.getPath();
				}
				nUploadedSize += new File(path).length();
			}
		}
		return nUploadedSize;
	}

	/**
	 * 업로드 캔슬
	 */
	private void showCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("업로드를 취소하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				procCancel();

			}
		}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Sets the cancel flag first so pending onPostExecute calls stop, then cancels each slot's
	 * task with interruption; the counting stream throws on its next write. After a completed save
	 * it opens the cart; otherwise it returns to the preview with the page list, which by then
	 * holds any upload file names and indexes already received.
	 */
	private void procCancel() {
		m_bIsCanceled = true;
		if (m_taskFirst != null) {
			m_taskFirst.cancel(true);
		}

		if (m_taskSecond != null) {
			m_taskSecond.cancel(true);
		}

		if (m_taskThird != null) {
			m_taskThird.cancel(true);
		}

		if (m_bComplete) {
			goToAlbumCart();
		} else {
			Intent intent = new Intent(AlbumUploadProgressActivity.this, AlbumPreviewActivity.class);
			intent.putExtra("key_param_array", arrPageList);
			intent.putExtra("key_param1", m_nThemeIdx);
			intent.putExtra("key_param2", m_strAlbumName);
			intent.putExtra("key_param3", m_nAlbumId);
			intent.putExtra("key_param4", 1);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 전달받은 image Item의 이미지가 jpg나 png가 아니면 JPG로 변환하고 변환된 이미지의 위치로 이미지의 path를 변경
	 */
	private boolean ConvertImageMimeType(AlbumImageItem item) {
		String strPath = item.getPath();
		try {
			File imgFile = new File(strPath);
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(imgFile));
			byte[] data = new byte[4];
			in.read(data, 0, data.length);

			in.close();
			if (data[0] == (byte) 0xFF && data[1] == (byte) 0xD8 && data[2] == (byte) 0xFF || (data[0] == (byte) 0x89 && data[1] == (byte) 0x50 && data[2] == (byte) 0x4E && data[3] == (byte) 0x47)) {
				// jpg or png
				return true;
			} else {
				// 다른 이미지 mime- type은 jpg로 변환, 변환된 경로로 item의 경로 변경
				// 캐시 저장소에 저장
				String strCroppedImage = String.format("%s/%s.jpg", GlobalConst.ALBUM_BUNHAL_CACHE_DIR, "temp" + System.currentTimeMillis());
				Bitmap bm = CommonUtils.getBitmap(Uri.fromFile(new File(strPath)), this);
				FileOutputStream fos = new FileOutputStream(new File(strCroppedImage));
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				item.setPath(strCroppedImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 편집 값에 배율(5.55555)을 적용
	 */
	private int getRealValue(int nValue) {
		return (int) ((float) nValue * 5.55555);
	}

	/**
	 * Uploads the single item at pos in its slot, then decides what runs next: the layout save,
	 * the hand-over from the first upload, or the next item in the same slot.
	 */
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void> {
		/**
		 * type and orderNum decide the follow-up in onPostExecute; pos indexes arrImageList.
		 */
		int type, orderNum, pos;
		List<NameValuePair> paramList;
		String m_strRep = "";
		/**
		 * Set when the server rejects the upload or when any exception is thrown, including one
		 * from an empty or malformed reply.
		 */
		boolean m_bIsFailProc = false;

		public TaskOnePrintUpload(int nType, int _nOrderNum, int _nPos) {
			type = nType;
			orderNum = _nOrderNum;
			pos = _nPos;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A retry with no cart number also arrives here with the first type at pos 0, so the
			// status view is reset then too.
			if ((type == TYPE_UPLOAD_FIRST) && (pos == 0)) {
				InitStateView();
			}

			paramList = new ArrayList<NameValuePair>();
			m_bIsFailProc = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread, both through publishProgress and by direct calls from
		 * onPostExecute, and shows the album-wide status. The percent uses integer math on the
		 * shared byte counts, so 3 MB sent out of 12 MB shows 25.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

			switch (m_nUploadStatus) {
				case UPLOAD_ERROR:
					findViewById(R.id.layoutDownloading).setVisibility(View.VISIBLE);
					findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.txtProgressText)).setText("오류가 발생하였습니다.");
					break;
				case UPLOAD_READY:
					findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
					findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");
					break;
				case UPLOAD_START:
					findViewById(R.id.layoutDownloading).setVisibility(View.VISIBLE);
					findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.txtProgressText)).setText("사진을 업로드 중입니다. 잠시만 기다려 주세요.");
					int nPercent = (int) (m_lUploadSize * 100 / m_lTotalSize);
					((ProgressBar) findViewById(R.id.progressBar)).setProgress(nPercent);
					((TextView) findViewById(R.id.txtPercent)).setText(String.format("%d%%", nPercent));
					break;
				case UPLOAD_FINISH:
					findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
					findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.txtProgressText)).setText("업로드 완료 하였습니다.");
					break;
			}

			((TextView) findViewById(R.id.txtProgressSize)).setText(Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize));
		}

		/**
		 * Builds the form fields, uploads the item's file and reads the paramset object of the
		 * JSON reply. On success it stores the returned book number and copies the filename and
		 * idx of the last fileinfo entry into the page model: a text item replaces its page's text
		 * file path, and an image item sets its upload file and index. A rejected reply marks both
		 * the item and the album as failed; items already finished are skipped without a request.
		 */
		@Override
		protected Void doInBackground(Void... args) {
			try {
				AlbumImageItem item = arrImageList.get(pos);
				if (isCancelled()) {
					return null;
				}
				// The first worker to start moves the album status from ready to uploading.
				if (m_nUploadStatus == UPLOAD_READY) {
					m_nUploadStatus = UPLOAD_START;
				}
				if (item.m_nUploadStatus != UPLOAD_FINISH) {
					item.m_nUploadStatus = UPLOAD_START;

					paramList.clear();
					paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
					// BookNo is left out until an upload reply has supplied it.
					if (m_strBookNo != null) {
						paramList.add(new BasicNameValuePair("BookNo", m_strBookNo));
					}
					paramList.add(new BasicNameValuePair("ImgGB", item.imgGB));
					if (m_nTidx != 0) {
						paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
					}

					// Filtered images upload their filter file unchanged; only unfiltered images
					// go through the format check.
					String strPath;
					if (item.isFilter()) {
						strPath = item.getFilterPath();
					} else {
						ConvertImageMimeType(item);
						strPath = item.getPath();
					}

					Log.d("Request", "PostHttpImg : " + strPath);
					m_strRep = postHttpImg("https://upload.photobook-service.example:8443/API2/FPBookUpload.asp", paramList, "FileName", strPath, pos);

					Log.d("uploadresponse", m_strRep);
					// A cancel that interrupted the request makes postHttpImg return an empty
					// string, so this check comes before parsing.
					if (isCancelled()) {
						return null;
					}

					JSONObject jObject = new JSONObject(m_strRep);
					jObject = jObject.getJSONObject("paramset");
					if (jObject.getString("rt").equals("success")) {
						m_strBookNo = jObject.getString("bookno");
						try {
							JSONArray jFileInfoArray = jObject.getJSONArray("fileinfo");
							JSONObject jLastFileObject = jFileInfoArray.getJSONObject(jFileInfoArray.length() - 1);
							item.m_nUploadStatus = UPLOAD_FINISH;
							if (item.imgGB.equals("T")) {
								arrPageList.get(item.m_nPageNum).setTextFilePath(jLastFileObject.getString("filename"));
								arrPageList.get(item.m_nPageNum).setTextUploadIdx(jLastFileObject.getString("idx"));
							} else {
								arrPageList.get(item.m_nPageNum).getArrImage().get(item.m_nImgNum)
										.setUploadFile(jLastFileObject.getString("filename"));
								arrPageList.get(item.m_nPageNum).getArrImage().get(item.m_nImgNum)
										.setUploadIdx(jLastFileObject.getString("idx"));
							}
							// Success at the last queue position sets the album status to finished
							// for the status text.
							if (pos == m_nAlbumPhotoCnt - 1) {
								m_nUploadStatus = UPLOAD_FINISH;
							}
						} catch (Exception e) {
							Log.e("error", e.getLocalizedMessage());
						}
					} else {
						item.m_nUploadStatus = UPLOAD_ERROR;
						m_nUploadStatus = UPLOAD_ERROR;
						m_bIsFailProc = true;
					}
					// Refreshes the status after each reply; a skipped item publishes nothing
					// here.
					publishProgress();
				}
			} catch (Exception e) {
				Log.e("error", e.getLocalizedMessage());
				m_bIsFailProc = true;
			}
			return null;
		}

		/**
		 * Clears this slot's running flag first, so the checks below see only the other slots.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (orderNum == ORDER_FIRST)
				isRunFirst = false;
			else if (orderNum == ORDER_SECOND)
				isRunSecond = false;
			else if (orderNum == ORDER_THIRD)
				isRunThird = false;

			// After a cancel, nothing is restarted and no error is shown.
			if (isCancelled() || m_bIsCanceled) {
				return;
			}

			// The failed item is marked as an error, which runTaskThree and runTaskNext treat as
			// pending, and the byte count is rebuilt from the finished files. The retry state
			// appears when no slot is running or the failed task was the first-type upload.
			if (m_bIsFailProc) {
				AlbumImageItem item = arrImageList.get(pos);
				item.m_nUploadStatus = UPLOAD_ERROR;
				m_lUploadSize = getUploadedSize();
				onProgressUpdate();
				if (!isRunFirst && !isRunSecond && !isRunThird || type == TYPE_UPLOAD_FIRST) {
					if (type == TYPE_UPLOAD_FIRST) {
						m_strCartNo = null;
					}

					Toast.makeText(AlbumUploadProgressActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
					tvBtnUpload.setText(R.string.btn_re_upload);
					m_bCancelByOther = true;

					((TextView) findViewById(R.id.txtProgressText)).setText("올리기중 오류가 발생하였습니다.");
				}
				return;
			}

			// When no slot is running and every item is finished, the layout is saved; a
			// first-type task hands over through runTaskThree, and a normal task refills its own
			// slot.
			if (!isRunFirst && !isRunSecond && !isRunThird && (getNotFinishedCount() == 0)) {
				new TaskPhotoBookDataSave().execute();
			} else if (type == TYPE_UPLOAD_FIRST) {
				runTaskThree();
			} else {
				runTaskNext(orderNum);
			}
		}

		/**
		 * Sends the form fields and the file as one multipart POST with a 5 second connect timeout
		 * and a 10 second read timeout, and decodes the reply as EUC-KR. Any exception, including
		 * the cancel thrown by the counting stream, is logged and leaves the returned string
		 * empty. A new client is created for each call and its connection manager is shut down in
		 * every case.
		 */
		public String postHttpImg(String strUrl, List<NameValuePair> paramList, String strFileName, String strFilePath, int nPos) throws Exception {
			String strRep = "";
			HttpClient client = null;
			try {
				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 5000);
				HttpConnectionParams.setSoTimeout(params, 10000);

				client = new DefaultHttpClient(params);
				BasicHttpContext context = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(strUrl);

				ProgressBarListener listener = new ProgressBarListener(nPos);
				MultipartEntityWithProgressBar multipartEntity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, listener, httpPost);

				for (int i = 0; i < paramList.size(); i++) {
					NameValuePair namePair = (NameValuePair) paramList.get(i);
					multipartEntity.addPart(namePair.getName(), new StringBody(namePair.getValue()));
				}
				multipartEntity.addPart(strFileName, new FileBody(new File(strFilePath)));
				httpPost.setEntity(multipartEntity);

				HttpResponse httpResponse = client.execute(httpPost, context);
				if (httpResponse != null) {
					strRep = Utils.convertStreamToString(httpResponse.getEntity().getContent(), "euc-kr");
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
		 * Wraps the output stream during writeTo so that every byte the entity writes is counted.
		 */
		public class MultipartEntityWithProgressBar extends MultipartEntity {

			private final ProgressBarListener listener;

			public MultipartEntityWithProgressBar(HttpMultipartMode mode, ProgressBarListener listener, HttpPost httpPost) {
				super(mode);

				this.listener = listener;
			}

			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				super.writeTo(new CountingOutputStream(outstream, listener));
			}

			/**
			 * Adds each written chunk to this transfer and to the shared upload size, capped at
			 * m_lTotalSize, and publishes progress. Once the task is cancelled it throws
			 * IOException, which aborts the request partway through the body.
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
					// Updates the shared counter under the activity's lock, since more than one
					// slot can write to it.
					synchronized (AlbumUploadProgressActivity.this) {
						m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + len);
					}
					this.listener.updateTransferred(this.transferred);

					if (isCancelled()) {
						throw new IOException("Upload cancelled");
					}
				}

				public void write(int b) throws IOException {
					out.write(b);
					this.transferred++;
					synchronized (AlbumUploadProgressActivity.this) {
						m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + 1);
					}
					this.listener.updateTransferred(this.transferred);

					if (isCancelled()) {
						throw new IOException("Upload cancelled");
					}
				}
			}
		}

		/**
		 * Publishes a progress update for each write; the position and byte count passed in are
		 * not used, because onProgressUpdate reads the shared counters.
		 */
		public class ProgressBarListener {
			public ProgressBarListener(int nPos) {
			}

			public void updateTransferred(long transferred) {
				publishProgress();
			}
		}
	}

	/**
	 * Posts the whole album layout as JSON once every item is uploaded and, on success, keeps the
	 * cart number and prices for the cart screen.
	 */
	private class TaskPhotoBookDataSave extends AsyncTask<Void, Void, Void> {
		String m_strRep = "";
		boolean m_bIsFailProc = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("privateKey", globalStat.getSessionKey());
				jObject.put("BookNo", m_strBookNo);
				jObject.put("size", m_strAlbumSize);
				jObject.put("title", m_strAlbumName);
				jObject.put("ordcnt", String.valueOf(m_nCount));
				// A user id is sent only for login type 1; other login types send an empty string.
				if (UtilsMe.getUserLoginType(AlbumUploadProgressActivity.this) == 1) {
					jObject.put("UserID", UtilsMe.getUserID(AlbumUploadProgressActivity.this));
				} else {
					jObject.put("UserID", "");
				}
				if (m_nTidx != 0) {
					jObject.put("Tidx", String.valueOf(m_nTidx));
				} else {
					jObject.put("Tidx", "");
				}
				JSONArray jPrintInfoArray = new JSONArray();
				for (int i = 0; i < arrPageList.size(); i++) {
					AlbumPageItem page = arrPageList.get(i);
					JSONObject jPrintInfoObject = new JSONObject();
					// Page 0 is saved as the cover with the cover index; every other page uses the
					// theme index.
					if (i == 0) {
						jPrintInfoObject.put("pageType", "cover");
						jPrintInfoObject.put("CTIdx", String.valueOf(m_nCoverIdx));
					} else {
						jPrintInfoObject.put("pageType", "page");
						jPrintInfoObject.put("CTIdx", String.valueOf(m_nThemeIdx));
					}
					jPrintInfoObject.put("pageNumber", String.valueOf(i));
					jPrintInfoObject.put("haveText", page.haveText() ? "true" : "false");
					jPrintInfoObject.put("TextFileName", page.getTextFilePath());
					JSONArray jImgInfoArray = new JSONArray();
					for (int j = 0; j < page.getArrImageSize(); j++) {
						AlbumImageItem item = page.getArrImage().get(j);
						JSONObject jImgInfoObject = new JSONObject();
						jImgInfoObject.put("imgNumber", String.valueOf(item.getId()));
						// The x position of a cover image is first shifted by
						// UtilsMe.getCoverStartX and then scaled; y, width and height are scaled
						// as they are, while trim values and rotation are sent unscaled.
						if (i == 0) {
							jImgInfoObject.put("imgX", String.valueOf(getRealValue(item.getX() - UtilsMe.getCoverStartX(AlbumUploadProgressActivity.this))));
						} else {
							jImgInfoObject.put("imgX", String.valueOf(getRealValue(item.getX())));
						}
						jImgInfoObject.put("imgY", String.valueOf(getRealValue(item.getY())));
						jImgInfoObject.put("imgWidth", String.valueOf(getRealValue(item.getWidth())));
						jImgInfoObject.put("imgHeight", String.valueOf(getRealValue(item.getHeight())));
						jImgInfoObject.put("trimX", String.valueOf(item.getTrimX()));
						jImgInfoObject.put("trimY", String.valueOf(item.getTrimY()));
						jImgInfoObject.put("trimWidth", String.valueOf(item.getTrimWidth()));
						jImgInfoObject.put("trimHeight", String.valueOf(item.getTrimHeight()));
						jImgInfoObject.put("rotate", String.valueOf(item.getRotation()));
						// fileName and idx are the values doInBackground stored from the upload
						// replies.
						jImgInfoObject.put("fileName", item.getUploadFile());
						jImgInfoObject.put("idx", item.getUploadIdx());
						jImgInfoArray.put(jImgInfoObject);
					}
					jPrintInfoObject.put("imgInfo", jImgInfoArray);
					jPrintInfoArray.put(jPrintInfoObject);
				}
				jObject.put("bookInfo", jPrintInfoArray);

				m_strRep = Utils.postHttpSSLWithJson(AlbumUploadProgressActivity.this, "https://upload.photobook-service.example:8443/API2/FPBookSave.asp", jObject.toString());
				jObject = new JSONObject(m_strRep);
				jObject = jObject.getJSONObject("paramset");
				// A missing key in a success reply throws and is handled like a reply whose rt is
				// not success.
				if (jObject.getString("rt").equals("success")) {
					m_strCartNo = jObject.getString("cartno");
					m_lPrice = jObject.getLong("price");
					m_nAddPageCount = jObject.getInt("addpage");
					m_lAddPrice = jObject.getLong("addprice");
				} else {
					m_bIsFailProc = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailProc = true;
			}
			return null;
		}

		/**
		 * On success this calls procCancel, which opens the cart because m_bComplete is set. On
		 * failure the button switches to re-upload; with m_strCartNo still null, a tap restarts at
		 * item 0, which is skipped as finished, so the save runs again.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_bIsFailProc) {
				Toast.makeText(AlbumUploadProgressActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				tvBtnUpload.setText(R.string.btn_re_upload);
				m_bCancelByOther = true;
			} else {
				Toast.makeText(AlbumUploadProgressActivity.this, "업로드 완료 하였습니다.", Toast.LENGTH_SHORT).show();
				m_bComplete = true;

				procCancel();
			}
		}
	}
}
