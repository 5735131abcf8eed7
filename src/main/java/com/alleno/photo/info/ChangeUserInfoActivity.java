/*
 * Shows the signed-in member's stored profile in an editable form and sends edits of birthday,
 * address, mobile number and email to the server. InitView fills the year, month and day spinners,
 * then loads the stored values and splits the mobile number and the email into their separate
 * fields. A click on the change button reads every field into the m_str fields and joins birthday,
 * mobile and email back into single strings. It then runs checkValidation before starting
 * TaskChangeUserInfo. On a success reply those same strings are written back to local storage in
 * the forms InitView splits on the next load, and the postcode button opens a reused
 * address-search dialog whose results fill the address fields.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.dialog.DialogFindArea2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These hold the joined values from the latest click; TaskChangeUserInfo both sends them and,
     * on success, stores them, so they must be set before execute is called.
     */
    String m_strBirthDay = "";
    Spinner yearSpinner;
    Spinner monthSpinner;
    Spinner daySpinner;

    String m_strPost = "";
    String m_strAddr = "";
    String m_strAddrDetail = "";
    String m_strAddr2 = "";

    String m_strMobile = "";
    String m_strEmail = "";

    /**
     * Created on first use and then kept, so later clicks reuse the same dialog and its dismiss
     * listener.
     */
    DialogFindArea2 dlgFindArea2 = null;

    /**
     * These lists back the spinner adapters, and InitView finds selections by string value in
     * them, so entries are plain unpadded numbers such as 3, never 03.
     */
    List<String> m_yearList = new ArrayList<String>();
    List<String> m_monthList = new ArrayList<String>();
    List<String> m_dayList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_change_userinfo);

        InitView();
    }

    private void InitView(){
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.img_Close).setOnClickListener(this);

        findViewById(R.id.btn_Change).setOnClickListener(this);
        findViewById(R.id.buttonPostnum).setOnClickListener(this);

        //add date list
        yearSpinner = ((Spinner)findViewById(R.id.spinnerYear));
        monthSpinner = ((Spinner)findViewById(R.id.spinnerMonth));
        daySpinner = ((Spinner)findViewById(R.id.spinnerDay));
        Calendar calendar = Calendar.getInstance();
        int nThisYear = calendar.get(Calendar.YEAR);
        // Adds 101 years in all, in ascending order from 100 years back up to the current year.
        for(int i=nThisYear-100;i<=nThisYear;i++)
        {
            m_yearList.add(String.valueOf(i));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this,
                R.layout.date_spinner_item, m_yearList);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);

        for(int i=1;i<=12;i++){
            m_monthList.add(String.valueOf(i));
        }
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this,
                R.layout.date_spinner_item, m_monthList);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);

        // Every month offers days 1 to 31; impossible combinations are caught later by the strict
        // parse in checkValidation.
        for(int i=1;i<=31;i++)
            m_dayList.add(String.valueOf(i));
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(this,
                R.layout.date_spinner_item, m_dayList);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(dayAdapter);

        //load data
        TextView txtID = (TextView)findViewById(R.id.txtUserId);
        txtID.setText(UtilsMe.getUserNickname(this));

        TextView txtName = (TextView)findViewById(R.id.txtUserName);
        txtName.setText(UtilsMe.getUserName(this));

        // Hyphens are stripped from the stored postcode before display; whatever the field then
        // holds is what gets sent and stored.
        String strZipcode = UtilsMe.getUserZipcode(this).replace("-","");
        String strAddr = UtilsMe.getUserAddr(this);
        String strAddrDetail = UtilsMe.getUserAddrdetail(this);
        ((EditText)findViewById(R.id.editPost)).setText(strZipcode);
        ((EditText)findViewById(R.id.editAddr)).setText(strAddr);
        ((EditText)findViewById(R.id.editAddrDetail)).setText(strAddrDetail);

        String strMobilePhone = UtilsMe.getUserMobile(this);
        // The stored mobile is cut at 0-2, from 4 up to the last hyphen, and after that hyphen.
        // This matches the joined form built in onClick, so "010-1234-5678" gives "010", "1234"
        // and "5678", and "010-123-5678" gives "010", "123" and "5678".
        if(strMobilePhone.length() > 0) {
            // If there is no hyphen, or the last one sits at index 3 or earlier, the split falls
            // back to index 8, so "010 1234 5678" still gives 010, 1234 and 5678.
            int nLastHyphen = strMobilePhone.lastIndexOf("-") > 3 ? strMobilePhone.lastIndexOf("-") : 8;
            ((EditText) findViewById(R.id.editMobile1)).setText(strMobilePhone.substring(0, 3));
            ((EditText) findViewById(R.id.editMobile2)).setText(strMobilePhone.substring(4, nLastHyphen));
            ((EditText) findViewById(R.id.editMobile3)).setText(strMobilePhone.substring(nLastHyphen + 1));
        }

        // Birthdays saved by this screen are unpadded, like -3-5 for month 3, day 5; the
        // yyyy-MM-dd pattern still parses them, because SimpleDateFormat ignores the pattern
        // letter count for numbers between separators when parsing.
        String strBirthDay = UtilsMe.getUserBirthday(this);
        if(strBirthDay.length() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Date counts the year from 1900 and the month from 0, hence the +1900 and +1, and
                // getDate is the day of the month; each value becomes the same string form the
                // lists hold so indexOf can find it. An unparseable stored birthday leaves the
                // spinners at their first entries.
                Date date = dateFormat.parse(strBirthDay);
                ((Spinner) findViewById(R.id.spinnerYear)).setSelection(m_yearList.indexOf(String.valueOf(date.getYear() + 1900)));
                ((Spinner) findViewById(R.id.spinnerMonth)).setSelection(m_monthList.indexOf(String.valueOf(date.getMonth() + 1)));
                ((Spinner) findViewById(R.id.spinnerDay)).setSelection(m_dayList.indexOf(String.valueOf(date.getDate())));
            }catch (ParseException e){

            }
        }

        // Split at the first @: the part before it fills the first field and everything after it
        // fills the second.
        String strEmailTotal = UtilsMe.getUserEmail(this);
        if(strEmailTotal.length() > 0) {
            ((EditText) findViewById(R.id.editEmail1)).setText(strEmailTotal.substring(0, strEmailTotal.indexOf("@")));
            ((EditText) findViewById(R.id.editEmail2)).setText(strEmailTotal.substring(strEmailTotal.indexOf("@") + 1));
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imgBack:
                finish();
                break;
            case R.id.img_Close:
                finish();
                break;
            case R.id.btn_Change:
            {
                View focusView = getCurrentFocus();
                if(focusView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                // A login type other than 1 closes the screen before any field is read or checked.
                int logintype = UtilsMe.getUserLoginType(this);
                if(logintype != 1){
                    Toast.makeText(this, "로그인후 이용해주십시오.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // Spinner items are unpadded, so the birthday becomes a string like yyyy-3-5; this
                // exact string is both the value sent and the value stored on success.
                m_strBirthDay = yearSpinner.getSelectedItem().toString() + "-"
                        + monthSpinner.getSelectedItem().toString() + "-"
                        + daySpinner.getSelectedItem().toString();

                m_strPost = ((EditText)findViewById(R.id.editPost)).getText().toString();
                m_strAddr = ((EditText)findViewById(R.id.editAddr)).getText().toString();
                m_strAddrDetail = ((EditText)findViewById(R.id.editAddrDetail)).getText().toString();
                m_strAddr2 = m_strAddr;

                // Joined with hyphens into the form InitView splits on the next load;
                // checkValidation tests the three parts separately, not this joined string.
                m_strMobile = ((EditText)findViewById(R.id.editMobile1)).getText().toString() + "-"
                        + ((EditText)findViewById(R.id.editMobile2)).getText().toString() + "-"
                        + ((EditText)findViewById(R.id.editMobile3)).getText().toString();
                m_strEmail = ((EditText)findViewById(R.id.editEmail1)).getText().toString() + "@"
                        + ((EditText)findViewById(R.id.editEmail2)).getText().toString();

                // A failed check has already shown its own toast, so the click just ends with
                // nothing sent.
                if(!checkValidation())
                    return;
                TaskChangeUserInfo task = new TaskChangeUserInfo();
                task.execute();
            }
            break;
            case R.id.buttonPostnum:
            {
                //show dlg
                if(dlgFindArea2 == null) {
                    dlgFindArea2 = new DialogFindArea2(this);
                    dlgFindArea2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DialogFindArea2 dlg = (DialogFindArea2) dialog;
                            // Only non-empty results are copied, so a field the dialog leaves
                            // blank does not overwrite what the user typed.
                            if(dlg.m_strResultAddr.length() > 0)
                                ((EditText)findViewById(R.id.editAddr)).setText(dlg.m_strResultAddr);
                            if(dlg.m_strResultPostNum.length() > 0)
                                ((EditText)findViewById(R.id.editPost)).setText(dlg.m_strResultPostNum);
                            if(dlg.m_strResultAddr1.length() > 0)
                                ((EditText)findViewById(R.id.editAddrDetail)).setText(dlg.m_strResultAddr1);

                        }
                    });
                }
                dlgFindArea2.show();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast; the postcode,
     * address, detail and email failures also move focus to their field, while the birthday and
     * phone failures move no focus.
     */
    private boolean checkValidation(){

        // The shortest complete joined form, a four-digit year with a one-digit month and day such
        // as yyyy-1-1, is 8 characters, so anything shorter is missing a part.
        if(m_strBirthDay.trim().length() < 8)
        {
            Toast.makeText(this, "생일을 선택하세요.", Toast.LENGTH_SHORT).show();
            return false;
        }
        SimpleDateFormat birthFormat = new SimpleDateFormat("yyyy-M-d");
        // Strict parsing rejects days the month does not have, such as day 31 with month 4, which
        // the 31-day spinner allows.
        birthFormat.setLenient(false);
        try {
            birthFormat.parse(m_strBirthDay);
        } catch (ParseException e) {
            Toast.makeText(this, "생일을 선택하세요.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(m_strPost.trim().length() < 1)
        {
            Toast.makeText(this, "우편번호를 입력하세요.", Toast.LENGTH_SHORT).show();
            ((EditText)findViewById(R.id.editPost)).requestFocus();
            return false;
        }
        if(m_strAddr.trim().length() < 1)
        {
            Toast.makeText(this, "주소를 입력 하세요.", Toast.LENGTH_SHORT).show();
            ((EditText)findViewById(R.id.editAddr)).requestFocus();
            return false;
        }
        if(m_strAddrDetail.trim().length() < 1)
        {
            Toast.makeText(this, "상세주소를 입력 하세요.", Toast.LENGTH_SHORT).show();
            ((EditText)findViewById(R.id.editAddrDetail)).requestFocus();
            return false;
        }

        // The phone parts are read again from the fields rather than from m_strMobile, so each
        // part is judged on its own before any joining.
        if(!checkPhoneNumber(((EditText)findViewById(R.id.editMobile1)).getText().toString(),
                ((EditText)findViewById(R.id.editMobile2)).getText().toString(),
                ((EditText)findViewById(R.id.editMobile3)).getText().toString()))
        {
            Toast.makeText(this, "휴대전화 번호를 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();

            return false;
        }
        // Only the check uses the trimmed form of m_strEmail; the task sends m_strEmail as it was
        // joined.
        if(!Utils.isValidEmail(m_strEmail.trim()))
        {
            Toast.makeText(this, "이메일형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
            ((EditText)findViewById(R.id.editEmail1)).requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Accepts a first part equal to one of six fixed prefixes, a middle part of 3 or 4 characters
     * and a last part of exactly 4. For example, 010, 123 and 4567 pass, while 010, 12 and 4567
     * fail on the middle length; the other two parts are tested only by length.
     */
    private boolean checkPhoneNumber(String str1, String str2, String str3){
        if(!str1.equals("010") && !str1.equals("011") && !str1.equals("016") && !str1.equals("017") && !str1.equals("018") && !str1.equals("019"))
            return false;
        if(str2.length() != 3 && str2.length() != 4)
            return false;
        if(str3.length() != 4)
            return false;
        return true;
    }

    /**
     * Posts the profile fields gathered on the click: onPreExecute builds the parameters from the
     * activity's m_str fields, and onPostExecute saves those same fields locally only when rt is
     * success.
     */
    private class TaskChangeUserInfo extends AsyncTask<Void, Void, Void> {

        List<NameValuePair> m_paramList;
        ProgressDialog m_dlgWait;
        String m_strRep;
        GlobalStat m_globalStat;

        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait!=null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(ChangeUserInfoActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            m_paramList = new ArrayList<NameValuePair>();
            m_globalStat = (GlobalStat)getApplication();
            m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(ChangeUserInfoActivity.this)));
            // BirthGB, SMSRecGB and EmailRecGB are fixed values on every request and are not taken
            // from any field.
            m_paramList.add(new BasicNameValuePair("BirthGB", "S"));
            m_paramList.add(new BasicNameValuePair("BirthDay", m_strBirthDay));
            m_paramList.add(new BasicNameValuePair("Zipcode", m_strPost));
            m_paramList.add(new BasicNameValuePair("Addr1", m_strAddr));
            m_paramList.add(new BasicNameValuePair("Addr2", m_strAddrDetail));
            m_paramList.add(new BasicNameValuePair("Email", m_strEmail));
            m_paramList.add(new BasicNameValuePair("Mobile", m_strMobile));
            m_paramList.add(new BasicNameValuePair("SMSRecGB", "Y"));
            m_paramList.add(new BasicNameValuePair("EmailRecGB", "Y"));
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                // An exception only sets m_bIsFailed and leaves m_strRep null; onPostExecute
                // checks the flag before it parses anything.
                m_strRep = Utils.postHttpSSL_euckr(ChangeUserInfoActivity.this, "https://app.sample-service.example:8443/API2/MemberModify.asp", m_paramList);
            }catch(Exception e){
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(m_dlgWait!=null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            if(m_bIsFailed)
            {
                Toast.makeText(ChangeUserInfoActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
            }
            else
            {
                try
                {
                    JSONObject json = new JSONObject(m_strRep);
                    JSONObject param2 = json.getJSONObject("paramset");
                    String rt = param2.getString("rt");
                    if(rt.equals("success")){
                        String msg = param2.getString("rtmsg");

                        // The stored profile changes only after the server reports success and
                        // rtmsg has been read, so a rejected or malformed reply leaves the values
                        // InitView loads unchanged.
                        UtilsMe.setUserBirthday(ChangeUserInfoActivity.this, m_strBirthDay);
                        UtilsMe.setUserZipcode(ChangeUserInfoActivity.this, m_strPost);
                        UtilsMe.setUserAddr(ChangeUserInfoActivity.this, m_strAddr);
                        UtilsMe.setUserAddrdetail(ChangeUserInfoActivity.this, m_strAddrDetail);
                        UtilsMe.setUserEmail(ChangeUserInfoActivity.this, m_strEmail);
                        UtilsMe.setUserMobile(ChangeUserInfoActivity.this, m_strMobile);

                        Toast.makeText(ChangeUserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        String msg = param2.getString("rtmsg");
                        Toast.makeText(ChangeUserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    // A reply that is not JSON, or lacks paramset, rt or rtmsg, ends here with the
                    // response-error toast, and the screen stays open.
                    e.printStackTrace();
                    Toast.makeText(ChangeUserInfoActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
