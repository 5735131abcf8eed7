/*
 * Presents a full-width postal-code search dialog that offers a road-name search, optionally
 * narrowed by province and district, and an address search, and hands the chosen row back through
 * its public m_strResult fields. onCreate wires the views, builds the result adapter and starts
 * TaskDoSiList to load the provinces. Choosing a province in onClickDoSi reruns that task to load
 * its districts, which enables onClickGun. The find button or the keyboard search action checks
 * m_strSearchKey and starts TaskSearchPostByRoad or TaskSearchPostByAddr according to
 * m_nSearchKind, and each task refills m_lstAddrInfos, the list behind AddrAdapter. All three
 * tasks share the one m_dlgWait progress dialog, and tapping a result row or Cancel dismisses the
 * dialog.
 */
package com.alleno.photo.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alleno.photo.R;
import com.alleno.photo.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(19)
public class DialogFindArea2 extends Dialog {
    /**
     * Used for every toast, system-service lookup, progress dialog and picker this dialog creates.
     */
    private Context		m_context = null;
    /**
     * Shared by all three tasks: each onPreExecute dismisses any dialog still showing before
     * creating its own, and each onPostExecute dismisses it and sets it back to null.
     */
    ProgressDialog		m_dlgWait = null;
    
    /**
     * Callers read these public results after the dialog closes; a row tap fills them and Cancel
     * empties the address and postal number.
     */
    public String				m_strResultAddr = "";
    /**
     * Only a road-search row sets this (from "sendaddress2"); picking an address-search row leaves
     * it at its previous value.
     */
    public String				m_strResultAddr1 = "";
    public String				m_strResultPostNum = "";
    /**
     * Set from the edit box by the find button or the keyboard search action, then read in the
     * search tasks' onPreExecute when they build the request.
     */
    public String				m_strSearchKey;
    
	/**
	 * Backs AddrAdapter; every task's onPreExecute clears it, and the search tasks refill it in
	 * onPostExecute.
	 */
	private	List<AddrInfo>		m_lstAddrInfos;
	/**
	 * Filled once with provinces, and only after the province list loads is txtDoSi made
	 * clickable.
	 */
	private List<DoSiGunInfo>	m_lstDoSiInfos;
	/**
	 * Districts of the selected province; cleared whenever a different province is picked and
	 * refilled by TaskDoSiList.
	 */
	private List<DoSiGunInfo>	m_lstGunInfos;
	
	/**
	 * Both indexes are one-based into their lists, with 0 meaning no choice, because each picker
	 * puts a no-selection entry at position 0.
	 */
	int		m_nSelDoSiIndex = 0;
	int		m_nSelGunIndex = 0;
	
	LinearLayout tipLayout;
	final int		SEARCH_KIND_ADDR	= 0;
	final int		SEARCH_KIND_ROAD	= 1;
	
	/**
	 * Road search is the starting mode, so the province and district row is visible when the
	 * dialog opens.
	 */
	int				m_nSearchKind = SEARCH_KIND_ROAD;
	
    public DialogFindArea2(Context context) {
        super(context);
        this.m_context = context;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			// The no-title feature must be requested before setContentView below, or the window
			// rejects it.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(R.layout.dlg_order_find_area_2);
        
        // The width is forced to MATCH_PARENT after the content is set, so the dialog spans the
        // screen instead of wrapping its layout.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        
        m_lstAddrInfos = new ArrayList<AddrInfo>();
        m_lstDoSiInfos = new ArrayList<DoSiGunInfo>();
        m_lstGunInfos = new ArrayList<DoSiGunInfo>();
        
        m_nSelDoSiIndex = 0;
        m_nSelGunIndex = 0;

        m_txtAddrSearch = (TextView)findViewById(R.id.txtAddrSearch);
        m_txtRoadSearch = (TextView)findViewById(R.id.txtRoadSearch);
        m_editKey = (EditText)findViewById(R.id.editKey);
        tipLayout = (LinearLayout) findViewById(R.id.layoutTip);
        // Only the tip is visible at first; the result header and list stay hidden until a search
        // returns results.
        tipLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.layoutresult).setVisibility(View.GONE);
        findViewById(R.id.lstAddrs).setVisibility(View.GONE);
        
        String strHtml = m_context.getResources().getString(R.string.postcode_tip);
        ((TextView)findViewById(R.id.tipcontent)).setText(Html.fromHtml(strHtml));
        // Searches with the typed key in the current mode, hiding the keyboard first.
        findViewById(R.id.btnFind).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_strSearchKey = ((EditText)findViewById(R.id.editKey)).getText().toString();
				
