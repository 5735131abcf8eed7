/*
 * Shows product reviews on one ExpandableListView in two tabs, everyone's reviews and the user's
 * own, plus a write form that takes the list's place. Switching tabs sets m_bIsMyFeedback and the
 * adapter, and on a tab's first visit TaskGetFeedbacks fills m_allList, or m_myList and
 * m_myWriteList, on a background thread through getReviewList and getReviewWriteableList. Buttons
 * in the adapter's rows set m_bForChange and m_nSelectedIdx, which TaskFeedbackWrite and
 * TaskFeedbackDelete later send to the server. A successful write clears every list and reloads
 * the my tab. A successful delete removes the row locally.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.ui.MultiLineRadioGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Both adapters live as long as the activity and wrap the lists created in onCreate, so a tab
	 * switch only swaps the adapter. A reload refills the same list objects in place.
	 */
	FeedbackListAdapter m_allAdapter;
	FeedbackListAdapter m_myAdapter;
	
	/**
	 * Each flag is true until a load for its tab succeeds. A successful write resets both, and a
	 * successful delete resets the all flag, so the next visit to that tab fetches again.
	 */
	boolean m_bFirstLoading_All	= true;
	boolean m_bFirstLoading_My	= true;

	/**
	 * Categories 100, 200, 300 and 400 fetch a single category. Any other value, including the
	 * default of -1, fetches all four in turn.
	 */
	int		m_nCategory;
	boolean m_bIsMyFeedback;
	/**
	 * When this is 27, the activity opens straight on the write form, and leaving through imgBack
	 * or Back sends a broadcast.
	 */
	int		m_nKeyFromWhere;
	
	ExpandableListView expListView;
	List<Review_Item>		m_allList;
	List<Review_Item>		m_myList;
	List<ReviewWrite_Item>	m_myWriteList;
	/**
	 * True when the form edits an existing review, which sends RIdx to the update endpoint. False
	 * for a new review of a purchase, which sends Idx to the write endpoint.
	 */
	boolean					m_bForChange;
	
    static final int REVIEW_TYPE_COUNT	= 5;
    MultiLineRadioGroup feedbackGroup;
	/**
	 * Each button's view id is its index, 0 to 4, set in InitView, and TaskFeedbackWrite uses that
	 * id directly as an index into strEval.
	 */
	final RadioButton[] radioButtons= new RadioButton[REVIEW_TYPE_COUNT];
	
	/**
	 * Titles are placed by the same index as the radio ids, so their order fixes which evaluation
	 * letter each one sends.
	 */
	String[] radioTitle = new String[] { "최고의 만족", "후회없는 선택", "추천합니다", "다음엔 잘해주세요", "생각해볼께요" };
    
	DisplayImageOptions 	options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar)); //status bar or the time bar at the top
        }
		setContentView(R.layout.activity_feedback);

		m_nCategory 		= getIntent().getIntExtra("key_category", -1);
		m_bIsMyFeedback		= getIntent().getBooleanExtra("key_tab", false);
		m_nKeyFromWhere		= getIntent().getIntExtra("key_from_where", -1);
		// The intent carries an int, but it is stored in a long field, because review and purchase
		// idx values read from JSON are longs. It defaults to -1 when the extra is absent.
		m_nSelectedIdx		= getIntent().getIntExtra("key_idx", -1);

		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		m_allList 			= new ArrayList<Review_Item>();
		m_myList 			= new ArrayList<Review_Item>();
		m_myWriteList		= new ArrayList<ReviewWrite_Item>();
		expListView 		= (ExpandableListView) findViewById(R.id.explistview_Feedback);

		// The all adapter gets a null write list. In non-my mode the group count equals
		// m_List.size(), so the extra group position that reads the write list never occurs.
		m_allAdapter 		= new FeedbackListAdapter(FeedbackActivity.this, m_allList, null, false);
		m_myAdapter			= new FeedbackListAdapter(FeedbackActivity.this, m_myList, m_myWriteList, true);

		InitView();

		// This path opens the form without loading either list. m_bForChange is still false, so a
		// submit creates a new review for the idx passed in the intent.
		if (m_nKeyFromWhere == 27)
		{
			showMyFeedbackWrite();
		}
		else if (m_bIsMyFeedback)
			findViewById(R.id.btn_MyFeedback).performClick();
		else
			findViewById(R.id.btn_AllFeedback).performClick();
	}

	private void InitView()
	{
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.btn_AllFeedback).setOnClickListener(this);
		findViewById(R.id.btn_MyFeedback).setOnClickListener(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		// setIndicatorBoundsRelative exists from API 18 on. Either call places the arrow between
		// 40dp and 10dp from the right edge; at width 1080 and density 3 that is pixels 960 to
		// 1050.
		if (Build.VERSION.SDK_INT < 18) {
			expListView.setIndicatorBounds(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
		} else {
			expListView.setIndicatorBoundsRelative(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
		}

		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
		{
			@Override
			public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) 
			{
				// In the my tab the group at m_myList.size() is the extra purchases group.
				// Returning true consumes the click and re-expands it, so it cannot be collapsed.
				if (m_bIsMyFeedback && groupPosition == m_myList.size())
				{
					expListView.expandGroup(groupPosition);
					return true;
				}
				return false;
			}
		});

		hideMyFeedbackWrite();
		
		feedbackGroup = (MultiLineRadioGroup)findViewById(R.id.radioFeedbackGroup);

        for (int count = 0; count < REVIEW_TYPE_COUNT; count++) //loop for 5 entries
        {
            radioButtons[count] = new RadioButton(this);
            // Setting the id to the loop index is what lets getCheckedRadioButtonId return 0 to 4.
            radioButtons[count].setId(count);
            radioButtons[count].setTextColor(Color.BLACK);
            radioButtons[count].setText(radioTitle[count]);
            radioButtons[count].setTextSize(13.0f);
            feedbackGroup.addView(radioButtons[count]);}

		findViewById(R.id.btn_Write).setOnClickListener(
			new View.OnClickListener() 
			{
			@Override
			public void onClick(View v) 
			{
				EditText editText = (EditText)findViewById(R.id.editFeedbackWrite);
				// The text is copied into the shared field before the task starts, because
				// TaskFeedbackWrite builds its parameters from m_strFeedbackContent in
				// onPreExecute.
				m_strFeedbackContent = editText.getText().toString();			
				new TaskFeedbackWrite().execute();
			}
			}
			);
		
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating; 10dp
	 * at density 1.5 gives 15.5, which becomes 15.
	 */
	public int GetPixelFromDips(float pixels) 
	{
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	// returns 1 on success, 0 on server failure, -1 on parse error, -2 on request error
	private int getReviewList(int nCategory, String strServeUrl)
	{
		// Runs on the background thread and appends to m_myList or m_allList, chosen by
		// m_bIsMyFeedback. It never clears them, so repeated calls for several categories add up
		// into one list.
		GlobalStat globalStat = ((GlobalStat) getApplication());
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
		
		// UserId is sent only for login type 1. Other login types send just the session key and
		// the category.
		if (UtilsMe.getUserLoginType(FeedbackActivity.this) == 1)
		{
			paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(FeedbackActivity.this)));
		}
		paramList.add(new BasicNameValuePair("Category", String.valueOf(nCategory)));
		String strRep;
		try 
		{
			// Any exception while sending the request maps to -2, which makes onPostExecute finish
			// the activity.
			strRep = Utils.postHttpSSL_euckr(FeedbackActivity.this, strServeUrl, paramList);
		} 
		catch (Exception e) 
		{
			return -2;
		}
		try 
		{					
			JSONObject jko 			= new JSONObject(strRep);
			JSONObject paramSet;

			paramSet 		= jko.getJSONObject("paramset");
			String rt  		= paramSet.getString("rt");
			if (rt.equals("success")) 
			{
				// The loop runs to reviewcnt, not to the array's length. If the array is shorter,
				// getJSONObject throws and the method returns -1.
				int nTotalCount 	= paramSet.getInt("reviewcnt");
				if (nTotalCount <= 0)					// no reviews
					return 1;

				JSONArray jArray = paramSet.getJSONArray("reviewinfo");
				for (int nCount = 0; nCount < nTotalCount; nCount++)
				{
					JSONObject jk	= jArray.getJSONObject(nCount);
					Review_Item item = new Review_Item(jk, m_bIsMyFeedback);
					// One item with a missing field aborts the whole parse with -1. Items already
					// appended from this or earlier categories stay in the list.
					if (item.m_bOk == false)
						return -1;

					if (m_bIsMyFeedback)
						m_myList.add(item);
					else
						m_allList.add(item);
				}
			} 
			else
				return 0;
		} catch (Exception e) {
			return -1;
		}
		return 1;
	}

	// returns 1 on success, 0 on server failure, -1 on parse error, -2 on request error
	private int getReviewWriteableList(int nCategory)
	{
		try
		{
			GlobalStat globalStat = ((GlobalStat) getApplication());
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			if (UtilsMe.getUserLoginType(FeedbackActivity.this) == 1)
			{
				paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(FeedbackActivity.this)));
			}
			paramList.add(new BasicNameValuePair("Category", String.valueOf(nCategory)));
			String strRep = Utils.postHttpSSL_euckr(FeedbackActivity.this, "https://app.photo-shop.example:8443/API2/MyReviewWriteList.asp", paramList);

			try 
			{					
				JSONObject jko 			= new JSONObject(strRep);
				JSONObject paramSet;

				paramSet 		= jko.getJSONObject("paramset");
				String rt  		= paramSet.getString("rt");
				if (rt.equals("success")) 
				{
					int nTotalCount 	= paramSet.getInt("reviewwritecnt");
					if (nTotalCount <= 0)					// nothing to review
						return 1;

					JSONArray jArray = paramSet.getJSONArray("reviewwriteinfo");
					for (int nCount = 0; nCount < nTotalCount; nCount++)
					{
						JSONObject jk	= jArray.getJSONObject(nCount);
						ReviewWrite_Item item = new ReviewWrite_Item(jk);
						if (item.m_bOk == false)
							return -1;

						m_myWriteList.add(item);
					}
				} 
				else
					return 0;
			} catch (Exception e) {
				return -1;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return -2;
		}
		return 1;
	}

	@Override
	public void onBackPressed() {
		
		// Back only sends the broadcast here. The only place in the shown code that calls finish()
		// on a successful path is the imgBack case.
		if (m_nKeyFromWhere == 27)
		{
			Intent intent = new Intent("com.inity.lguplusprint.feedback_Finished");
			sendBroadcast(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.imgBack:
			// The broadcast goes out before finish(), so whoever opened the form directly hears
			// that it closed.
			if (m_nKeyFromWhere == 27)
			{
				Intent intent = new Intent("com.inity.lguplusprint.feedback_Finished");
				sendBroadcast(intent);
			}
			finish();
			break;
		case R.id.btn_AllFeedback:
			showAllFeedback();
			break;
		case R.id.btn_MyFeedback:
			showMyFeedback();
			break;
		}
	}

	private void showAllFeedback() 
	{
		findViewById(R.id.btn_AllFeedback).setBackgroundResource(R.drawable.feedback_tab_on);
		((Button)findViewById(R.id.btn_AllFeedback)).setTextColor(Color.parseColor("#c04e2d"));
		findViewById(R.id.btn_MyFeedback).setBackgroundResource(R.drawable.feedback_tab_off);
		((Button)findViewById(R.id.btn_MyFeedback)).setTextColor(Color.parseColor("#000000"));

		((TextView)findViewById(R.id.txt_TopText)).setText("후기를 남겨주시면 배송비 무료쿠폰을 드립니다.");

		hideMyFeedbackWrite();
		// This has to be set before TaskGetFeedbacks runs, because its onPreExecute picks the URL
		// from it and getReviewList picks the target list from it.
		m_bIsMyFeedback = false;
		expListView.setAdapter(m_allAdapter);

		// Later visits reuse the list already held in memory and only refresh the view.
		if (m_bFirstLoading_All == true) 
			new TaskGetFeedbacks().execute();
		else
			m_allAdapter.notifyDataSetChanged();
	}

	private void showMyFeedback() 
	{
		findViewById(R.id.btn_AllFeedback).setBackgroundResource(R.drawable.feedback_tab_off);
		((Button)findViewById(R.id.btn_AllFeedback)).setTextColor(Color.parseColor("#000000"));
		findViewById(R.id.btn_MyFeedback).setBackgroundResource(R.drawable.feedback_tab_on);
		((Button)findViewById(R.id.btn_MyFeedback)).setTextColor(Color.parseColor("#c04e2d"));

		((TextView)findViewById(R.id.txt_TopText)).setText("● 후기를 남겨주시면 배송비 무료쿠폰을 드립니다.");

		hideMyFeedbackWrite();
		m_bIsMyFeedback = true;
		expListView.setAdapter(m_myAdapter);

		if (m_bFirstLoading_My == true)
		{
			new TaskGetFeedbacks().execute();
		} 
		else
		{
			m_myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Idx of the purchase or review that the write, update and delete tasks send. It is set from
	 * the intent, the write button, the change button or the delete button.
	 */
	long	m_nSelectedIdx	= 0;

	private void showMyFeedbackWrite() 
	{
		findViewById(R.id.btn_AllFeedback).setBackgroundResource(R.drawable.feedback_tab_off);
		((Button)findViewById(R.id.btn_AllFeedback)).setTextColor(Color.parseColor("#000000"));
		findViewById(R.id.btn_MyFeedback).setBackgroundResource(R.drawable.feedback_tab_on);
		((Button)findViewById(R.id.btn_MyFeedback)).setTextColor(Color.parseColor("#c04e2d"));

		((TextView)findViewById(R.id.txt_TopText)).setText("● 후기를 남겨주시면 배송비 무료쿠폰을 드립니다.");

		// The form replaces the list. It always starts with the first rating checked and empty
		// text, even when it is editing an existing review.
		expListView.setVisibility(View.GONE);
		findViewById(R.id.layout_WriteFeedback).setVisibility(View.VISIBLE);
		feedbackGroup.check(0);
		EditText editText = (EditText)findViewById(R.id.editFeedbackWrite);
		editText.setText("");
	}

	private void hideMyFeedbackWrite() 
	{
		expListView.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_WriteFeedback).setVisibility(View.GONE);
	}

	//////////////////////////////////////////////////////////////////////////////	
	private class TaskGetFeedbacks extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog 			m_dlgWait;
		List<NameValuePair> 	m_paramList;
		String 					m_strRep;
		String					m_strServerUrl	= "";
		
		GlobalStat 	globalStat;
		/**
		 * Holds the result code of the last fetch call made; onPostExecute acts on that single
		 * value.
		 */
		int	retVal			= 0;
		int	m_TotalCount	= 0;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			if (m_dlgWait != null) 
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(FeedbackActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			// The lists fill on the background thread, so the list view lets go of them until
			// onPostExecute sets the adapter again.
			expListView.setAdapter((android.widget.ExpandableListAdapter) null);
			if (m_bIsMyFeedback)
			{
				m_strServerUrl	= "https://app.photo-shop.example:8443/API2/MyReviewList.asp";
			}
			else
			{
				m_strServerUrl	= "https://app.photo-shop.example:8443/API2/ReviewList.asp";
			}
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// get all reviews
			if (m_nCategory == 100 || m_nCategory == 200 || m_nCategory == 300 || m_nCategory == 400)
			{
				retVal	= getReviewList(m_nCategory, m_strServerUrl);
			}
			else 	// if category is all, we have to do that 4 times.
			{
				// Indexes 1 to 4 give categories 100 to 400. Only -1 and -2 stop the loop, so if
				// 100 returns 0 and 200 returns 1, retVal ends as 1 and the list shows the
				// successful categories.
				for(int nCount = 1; nCount < REVIEW_TYPE_COUNT; nCount++)
				{
					retVal = getReviewList(nCount * 100, m_strServerUrl);
					if (retVal == -2 || retVal == -1)
						break;
				}
			}
			
			// get writable review
			if (m_bIsMyFeedback)
			{
				// The writable-list calls overwrite retVal, so for the my tab onPostExecute sees
				// the result of the last call made, whether it fetched reviews or purchases.
				if (m_nCategory == 100 || m_nCategory == 200 || m_nCategory == 300 || m_nCategory == 400)
				{
					retVal = getReviewWriteableList(m_nCategory);
				}
				else 	// if category is all, we have to do that 4 times.
				{
					for(int nCount = 1; nCount < REVIEW_TYPE_COUNT; nCount++)
					{
						retVal = getReviewWriteableList(nCount * 100);
						if (retVal == -2 || retVal == -1)
							return null;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			if (m_dlgWait != null) 
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// -2 means a request failure, and -1 or 0 a bad reply; either way the activity closes.
			// Only a success clears the first-loading flag, so the same tab fetches again next
			// time.
			if (retVal == -2)
			{
				Toast.makeText(getApplicationContext(), R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
			}
			else if (retVal == -1 || retVal == 0) // parsing error
			{
				Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}
			else 
			{
				if (m_bIsMyFeedback)
				{
					// The adapter is set again here because onPreExecute removed it from the list
					// view.
					expListView.setAdapter(m_myAdapter);
					m_myAdapter.notifyDataSetChanged();
					
					m_bFirstLoading_My = false;
				}
				else
				{
					expListView.setAdapter(m_allAdapter);
					m_allAdapter.notifyDataSetChanged();
					
					m_bFirstLoading_All = false;
				}
			}
		}
	}
	
	String m_strFeedbackContent = "";
	
	private class TaskFeedbackWrite extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog 			m_dlgWait;
		List<NameValuePair> 	m_paramList;
		String 					m_strRep;
		/**
		 * The radio id indexes this array; the third button, id 2, sends C.
		 */
		String strEval[] = new String[]{"A", "B", "C", "D", "E"};
		
		/**
		 * Set nowhere in this task; TaskFeedbackWrite reloads the lists instead of editing them by
		 * position.
		 */
		int 					m_nIdxForList;
		
		boolean 				m_bIsFailed = false;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			if (m_dlgWait != null) 
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(FeedbackActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			GlobalStat globalStat	= ((GlobalStat) getApplication());
			m_paramList 		= new ArrayList<NameValuePair>();
			// An edit identifies the review by RIdx, and a new review identifies the purchase by
			// Idx. Both use m_nSelectedIdx, so the button that opened the form must set the flag
			// and the idx together.
			if (m_bForChange == true)
			{
				m_paramList.add(new BasicNameValuePair("RIdx", String.valueOf(m_nSelectedIdx)));
			}
			else
			{
				m_paramList.add(new BasicNameValuePair("Idx", String.valueOf(m_nSelectedIdx)));
			}
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(FeedbackActivity.this)));
			m_paramList.add(new BasicNameValuePair("Evaluation", strEval[feedbackGroup.getCheckedRadioButtonId()]));
			m_paramList.add(new BasicNameValuePair("Content", m_strFeedbackContent));

			m_bIsFailed 		= false;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{					
				// The endpoint follows the same flag, so the parameter name and the URL always
				// agree.
				if (m_bForChange == true)
					m_strRep = Utils.postHttpSSL_euckr(FeedbackActivity.this, "https://app.photo-shop.example:8443/API2/ReviewUpdate.asp", m_paramList);
				else 
					m_strRep = Utils.postHttpSSL_euckr(FeedbackActivity.this, "https://app.photo-shop.example:8443/API2/ReviewWrite.asp", m_paramList);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				m_bIsFailed 	= true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			if (m_dlgWait != null) 
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// Only an exception from the request sets this flag. A reply that is not success is
			// handled below and does not close the activity.
			if (m_bIsFailed == true) 
			{
				Toast.makeText(FeedbackActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
			} 
			else 
			{
				try
				{
					JSONObject 	jti = new JSONObject(m_strRep);
					JSONObject 	paramSet;

					paramSet 		= jti.getJSONObject("paramset");
					String rt  		= paramSet.getString("rt");
					
					if (rt.equals("success"))
					{
						// Clearing all three lists and resetting both flags makes the click below
						// refetch the my tab. showMyFeedback also hides the form again.
						m_bFirstLoading_My			= true;
						m_bFirstLoading_All			= true;
						m_myList.clear();
						m_myWriteList.clear();
						m_allList.clear();
						findViewById(R.id.btn_MyFeedback).performClick();
					}
					// rtmsg is shown after both success and failure. If it is missing, the
					// exception path shows the response error and finishes.
					String rtmsg = paramSet.getString("rtmsg");
					Toast.makeText(FeedbackActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					Toast.makeText(FeedbackActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}
	
	private class TaskFeedbackDelete extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog 			m_dlgWait;
		List<NameValuePair> 	m_paramList;
		String 					m_strRep;
		
		/**
		 * Group position of the review to delete, set by the delete button before execute().
		 * onPostExecute uses it to remove the row from m_myList.
		 */
		int 					m_nIdxForList;
		
		boolean 				m_bIsFailed = false;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			if (m_dlgWait != null) 
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(FeedbackActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			GlobalStat globalStat	= ((GlobalStat) getApplication());
			m_paramList 		= new ArrayList<NameValuePair>();
			// The review is identified only by RIdx, taken from the m_nSelectedIdx that the delete
			// button just set.
			m_paramList.add(new BasicNameValuePair("RIdx", String.valueOf(m_nSelectedIdx)));
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(FeedbackActivity.this)));
			m_bIsFailed 		= false;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{					
				m_strRep = Utils.postHttpSSL_euckr(FeedbackActivity.this, "https://app.photo-shop.example:8443/API2/MyReviewDel.asp", m_paramList);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				m_bIsFailed 	= true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			if (m_dlgWait != null) 
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if (m_bIsFailed == true) 
			{
				Toast.makeText(FeedbackActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
			} 
			else 
			{
				try
				{
					JSONObject 	jti = new JSONObject(m_strRep);
					JSONObject 	paramSet;

					paramSet 		= jti.getJSONObject("paramset");
					String rt  		= paramSet.getString("rt");
					
					if (rt.equals("success"))
					{
						// The row is removed locally instead of refetching, so m_bFirstLoading_My
						// stays false. The all list is cleared and flagged so that tab reloads on
						// its next visit.
						m_myList.remove(m_nIdxForList);
						m_myAdapter.notifyDataSetChanged();

						m_bFirstLoading_All					= true;
						m_allList.clear();
					}
					else
					{
						String rtmsg = paramSet.getString("rtmsg");
						Toast.makeText(FeedbackActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					Toast.makeText(FeedbackActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	public class Review_Item
	{
		/**
		 * Fields keep their defaults until parsing succeeds. m_bOk tells the caller whether every
		 * required key was present.
		 */
		public long		m_lRidx	= 0;
		public String	m_strCategoryName	= "";
		public String	m_strEvaluation		= "";
		public String	m_strUserId			= "";
		public String	m_strRegDate		= "";
		public String	m_strContent		= "";
		public String	m_strImageUrl		= "";
		public boolean	m_bOk		= false;

		public Review_Item(JSONObject jk, boolean bIsMyActive)
		{
			try
			{
				m_lRidx				= jk.getLong("ridx");
				m_strCategoryName	= jk.getString("catenm");
				m_strEvaluation		= jk.getString("evaluation");
				// userid is read only when bIsMyActive is false, so in the my list m_strUserId
				// stays empty and a missing userid key there does not fail the item.
				if (bIsMyActive == false)	// user id is only read for the all-reviews list
				{
					m_strUserId			= jk.getString("userid");
				}
				m_strRegDate		= jk.getString("regday");
				m_strContent		= jk.getString("content");
				m_strImageUrl		= jk.getString("img");
				
				m_bOk	= true;
			}
			catch(Exception ex)
			{
				m_bOk	= false;
				ex.printStackTrace();
			}
		}
	}
	
	public class ReviewWrite_Item
	{
		/**
		 * A purchase that can still be reviewed; m_lIdx becomes m_nSelectedIdx when its write
		 * button is tapped.
		 */
		public long		m_lIdx	= 0;
		public String	m_strCategoryName	= "";
		public String	m_strPrdName		= "";
		public String	m_strOption			= "";
		public String	m_strTitle			= "";
		public long		m_lCost				= 0;
		public int		m_nCount			= 0;
		public long		m_lPrice			= 0;
		public String	m_strImageUrl		= "";
		public boolean	m_bOk		= false;

		public ReviewWrite_Item(JSONObject jk)
		{
			try
			{
				// Any missing key or wrong type leaves m_bOk false, which makes
				// getReviewWriteableList return -1.
				m_lIdx	= jk.getLong("idx");
				m_strCategoryName	= jk.getString("catenm");
				m_strPrdName		= jk.getString("prdnm");
				m_strOption			= jk.getString("opt");
				m_strTitle			= jk.getString("title");
				m_lCost				= jk.getLong("cost");
				m_nCount			= jk.getInt("ordcnt");
				m_lPrice			= jk.getLong("price");
				m_strImageUrl		= jk.getString("img");
				
				m_bOk	= true;
			}
			catch(Exception ex)
			{
				m_bOk	= false;
				ex.printStackTrace();
			}
		}
		
		/**
		 * Joins name, count with a unit suffix, a line break, then price with a currency suffix,
		 * then the title with no separator. For name P, count 2, price 5000 and title T, that is
		 * P2 plus suffix, a newline, 5000 plus suffix, then T.
		 */
		public String getProductTitle()
		{
			String strRet	= m_strPrdName + String.valueOf(m_nCount) + "장\n";
			strRet			+= String.valueOf(m_lPrice) + "원";
			
			if (m_strTitle.equals("") == false)
				strRet	+= m_strTitle;
			return strRet;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////
	public class FeedbackListAdapter extends BaseExpandableListAdapter 
	{
		private List<Review_Item> m_List;
		private List<ReviewWrite_Item> m_WriteList;
		private Context _context;
		/**
		 * In my mode one extra group is added after the reviews, at position m_List.size(), whose
		 * children are the purchases still open for review.
		 */
		private boolean m_bIsMyFeedback = false;

		public FeedbackListAdapter(Context context, List<Review_Item> List, List<ReviewWrite_Item> WriteList, boolean bIsMyFeedback) 
		{
			this._context = context;
			this.m_List	= List;
			this.m_WriteList = WriteList;
			this.m_bIsMyFeedback = bIsMyFeedback;
		}

		@Override
		public int getGroupCount() 
		{
			if (m_bIsMyFeedback)
				return this.m_List.size() + 1;
			else
				return this.m_List.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) 
		{
			// A review group has one child holding its content and buttons. The extra group has
			// one child per purchase; with 3 reviews and 2 purchases, groups 0 to 2 have one child
			// each and group 3 has two.
			if (groupPosition == m_List.size())
				return this.m_WriteList.size();
			else
				return 1;
		}

		@Override
		public Object getGroup(int groupPosition) 
		{
			if (groupPosition == m_List.size())
				return this.m_WriteList;
			else
				return this.m_List.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) 
		{
			// In my mode the child is taken from the write list by child position, otherwise it is
			// the review's content string.
			if (m_bIsMyFeedback)
				return this.m_WriteList.get(childPosition);
			else
				return this.m_List.get(groupPosition).m_strContent;
		}

		@Override
		public long getGroupId(int groupPosition) 
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) 
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds() 
		{
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new view is inflated on every call and convertView is never reused, so a recycled
			// view from the other layout type can never reach the wrong binding code.
			if (groupPosition == m_List.size())
			{
				convertView = inflater.inflate(R.layout.feedback_list_write_parent, null);
			}
			else
			{
				convertView = inflater.inflate(R.layout.feedback_list_parent, null);
			}
			
			if (groupPosition == m_List.size())
			{
				TextView txtWriteTopText 	= (TextView) convertView.findViewById(R.id.txtWriteTopText);
				if (m_WriteList.size() == 0)
				{
					txtWriteTopText.setText("후기를 남길 구매내역이 없습니다.");
					txtWriteTopText.setTextColor(Color.parseColor("#555555"));
					txtWriteTopText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
				}
				else
				{
					txtWriteTopText.setText("● 구매하신 상품후기를 남겨주세요.");
					txtWriteTopText.setTextColor(Color.parseColor("#000000"));
					txtWriteTopText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				}
				// Expanding while binding keeps the purchases group open each time it is drawn, to
				// match the group click handler.
				expListView.expandGroup(groupPosition);
			}
			else
			{
				
				Review_Item item		= m_List.get(groupPosition);
				TextView txtPrice 		= (TextView) convertView.findViewById(R.id.txtPrice);
				TextView txtContent 	= (TextView) convertView.findViewById(R.id.txtContent);
				TextView txtDate 		= (TextView) convertView.findViewById(R.id.txtDate);
				ImageView image			= (ImageView)convertView.findViewById(R.id.imageView);
				imageLoader.displayImage(item.m_strImageUrl, image, options);
	
				txtPrice.setText(item.m_strEvaluation);
				txtContent.setText(item.m_strContent);
				txtDate.setText(item.m_strRegDate);
	
				ImageView indicator = (ImageView) convertView.findViewById(R.id.imageArrow);
				// The arrow follows isExpanded, so it flips each time the list redraws this group
				// after a toggle.
				indicator.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
		{
			final LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (groupPosition == m_List.size())
				convertView = inflater.inflate(R.layout.feedback_list_write_child, null);
			else
				convertView = inflater.inflate(R.layout.feedback_list_child, null);
			
			if (groupPosition == m_List.size())
			{
				// Each child of the extra group is one purchase; its button opens the form for a
				// new review of that purchase.
				final ReviewWrite_Item item	= m_WriteList.get(childPosition);
				TextView txtPrice 	= (TextView) convertView.findViewById(R.id.txtPrice);
				ImageView image		= (ImageView)convertView.findViewById(R.id.imagePrd);
				imageLoader.displayImage(item.m_strImageUrl, image, options);
				txtPrice.setText(item.getProductTitle());
				
				convertView.findViewById(R.id.btn_WriteFeedback).setOnClickListener(
						new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								showMyFeedbackWrite();
								// The form is already visible, but both fields are set before the
								// user can submit, so the task sends Idx with this purchase's idx.
								m_bForChange	= false;
								m_nSelectedIdx	= item.m_lIdx;
							}
						});
			}
			else
			{
				final Review_Item item						= m_List.get(groupPosition);
				TextView txtContent 	= (TextView) convertView.findViewById(R.id.txtFeedbackBody);
				txtContent.setText(item.m_strContent);

				Button btn_Change 		= (Button)convertView.findViewById(R.id.btn_Feedback_Change);
				Button btn_Delete 		= (Button)convertView.findViewById(R.id.btn_Feedback_Delete);
				TextView txtDivider		= (TextView)convertView.findViewById(R.id.txtDivider);
				
				// Edit and delete show only in the my tab; the all tab shows the content alone.
				if (m_bIsMyFeedback== false)
				{
					btn_Change.setVisibility(View.GONE);
					btn_Delete.setVisibility(View.GONE);
					txtDivider.setVisibility(View.GONE);
				}
				else
				{
					btn_Change.setVisibility(View.VISIBLE);
					btn_Delete.setVisibility(View.VISIBLE);
					txtDivider.setVisibility(View.VISIBLE);
				}
				
				btn_Change.setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							// The form opens with cleared text and the first rating, not with this
							// review's content; the submit goes to the update endpoint with RIdx.
							m_bForChange	= true;
							m_nSelectedIdx	= item.m_lRidx;
							showMyFeedbackWrite();
						}
					});
				
				btn_Delete.setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{
								// Deletion starts at once with no confirmation. The group position
								// is passed so that a successful reply can remove this exact row
								// from m_myList.
								m_nSelectedIdx	= item.m_lRidx;
								TaskFeedbackDelete TaskDelete	= new TaskFeedbackDelete();
								TaskDelete.m_nIdxForList 		= groupPosition;
								TaskDelete.execute();
							}
						});

			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) 
		{
			// Every child reports selectable, so rows in both groups can receive clicks.
			return true;
		}

	}
}
