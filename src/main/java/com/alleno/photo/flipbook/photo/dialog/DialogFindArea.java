/*
 * Shows a full-screen dialog for looking up a postal number and address, either by a single
 * keyword or by a keyword narrowed with a DoSi and Gun picked from lists the server supplies.
 * Every network call runs as an AsyncTask. Each task posts form parameters in
 * onPreExecute/doInBackground, then parses the JSON reply on the UI thread in onPostExecute.
 * Search results fill m_lstAddrInfos, which AddrAdapter reads live, so each change is followed by
 * notifyDataSetChanged. All tasks share one progress dialog field. Tapping a row copies that row
 * into the public result fields and dismisses the dialog; Cancel empties those fields.
 */
package com.alleno.photo.flipbook.photo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.R;
import com.alleno.photo.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DialogFindArea extends Dialog {

    /**
     * Context used for toasts, the input method service, the progress dialog and the picker
     * dialogs.
     */
    private Context m_context = null;
    /**
     * Shared by all three task types: each onPreExecute dismisses whatever is showing before
     * creating its own, and each onPostExecute dismisses it and sets it to null.
     */
    ProgressDialog m_dlgWait = null;
    /**
     * Public results: set from the tapped row in showAddrList's click handler, and reset to empty
     * strings by Cancel.
     */
    public String m_strResultAddr = "";
    public String m_strResultPostNum = "";

    /**
     * Holds the untrimmed text of editKey at the moment a search starts. Only the length check
     * trims it, so surrounding spaces are sent to the server as typed.
     */
    public String m_strSearchKey;
    /**
     * Backs AddrAdapter. Every task clears it in onPreExecute, but only the two search tasks
     * refill it.
     */
    private List<AddrInfo> m_lstAddrInfos;
    /**
     * The DoSi list is filled by the first TaskDoSiList run; the Gun list is cleared and refilled
     * for each DoSi chosen.
     */
    private List<DoSiGunInfo> m_lstDoSiInfos;
    private List<DoSiGunInfo> m_lstGunInfos;
    /**
     * These are positions in the picker menus, where 0 is the leading no-selection entry and n
     * maps to list element n-1. For example, a pick with which = 2 selects m_lstDoSiInfos.get(1).
     */
    int m_nSelDoSiIndex = 0;
    int m_nSelGunIndex = 0;
    TextView m_txtAddrSearch;
    TextView m_txtRoadSearch;
    EditText m_editKey = null;
    /**
     * m_nSearchKind decides which search task Find launches and how showSearchKind paints the two
     * tabs.
     */
    final int SEARCH_KIND_ADDR = 0;
    final int SEARCH_KIND_ROAD = 1;
    int m_nSearchKind = SEARCH_KIND_ADDR;

    /**
     * Only stores the context, because the views do not exist until onCreate inflates the layout.
     */
    public DialogFindArea(Context a_context) {
        super(a_context);
        m_context = a_context;
    }

    /**
     * The window feature must be requested before setContentView, or Android throws. showAddrList
     * must run before TaskDoSiList starts, because that task's onPreExecute calls
     * notifyDataSetChanged on m_adapterAddr, which is null until showAddrList creates it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dlg_order_find_area);

        // Fresh lists on each onCreate mean results from an earlier showing are discarded.
        this.m_lstAddrInfos = new ArrayList<AddrInfo>();
        this.m_lstDoSiInfos = new ArrayList<DoSiGunInfo>();
        this.m_lstGunInfos = new ArrayList<DoSiGunInfo>();

        this.m_nSelDoSiIndex = 0;
        this.m_nSelGunIndex = 0;

        m_txtAddrSearch = (TextView) findViewById(R.id.txtAddrSearch);
        m_txtRoadSearch = (TextView) findViewById(R.id.txtRoadSearch);

        m_editKey = (EditText) findViewById(R.id.editKey);

        findViewById(R.id.btnFind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_strSearchKey = ((EditText) findViewById(R.id.editKey)).getText().toString();
                // The check is on the trimmed key. For example, " a " trims to one character, so a
                // toast asks for more and no request is sent; "ab" passes.
                if (m_strSearchKey.trim().length() < 2) {
                    Toast.makeText(m_context, "검색키를 두글자이상 입력해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Any other m_nSearchKind value would start no task.
                if (m_nSearchKind == SEARCH_KIND_ADDR)
                    new TaskSearchPostByAddr().execute();
                else if (m_nSearchKind == SEARCH_KIND_ROAD)
                    new TaskSearchPostByRoad().execute();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty results are the cancel outcome. The soft keyboard is hidden before
                // dismiss, while the EditText still has its window token.
                m_strResultAddr = "";
                m_strResultPostNum = "";

                InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.editKey)).getWindowToken(), 0);

                dismiss();
            }
        });
        this.m_editKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search, using the same two-character rule as
                // the Find button. Returning false leaves the event unconsumed in every branch.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    m_strSearchKey = ((EditText) findViewById(R.id.editKey)).getText().toString();
                    if (m_strSearchKey.trim().length() < 2) {
                        Toast.makeText(m_context, "검색키를 두글자이상 입력해주세요.", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    if (m_nSearchKind == SEARCH_KIND_ADDR)
                        new TaskSearchPostByAddr().execute();
                    else if (m_nSearchKind == SEARCH_KIND_ROAD)
                        new TaskSearchPostByRoad().execute();
                }
                return false;
            }
        });

        // Order matters here: create the adapter, paint the default address tab, then fetch the
        // DoSi list for the road pickers.
        showAddrList();
        showSearchKind();
        new TaskDoSiList().execute();
    }

    /**
     * Repaints both tabs for the current kind and swaps the hint and notice text.
     * layoutRoadSearch, which holds the DoSi/Gun pickers, is shown only in road mode. Only the
     * inactive tab gets a click listener, and the active one's is removed, so tapping the selected
     * tab does nothing. The listener flips m_nSearchKind and calls this method again.
     */
    private void showSearchKind() {
        if (m_nSearchKind == SEARCH_KIND_ROAD) {
            this.m_txtAddrSearch.setTextColor(0xffb9b9c1);
            this.m_txtRoadSearch.setTextColor(0xffffffff);
            this.m_txtAddrSearch.setBackgroundResource(R.drawable.bg_dlg_left_gray);
            this.m_txtRoadSearch.setBackgroundResource(R.drawable.bg_dlg_right_blue);
            this.m_editKey.setHint(R.string.hint_post_input);
            ((TextView) findViewById(R.id.txtNoticeMain)).setText(R.string.notice_post_input);
            findViewById(R.id.layoutRoadSearch).setVisibility(View.VISIBLE);
            this.m_txtRoadSearch.setOnClickListener(null);
            this.m_txtAddrSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSearchKind = SEARCH_KIND_ADDR;
                    showSearchKind();
                }
            });
        } else {
            this.m_txtAddrSearch.setTextColor(0xffffffff);
            this.m_txtRoadSearch.setTextColor(0xffb9b9c1);
            this.m_txtAddrSearch.setBackgroundResource(R.drawable.bg_dlg_left_blue);
            this.m_txtRoadSearch.setBackgroundResource(R.drawable.bg_dlg_right_gray);
            this.m_editKey.setHint(R.string.hint_post_dong);
            ((TextView) findViewById(R.id.txtNoticeMain)).setText(R.string.notice_post_dong);
            findViewById(R.id.layoutRoadSearch).setVisibility(View.GONE);
            this.m_txtAddrSearch.setOnClickListener(null);
            this.m_txtRoadSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSearchKind = SEARCH_KIND_ROAD;
                    showSearchKind();
                }
            });
        }
    }

    /////////// ADDRESS LISTVIEW ///////////////
    static class ViewHolder {
        /**
         * Caches a row's two TextViews in the row's tag, so getView skips findViewById when a row
         * view is recycled.
         */
        public TextView txtPost;
        public TextView txtAddr;
    }

    /**
     * Null until showAddrList runs; every task calls notifyDataSetChanged on it.
     */
    AddrAdapter m_adapterAddr;

    private void showAddrList() {
        ListView lstAddrs = (ListView) findViewById(R.id.lstAddrs);
        this.m_adapterAddr = new AddrAdapter();
        lstAddrs.setAdapter(this.m_adapterAddr);
        lstAddrs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes m_lstAddrInfos directly because getCount is that list's size.
                // The result takes strAddress, while the row displays strTempAddress, so the
                // returned text can differ from what the user tapped.
                AddrInfo ai = m_lstAddrInfos.get(position);
                m_strResultAddr = ai.strAddress;
                m_strResultPostNum = ai.strPostNum;
                dismiss();
            }
        });
    }

    /**
     * Reads m_lstAddrInfos on every call and copies nothing, so the list must only be changed on
     * the UI thread and then followed by notifyDataSetChanged.
     */
    class AddrAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_lstAddrInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the AddrInfo; the click handler reads the list
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating with the parent but attach=false gives the row the ListView's layout
                // params without adding it twice.
                convertView = getLayoutInflater().inflate(R.layout.dlg_order_find_area_row, parent, false);
                holder = new ViewHolder();
                holder.txtPost = (TextView) convertView.findViewById(R.id.txtPostNum);
                holder.txtAddr = (TextView) convertView.findViewById(R.id.txtArea);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AddrInfo ai = m_lstAddrInfos.get(position);
            holder.txtPost.setText(ai.strPostNum);
            holder.txtAddr.setText(ai.strTempAddress);
            return convertView;
        }
    }

    /**
     * Keyword search that sends only UserKey. Its reply parsing goes through the Utils getSafe
     * helpers and mixed-case keys, and entries are built with isRoad=false.
     */
    private class TaskSearchPostByAddr extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> paramList;
        String m_strRep = "";
        boolean m_bIsFailProc = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dismissing first keeps a progress dialog from an earlier task from being left on
            // screen when this one replaces the shared field.
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(m_context, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려 주세요…");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            ((TextView) findViewById(R.id.txtSearchResult)).setText("");
            // The old rows and count label are cleared before the request, so stale results are
            // not shown while waiting.
            m_lstAddrInfos.clear();
            m_adapterAddr.notifyDataSetChanged();

            paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("UserKey", m_strSearchKey));

            m_bIsFailProc = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(m_context, "https://app.example:8443/API2/DongZipcode.asp", paramList);
            } catch (Exception e) {
                m_bIsFailProc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            // Network failure gives the request-error toast. Unparseable or unexpected JSON falls
            // into the catch below and gives the response-error toast instead.
            if (m_bIsFailProc) {
                Toast.makeText(m_context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject jsonTotalObj = new JSONObject(m_strRep);

                JSONObject jsonObj = Utils.getSafeJSONObject(jsonTotalObj, "ParamSet");
                String strRt = Utils.getSafeString(jsonObj, "Rt");

                if (strRt.equalsIgnoreCase("success")) {
                    JSONObject jsonList = Utils.getSafeJSONObject(jsonObj, "PostNum");
                    JSONArray jsonArray = Utils.getSafeJSONArray(jsonList, "Result");

                    // An empty result array just reports no address. The keyboard stays up so the
                    // user can edit the key.
                    if (jsonArray.length() == 0) {
                        ((TextView) findViewById(R.id.txtSearchResult)).setText("찾으시는 주소가 없습니다.");
                        return;
                    }

                    InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.editKey)).getWindowToken(), 0);

                    ((TextView) findViewById(R.id.txtSearchResult)).setText(String.format("%d 개", jsonArray.length()));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        AddrInfo ai = new AddrInfo(json, false);
                        if (ai.isOk())
                            m_lstAddrInfos.add(ai);
                    }
                } else {
                    // The error message is read from the top-level object, not from ParamSet. When
                    // it is absent, an empty toast is shown.
                    String strMsg = (jsonTotalObj.isNull("message"))
                            ? "" : jsonTotalObj.getString("message");
                    ((TextView) findViewById(R.id.txtSearchResult)).setText("찾으시는 주소가 없습니다.");
                    Toast.makeText(m_context, strMsg, Toast.LENGTH_SHORT).show();
                }
                // Reached on both the success and server-failure branches, so the adapter sees
                // either the new rows or the already-cleared list.
                m_adapterAddr.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(m_context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Road search. It sends Sido, gugun and userkey and reads lowercase keys with the strict
     * JSONObject getters, so any missing key throws into the response-error catch.
     */
    private class TaskSearchPostByRoad extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> paramList;
        String m_strRep = "";
        boolean m_bIsFailProc = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(m_context, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려 주세요…");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            ((TextView) findViewById(R.id.txtSearchResult)).setText("");
            m_lstAddrInfos.clear();
            m_adapterAddr.notifyDataSetChanged();

            paramList = new ArrayList<NameValuePair>();
            // Index 0 (no selection) sends an empty string; otherwise it sends element index-1's
            // strValue. For example, m_nSelDoSiIndex = 3 sends m_lstDoSiInfos.get(2).strValue.
            paramList.add(new BasicNameValuePair("Sido", (m_nSelDoSiIndex == 0) ? "" : m_lstDoSiInfos.get(m_nSelDoSiIndex - 1).strValue));
            paramList.add(new BasicNameValuePair("gugun", (m_nSelGunIndex == 0) ? "" : m_lstGunInfos.get(m_nSelGunIndex - 1).strValue));
            paramList.add(new BasicNameValuePair("userkey", m_strSearchKey));

            m_bIsFailProc = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(m_context, "https://app.example:8443/API2/ZipcodeSrch.asp", paramList);
            } catch (Exception e) {
                m_bIsFailProc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            if (m_bIsFailProc) {
                Toast.makeText(m_context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject jsonTotalObj = new JSONObject(m_strRep);

                JSONObject jsonObj = jsonTotalObj.getJSONObject("paramset");
                String strRt = jsonObj.getString("rt");

                if (strRt.equalsIgnoreCase("success")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("result");
                    if (jsonArray.length() == 0) {
                        ((TextView) findViewById(R.id.txtSearchResult)).setText("찾으시는 주소가 없습니다.");
                        return;
                    }

                    InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.editKey)).getWindowToken(), 0);

                    ((TextView) findViewById(R.id.txtSearchResult)).setText(String.format("%d 개", jsonArray.length()));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // isRoad=true makes AddrInfo read the lowercase road-reply field names.
                        AddrInfo ai = new AddrInfo(json, true);
                        if (ai.isOk())
                            m_lstAddrInfos.add(ai);
                    }
                } else {
                    String strMsg = (jsonTotalObj.isNull("message"))
                            ? "" : jsonTotalObj.getString("message");
                    ((TextView) findViewById(R.id.txtSearchResult)).setText("찾으시는 주소가 없습니다.");
                    Toast.makeText(m_context, strMsg, Toast.LENGTH_SHORT).show();
                }
                m_adapterAddr.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(m_context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Serves two lists. With no DoSi selected it requests without parameters and fills
     * m_lstDoSiInfos. With one selected it sends that DoSi's value and refills m_lstGunInfos.
     */
    private class TaskDoSiList extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> paramList;
        String m_strRep = "";
        boolean m_bIsFailProc = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(m_context, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려 주세요…");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            // Clears the address rows but does not touch the txtSearchResult label.
            m_lstAddrInfos.clear();
            m_adapterAddr.notifyDataSetChanged();

            paramList = new ArrayList<NameValuePair>();
            // The Sido parameter is added only for a real selection; index 0 means the top-level
            // list is requested.
            if (m_nSelDoSiIndex > 0)
                paramList.add(new BasicNameValuePair("Sido", m_lstDoSiInfos.get(m_nSelDoSiIndex - 1).strValue));
            m_bIsFailProc = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(m_context, "https://app.example:8443/API2/StreetSido.asp", paramList);
            } catch (Exception e) {
                m_bIsFailProc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            if (m_bIsFailProc) {
                Toast.makeText(m_context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject jsonTotalObj = new JSONObject(m_strRep);

                JSONObject jsonObj = jsonTotalObj.getJSONObject("paramset");
                String strRt = jsonObj.getString("rt");

                if (strRt.equalsIgnoreCase("success")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("info");

                    // The branch follows m_nSelDoSiIndex as it stands when the reply arrives. Each
                    // picker is made tappable only after its list has loaded, by attaching its
                    // listener here.
                    if (m_nSelDoSiIndex > 0) {
                        m_lstGunInfos.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            DoSiGunInfo ai = new DoSiGunInfo(json);
                            if (ai.isOk())
                                m_lstGunInfos.add(ai);
                        }
                        findViewById(R.id.txtGun).setOnClickListener(onClickGun);
                    } else {
                        // Appends without clearing. This branch runs for the onCreate request,
                        // since onClickDoSi starts this task only for non-zero picks.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            DoSiGunInfo ai = new DoSiGunInfo(json);
                            if (ai.isOk())
                                m_lstDoSiInfos.add(ai);
                        }
                        findViewById(R.id.txtDoSi).setOnClickListener(onClickDoSi);
                    }
                } else {
                    // On a failed reply this task reads rtmsg, where the search tasks read
                    // message.
                    String strMsg = (jsonTotalObj.isNull("rtmsg"))
                            ? "" : jsonTotalObj.getString("rtmsg");
                    Toast.makeText(m_context, strMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(m_context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a menu of the DoSi texts with a no-selection entry first. It does nothing while the
     * list is empty.
     */
    View.OnClickListener onClickDoSi = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int nCount = m_lstDoSiInfos.size();
            if (nCount == 0)
                return;

            String[] items = new String[nCount + 1];
            items[0] = "선택안함";
            for (int i = 0; i < nCount; i++) {
                items[i + 1] = m_lstDoSiInfos.get(i).strText;
            }

            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(m_context, AlertDialog.THEME_HOLO_LIGHT);
            dlgAlert.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TextView txtDoSi = (TextView) findViewById(R.id.txtDoSi);
                    // Picking the same non-zero entry again skips the reset below, yet still
                    // re-runs TaskDoSiList, which reloads m_lstGunInfos while m_nSelGunIndex keeps
                    // its old position.
                    if (m_nSelDoSiIndex != which) {
                        // a different do/si resets the gu/gun selection
                        TextView txtGun = (TextView) findViewById(R.id.txtGun);
                        txtGun.setText("");
                        txtGun.setOnClickListener(null);
                        m_nSelGunIndex = 0;
                        m_lstGunInfos.clear();
                    }
                    m_nSelDoSiIndex = which;

                    // Choosing no selection clears the label and fetches nothing, so the Gun
                    // picker stays detached with an empty list.
                    if (which == 0) {
                        txtDoSi.setText("");
                    } else {
                        txtDoSi.setText(m_lstDoSiInfos.get(m_nSelDoSiIndex - 1).strText);
                        new TaskDoSiList().execute();
                    }
                }
            });
            dlgAlert.show();
        }
    };

    /**
     * Same menu pattern as onClickDoSi, but for the Gun list. A pick only records the index and
     * label; TaskSearchPostByRoad reads the index at the next search.
     */
    View.OnClickListener onClickGun = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int nCount = m_lstGunInfos.size();
            if (nCount == 0)
                return;

            String[] items = new String[nCount + 1];
            items[0] = "선택안함";
            for (int i = 0; i < nCount; i++) {
                items[i + 1] = m_lstGunInfos.get(i).strText;
            }

            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(m_context, AlertDialog.THEME_HOLO_LIGHT);
            dlgAlert.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TextView txtGun = (TextView) findViewById(R.id.txtGun);
                    m_nSelGunIndex = which;
                    if (which == 0) {
                        txtGun.setText("");
                    } else
                        txtGun.setText(m_lstGunInfos.get(m_nSelGunIndex - 1).strText);
                }
            });
            dlgAlert.show();
        }
    };

    /**
     * Parses one result entry. The key names depend on isRoad. bOK becomes true only after all
     * fields are read, so any missing key leaves it false and the caller skips the entry. The
     * postal number joins head and tail with a hyphen; for example, head "123" and tail "456" give
     * "123-456".
     */
    private class AddrInfo {
        boolean bOK = false;
        String strPostNum;
        String strTempAddress;
        String strAddress;

        public AddrInfo(JSONObject json, boolean isRoad) {
            bOK = false;
            try {
                if (isRoad) {
                    strPostNum = String.format("%s-%s", json.getString("postnumhead"), json.getString("postnumtail"));
                    strTempAddress = json.getString("oldaddress");
                    strAddress = json.getString("address");
                    bOK = true;
                } else {
                    strPostNum = String.format("%s-%s", json.getString("PostNumHead"), json.getString("PostNumTail"));
                    strTempAddress = json.getString("tempAddress");
                    strAddress = json.getString("Address");
                    bOK = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean isOk() {
            return bOK;
        }
    }

    /**
     * One picker entry: strValue is what the road search and TaskDoSiList send to the server, and
     * strText is what the picker and labels display. A missing key leaves bOK false, so the entry
     * is skipped.
     */
    private class DoSiGunInfo {
        boolean bOK = false;
        String strValue;
        String strText;

        public DoSiGunInfo(JSONObject json) {
            bOK = false;
            try {
                strValue = json.getString("value");
                strText = json.getString("text");
                bOK = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean isOk() {
            return bOK;
        }

    }

}
