/*
 * Shows the reviews for one product in a list inside a fragment. onCreateView hides the
 * description and divider, binds a ReviewAdapter to m_vtReview, and starts TaskGetFeedback, which
 * posts the product index, category, session key and user id to a review endpoint off the UI
 * thread. Back on the UI thread the reply's paramset is parsed, each reviewinfo entry becomes a
 * ReviewItem with a masked user id, and the adapter is refreshed; failures end in a toast. m_nPidx
 * and m_category must be set before the view is created, since the request reads them then.
 */
package com.alleno.photo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.info.QuestionWriteActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccessoryDetailFragment2 extends Fragment {
	TextView textDescription;
	LinearLayout dividerLayout;
	Activity parentActivity;
	
	// Review
	public int m_nPidx = 0;
	public int m_category; 
    /**
     * The same list object is handed to the adapter, so items added here show up after
     * notifyDataSetChanged.
     */
    public ArrayList<ReviewItem> m_vtReview;
    public ReviewAdapter adapter;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_accessory_detail2, container, false);
		parentActivity = this.getActivity();
		
		ListView reviewList = (ListView) rootView.findViewById(R.id.reviewList);
		textDescription = (TextView)rootView.findViewById(R.id.text_description);
		dividerLayout = (LinearLayout)rootView.findViewById(R.id.dividerlayout);
		
		reviewList.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				// Keeps the parent from stealing the gesture so the list can scroll inside a
				// scrolling container.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		textDescription.setVisibility(View.GONE);
		dividerLayout.setVisibility(View.GONE);
		
		m_vtReview = new ArrayList<ReviewItem>();
        adapter = new ReviewAdapter(parentActivity, m_vtReview);
        reviewList.setAdapter(adapter);	
        
        // Runs once per view creation; each run appends to a freshly emptied list.
        new TaskGetFeedback().execute();

		return rootView;
	}
	
	private void startQuestionWriteActivity() {
		Intent intent = new Intent(parentActivity, QuestionWriteActivity.class);
		
		parentActivity.overridePendingTransition(0, 0);		
		startActivity(intent);
	}
	
	/// Review & Feedback proc
	private class TaskGetFeedback extends AsyncTask<Void, Void, Void> {
		/**
		 * Not cancelable, so the user waits until the reply or failure arrives.
		 */
		ProgressDialog m_dlgWait;
        String m_strRep;
        List<NameValuePair> m_paramList;
        
        boolean m_bIsFailed = false;
         
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
             
            if (null != m_dlgWait) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(parentActivity, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            
            // The cast needs the app's Application class to be GlobalStat; the parameters are
            // built here on the UI thread before the background work starts.
            GlobalStat appInfo = (GlobalStat)parentActivity.getApplication();        
    		m_paramList = new ArrayList<NameValuePair>();
    		m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
    		m_paramList.add(new BasicNameValuePair("PrivateKey", appInfo.getSessionKey()));
    		m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(parentActivity)));
    		m_paramList.add(new BasicNameValuePair("Category", String.valueOf(m_category)));
           
            m_bIsFailed = false;
        }
         
        @Override
        protected Void doInBackground(Void... params) {  
        	try {
        		String strUrl = "https://app.example:8443/API2/ReviewList.asp";
        		
                // Any exception only sets m_bIsFailed; the UI reaction happens in onPostExecute.
                m_strRep = Utils.postHttpSSL_euckr(parentActivity, strUrl, m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }
         
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
             
            if (null != m_dlgWait) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;
             
            // A request failure shows the request-error toast and leaves the list empty.
            if (m_bIsFailed) {
            	Toast.makeText(parentActivity, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }
            
            try {
                JSONObject paramset = (new JSONObject(m_strRep)).getJSONObject("paramset");
                 
                String rt = paramset.getString("rt");
                // Any rt other than "success" leaves the list unchanged and shows nothing.
                if (rt.equals("success")) {
                	int count = paramset.getInt("reviewcnt");
                	if(count == 0)                	
                		return;
                	
                	JSONArray infoArray = paramset.getJSONArray("reviewinfo");
                	// The loop runs to reviewcnt rather than the array length, so reviewinfo needs
                	// at least that many entries; otherwise the exception leads to the
                	// response-error toast and the adapter is not refreshed.
                	for(int i = 0; i < count; i ++) {
                		ReviewItem item = new ReviewItem(infoArray.getJSONObject(i));
                		m_vtReview.add(item);
                	}
                	
                	adapter.notifyDataSetChanged();              
                }
            } catch (Exception e) {
                e.printStackTrace();
                
                Toast.makeText(parentActivity, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }        
        }
    }
	private class ReviewItem {
		public int m_rIdx = 0;
		public String m_strTitle = "";
		public String m_userId = "";
		public String m_regDay = "";
		public String m_strContent = "";
		
		/**
		 * False when any key is missing; fields read before the failure keep their values, and
		 * later ones stay "".
		 */
		public boolean m_bOk = false;
		
		public ReviewItem(JSONObject item) {
			m_bOk = true;
			
			try {
				m_rIdx = item.getInt("ridx");
				m_strTitle = item.getString("catenm");
				
				// mask the local part of the user's e-mail address
				String strUserId = item.getString("userid");
				// Without "@" the whole id is treated as the local part.
				int adrPos = strUserId.indexOf("@");
				if(adrPos < 0)
					adrPos = strUserId.length();
				String strStar = "";
				// Examples: "abcdef@host" has adrPos 6, keeps "abc", adds three x and gives
				// "abcxxx@host"; "ab@host" gives "xx@host"; "abcde" gives "abcxx".
				if(adrPos <= 3) {
					for(int i = 0; i < adrPos; i ++)
						strStar = strStar + "x";
				}
				else {
					for(int i = 3; i < adrPos; i ++)
						strStar = strStar + "x";
				}					
				
				m_userId = strUserId.substring(0, adrPos <= 3 ? 0 : 3) + strStar + strUserId.substring(adrPos);	
				
				m_regDay = item.getString("regday");
				m_strContent = item.getString("content");
			}
			catch(Exception e) {
				m_bOk = false;
				e.printStackTrace();
			}			
		}
	}
	
	private class ReviewAdapter extends ArrayAdapter<ReviewItem> {
		
		private ArrayList<ReviewItem> mItemList = null;
		
		public ReviewAdapter(Context context,
				ArrayList<ReviewItem> objects) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, objects);
			this.mItemList = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			View item = convertView;
			ViewHolder ViewHolder = null;
			// Rows are recycled: a new row gets a ViewHolder stored as its tag, and a reused row
			// reads it back instead of searching the views again.
			if (item == null) {
				item = LayoutInflater.from(getContext()).inflate(R.layout.item_review_list, null);
				ViewHolder = new ViewHolder();		
				ViewHolder.title_Text = (TextView) item.findViewById(R.id.text_review_title);		
				ViewHolder.content_Text = (TextView) item.findViewById(R.id.text_review_content);	
				item.setTag(ViewHolder);
				
			} else {
				ViewHolder = (ViewHolder) item.getTag();
			}
			
			ReviewItem reviewData = mItemList.get(position);
			ViewHolder.title_Text.setText(reviewData.m_strTitle);
			
			// The second line shows "regday | userid", plus the content on a new line only when
			// the content is non-empty.
			String strInfo = reviewData.m_regDay + " | " + reviewData.m_userId;
			if(reviewData.m_strContent.length() > 0)
				strInfo = strInfo + "\n" + reviewData.m_strContent;

			ViewHolder.content_Text.setText(strInfo);	
			
			return item;
		}

	}
	
	private static class ViewHolder {
		public TextView content_Text;
		public TextView title_Text;		
	}

}