				// The check uses the trimmed length, so " a " counts as one character and is
				// rejected, but the untrimmed text is what gets sent.
				if (m_strSearchKey.trim().length() < 2) {
		            Toast.makeText(m_context,
		                       "검색키를 두글자이상 입력해주세요.",
		                       Toast.LENGTH_SHORT).show();
					return;
				}
				
		        InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.editKey)).getWindowToken(), 0);
				
				// The mode set by showSearchKind decides which endpoint is queried; m_nSearchKind
				// only ever holds the two constants, so one branch always runs.
				if (m_nSearchKind == SEARCH_KIND_ADDR)
					new TaskSearchPostByAddr().execute();
				else if (m_nSearchKind == SEARCH_KIND_ROAD)
					new TaskSearchPostByRoad().execute();
			}
		}); 
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing these tells the caller that nothing was chosen.
				m_strResultAddr = "";
				m_strResultPostNum = "";

		        InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.editKey)).getWindowToken(), 0);

				DialogFindArea2.this.dismiss();
			}
		});
        m_editKey.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; every path returns false, so
                // the keyboard's own handling of the action still runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
    					m_strSearchKey = ((EditText)findViewById(R.id.editKey)).getText().toString();
    					
    					if (m_strSearchKey.trim().length() < 2) {
    			            Toast.makeText(m_context,
    			                       "검색키를 두글자이상 입력해주세요.",
    			                       	Toast.LENGTH_SHORT).show();
    			            return false;
    					}
    					
    					if (m_nSearchKind == SEARCH_KIND_ADDR)
    						new TaskSearchPostByAddr().execute();
    					else if (m_nSearchKind == SEARCH_KIND_ROAD)
    						new TaskSearchPostByRoad().execute();
                        
                        break;
                    default:
                        return false;
                }
                return false;
            }
        });
        // The adapter must exist before any task starts, because each task's onPreExecute calls
        // m_adapterAddr.notifyDataSetChanged.
        showAddrList();
        showSearchKind();
        
        // With m_nSelDoSiIndex at 0 this request carries no "Sido" value and loads the province
        // list.
        new TaskDoSiList().execute();
	}
	TextView	m_txtAddrSearch;
	TextView	m_txtRoadSearch;
    
    EditText	m_editKey;
    
    /**
     * Switches the hint, the notice text and the province/district row to match m_nSearchKind, and
     * makes only the other mode's tab clickable.
     */
    private void showSearchKind() {
    	if (m_nSearchKind == SEARCH_KIND_ROAD) {
    		m_editKey.setHint(R.string.hint_post_input);
    		((TextView)findViewById(R.id.txtNoticeMain)).setText(R.string.notice_post_input);
    		findViewById(R.id.txtNoticeSub).setVisibility(View.GONE);
    		findViewById(R.id.layoutRoadSearch).setVisibility(View.VISIBLE);
    		
    		// Tapping the tab of the mode already active does nothing, since its listener is
    		// removed here and only the other tab can switch modes.
    		m_txtRoadSearch.setOnClickListener(null);
    		m_txtAddrSearch.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				m_nSearchKind = SEARCH_KIND_ADDR;
    				showSearchKind();
    			}
    		});
    	} else {
    		m_editKey.setHint(R.string.hint_post_dong);
    		((TextView)findViewById(R.id.txtNoticeMain)).setText(R.string.notice_post_dong);
    		findViewById(R.id.txtNoticeSub).setVisibility(View.VISIBLE);
    		findViewById(R.id.layoutRoadSearch).setVisibility(View.GONE);
    		
    		m_txtAddrSearch.setOnClickListener(null);
    		m_txtRoadSearch.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				m_nSearchKind = SEARCH_KIND_ROAD;
    				showSearchKind();
    			}
    		});
    	}
    }
    
    AddrAdapter		m_adapterAddr;
    
    /**
     * Binds AddrAdapter to the result list; a row tap copies that row's values into the public
     * result fields and closes the dialog.
     */
    private void showAddrList() {
        ListView addrList = (ListView) findViewById(R.id.lstAddrs);
        m_adapterAddr = new AddrAdapter();
        addrList.setAdapter(m_adapterAddr);
        addrList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position indexes m_lstAddrInfos directly, since the adapter shows that
				// list in order.
				AddrInfo		addrInfo = m_lstAddrInfos.get(position);
				
				m_strResultAddr = addrInfo.strAddress;
				m_strResultAddr1 = addrInfo.strAddress1;
				m_strResultPostNum = addrInfo.strPostNum;
				
				DialogFindArea2.this.dismiss();
			}
        	
        });
    }
    
    /**
     * Shows m_lstAddrInfos through the shared ViewHolder pattern; getItem and getItemId both
     * return the position.
     */
    class AddrAdapter extends BaseAdapter {

		public int getCount() {
			return m_lstAddrInfos.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder		holder;
			View view = convertView;
            // A new row is inflated and its three text views cached in a ViewHolder; a recycled
            // row takes its holder back from the tag.
            if (convertView == null)
            {
                view = getLayoutInflater().inflate(R.layout.dlg_order_find_area_row, parent, false);
            	holder = new ViewHolder();
            	holder.txtPost = (TextView)view.findViewById(R.id.txtPostNum);
            	holder.txtAddr = (TextView)view.findViewById(R.id.txtArea);
            	holder.txtOldAddr	= (TextView)view.findViewById(R.id.txtOldArea);
            	view.setTag(holder);
            }
            else
            {
            	holder = (ViewHolder)view.getTag();
            }
            
            AddrInfo		addrInfo = m_lstAddrInfos.get(position);
            holder.txtPost.setText(addrInfo.strPostNum);
        	// The mode is read when each row is bound, so road-search rows add a second line with
        	// the lot-number address from strTempAddress1.
        	if (m_nSearchKind == SEARCH_KIND_ROAD) {
        		holder.txtAddr.setText(addrInfo.strTempAddress);
        		holder.txtOldAddr.setVisibility(View.VISIBLE);
        		holder.txtOldAddr.setText("지번주소: "+addrInfo.strTempAddress1);
        	} else {
        		holder.txtAddr.setText(addrInfo.strTempAddress);
        		holder.txtOldAddr.setVisibility(View.GONE);
        	}
			return view;
		}
    	
    }
    
    /**
     * Caches a row's postal-number, address and old-address views so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
    	public TextView	txtPost;
    	public TextView	txtAddr;
    	public TextView	txtOldAddr;
    }
    
    /**
     * Parses one result object; road results use five keys and address results three, and any
     * missing key leaves bOK false so the caller drops the entry.
     */
    private class AddrInfo {
    	public	AddrInfo(JSONObject joData, boolean bIsRoadSearch) {
    		
    		// bOK turns true only after every getString for the chosen mode succeeds, so a partly
    		// parsed entry is never reported as usable.
    		bOK = false;
			try {
				if (bIsRoadSearch) {
					strPostNum = joData.getString("zipcode");
	    			
					strTempAddress = joData.getString("viewaddress");
	    			strTempAddress1 = joData.getString("viewoldaddress");
	    			strAddress = joData.getString("sendaddress1");
	    			strAddress1 = joData.getString("sendaddress2");
					bOK = true;
				} else {
	    			strPostNum = joData.getString("zipcode");
	    			strTempAddress = joData.getString("viewaddress");
	    			strAddress = joData.getString("sendaddress");
					bOK = true;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
    	}
    	boolean		bOK = false;
    	
    	public boolean	isOk() {
    		return bOK;
    	}
    	
    	String		strPostNum = "";
    	String		strTempAddress = "";
    	String		strTempAddress1 = "";
    	String 		strAddress = "";
    	String		strAddress1 = "";
    	
    }
    
    /**
     * Runs a road-name search with the chosen province, district and key, then fills the result
     * list.
     */
    private class TaskSearchPostByRoad extends AsyncTask<Void, Void, Void> {
    	String					m_strRep = "";
    	boolean					m_bIsFailProc = false;
    	List<NameValuePair> 	paramList ;
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Closes a progress dialog still left from an earlier task so only one is shown at a
			// time.
			if(m_dlgWait != null) m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(m_context, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
           	m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            
            ((TextView)findViewById(R.id.txtSearchResult)).setText("");
            
            // Old results are emptied and redrawn before the request, so the list stays blank if
            // the search fails.
            m_lstAddrInfos.clear();
            m_adapterAddr.notifyDataSetChanged();
            
            paramList = new ArrayList<NameValuePair>();
            
        	// An index of 0 sends an empty value; for example m_nSelGunIndex 2 sends the "value"
        	// of m_lstGunInfos.get(1).
        	paramList.add(new BasicNameValuePair("Sido", 	m_nSelDoSiIndex == 0 ? "" : m_lstDoSiInfos.get(m_nSelDoSiIndex-1).strValue));
        	paramList.add(new BasicNameValuePair("gugun", 	m_nSelGunIndex == 0 ? "" : m_lstGunInfos.get(m_nSelGunIndex-1).strValue));
        	paramList.add(new BasicNameValuePair("userkey", m_strSearchKey));
			
			m_bIsFailProc = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				// Runs off the UI thread; any exception, including network errors, only sets
				// m_bIsFailProc, which onPostExecute reports.
				m_strRep = Utils.postHttpSSL_euckr(m_context
						, "https://app.photo-service.example:8443/API2/ZipcodeSrch.asp"
						, paramList);
				Log.d("DialogFindArea2", m_strRep);
			} catch (Exception ex) {
				m_bIsFailProc = true;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = null;
			
			// A failed request shows the request-error toast and leaves the list empty.
			if (m_bIsFailProc) {
				Toast.makeText(m_context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				JSONObject jo = new JSONObject(m_strRep);
				
				// The reply must be an object holding "paramset" with "rt"; any other shape throws
				// and goes to the response-error toast below.
				jo = jo.getJSONObject("paramset");
				if (jo.getString("rt").equalsIgnoreCase("success")) {
					JSONArray ja = jo.getJSONArray("addrinfo");
					
					// The list is made visible before the empty check, so it shows even when no
					// addresses come back.
					findViewById(R.id.lstAddrs).setVisibility(View.VISIBLE);
					
					if (ja.length() == 0) {
			            ((TextView)findViewById(R.id.txtSearchResult)).setText("찾으시는 주소가 없습니다.");
						Toast.makeText(m_context, "찾으시는 주소가 없습니다.", Toast.LENGTH_LONG).show();
						return;
					}

			        InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.editKey)).getWindowToken(), 0);
					
					((TextView)findViewById(R.id.txtSearchResult)).setText(String.format("%d 개", ja.length()));
					
					// The count shown above is ja.length(), taken before entries that fail to
					// parse are dropped in this loop.
					for (int i = 0; i< ja.length(); i++) {
						JSONObject	joData = ja.getJSONObject(i);
						AddrInfo	info = new AddrInfo(joData, true);
						if (info.isOk()) {
							m_lstAddrInfos.add(info);
						}
					}
					tipLayout.setVisibility(View.GONE);
					findViewById(R.id.layoutresult).setVisibility(View.VISIBLE);
				} else {
					// getString throws when "rtmsg" is missing, which sends this path to the
					// response-error toast instead.
					String strRt = jo.getString("rtmsg");
		            ((TextView)findViewById(R.id.txtSearchResult)).setText("찾으시는 주소가 없습니다.");
					if (!strRt.equals("")) {
						Toast.makeText(m_context, strRt, Toast.LENGTH_SHORT).show();
					}
				}
				// Redraws the list after any outcome that reaches this line, including the
				// non-success branch where the list is still empty.
				m_adapterAddr.notifyDataSetChanged();
				
			} catch (Exception ex) {
				// Malformed JSON or missing keys end here with a response-error toast.
				ex.printStackTrace();
				Toast.makeText(m_context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
			
			
		}
    }
    /**
     * Runs an address search with only the typed key, then fills the result list the same way as
     * the road search.
     */
    private class TaskSearchPostByAddr extends AsyncTask<Void, Void, Void> {
    	String					m_strRep = "";
    	boolean					m_bIsFailProc = false;
    	List<NameValuePair> 	paramList ;
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(m_dlgWait != null) m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(m_context, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
           	m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            
            ((TextView)findViewById(R.id.txtSearchResult)).setText("");
            
            m_lstAddrInfos.clear();
            m_adapterAddr.notifyDataSetChanged();
            
            paramList = new ArrayList<NameValuePair>();
            
        	// Only the key is sent; the province and district choices do not apply in this mode.
        	paramList.add(new BasicNameValuePair("UserKey", 	m_strSearchKey));
			
			m_bIsFailProc = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				m_strRep = Utils.postHttpSSL_euckr(m_context
						, "https://app.photo-service.example:8443/API2/DongZipcode.asp"
						, paramList);
				
			} catch (Exception ex) {
				m_bIsFailProc = true;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if (m_bIsFailProc) {
				Toast.makeText(m_context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jo = new JSONObject(m_strRep);
				// This reply nests its status under "ParamSet" and is read through the Utils
				// helpers, unlike the road search.
				JSONObject joRet = Utils.getSafeJSONObject(jo, "ParamSet");
				
				if (Utils.getSafeString(joRet, "rt").equalsIgnoreCase("success")) {
					JSONArray ja = Utils.getSafeJSONArray(joRet, "addrinfo");
					
					if (ja.length() == 0) {
			            ((TextView)findViewById(R.id.txtSearchResult)).setText("찾으시는 주소가 없습니다.");
						Toast.makeText(m_context, "찾으시는 주소가 없습니다.", Toast.LENGTH_LONG).show();
						return;
					}

			        InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.editKey)).getWindowToken(), 0);
					
					((TextView)findViewById(R.id.txtSearchResult)).setText(String.format("%d 개", ja.length()));
					
					for (int i = 0; i< ja.length(); i++) {
						JSONObject	joData = ja.getJSONObject(i);
						AddrInfo	info = new AddrInfo(joData, false);
						if (info.isOk()) {
							m_lstAddrInfos.add(info);
						}
					}
					

					tipLayout.setVisibility(View.GONE);
					findViewById(R.id.layoutresult).setVisibility(View.VISIBLE);
					// Here the list is shown only on success with at least one result.
					findViewById(R.id.lstAddrs).setVisibility(View.VISIBLE);
				} else {
					String strRt ="";
					
					// The failure message is read from the top level of the reply, not from
					// "ParamSet"; isNull is true both for a missing key and for JSON null, so
					// neither throws.
					if (jo.isNull("message")) {
						strRt = "";
					}
					else {
						strRt = jo.getString("message");
					}
					
					
		            ((TextView)findViewById(R.id.txtSearchResult)).setText("찾으시는 주소가 없습니다.");
					if (!strRt.equals("")) {
						Toast.makeText(m_context, strRt, Toast.LENGTH_SHORT).show();
					}
				}
				m_adapterAddr.notifyDataSetChanged();
				
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(m_context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
    }
    
    /**
     * Loads the province list when no province is chosen, or the districts of the chosen province
     * otherwise, and enables the matching picker.
     */
    private class TaskDoSiList extends AsyncTask<Void, Void, Void> {
    	String					m_strRep = "";
    	boolean					m_bIsFailProc = false;
    	List<NameValuePair> 	paramList ;
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(m_dlgWait != null) m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(m_context, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
           	m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            
            // Clears any shown search results, so picking a new province empties the result list.
            m_lstAddrInfos.clear();
            m_adapterAddr.notifyDataSetChanged();
            
            paramList = new ArrayList<NameValuePair>();
            
            // With a province selected, the server returns its districts instead of the province list
        	if (m_nSelDoSiIndex > 0)
        		paramList.add(new BasicNameValuePair("Sido", m_lstDoSiInfos.get(m_nSelDoSiIndex-1).strValue));
			
			m_bIsFailProc = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				m_strRep = Utils.postHttpSSL_euckr(m_context
						, "https://app.photo-service.example:8443/API2/StreetSido.asp"
						, paramList);
			} catch (Exception ex) {
				m_bIsFailProc = true;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if (m_bIsFailProc) {
				Toast.makeText(m_context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jo = new JSONObject(m_strRep);
				jo = jo.getJSONObject("paramset");
				
				if (jo.getString("rt").equalsIgnoreCase("success")) {
					JSONArray ja = jo.getJSONArray("info");
					
					// The index is read again here, after the reply arrives, to decide whether the
					// array holds districts or provinces.
					if (m_nSelDoSiIndex > 0) {
						m_lstGunInfos.clear();
						for (int i = 0 ;i < ja.length(); i++) {
							JSONObject	joData = ja.getJSONObject(i);
							DoSiGunInfo	info = new DoSiGunInfo(joData);
							if (info.isOk()) {
								m_lstGunInfos.add(info);
							}
						}
						// The district picker only becomes clickable once a district list has
						// arrived.
						findViewById(R.id.txtGun).setOnClickListener(onClickGun);
					} else {
						// Provinces are appended without clearing; this branch runs only from
						// onCreate, since onClickDoSi starts the task only for a nonzero choice.
						for (int i = 0 ;i < ja.length(); i++) {
							JSONObject	joData = ja.getJSONObject(i);
							DoSiGunInfo	info = new DoSiGunInfo(joData);
							if (info.isOk()) {
								m_lstDoSiInfos.add(info);
							}
						}
						findViewById(R.id.txtDoSi).setOnClickListener(onClickDoSi);
					}
					
					
				} else {
					String	strRt = "";
					// isNull guards the missing and null cases, so a failure without "rtmsg" shows
					// no toast at all.
					if (!jo.isNull("rtmsg")) strRt = jo.getString("rtmsg");
					
					if (!strRt.equals("")) {
						Toast.makeText(m_context, strRt, Toast.LENGTH_SHORT).show();
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(m_context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
    }
    
    /**
     * Holds one picker entry: "value" is what the search request sends and "text" is what the
     * picker and label show.
     */
    private class DoSiGunInfo {
    	public DoSiGunInfo(JSONObject jo) {
    		
    		bOK = false;
			try {
				strValue = jo.getString("value");
				strText = jo.getString("text");
				bOK = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
    	}
    	public boolean isOk() {
    		return bOK;
    	}
    	
    	boolean		bOK = false;
    	String		strValue;
    	String		strText;
    }
    
    /**
     * Lists the provinces behind a no-selection entry, and on a pick updates the label and loads
     * that province's districts.
     */
    View.OnClickListener		onClickDoSi = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			String[] saSel = null;
			
			final int	nCount = m_lstDoSiInfos.size();
			// With no provinces loaded there is nothing to choose, so no picker is shown.
			if (nCount == 0)
				return;

			// Entry 0 is "no selection", so list indexes are shifted by one
			saSel = new String[nCount + 1];
			saSel[0] = "선택안함";
			for (int i =0; i< nCount; i++) {
				DoSiGunInfo	info = m_lstDoSiInfos.get(i);
				saSel[i+1] = info.strText;
			}
			
	       	AlertDialog.Builder	adb = new AlertDialog.Builder(m_context, AlertDialog.THEME_HOLO_LIGHT); 
	        adb.setItems(saSel, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {

	        		TextView txtDoSi = (TextView)findViewById(R.id.txtDoSi);
	        		// Choosing a different province resets the district label, index and list, and
	        		// makes the district label unclickable until new districts load.
	        		if (m_nSelDoSiIndex != id) {
	        			TextView txtGun = (TextView)findViewById(R.id.txtGun);
	        			txtGun.setText("");
	        			txtGun.setOnClickListener(null);
	        			
	        			m_nSelGunIndex = 0;
	        			m_lstGunInfos.clear();
	        		}
	        		
	        		// The picker position is stored as is; for example position 3 shows the text
	        		// of m_lstDoSiInfos.get(2).
	        		m_nSelDoSiIndex = id;
	        		if (id == 0) {
	        			txtDoSi.setText("");
	        		} else {
	        			txtDoSi.setText(m_lstDoSiInfos.get(m_nSelDoSiIndex-1).strText);
	        			// Picking the same province again still reloads its districts, since only
	        			// position 0 skips the request.
	        			new TaskDoSiList().execute();
	        		}
	        	}
	        });
	        
	        adb.show();
		}
	};
    
    /**
     * Lists the districts of the chosen province behind a no-selection entry and records the pick;
     * it is attached only after TaskDoSiList loads districts.
     */
    View.OnClickListener		onClickGun = new View.OnClickListener() {

		public void onClick(View v) {
			String[] saSel = null;
			
			final int	nCount = m_lstGunInfos.size();
			if (nCount == 0)
				return;

			saSel = new String[nCount + 1];
			saSel[0] = "선택안함";
			for (int i =0; i< nCount; i++) {
				DoSiGunInfo	info = m_lstGunInfos.get(i);
				saSel[i+1] = info.strText;
			}
			
	       	AlertDialog.Builder	adb = new AlertDialog.Builder(m_context, AlertDialog.THEME_HOLO_LIGHT); 
	        adb.setItems(saSel, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {

	        		TextView txtGun = (TextView)findViewById(R.id.txtGun);
	        		// Position 0 clears the label, so the road search sends an empty "gugun"; any
	        		// other position maps to entry id-1.
	        		m_nSelGunIndex = id;
	        		if (id == 0) {
	        			txtGun.setText("");
	        		} else {
	        			txtGun.setText(m_lstGunInfos.get(m_nSelGunIndex-1).strText);
	        		}

	        	}
	        });

	        adb.show();
		}
    };
    
}
