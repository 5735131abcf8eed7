/*
 * Runs the checkout form for an existing order. It loads the order's totals and items from the
 * server and fetches the user's usable coupons. The user then fills in orderer and recipient
 * details, applies a coupon and saved points, and picks a payment kind; the order is submitted and
 * control passes to the payment screen. Control runs onCreate → initView → TaskGetOrderInfo, whose
 * success starts TaskGetCouponList, which calls showCostInfo and then setReducedPriceAndFinalPrice
 * to draw the price summary. The m_l cost fields are shared state: the coupon checkbox, the points
 * box and couponSelected all change them, then call setReducedPriceAndFinalPrice to recompute the
 * delivery fee, discount and final amount. Pressing OK copies the form into the m_str fields,
 * validates them, posts them in TaskSendOrder and opens payment, and a broadcast receiver closes
 * the screen when payment finishes.
 */
package com.alleno.photo.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.dialog.DialogFindArea2;
import com.alleno.photo.item.Addr_Item;
import com.alleno.photo.payment.SmartXPayActivity;
import com.alleno.photo.securepreference.SecurePreferences;
import com.alleno.photo.ui.CouponRegisterDialog;
import com.alleno.photo.ui.CouponSelectDialog;
import com.alleno.photo.ui.OrderAddrHistoryDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that every button and radio button registered with this in
 * initView reaches onClick, which branches on the view id.
 */
public class InputCarryInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the contacts picker started from onRequestPermissionsResult;
     * onActivityResult passes its result data to setDataFromContact.
     */
    private static final int PICK_CONTACT = 1111; //연락처 선택 요청 코드
    /**
     * Dialog-type codes. They choose the message in showLoginDlg and, once stored in
     * LOGIN_DLG_TYPE, decide which feature onActivityResult resumes after a successful login.
     * TYPE_DLG_SAVEMONEY is also stored as a string in the points box tag.
     */
    private static final int TYPE_DLG_SAVEMONEY = 1;
    private static final int TYPE_DLG_COUPON_REGISTER = 2;
    private static final int TYPE_DLG_COUPON_SELECT = 3;
    private static final int TYPE_DLG_ADDRHISTORY = 4;
    /**
     * Activity request codes. onActivityResult ignores REQ_CODE_ONE_ID_LOGIN and REQ_CODE_COUPON,
     * while REQ_CODE_LOGIN_DLG is the code startLoginActivity uses and the one whose result
     * resumes the pending feature.
     */
    public static final int REQ_CODE_ONE_ID_LOGIN = 5;
    public static final int REQ_CODE_LOGIN_DLG = 2;
    public static final int REQ_CODE_COUPON = 7;
    /**
     * One progress dialog shared by all tasks. Each task that shows a spinner first dismisses any
     * existing one. TaskGetCouponList always dismisses whatever is here, including the spinner
     * TaskGetOrderInfo opened, so one spinner covers both loads in sequence.
     */
    ProgressDialog m_dlgWait = null;
    Activity mActivity;
    /**
     * Order lines for this order. TaskGetOrderInfo clears and refills them and showCostInfo turns
     * them into rows. The vector is created in onCreate only when the early-return path is not
     * taken.
     */
    Vector<CartInfo> m_vtCarts;
    long m_lPrintCartCost = 0L;
    long m_lFrameCartCost = 0L;
    long m_lAccessoryCartCost = 0L;
    long m_lSMBookCartCost = 0L;
    long m_lDSBookCartCost = 0L;
    long m_lFPBookCartCost = 0L;
    boolean m_bPrintGB = false;
    boolean m_bFrameGB = false;
    boolean m_bAccessoryGB = false;
    boolean m_bSMBookGB = false;
    boolean m_bDSBookGB = false;
    boolean m_bFPBookGB = false;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private boolean isDropedDown = false;
    private LinearLayout layoutCartList;
    public ArrayList<Addr_Item> addr_List;
    /**
     * The feature a guest asked for before being sent to log in, with -1 meaning none.
     * onActivityResult reads it when the login result comes back.
     */
    public int LOGIN_DLG_TYPE = -1;
    /**
     * Usable coupons for this order. TaskGetCouponList clears and refills it, and couponSelected
     * reads entries by index.
     */
    public ArrayList<Usable_Coupon_Item> coupon_List = new ArrayList<>();
    SecurePreferences m_securePref;

    /**
     * Carry kinds, sent as DeliveryGB in TaskSendOrder. CARRY_NONE is only the initial value; a
     * successful TaskGetOrderInfo always replaces it with CARRY_POST or CARRY_DELIVERY.
     */
    static int CARRY_NONE = 0;
    static int CARRY_POST = 1;
    static int CARRY_DELIVERY = 2;

    /**
     * Delivery fees for each mode. The withoutCoupon values come from the order response and the
     * _Coupon values from the selected coupon. The value -1 marks that no coupon fee is known yet,
     * and setReducedPriceAndFinalPrice then falls back to the plain fee.
     */
    long m_lPostDeliveryCost_withoutCoupon;
    long m_lPostDeliveryCost_Coupon = -1;

    long m_lDeliveryCost_withoutCoupon;
    long m_lDeliveryCost_Coupon = -1;

    /**
     * The delivery fee now in effect for the chosen mode. setReducedPriceAndFinalPrice recomputes
     * it and TaskSendOrder posts it as DeliveryCost.
     */
    long m_lDeliveryCost;
    /**
     * The final amount after discounts, floored at 0. checkValidation and startPayActivity branch
     * on whether it is zero. The two mode totals hold goods plus that mode's delivery fee.
     */
    long m_lTotalCost = 0L;
    long m_lTotalCost_withPost; /*카트 총합계_택배구매시*/
    long m_lTotalCost_withDelivery; /*카트 총합계_딜리버리구매시*/

    /**
     * The goods total and item count from the server, before delivery fees and discounts.
     */
    long m_lOrderCost = 0L;
    int m_lOrderCount = 0;

    /**
     * The discount shown to the user: coupon plus points, capped at the total for the active mode.
     * m_lCouponCost is the selected coupon's useCouponCost, or 0 when the box is unchecked.
     */
    long m_lDiscountCost;
    long m_lCouponCost = 0L;
    /**
     * The points the user owns, read from stored user data. The points watcher uses it as the
     * upper bound for m_lSavedMoneyUse.
     */
    long m_lSavedMoneyTotal = 0L;
    int m_nSavedMoneyRate;
    /**
     * The points the user applies. The points box watcher sets it, setReducedPriceAndFinalPrice
     * trims it, and it is posted as UsePoint only for login type 1.
     */
    long m_lSavedMoneyUse;

    /**
     * The raw deliverygb flag from the order response; "Y" selects CARRY_DELIVERY.
     */
    String m_strDeliveryGB;

    boolean m_bEnablePost = false;

    /**
     * The last number the points watcher parsed. It lets the watcher stop when its own setText
     * sends the same value back.
     */
    long oldInputPoint = -1;

    /**
     * Index into coupon_List of the chosen coupon, -1 until one is picked. m_bUseCoupon follows
     * the coupon checkbox.
     */
    int m_nSelectedCouponIndex = -1;
    boolean m_bUseCoupon = false;

    /**
     * Form values copied from the fields when OK is pressed, then validated and posted.
     * m_strRecvAddr2 is the exception: it is filled by the address search dialog instead.
     */
    String m_strOrderName = "";
    String m_strOrderPhone = "";
    String m_strOrderTel = "";
    String m_strOrderEmail = "";
    String m_strDestAddr = "";
    String m_strDestAddrDetail = "";
    String m_strRecvAddr2 = "";
    String m_strDestPostNum = "";
    String m_strRecvName = "";
    String m_strRecvPhone = "";
    String m_strRecvTel = "";
    int m_nCarryKind = CARRY_NONE; /*0 수령안함, 1: 택배, 2: 딜리버리*/
    String m_strMemo = "";
    /**
     * The payment kind passed to the payment screen: C for card (the default), A for account
     * transfer, M for phone, B for billing. The radio buttons in showCostInfo set it, and
     * startPayActivity forces B for a zero total.
     */
    String m_strPayKind = "C";
    String m_strCouponCode = "";

    /**
     * Created on the first touch of the zip code button and reused after that.
     */
    DialogFindArea2 dlgFindArea2 = null;
    /**
     * Formats amounts with thousands separators, for example 12500 as 12,500 and 0 as 0.
     */
    final DecimalFormat commaFormatter = new DecimalFormat("#,##0");

    /**
     * The key_from_where launch extra. The value 25 skips all setup in onCreate and the receiver
     * unregistration in onDestroy. m_strOrderId is the order number sent with every request.
     */
    int m_nWhere = -1;
    String m_strOrderId = "";

    /**
     * Wires the form once, from onCreate: text mirroring and automatic focus movement on the phone
     * parts, the coupon checkbox, the recipient radio group, the address search, the points box,
     * and the click routing for the buttons.
     */
    private void initView() {
        ((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_order);

        layoutCartList = (LinearLayout) findViewById(R.id.layoutOrderList);

        ((EditText) findViewById(R.id.editOrderName)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the first recipient radio is checked, every change to the orderer name is
                // copied into the recipient name, so the two stay equal as the user types.
                if (((RadioButton) findViewById(R.id.radioRecvButton1)).isChecked())
                    ((EditText) findViewById(R.id.editRecvName)).setText(((EditText) findViewById(R.id.editOrderName)).getText().toString());
            }

            @Override
            public void afterTextChanged(Editable ed) {}
        });

        ((EditText) findViewById(R.id.editOrderPhone1)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((RadioButton) findViewById(R.id.radioRecvButton1)).isChecked())
                    ((EditText) findViewById(R.id.editRecvPhone1)).setText(((EditText) findViewById(R.id.editOrderPhone1)).getText().toString());

                // After three characters the focus moves to the middle part; for example, typing
                // 010 moves the cursor on.
                if (s.toString().length() >= 3) {
                    ((EditText) findViewById(R.id.editOrderPhone2)).requestFocus();
                    ((EditText) findViewById(R.id.editOrderPhone2)).requestFocusFromTouch();
                }
            }

            @Override
            public void afterTextChanged(Editable ed) {}
        });

        ((EditText) findViewById(R.id.editOrderPhone2)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((RadioButton) findViewById(R.id.radioRecvButton1)).isChecked())
                    ((EditText) findViewById(R.id.editRecvPhone2)).setText(((EditText) findViewById(R.id.editOrderPhone2)).getText().toString());

                // The middle part moves on only after four characters, so a three-digit middle
                // part such as 123 needs a manual move to the last part.
                if (s.toString().length() >= 4) {
                    ((EditText) findViewById(R.id.editOrderPhone3)).requestFocus();
                    ((EditText) findViewById(R.id.editOrderPhone3)).requestFocusFromTouch();
                }
            }

            @Override
            public void afterTextChanged(Editable ed) {}
        });

        ((EditText) findViewById(R.id.editOrderPhone3)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((RadioButton) findViewById(R.id.radioRecvButton1)).isChecked())
                    ((EditText) findViewById(R.id.editRecvPhone3)).setText(((EditText) findViewById(R.id.editOrderPhone3)).getText().toString());
            }

            @Override
            public void afterTextChanged(Editable ed) {}
        });

        ((EditText) findViewById(R.id.editRecvPhone1)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recipient phone parts move focus on the same way as the orderer's, but they
                // mirror nothing back.
                if (s.toString().length() >= 3) {
                    ((EditText) findViewById(R.id.editRecvPhone2)).requestFocus();
                    ((EditText) findViewById(R.id.editRecvPhone2)).requestFocusFromTouch();
                }
            }

            @Override
            public void afterTextChanged(Editable ed) {}
        });

        ((EditText) findViewById(R.id.editRecvPhone2)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // After four characters in the recipient middle part, the focus moves to the last
                // part.
                if (s.toString().length() >= 4) {
                    ((EditText) findViewById(R.id.editRecvPhone3)).requestFocus();
                    ((EditText) findViewById(R.id.editRecvPhone3)).requestFocusFromTouch();
                }
            }

            @Override
            public void afterTextChanged(Editable ed) {}
        });


        ((CheckBox) findViewById(R.id.coupon_Checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // m_bUseCoupon is set only here, so couponSelected and
                // setReducedPriceAndFinalPrice see the checkbox state only through this field.
                m_bUseCoupon = isChecked;
                if (isChecked) {
                    // While no coupon has been picked the index is -1. couponSelected then opens
                    // the selection dialog, or unchecks the box again when there are no coupons.
                    couponSelected(m_nSelectedCouponIndex);
                } else {
                    // Unchecking clears the coupon code and amount. The coupon delivery fees stay
                    // stored but are ignored, because the fee selection also requires
                    // m_bUseCoupon.
                    m_strCouponCode = "";
                    m_lCouponCost = 0;
                    setReducedPriceAndFinalPrice();
                    ((Button) findViewById(R.id.btnCouponSelect)).setText("쿠폰을 선택하세요");
                }
            }
        });

        ((RadioGroup) findViewById(R.id.radioRecvGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Selecting the first radio copies the orderer name and phone parts into the
                // recipient. For login type 1 it also restores the stored zip code and address,
                // then moves focus to the first recipient phone part.
                if (((RadioButton) findViewById(R.id.radioRecvButton1)).isChecked()) {
                    ((EditText) findViewById(R.id.editRecvName)).setText(((EditText) findViewById(R.id.editOrderName)).getText().toString());

                    if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 1) {
                        ((EditText) findViewById(R.id.editZipCode)).setText(UtilsMe.getUserZipcode(InputCarryInfoActivity.this));
                        ((EditText) findViewById(R.id.editOrderDestAddr)).setText(UtilsMe.getUserAddr(InputCarryInfoActivity.this));
                        ((EditText) findViewById(R.id.editOrderDestAddr2)).setText(UtilsMe.getUserAddrdetail(InputCarryInfoActivity.this));
                    }

                    ((EditText) findViewById(R.id.editRecvPhone1)).setText(((EditText) findViewById(R.id.editOrderPhone1)).getText().toString());
                    ((EditText) findViewById(R.id.editRecvPhone2)).setText(((EditText) findViewById(R.id.editOrderPhone2)).getText().toString());
                    ((EditText) findViewById(R.id.editRecvPhone3)).setText(((EditText) findViewById(R.id.editOrderPhone3)).getText().toString());

                    ((EditText) findViewById(R.id.editRecvPhone1)).requestFocus();
                    ((EditText) findViewById(R.id.editRecvPhone1)).requestFocusFromTouch();
                }
            }
        });

        ((RadioButton) findViewById(R.id.radioRecvButton2)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.radioRecvButton3)).setOnClickListener(this);

        ((RadioGroup) findViewById(R.id.radioRecvGroup)).check(((RadioButton) findViewById(R.id.radioRecvButton1)).getId());

        // Cart row images are cached both in memory and on disk by the image loader.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

        // This comes after the first radio is checked: that check copied still-empty orderer
        // fields, and filling the orderer here triggers the mirroring watchers. The explicit phone
        // copies that follow depend on the orderer parts being filled first.
        showUserInfo();

        ((EditText) findViewById(R.id.editRecvPhone1)).setText(((EditText) findViewById(R.id.editOrderPhone1)).getText().toString());
        ((EditText) findViewById(R.id.editRecvPhone2)).setText(((EditText) findViewById(R.id.editOrderPhone2)).getText().toString());
        ((EditText) findViewById(R.id.editRecvPhone3)).setText(((EditText) findViewById(R.id.editOrderPhone3)).getText().toString());
        // The address search opens on touch-down rather than on click; see listenterAddrSearch.
        findViewById(R.id.btnZipCode).setOnTouchListener(listenterAddrSearch);


        final EditText editMileague = (EditText) findViewById(R.id.editMileague);

        // The tag holds a dialog type as a string, which touchListener parses to choose the login
        // message.
        editMileague.setTag(String.valueOf(TYPE_DLG_SAVEMONEY)); //마일리지

        editMileague.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the box gains focus, commas are removed so the raw number can be edited.
                // When it loses focus the text is formatted again, for example 15000 becomes
                // 15,000, and an empty box is left empty.
                if (hasFocus) {
                    String getString = editMileague.getText().toString();
                    getString = getString.replaceAll(",", "");

                    editMileague.setText(getString);
                } else {
                    DecimalFormat format = new DecimalFormat("###,###");
                    String strInput = editMileague.getText().toString().replaceAll(",", "");
                    if (strInput.length() == 0)
                        return;
                    long getLong = Long.parseLong(strInput);

                    editMileague.setText(format.format(getLong));
                }
            }
        });

        // These views all route to onClick, which dispatches on the view id.
        findViewById(R.id.btnCouponSelect).setOnClickListener(this);
        findViewById(R.id.btn_coupon_Register).setOnClickListener(this);
        findViewById(R.id.btn_apply_all_coupon).setOnClickListener(this);
        findViewById(R.id.btnOrderOk).setOnClickListener(this);
        findViewById(R.id.btnOrderCancel).setOnClickListener(this);
    }

    /**
     * Acts only on ACTION_DOWN and ignores other actions. It returns false, so the touch is not
     * consumed and the view still gets its normal handling.
     */
    View.OnTouchListener listenterAddrSearch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN)
                return false;

            // The dialog and its dismiss listener are built once. On every dismiss, only non-empty
            // results overwrite the address fields, so a dialog closed without a choice leaves the
            // form as it was.
            if (dlgFindArea2 == null) {
                dlgFindArea2 = new DialogFindArea2(InputCarryInfoActivity.this);
                dlgFindArea2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DialogFindArea2 dlgFind2 = (DialogFindArea2) dialog;
                        if (dlgFind2.m_strResultAddr.length() > 0)
                            ((EditText) findViewById(R.id.editOrderDestAddr)).setText(dlgFind2.m_strResultAddr);

                        if (dlgFind2.m_strResultAddr1.length() > 0)
                            ((EditText) findViewById(R.id.editOrderDestAddr2)).setText(dlgFind2.m_strResultAddr1);

                        if (dlgFind2.m_strResultPostNum.length() > 0) {
                            // Hyphens are removed from the postal number before it goes into the
                            // zip code field.
                            if (dlgFind2.m_strResultPostNum.contains("-")) {
                                ((EditText) findViewById(R.id.editZipCode)).setText(dlgFind2.m_strResultPostNum.replace("-", ""));
                            }
                            else {
                                ((EditText) findViewById(R.id.editZipCode)).setText(dlgFind2.m_strResultPostNum);
                            }
                        }

                        // The detail address is also kept in m_strRecvAddr2, which TaskSendOrder
                        // posts as RecAddr2 in addition to RecAddrDetail.
                        if (dlgFind2.m_strResultAddr1.length() > 0) {
                            m_strRecvAddr2 = dlgFind2.m_strResultAddr1;
                        }

                    }
                });
            }

            dlgFindArea2.show();

            return false;
        }
    };

    /**
     * For guests (login type 0) a touch-down opens the login prompt for the dialog type stored as
     * a string in the view tag, and the touch is consumed. If the tag is missing or not a number,
     * the touch is still consumed but no prompt appears. Logged-in users get normal handling.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN)
                return false;

            // 비로그인시 태그에 지정된 타입으로 로그인 안내
            if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 0) {
                try {
                    int nType = Integer.parseInt((String) v.getTag());
                    showLoginDlg(nType);
                } catch (Exception e) {
                }
                return true;
            }

            return false;
        }
    };

    /**
     * Prefills the orderer section only for logged-in users, and only into fields that are still
     * empty, so nothing the user typed is overwritten. initView calls it, and it runs again after
     * a successful login.
     */
    private void showUserInfo() {
        if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) != 0) {
            EditText editOrderName = (EditText) findViewById(R.id.editOrderName);
            EditText editOrderEmail1 = (EditText) findViewById(R.id.editOrderEmail1);
            EditText editOrderEmail2 = (EditText) findViewById(R.id.editOrderEmail2);
            EditText editZipCode = (EditText) findViewById(R.id.editZipCode);
            EditText editOrderDestAddr = (EditText) findViewById(R.id.editOrderDestAddr);
            EditText editOrderDestAddr2 = (EditText) findViewById(R.id.editOrderDestAddr2);

            if (editOrderName.getEditableText().length() == 0)
                editOrderName.setText(UtilsMe.getUserName(InputCarryInfoActivity.this));

            if ((editOrderEmail1.getEditableText().length() == 0) && (editOrderEmail2.getEditableText().length() == 0)) {
                String strEmail = UtilsMe.getUserEmail(InputCarryInfoActivity.this);
                if (!strEmail.equals("")) {
                    int nIndex = strEmail.indexOf('@');
                    String strEmailHead = strEmail.substring(0, nIndex);
                    String strEmailTail = strEmail.substring(nIndex + 1);
                    editOrderEmail1.setText(strEmailHead);
                    editOrderEmail2.setText(strEmailTail);
                }
            }

            // The stored zip code and address are used only for login type 1, and again only when
            // each field is empty.
            if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 1) {
                if (editZipCode.getEditableText().length() == 0) {
                    editZipCode.setText(UtilsMe.getUserZipcode(InputCarryInfoActivity.this));
                }
                if (editOrderDestAddr.getEditableText().length() == 0) {
                    editOrderDestAddr.setText(UtilsMe.getUserAddr(InputCarryInfoActivity.this));
                }
                if (editOrderDestAddr2.getEditableText().length() == 0) {
                    editOrderDestAddr2.setText(UtilsMe.getUserAddrdetail(InputCarryInfoActivity.this));
                }
            }

            setPhoneNumber();

            // The points balance is loaded only when the stored value is non-empty, otherwise it
            // stays at its previous value.
            if (!UtilsMe.getUserPoint(InputCarryInfoActivity.this).equals(""))
                m_lSavedMoneyTotal = Integer.parseInt(UtilsMe.getUserPoint(InputCarryInfoActivity.this));
        }
    }

    /**
     * Back opens the cart list and closes this screen, instead of returning to whatever activity
     * lies below it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, CartListNewActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * so the early-return case must also skip this call.
     */
    @Override
    protected void onDestroy() {
        // onCreate에서 리시버를 등록하지 않은 경우 해제하지 않음
        if (m_nWhere != 25)
            unregisterReceiver(myReceiver);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and the coupon and one-id login codes are ignored
        // here.
        if ((resultCode == RESULT_OK) && (requestCode != REQ_CODE_COUPON) && (requestCode != REQ_CODE_ONE_ID_LOGIN)) {
            // A login result resumes the feature recorded in LOGIN_DLG_TYPE. It then reloads the
            // user info and the cost section, because the prefill data and points balance only
            // become available after login.
            if (requestCode == REQ_CODE_LOGIN_DLG) {
                if (LOGIN_DLG_TYPE == TYPE_DLG_COUPON_REGISTER) {
                    CouponRegisterDialog dlg = new CouponRegisterDialog(InputCarryInfoActivity.this);
                    dlg.show();
                } else if (LOGIN_DLG_TYPE == TYPE_DLG_COUPON_SELECT) {
                    // Passing true makes the coupon task show its own spinner, then open the
                    // selection dialog, or uncheck the box if the list comes back empty.
                    new TaskGetCouponList(true).execute();
                } else if (LOGIN_DLG_TYPE == TYPE_DLG_ADDRHISTORY) {
                    // A null list or a non-empty one shows the history dialog; only an empty list
                    // shows the toast instead.
                    if ((addr_List == null) || (addr_List.size() > 0)) {
                        OrderAddrHistoryDialog dlg = new OrderAddrHistoryDialog(InputCarryInfoActivity.this);
                        dlg.show();
                    } else {
                        Toast.makeText(InputCarryInfoActivity.this, "과거 배송지 정보가 없습니다.", Toast.LENGTH_SHORT).show();
                    }

                }

                showUserInfo();
                showCostInfo();
            } else if (requestCode == PICK_CONTACT) {
                setDataFromContact(data);
            }
        }
    }

    /**
     * Fills the recipient from a picked contact. It reads the display name from the picked URI,
     * then queries every data row with that display name and keeps the postal address and the
     * mobile and home numbers found. The postcode and phone numbers are checked before use; an
     * invalid one shows a toast and leaves its fields unchanged. The name and address are always
     * written.
     */
    public void setDataFromContact(Intent data) {
        Uri contactUri = data.getData();

        String name = "";            //이름
        String postNum = "";
        String mobileNumber = "";  //핸드폰번호
        String phoneNumer = "";     //자택번호
        String setRecvaddr = "";  //주소

        //사용자가 선택한 연락처의 URI
        Cursor cursor = getContentResolver().query(contactUri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
        if (cursor.moveToFirst()) {
            //이름
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            //안드로이드에서 주소추출을 위해 쿼리 컬럼 배열 만듬
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.StructuredPostal.DATA,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                    ContactsContract.Data.MIMETYPE
            };

            //기본URI(CONTENT_URI)에서 where절(쿼리조건) 그리고 쿼리조건 파라미터(selection Args)를 선언하여 넣어주면 해당 데이터만 추출해서 cursor에 넣는다.
            Cursor AddrCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + " = ?", new String[]{name}, null);

            // Rows are told apart by MIME type. Postal rows give the address and postcode, and
            // phone rows give a number whose phone type decides mobile or home. Both read the
            // shared DATA column through the same index.
            if (AddrCursor.moveToFirst()) {
                int mimeTypeId = AddrCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE);
                int addressId = AddrCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA);
                int type = AddrCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                int postNumId = AddrCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);

                do {
                    if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equalsIgnoreCase(AddrCursor.getString(mimeTypeId))) {
                        //연락 대상자의 주소
                        setRecvaddr = AddrCursor.getString(addressId);
                        //우리폼에 맞게 우편번호도 추출
                        postNum = AddrCursor.getString(postNumId);
                        //우편번호이므로 숫자만 박기위한 필터링
                        if (postNum != null)
                            postNum = postNum.replaceAll("[^\\d.]", "");

                    }
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(AddrCursor.getString(mimeTypeId))) {
                        //연락대상자의 전화번호
                        String phone = AddrCursor.getString(addressId);
                        //우리폼에 맞게 형식을 변환하기 위함
                        phone = phone.replaceAll("[^\\d.]", "");

                        int cursor_type = AddrCursor.getInt(type);
                        //연락대상자의 전화번호 유형
                        if (cursor_type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            // A later row of the same type overwrites an earlier one, so the last
                            // mobile and the last home number in cursor order are the ones kept.
                            mobileNumber = phone;
                        } else if (cursor_type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                            phoneNumer = phone;
                        }
                    }
                } while (AddrCursor.moveToNext());
            }
            AddrCursor.close();

            //받는분 이름 셋팅
            ((EditText) findViewById(R.id.editRecvName)).setText(name);

            //우편번호 셋팅
            try {
                // Only a five-character postcode is written to the form. A missing one throws on
                // length() and ends in the same toast.
                if (postNum.length() == 5) {
                    ((EditText) findViewById(R.id.editZipCode)).setText(postNum);
                } else {
                    Toast.makeText(getApplicationContext(), "우편번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "우편번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
            }

            //받는분 주소 셋팅
            ((EditText) findViewById(R.id.editOrderDestAddr)).setText(setRecvaddr);
            ((EditText) findViewById(R.id.editOrderDestAddr)).setText(setRecvaddr);

            //휴대전화번호 셋팅
            try {
                // An 11-digit mobile number is split 3-4-4, so 01012345678 gives 010, 1234 and
                // 5678. Any other length leaves the recipient phone unchanged.
                if (mobileNumber.length() == 11) {
                    ((EditText) findViewById(R.id.editRecvPhone1)).setText(mobileNumber.substring(0, 3));
                    ((EditText) findViewById(R.id.editRecvPhone2)).setText(mobileNumber.substring(3, 7));
                    ((EditText) findViewById(R.id.editRecvPhone3)).setText(mobileNumber.substring(7, 11));
                } else {
                    Toast.makeText(getApplicationContext(), "휴대전화번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "휴대전화번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
            }

            //일반전화번호 셋팅
            try {
                // A 10- to 12-digit landline keeps its last eight digits as two groups of four and
                // everything before them as the first part. For example, 0212345678 gives 02, 1234
                // and 5678, and 03112345678 gives 031, 1234 and 5678.
                if (phoneNumer.length() >= 10 && phoneNumer.length() <= 12) {
                    ((EditText) findViewById(R.id.editRecvTel1)).setText(phoneNumer.substring(0, phoneNumer.length() - 8));
                    ((EditText) findViewById(R.id.editRecvTel2)).setText(phoneNumer.substring(phoneNumer.length() - 8, phoneNumer.length() - 4));
                    ((EditText) findViewById(R.id.editRecvTel3)).setText(phoneNumer.substring(phoneNumer.length() - 4));
                } else {
                    Toast.makeText(getApplicationContext(), "전화번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "전화번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
            }

        }
        cursor.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission counts as granted only if there is at least one result and every result
        // is granted, so an empty array counts as denied.
        boolean isAllPermitted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllPermitted = false;
                break;
            }
        }

        switch (requestCode) {
            // When request code 3 is granted, the contacts picker opens, and its result returns
            // under PICK_CONTACT.
            case 3: //연락처 선택
                if (isAllPermitted) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, PICK_CONTACT);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCouponSelect:
                // Guests get the login prompt, and the coupon-select type is recorded so the login
                // result can resume it.
                if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 0) {
                    LOGIN_DLG_TYPE = TYPE_DLG_COUPON_SELECT;
                    showLoginDlg(LOGIN_DLG_TYPE);
                } else {
                    // An empty coupon list means there is nothing to choose, so the checkbox is
                    // also cleared to keep it consistent.
                    if (coupon_List.size() == 0) {
                        Toast.makeText(this, "사용가능한 쿠폰이 없습니다.", Toast.LENGTH_SHORT).show();
                        ((CheckBox) findViewById(R.id.coupon_Checkbox)).setChecked(false);
                    } else {
                        CouponSelectDialog dlg = new CouponSelectDialog(InputCarryInfoActivity.this);
                        dlg.show();
                    }
                }
                break;
            case R.id.btnOrderCancel:
                // The broadcast is sent before moving to the cart list; this activity registers no
                // receiver for this action.
                sendBroadcast(new Intent("com.inity.lguplusprint.directOrder_Verify_Finish"));
                Intent goCartOrderList = new Intent(InputCarryInfoActivity.this, CartListNewActivity.class);
                startActivity(goCartOrderList);

                finish();
                break;
            case R.id.btnOrderOk:
                // Copies the form into fields before validation. Phone parts are joined without
                // separators, so 010, 1234 and 5678 give 01012345678, and the email halves are
                // joined with '@'.
                m_strOrderName = ((EditText) findViewById(R.id.editOrderName)).getText().toString();
                m_strOrderPhone = String.format("%s%s%s", ((EditText) findViewById(R.id.editOrderPhone1)).getText().toString(),
                        ((EditText) findViewById(R.id.editOrderPhone2)).getText().toString(), ((EditText) findViewById(R.id.editOrderPhone3)).getText().toString());
                m_strOrderTel = String.format("%s%s%s", ((EditText) findViewById(R.id.editRecvTel1)).getText().toString(),
                        ((EditText) findViewById(R.id.editRecvTel2)).getText().toString(), ((EditText) findViewById(R.id.editRecvTel3)).getText().toString());
                m_strOrderEmail = String.format("%s@%s", ((EditText) findViewById(R.id.editOrderEmail1)).getText().toString(),
                        ((EditText) findViewById(R.id.editOrderEmail2)).getText().toString());
                m_strDestAddr = ((EditText) findViewById(R.id.editOrderDestAddr)).getText().toString();
                m_strDestAddrDetail = ((EditText) findViewById(R.id.editOrderDestAddr2)).getText().toString();
                m_strDestPostNum = String.format("%s", ((EditText) findViewById(R.id.editZipCode)).getText().toString());
                m_strRecvName = ((EditText) findViewById(R.id.editRecvName)).getText().toString();
                m_strRecvPhone = String.format("%s%s%s", ((EditText) findViewById(R.id.editRecvPhone1)).getText().toString(),
                        ((EditText) findViewById(R.id.editRecvPhone2)).getText().toString(), ((EditText) findViewById(R.id.editRecvPhone3)).getText().toString());
                m_strRecvTel = String.format("%s%s%s", ((EditText) findViewById(R.id.editRecvTel1)).getText().toString(),
                        ((EditText) findViewById(R.id.editRecvTel2)).getText().toString(), ((EditText) findViewById(R.id.editRecvTel3)).getText().toString());
                m_strMemo = ((EditText) findViewById(R.id.editMemo)).getText().toString();

                // Only a form that passes validation is posted; checkValidation has already shown
                // a toast for any failure.
                if (checkValidation()) {
                    new TaskSendOrder().execute();
                }
                break;
            case R.id.btn_apply_all_coupon: {
                DecimalFormat format = new DecimalFormat("###,###");

                // Fills in as many points as possible: the whole balance, or the goods total plus
                // the current delivery fee if that is smaller. For example, 50,000 points against
                // 30,000 plus 3,000 gives 33,000. The points watcher then trims this further to
                // make room for any coupon.
                if (m_lSavedMoneyTotal > m_lOrderCost + m_lDeliveryCost) {
                    ((EditText) findViewById(R.id.editMileague)).setText(format.format(m_lOrderCost + m_lDeliveryCost));
                } else {
                    ((EditText) findViewById(R.id.editMileague)).setText(format.format(m_lSavedMoneyTotal));
                }
                break;
            }
            case R.id.btn_coupon_Register:
                if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 0) {
                    LOGIN_DLG_TYPE = TYPE_DLG_COUPON_REGISTER;
                    showLoginDlg(LOGIN_DLG_TYPE);
                } else {
                    CouponRegisterDialog dlg = new CouponRegisterDialog(InputCarryInfoActivity.this);
                    dlg.show();
                }
                break;

            // Clears every recipient field, the address, the zip code and the memo, and focuses
            // the name so a new destination can be entered.
            case R.id.radioRecvButton2:
                ((EditText) findViewById(R.id.editRecvName)).setText("");

                ((EditText) findViewById(R.id.editZipCode)).setText("");
                ((EditText) findViewById(R.id.editOrderDestAddr)).setText("");
                ((EditText) findViewById(R.id.editOrderDestAddr2)).setText("");

                ((EditText) findViewById(R.id.editRecvPhone1)).setText("");
                ((EditText) findViewById(R.id.editRecvPhone2)).setText("");
                ((EditText) findViewById(R.id.editRecvPhone3)).setText("");

                ((EditText) findViewById(R.id.editRecvTel1)).setText("");
                ((EditText) findViewById(R.id.editRecvTel2)).setText("");
                ((EditText) findViewById(R.id.editRecvTel3)).setText("");

                ((EditText) findViewById(R.id.editMemo)).setText("");

                ((EditText) findViewById(R.id.editRecvName)).requestFocus();
                break;

            case R.id.radioRecvButton3:
                // Address history needs a login, so guests get the prompt with the history type
                // recorded for onActivityResult.
                if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 0) {
                    LOGIN_DLG_TYPE = TYPE_DLG_ADDRHISTORY;
                    showLoginDlg(TYPE_DLG_ADDRHISTORY);
                } else {
                    if ((addr_List == null) || (addr_List.size() > 0)) {
                        OrderAddrHistoryDialog dlg = new OrderAddrHistoryDialog(InputCarryInfoActivity.this);
                        dlg.show();
                    } else {
                        Toast.makeText(InputCarryInfoActivity.this, "과거 배송지 정보가 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    /**
     * Overrides a base-class hook. It reloads the coupon list quietly, with no spinner and no
     * selection dialog afterwards.
     */
    @Override
    public void onDialogOKPressed() {
        new TaskGetCouponList(false).execute();
    }

    /**
     * Copies an address-history entry into the recipient form; empty values leave their fields
     * unchanged. The mobile number is only written when its first three characters are one of the
     * six listed prefixes, so 010-1234-5678 gives 010, 1234 and 5678.
     */
    public void onAddressSelected(Addr_Item item) {
        if (item.m_StrName.length() > 0)
            ((EditText) findViewById(R.id.editRecvName)).setText(item.m_StrName);

        if (item.m_StrAddr.length() > 0)
            ((EditText) findViewById(R.id.editOrderDestAddr)).setText(item.m_StrAddr);
        if (item.m_StrAddr2.length() > 0)
            ((EditText) findViewById(R.id.editOrderDestAddr2)).setText(item.m_StrAddr2);
        if (item.m_StrPost.length() > 0) {
            String strPost = item.m_StrPost.replace("-", "");
            ((EditText) findViewById(R.id.editZipCode)).setText(strPost);
        }

        if (item.m_StrMobile.length() > 0) {
            String strMobile2 = item.m_StrMobile;
            strMobile2.replaceAll("-", "");
            if (strMobile2 == null)
                return;

            if (strMobile2.length() < 3)
                return;

            String strMobile1 = "";
            String strMobile2_1 = "";
            String strMobile3= "";

            if (strMobile2.length() > 3) {
                strMobile1 = strMobile2.substring(0, 3);
            }

            if (strMobile2.length() > 7) {
                strMobile2_1 = strMobile2.substring(4, 8);
            }

            if (strMobile2.length() > 7) {
                strMobile3 = strMobile2.substring(9);
            }

            // Any other prefix returns here, which also skips the landline step below.
            if ((strMobile1.equals("010")) || (strMobile1.equals("011")) || (strMobile1.equals("016")) || (strMobile1.equals("017")) || (strMobile1.equals("018")) || (strMobile1.equals("019"))) {
                ((EditText) findViewById(R.id.editRecvPhone1)).setText(strMobile1);
                ((EditText) findViewById(R.id.editRecvPhone2)).setText(strMobile2_1);
                ((EditText) findViewById(R.id.editRecvPhone3)).setText(strMobile3);
            } else {
                return;
            }
        }

        if (item.m_StrPhone.length() > 0) {
            // The landline is split on hyphens and up to three parts are filled, so 02-123-4567
            // gives 02, 123 and 4567, and a number with no hyphen fills only the first part.
            String Phone[] = item.m_StrPhone.split("-");

            if (Phone.length > 0)
                ((EditText) findViewById(R.id.editRecvTel1)).setText(Phone[0]);

            if (Phone.length > 1)
                ((EditText) findViewById(R.id.editRecvTel2)).setText(Phone[1]);

            if (Phone.length > 2)
                ((EditText) findViewById(R.id.editRecvTel3)).setText(Phone[2]);
        }
    }

    /**
     * Loads the order summary. The spinner and parameters are set up on the UI thread, the HTTP
     * post runs in the background, and parsing happens back on the UI thread. On success it
     * replaces m_vtCarts and starts TaskGetCouponList, which dismisses the spinner. Any network,
     * server or parsing failure dismisses the spinner, shows a toast and finishes the activity.
     */
    private class TaskGetOrderInfo extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> paramList;

        String m_strRep = "";
        boolean m_bIsFailProc = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(InputCarryInfoActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            // The per-category totals and flags are reset before each load.
            m_lPrintCartCost = 0L;
            m_lFrameCartCost = 0L;
            m_lAccessoryCartCost = 0L;
            m_lSMBookCartCost = 0L;
            m_lDSBookCartCost = 0L;
            m_lFPBookCartCost = 0L;
            m_bPrintGB = false;
            m_bFrameGB = false;
            m_bAccessoryGB = false;
            m_bDSBookGB = false;
            m_bSMBookGB = false;
            m_bFPBookGB = false;

            GlobalStat myApp = (GlobalStat) getApplication();

            paramList = new ArrayList<>();
            paramList.add(new BasicNameValuePair("PrivateKey", myApp.getSessionKey()));
            paramList.add(new BasicNameValuePair("ordno", m_strOrderId));

            // UserId is sent only for login type 1; other types send the session key and order
            // number only.
            if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 1) {
                paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(InputCarryInfoActivity.this)));
            }

            m_bIsFailProc = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) != 0) {
                    // The points balance is read again here for any logged-in type. A value that
                    // cannot be parsed sets the failure flag just like a network error.
                    m_lSavedMoneyTotal = Long.parseLong(UtilsMe.getUserPoint(InputCarryInfoActivity.this));
                }

                m_strRep = Utils.postHttpSSL_euckr(InputCarryInfoActivity.this, "https://app.printshop.example:8443/API2/Order.asp", paramList);
            } catch (Exception err) {
                m_bIsFailProc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_bIsFailProc) {
                if (m_dlgWait != null)
                    m_dlgWait.dismiss();
                m_dlgWait = null;
                Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try {
                JSONObject jsonMain = new JSONObject(m_strRep);
                JSONObject jsonRoot = jsonMain.getJSONObject("paramset");
                if (jsonRoot.getString("rt").equals("success")) {
                    m_lOrderCost = jsonRoot.getLong("tordcost");
                    m_lOrderCount = jsonRoot.getInt("tordcnt");

                    m_lPostDeliveryCost_withoutCoupon = jsonRoot.getLong("postcost");
                    m_lDeliveryCost_withoutCoupon = jsonRoot.getLong("deliverycost");
                    m_strDeliveryGB = jsonRoot.getString("deliverygb");

                    // A deliverygb value of Y selects the delivery mode, and any other value
                    // selects the post mode.
                    if (m_strDeliveryGB.equals("Y")) {
                        m_nCarryKind = CARRY_DELIVERY;
                    } else{
                        m_nCarryKind = CARRY_POST;
                    };

                    // Both mode totals start without coupon effects, and the final total starts
                    // from the delivery total until setReducedPriceAndFinalPrice applies the
                    // active mode. For example, goods 30,000 with delivery 4,000 and post 3,000
                    // give 34,000 and 33,000.
                    m_lTotalCost_withDelivery = m_lOrderCost + m_lDeliveryCost_withoutCoupon;
                    m_lTotalCost_withPost = m_lOrderCost + m_lPostDeliveryCost_withoutCoupon;
                    m_lTotalCost = m_lTotalCost_withDelivery;

                    m_vtCarts.clear();

                    JSONArray jsonItemList = jsonRoot.getJSONArray("prdinfo");
                    for (int nn = 0; nn < jsonItemList.length(); nn++) {
                        JSONObject jsonItem = jsonItemList.getJSONObject(nn);
                        CartInfo item = new CartInfo(jsonItem);

                        m_vtCarts.add(item);
                    }

                    // The spinner is left open here; the coupon task dismisses it when it
                    // finishes.
                    new TaskGetCouponList(false).execute();
                } else {
                    if (m_dlgWait != null)
                        m_dlgWait.dismiss();
                    m_dlgWait = null;

                    // On a server error the activity is finished and the server message is still
                    // shown as a toast.
                    finish();

                    String strMsg = jsonRoot.getString("rtmsg");
                    Toast.makeText(InputCarryInfoActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception err) {
                err.printStackTrace();

                if (m_dlgWait != null)
                    m_dlgWait.dismiss();
                m_dlgWait = null;
                Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Fetches the usable coupons for this order. With bAfterLogin true it shows its own spinner
     * and afterwards opens the selection dialog; with false it only refreshes the list and the
     * cost section. It always dismisses m_dlgWait when done, and finishes the activity on a
     * network, server or parsing failure.
     */
    private class TaskGetCouponList extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> m_paramList;
        String m_strRep;
        boolean m_bIsFailed = false;

        boolean m_bIsAfterLogin = false;

        TaskGetCouponList(boolean bAfterLogin) {
            m_bIsAfterLogin = bAfterLogin;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_bIsAfterLogin) {
                if (m_dlgWait != null)
                    m_dlgWait.dismiss();
                m_dlgWait = new ProgressDialog(InputCarryInfoActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("잠시만 기다려주세요..");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            }

            GlobalStat myApp = (GlobalStat) getApplication();

            m_paramList = new ArrayList<>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", myApp.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("OrdNo", m_strOrderId));

            if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 1) {
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(InputCarryInfoActivity.this)));
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(InputCarryInfoActivity.this, "https://app.printshop.example:8443/API2/MyUsableCouponList.asp", m_paramList);
            } catch (Exception err) {
                err.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            if (m_bIsFailed) {
                Toast.makeText(InputCarryInfoActivity.this, "바로 여깁니다.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            try {
                JSONObject jsonMain = new JSONObject(m_strRep);
                JSONObject jsonRoot = jsonMain.getJSONObject("paramset");
                if (jsonRoot.getString("rt").equals("success")) {
                    JSONArray jsonCouponList = jsonRoot.getJSONArray("couponinfo");

                    int nCouponCnt = jsonRoot.getInt("couponcnt");

                    coupon_List.clear();
                    // The loop count comes from couponcnt, not from the array length, so couponcnt
                    // must not exceed the number of couponinfo entries; otherwise the outer catch
                    // finishes the activity.
                    for (int nn = 0; nn < nCouponCnt; nn++) {
                        JSONObject jsonCoupon = jsonCouponList.getJSONObject(nn);
                        try {
                            Usable_Coupon_Item item = new Usable_Coupon_Item(jsonCoupon);
                            coupon_List.add(item);
                        } catch (Exception err) {
                            String strMsg = jsonRoot.getString("rtmsg");
                            Toast.makeText(InputCarryInfoActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The cost section is redrawn after every coupon load, which also rebuilds the
                    // cart rows.
                    showCostInfo();

                    if (m_bIsAfterLogin) {
                        // Only the after-login path reacts to the list: an empty list unchecks the
                        // box, otherwise the selection dialog opens.
                        if (coupon_List.size() == 0) {
                            Toast.makeText(InputCarryInfoActivity.this, "사용가능한 쿠폰이 없습니다.", Toast.LENGTH_SHORT).show();
                            ((CheckBox) findViewById(R.id.coupon_Checkbox)).setChecked(false);
                        } else {
                            CouponSelectDialog couponDlg = new CouponSelectDialog(InputCarryInfoActivity.this);
                            couponDlg.show();
                        }
                    }
                } else {
                    String strMsg = jsonRoot.getString("rtmsg");
                    Toast.makeText(InputCarryInfoActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception err1) {
                err1.printStackTrace();
                Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * One order line parsed from a prdinfo entry; addprice and booktitle are optional and read
     * only when addprice is present. A missing required key shows a toast and finishes the
     * activity, and the item keeps the defaults for every field after that key.
     */
    private class CartInfo {
        String m_strCartNo = "";
        String m_strGroupCode = "";
        String m_strPrdName = "";
        String m_strOption = "";
        int m_lOrderCount = 0;
        long m_lCost = 0L;
        long m_lPrice = 0L;
        String m_strImageUrl = "";
        long m_lAddPrice = 0L;
        String m_strBookTitle = "";
        String m_strCategory = "";

        public CartInfo(JSONObject jsonItem) {
            try {
                // The cart number arrives as an int and is stored as text.
                m_strCartNo = Integer.toString(jsonItem.getInt("cartno"));
                m_strGroupCode = jsonItem.getString("groupcode");
                m_strPrdName = jsonItem.getString("prdnm");
                m_strOption = jsonItem.getString("opt");
                m_lOrderCount = jsonItem.getInt("ordcnt");
                m_lCost = jsonItem.getLong("cost");
                m_lPrice = jsonItem.getLong("price");
                if (jsonItem.has("addprice")) {
                    m_lAddPrice = jsonItem.getLong("addprice");
                    m_strBookTitle = jsonItem.getString("booktitle");
                }
                m_strImageUrl = jsonItem.getString("prdimg");
                m_strCategory = jsonItem.getString("category");
            } catch (Exception err) {
                err.printStackTrace();
                Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Closes this screen when the payment-finish broadcast arrives, which ends the flow started by
     * startPayActivity. onCreate registers it unless the early-return path is taken.
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            if ("com.inity.lguplusprint.payment_Finish".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Reads the launch extras. For every value other than 25 it builds the form, registers the
     * receiver and starts the order load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_input_carryinfo);

        m_nWhere = getIntent().getIntExtra("key_from_where", -1);
        m_strOrderId = getIntent().getStringExtra("key_order_no");

        // This path returns before initView, so none of the listeners, the cart vector, the
        // receiver or the network loads are set up.
        if (m_nWhere == 25)
            return;

        mActivity = InputCarryInfoActivity.this;
        m_vtCarts = new Vector<>();

        initView();

        IntentFilter passFilter = new IntentFilter();
        passFilter.addAction("com.inity.lguplusprint.payment_Finish");
        registerReceiver(myReceiver, passFilter);

        // The order load is the start of the data chain: order info, then the coupon list, then
        // the cost section.
        new TaskGetOrderInfo().execute();

        setGoogleAnalytics("배송정보 입력");
    }

    /**
     * Shows a prompt that cannot be cancelled, with its message chosen by dialog type; any other
     * type returns without a dialog. Login opens the login screen for a result, and Cancel just
     * closes the prompt.
     */
    private void showLoginDlg(int typeDlg) {
        int nMsgRes = -1;
        if (typeDlg == TYPE_DLG_SAVEMONEY) {
            nMsgRes = R.string.msg_can_use_savedmoney_after_login;
        } else if (typeDlg == TYPE_DLG_COUPON_REGISTER) {
            nMsgRes = R.string.msg_can_use_coupon_register_after_login;
        } else if (typeDlg == TYPE_DLG_COUPON_SELECT) {
            nMsgRes = R.string.msg_can_use_coupon_select_after_login;
        } else if (typeDlg == TYPE_DLG_ADDRHISTORY) {
            nMsgRes = R.string.msg_can_use_addrhistory_after_login;
        } else {
            return;
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        dlg.setMessage(getResources().getString(nMsgRes))
                .setCancelable(false)
                .setPositiveButton("로그인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLoginActivity();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        AlertDialog alert = dlg.create();

        alert.show();
    }

    private void startLoginActivity() {
        Intent intent = new Intent(InputCarryInfoActivity.this, LoginActivity.class);
        // The result returns to onActivityResult under REQ_CODE_LOGIN_DLG, where LOGIN_DLG_TYPE
        // decides what happens next.
        intent.putExtra("key_from_where", 30);
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_LOGIN_DLG);
    }

    /**
     * Checks the copied form values in screen order and stops at the first problem with a toast,
     * moving focus to the field for some checks. Both the orderer and recipient mobile numbers
     * must pass checkPhoneNumber. A positive total needs a payment kind, while a free order
     * without one defaults to C.
     */
    private boolean checkValidation() {
        //주문자 이름이 공란 검사
        if (m_strOrderName.trim().length() < 1) {
            Toast.makeText(InputCarryInfoActivity.this, "주문자 이름을 입력 하세요", Toast.LENGTH_SHORT).show();
            return false;
        }

        //주문자 번호 공란 체크
        if (m_strOrderPhone.trim().length() < 1) {
            Toast.makeText(InputCarryInfoActivity.this, "주문자 휴대전화번호를 입력 하세요", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 주문자 번호가 휴대전화번호 제대로 안넣은경우
        if (!checkPhoneNumber(((EditText) findViewById(R.id.editOrderPhone1)).getText().toString(),
                ((EditText) findViewById(R.id.editOrderPhone2)).getText().toString(),
                ((EditText) findViewById(R.id.editOrderPhone3)).getText().toString())) {
            Toast.makeText(InputCarryInfoActivity.this, "휴대전화 번호를 정확히 입력해주세요", Toast.LENGTH_SHORT).show();
            return false;
        }

        //주문자 이메일 공란 체크
        if (m_strOrderEmail.trim().length() < 1) {
            Toast.makeText(InputCarryInfoActivity.this, "주문자 이메일을 입력 하세요", Toast.LENGTH_SHORT).show();
            return false;
        }

        //수령인 이름 공란 체크
        if (m_strRecvName.trim().length() < 1) {
            Toast.makeText(InputCarryInfoActivity.this, "수령인 이름을 입력 하세요", Toast.LENGTH_SHORT).show();
            ((EditText) findViewById(R.id.editRecvName)).requestFocus();
            return false;
        }

        //배송지 주소 공란 체크
        if (m_strDestAddr.trim().length() < 1) {
            Toast.makeText(InputCarryInfoActivity.this, "배송지 주소를 입력 하세요", Toast.LENGTH_SHORT).show();
            ((EditText) findViewById(R.id.editOrderDestAddr)).requestFocus();
            return false;
        }

        //배송지 상세주소 공란 체크
        if (m_strDestAddrDetail.trim().length() < 1) {
            Toast.makeText(InputCarryInfoActivity.this, "배송지 상세주소를 입력 하세요", Toast.LENGTH_SHORT).show();
            ((EditText) findViewById(R.id.editOrderDestAddr2)).requestFocus();
            return false;
        }

        //주문자 이메일 공란시 기본값
        if (m_strOrderEmail.trim().length() < 1) {
            m_strOrderEmail = "-";
        }

        //이메일 유효성 검사
        if (!Utils.isValidEmail(m_strOrderEmail.trim())) {
            Toast.makeText(InputCarryInfoActivity.this, "이메일형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
            ((EditText) findViewById(R.id.editOrderEmail1)).requestFocus();
            return false;
        }

        //우편번호 체크
        if (m_strDestPostNum.trim().length() < 1) {
            Toast.makeText(InputCarryInfoActivity.this, "배송지 우편번호를 입력 하세요", Toast.LENGTH_SHORT).show();
            return false;
        }

        //수령인 핸드폰 번호 공란 체크
        if (m_strRecvPhone.trim().length() < 1) {
            Toast.makeText(InputCarryInfoActivity.this, "수령인 휴대전화번호를 입력 하세요", Toast.LENGTH_SHORT).show();
            return false;
        }

        //수령인 핸드폰 번호 유효성 체크
        if (!checkPhoneNumber(((EditText) findViewById(R.id.editRecvPhone1)).getText().toString(),
                ((EditText) findViewById(R.id.editRecvPhone2)).getText().toString(),
                ((EditText) findViewById(R.id.editRecvPhone3)).getText().toString())) {

            Toast.makeText(InputCarryInfoActivity.this, "휴대전화 번호를 정확히 입력해주세요", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (m_lTotalCost > 0) {
            if (m_strPayKind == null) {
                Toast.makeText(InputCarryInfoActivity.this, "결제방식을 선택하세요", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            if (m_strPayKind == null) {
                m_strPayKind = "C";
            }
        }

        return true;
    }

    /*
     * @Description : 주문자번호 셋팅
     * */
    private void setPhoneNumber() {
        /*주문자 번호 기본값 세팅*/
        try {
            // Fills the orderer phone parts from the stored mobile number. A null number, a number
            // shorter than three characters or one without a listed prefix leaves the fields
            // untouched, and any exception is only logged.
            String getUserMobile = UtilsMe.getUserMobile(InputCarryInfoActivity.this);

            if (getUserMobile == null)
                return;

            if (getUserMobile.length() < 3)
                return;

            String strMobile1 = "";
            String strMobile2 = "";
            String strMobile3 = "";
            // The first three characters must be one of the six listed prefixes, otherwise the
            // method returns without filling anything.
            if (getUserMobile.length() > 3) {
                strMobile1 = getUserMobile.substring(0, 3);
            }

            // The middle part runs up to the last hyphen, so "010-123-5678" gives "123" and "5678".
            int nLastHyphen = getUserMobile.lastIndexOf("-") > 3 ? getUserMobile.lastIndexOf("-") : 8;
            if (getUserMobile.length() > 7) {
                strMobile2 = getUserMobile.substring(4, nLastHyphen);
            }

            if (getUserMobile.length() > 7) {
                strMobile3 = getUserMobile.substring(nLastHyphen + 1);
            }

            if ((strMobile1.equals("010")) || (strMobile1.equals("011")) || (strMobile1.equals("016")) || (strMobile1.equals("017")) || (strMobile1.equals("018")) || (strMobile1.equals("019"))) {
                ((EditText) findViewById(R.id.editOrderPhone1)).setText(strMobile1);
                ((EditText) findViewById(R.id.editOrderPhone2)).setText(strMobile2);
                ((EditText) findViewById(R.id.editOrderPhone3)).setText(strMobile3);
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * @Description : 휴대전화번호의 유효성 체크
     * */
    private boolean checkPhoneNumber(String strNumber1, String strNumber2, String strNumber3) {
        // Accepts only the six listed prefixes, and does not check whether the parts are digits.
        // For example, 010/1234/5678 and 011/123/4567 pass, while 02/1234/5678 and 010/12/5678
        // fail.
        if ((strNumber1.equals("010")) || (strNumber1.equals("011")) || (strNumber1.equals("016")) || (strNumber1.equals("017")) || (strNumber1.equals("018")) || (strNumber1.equals("019"))) {
            // 010xxxxxxxx에서의 두번째 번호가 3 혹은 4자리이다.
            if ((strNumber2.length() != 3) && (strNumber2.length() != 4)) {
                return false;
            }

            // 010xxxxxxxx에서의 세번째 번호가 4자리이다.
            if (strNumber3.length() != 4)
                return false;
        } else {
            return false;
        }

        return true;
    }

    /*
     * @Description : 주문금액 정보 표시
     * */
    private void showCostInfo() {
        // Redraws the cost section: the header count and goods total, the collapsed cart rows, the
        // points and payment listeners, the goods total and points balance, and finally the final
        // price. It runs after every coupon load and after a login.
        LayoutInflater infalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 주문내역상세 접기/펼치기
        ((RelativeLayout) findViewById(R.id.layoutOrderTitle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the title flips between showing and hiding the cart rows and swaps
                // the arrow icon.
                isDropedDown = !isDropedDown;

                if (isDropedDown) {
                    layoutCartList.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.imageDropDown)).setImageResource(R.drawable.arrow_up_red);
                } else {
                    layoutCartList.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageDropDown)).setImageResource(R.drawable.arrow_down_red);
                }
            }
        });

        DecimalFormat format = new DecimalFormat("#,##0");

        //주문상세 갯수
        ((TextView) findViewById(R.id.txtOrderList)).setText(Html.fromHtml(String.format("주문리스트 확인 : 총 <font color='red'>%d</font>개 | <font color='red'>%s</font>원", m_vtCarts.size(), format.format(m_lOrderCost))));
        (findViewById(R.id.layoutOrderTitle)).setVisibility(View.VISIBLE);
        // The list is collapsed and its arrow reset on every redraw.
        layoutCartList.setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.imageDropDown)).setImageResource(R.drawable.arrow_down);

        layoutCartList.removeAllViews();
        for (int nn = 0; nn < m_vtCarts.size(); nn++) {
            CartInfo item = m_vtCarts.get(nn);

            View cartView = infalter.inflate(R.layout.row_order_list, null);
            String strUnit = "개";
            // The unit suffix depends on category and group code: a category below 400 in group
            // 100 uses 장, group 400 uses 권, and everything else uses 개. The category must be
            // numeric, or parseInt throws.
            if ((Integer.parseInt(item.m_strCategory) < 400) && (item.m_strGroupCode.equals("100")))
                strUnit = "장";
            else if (item.m_strGroupCode.equals("400"))
                strUnit = "권";

            if (item.m_strOption.equals(""))
                ((TextView) cartView.findViewById(R.id.txtPrdNameAndCnt)).setText(item.m_strPrdName + " " + String.format("%d", item.m_lOrderCount) + strUnit);
            else
                ((TextView) cartView.findViewById(R.id.txtPrdNameAndCnt)).setText(item.m_strPrdName + " [" + item.m_strOption + "] " + String.format("%d", item.m_lOrderCount) + strUnit);

            ((TextView) cartView.findViewById(R.id.txtSpec)).setText(format.format(item.m_lPrice) + "원");

            ImageView image = (ImageView) cartView.findViewById(R.id.imageCart);
            if (item.m_strImageUrl.contains("http://")) {
                imageLoader.displayImage(item.m_strImageUrl, image, options);
            } else {
                imageLoader.displayImage("https://app.printshop.example:8443/" + item.m_strImageUrl, image, options);
            }

            // The last row hides its divider.
            if (nn == (m_vtCarts.size() - 1)) {
                LinearLayout layoutDivider = (LinearLayout) cartView.findViewById(R.id.layoutDivider);
                layoutDivider.setVisibility(View.GONE);
            }

            layoutCartList.addView(cartView);
        }

        //사용할인
        // 포인트
        EditText editSavedMoneyUse = (EditText) findViewById(R.id.editMileague);
        editSavedMoneyUse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box means no points, and the price is recomputed at once.
                if ((s == null) || (s.toString().equals(""))) {
                    m_lSavedMoneyUse = 0;
                    setReducedPriceAndFinalPrice();
                    return;
                }
                try {
                    // The cap is the total for the active mode: the post total in post mode,
                    // otherwise the delivery total.
                    long lTotalCost = m_lTotalCost_withDelivery;
                    if( m_nCarryKind == CARRY_POST)
                      lTotalCost = m_lTotalCost_withPost;
                    long lInputPoint = Long.parseLong(s.toString().replaceAll(",", ""));

                    // 입력값이 동일하면 리턴
                    if (lInputPoint == oldInputPoint)
                        return;

                    oldInputPoint = lInputPoint;

                    // Points plus coupon may not exceed the total, and points may not exceed the
                    // balance. For example, with a total of 30,000 and a coupon of 5,000, an input
                    // of 28,000 becomes 25,000, and an input of 10,000 against a balance of 8,000
                    // becomes 8,000 with a toast.
                    if (lInputPoint + m_lCouponCost > lTotalCost) {
                        if (m_lCouponCost >= lTotalCost) {
                            m_lSavedMoneyUse = 0;
                        } else {
                            m_lSavedMoneyUse = lTotalCost - m_lCouponCost;
                        }
                    } else if (lInputPoint > m_lSavedMoneyTotal) {

                        //사용가능 적립금보다 큼
                        Toast.makeText(InputCarryInfoActivity.this, "보유적립금보다 사용적립금이 큽니다!", Toast.LENGTH_SHORT).show();
                        m_lSavedMoneyUse = m_lSavedMoneyTotal;

                    } else {
                        m_lSavedMoneyUse = lInputPoint;
                    }

                    DecimalFormat format1 = new DecimalFormat("###,###");

                    ((EditText) findViewById(R.id.editMileague)).setText(format1.format(m_lSavedMoneyUse));
                    ((EditText) findViewById(R.id.editMileague)).setSelection(s.length());
                    setReducedPriceAndFinalPrice();
                } catch (Exception e) {
                    // 잘못된 입력은 무시
                    return;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 카드결제
        ((RadioButton) findViewById(R.id.radioCardPay)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each payment radio button records its kind only when it becomes checked.
                if (isChecked)
                    m_strPayKind = "C";
            }
        });

        // 무통장
        ((RadioButton) findViewById(R.id.radioAccountMove)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    m_strPayKind = "A";
            }
        });

        // 휴대폰 결제
        ((RadioButton) findViewById(R.id.radioPhonePay)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    m_strPayKind = "M";
            }
        });

        // 빌링 결제
        ((RadioButton) findViewById(R.id.radioNoBank)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Billing explicitly unchecks the other three payment buttons.
                    m_strPayKind = "B";
                    ((RadioButton) findViewById(R.id.radioCardPay)).setChecked(false);
                    ((RadioButton) findViewById(R.id.radioAccountMove)).setChecked(false);
                    ((RadioButton) findViewById(R.id.radioPhonePay)).setChecked(false);
                }
            }
        });

        //상품금액
        ((TextView) findViewById(R.id.txtProductCost)).setText(String.format("%s원", format.format(m_lOrderCost)));
        ((TextView) findViewById(R.id.txtSavedPoint)).setText(Html.fromHtml(String.format("Point(보유 마일리지 : <font color='red'>%s</font>P)", format.format(m_lSavedMoneyTotal))));

        setReducedPriceAndFinalPrice();
    }

    /*
     * @Description : 최종결제금액
     * */
    private void setReducedPriceAndFinalPrice() {
        //보유적립금, 할인쿠폰 금액이 토탈금액을 넘었을 경우
        if( m_nCarryKind == CARRY_POST) {
            // Recomputes for the post mode; every other kind uses the delivery branch. First the
            // points are trimmed so coupon plus points fit the total from the previous
            // calculation. With total 20,000, coupon 5,000 and points 18,000, the excess is 3,000
            // and the points become 15,000; an excess at least as large as the points sets them to
            // 0. The box is updated to match.
            if (m_lCouponCost + m_lSavedMoneyUse > m_lTotalCost_withPost) {
                if ((m_lCouponCost + m_lSavedMoneyUse > m_lTotalCost_withPost)) {
                    long lMinus = m_lCouponCost + m_lSavedMoneyUse - m_lTotalCost_withPost;
                    if (lMinus < m_lSavedMoneyUse) {
                        m_lSavedMoneyUse -= lMinus;
                    } else {
                        m_lSavedMoneyUse = 0L;
                    }
                    ((EditText) findViewById(R.id.editMileague)).setText(String.valueOf(m_lSavedMoneyUse));
                }
            }


            // The coupon's post fee replaces the plain one only when the box is checked and a
            // coupon fee is known, meaning it is not -1.
            if (m_bUseCoupon && (m_lPostDeliveryCost_Coupon != -1)) {
                m_lDeliveryCost = m_lPostDeliveryCost_Coupon;
            } else {
                m_lDeliveryCost = m_lPostDeliveryCost_withoutCoupon;
            }

            // The mode total is rebuilt from goods plus this fee, the discount is capped at it,
            // and the final total is floored at 0. For example, goods 30,000, fee 3,000, coupon
            // 5,000 and points 10,000 give a discount of 15,000 and a total of 18,000.
            m_lTotalCost_withPost = m_lOrderCost + m_lDeliveryCost;
            m_lDiscountCost = Math.min(m_lCouponCost + m_lSavedMoneyUse, m_lTotalCost_withPost); /*할인금액 = 보유적립금,할인쿠폰 금액 (결제금액 이내)*/
            m_lTotalCost = Math.max(m_lTotalCost_withPost - m_lDiscountCost, 0L);
        } else {

            // The same steps for the delivery mode, using its own fees and total.
            if (m_lCouponCost + m_lSavedMoneyUse > m_lTotalCost_withDelivery) {
                if ((m_lCouponCost + m_lSavedMoneyUse > m_lTotalCost_withDelivery)) {
                    long lMinus = m_lCouponCost + m_lSavedMoneyUse - m_lTotalCost_withDelivery;
                    if (lMinus < m_lSavedMoneyUse) {
                        m_lSavedMoneyUse -= lMinus;
                    } else {
                        m_lSavedMoneyUse = 0L;
                    }
                    ((EditText) findViewById(R.id.editMileague)).setText(String.valueOf(m_lSavedMoneyUse));
                }
            }

            if (m_bUseCoupon && (m_lDeliveryCost_Coupon != -1)) {
                m_lDeliveryCost = m_lDeliveryCost_Coupon;
            } else {
                m_lDeliveryCost = m_lDeliveryCost_withoutCoupon;
            }
            m_lTotalCost_withDelivery = m_lOrderCost + m_lDeliveryCost;
            m_lDiscountCost = Math.min(m_lCouponCost + m_lSavedMoneyUse, m_lTotalCost_withDelivery); /*할인금액 = 보유적립금,할인쿠폰 금액 (결제금액 이내)*/
            m_lTotalCost = Math.max(m_lTotalCost_withDelivery - m_lDiscountCost, 0L);
        }

        // A zero discount is shown without the minus sign, for example 0원, while 5000 shows as -
        // 5,000원.
        if (m_lDiscountCost == 0) {
            ((TextView) findViewById(R.id.txtReducedCost)).setText(String.format("%s%s원", "", commaFormatter.format(m_lDiscountCost)));
        } else {
            ((TextView) findViewById(R.id.txtReducedCost)).setText(String.format("%s%s원", "- ", commaFormatter.format(m_lDiscountCost)));
        }

        ((TextView) findViewById(R.id.txtDeliveryCost)).setText(String.format("%s원", (commaFormatter.format(m_lDeliveryCost))));
        ((TextView) findViewById(R.id.txtTotalCost)).setText(String.format("%s원", (commaFormatter.format(m_lTotalCost))));
    }

    /*
     * @Description : 사용한 쿠폰 체크
     * */
    public void couponSelected(int nCouponIndex) {
        // Applies a coupon choice. An index of -1 means nothing has been picked yet, so it opens
        // the selection dialog, or unchecks the box when there are no coupons. An index of -2
        // keeps the current state and only unchecks the box when no coupon was ever chosen. Any
        // other value indexes coupon_List and must be in range.
        if (nCouponIndex == -1) {
            if (coupon_List.size() == 0) {
                Toast.makeText(InputCarryInfoActivity.this, "사용가능한 쿠폰이 없습니다.", Toast.LENGTH_SHORT).show();
                ((CheckBox) findViewById(R.id.coupon_Checkbox)).setChecked(false);
            } else {
                CouponSelectDialog dlg = new CouponSelectDialog(InputCarryInfoActivity.this);
                dlg.show();
            }
            return;
        } else if (nCouponIndex == -2) {
            if (m_nSelectedCouponIndex == -1)
                ((CheckBox) findViewById(R.id.coupon_Checkbox)).setChecked(false);
            return;
        }

        // The index is stored before setChecked below, because that call can run the checkbox
        // listener, which calls back here with m_nSelectedCouponIndex.
        m_nSelectedCouponIndex = nCouponIndex;
        Usable_Coupon_Item item = coupon_List.get(m_nSelectedCouponIndex);

        m_strCouponCode = item.couponCode;
        ((Button) findViewById(R.id.btnCouponSelect)).setText(item.couponName);
        // setChecked(true) runs the listener only if the box was unchecked. That sets m_bUseCoupon
        // and calls this method again with the same index, which repeats these assignments and
        // stops, because the box is then already checked.
        m_lCouponCost = item.useCouponCost;
        ((CheckBox) findViewById(R.id.coupon_Checkbox)).setChecked(true);

        // Stores the coupon's fees for both modes; setReducedPriceAndFinalPrice picks the one for
        // the active mode.
        m_lDeliveryCost_Coupon = item.deliveryCost; //쿠폰사용시 딜리버리 금액
        m_lPostDeliveryCost_Coupon = item.postCost; //쿠폰사용시 택배비용

        setReducedPriceAndFinalPrice();
    }

    /*
     * @Description : 주문정보 발송
     * */
    private class TaskSendOrder extends AsyncTask<Void, Void, Void> {
        /**
         * Posts the completed form as the final order. On success it moves to payment with the
         * order id the server returns. Failures only show a toast and leave the screen open,
         * unlike the load tasks, which finish the activity.
         */
        List<NameValuePair> paramList;
        String m_strRep = "";
        boolean m_bIsFailProc = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(InputCarryInfoActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat myApp = (GlobalStat) getApplication();

            paramList = new ArrayList<>();
            paramList.add(new BasicNameValuePair("OrdNo", m_strOrderId));
            paramList.add(new BasicNameValuePair("PrivateKey", myApp.getSessionKey()));
            paramList.add(new BasicNameValuePair("OrdName", m_strOrderName));
            paramList.add(new BasicNameValuePair("OrdMobile", m_strOrderPhone));
            // A blank landline or memo is sent as '-', and both OrdPhone and RecPhone carry the
            // recipient landline.
            paramList.add(new BasicNameValuePair("OrdPhone", (m_strRecvTel.trim().length() < 1) ? "-" : m_strRecvTel));
            paramList.add(new BasicNameValuePair("OrdEmail", m_strOrderEmail));
            paramList.add(new BasicNameValuePair("RecName", m_strRecvName));
            paramList.add(new BasicNameValuePair("RecPost", m_strDestPostNum));
            paramList.add(new BasicNameValuePair("RecAddr", m_strDestAddr));
            paramList.add(new BasicNameValuePair("RecAddrDetail", m_strDestAddrDetail));
            paramList.add(new BasicNameValuePair("RecAddr2", String.format("%s", m_strRecvAddr2)));
            paramList.add(new BasicNameValuePair("RecMobile", m_strRecvPhone));
            paramList.add(new BasicNameValuePair("RecPhone", (m_strRecvTel.trim().length() < 1) ? "-" : m_strRecvTel));
            paramList.add(new BasicNameValuePair("Memo", (m_strMemo.trim().length() < 1) ? "-" : m_strMemo));
            // DeliveryGB is the numeric carry kind, which is 1 or 2 after a successful load.
            paramList.add(new BasicNameValuePair("DeliveryGB", String.valueOf(m_nCarryKind)));
            paramList.add(new BasicNameValuePair("CouponCode", m_strCouponCode));
            paramList.add(new BasicNameValuePair("DeliveryCost", String.valueOf(m_lDeliveryCost)));

            // The user id and points used are sent only for login type 1.
            if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 1) {
                paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(InputCarryInfoActivity.this)));
                paramList.add(new BasicNameValuePair("UsePoint", String.valueOf(m_lSavedMoneyUse)));
            }

            m_bIsFailProc = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(InputCarryInfoActivity.this, "https://app.printshop.example:8443/API2/OrderSend.asp", paramList);
            } catch (Exception err) {
                Log.e("error", err.getLocalizedMessage());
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
                Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject jsonMain = new JSONObject(m_strRep);
                JSONObject jsonRoot = jsonMain.getJSONObject("paramset");

                if (jsonRoot.getString("rt").equals("success")) {
                    String strOrderNo = jsonRoot.getString("orderid");
                    // The server-issued order id is passed to the payment screen together with
                    // this screen's order number.
                    startPayActivity(strOrderNo);
                } else {
                    String strMsg = jsonRoot.getString("rtmsg");
                    Toast.makeText(InputCarryInfoActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception err) {
                err.printStackTrace();
                Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Sends the broadcast, forces pay kind B for a zero total, and opens the payment screen with
     * the kind, the server order id and this order number. This activity stays open until the
     * payment-finish broadcast closes it.
     */
    private void startPayActivity(String strOrderNo) {
        sendBroadcast(new Intent("com.inity.lguplusprint.directOrder_Verify_Finish"));

        // 주문금액이 0원일경우 결제방식을 B로 설정
        if (m_lTotalCost == 0) {
            m_strPayKind = "B";
        }
        Intent intent;

        intent = new Intent(InputCarryInfoActivity.this, SmartXPayActivity.class);
        intent.putExtra("key_pay_kind", m_strPayKind);
        intent.putExtra("key_order_id", strOrderNo);
        intent.putExtra("key_order_no", m_strOrderId);
        startActivity(intent);
    }

    /**
     * One usable coupon parsed from couponinfo. A missing key stops parsing there and leaves the
     * remaining fields null or 0; the exception is only logged. useCouponCost is the discount that
     * couponSelected applies, and deliveryCost and postCost are the fees used while the coupon is
     * active.
     */
    public class Usable_Coupon_Item {
        //쿠폰명, 쿠폰코드, 할인금액, 총결제 예정금액, 만료일자, 이용가능 여부
        public String couponName, couponCode, totalCost, realCost, expireDay, usegb;
        //최고한도가격, 최소한도가격, 할인타입, 딜리버리여부
        public String maxprice, minprice, distype, deliverygb;
        public int useCouponCost, postCouponCost, deliveryCost, postCost;

        public Usable_Coupon_Item(JSONObject jsonCoupon) {
            try {
                this.couponName = jsonCoupon.getString("couponname");
                this.couponCode = jsonCoupon.getString("couponcode");
                this.totalCost = jsonCoupon.getString("totalcost");
                this.realCost = jsonCoupon.getString("realcost");
                this.expireDay = jsonCoupon.getString("expireday");
                this.deliverygb = jsonCoupon.getString("deliverygb");
                this.minprice = jsonCoupon.getString("minprice");
                this.distype = jsonCoupon.getString("distype");
                this.maxprice = jsonCoupon.getString("maxprice");
                this.useCouponCost = jsonCoupon.getInt("usecouponcost");
                this.postCouponCost = jsonCoupon.getInt("pusecouponcost");
                this.deliveryCost = jsonCoupon.getInt("deliverycost");
                this.postCost = jsonCoupon.getInt("postcost");
                this.usegb = jsonCoupon.getString("usegb");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getDateText() {
            return this.expireDay;
        }

        public String getConditionText() {
            // A limit of "0" means there is no bound on that side. For example, min 10000 with max
            // 0 gives the at-least text for 10000, and both 0 give 제한없음.
            if (this.maxprice.equals("0")) {
                if (this.minprice.equals("0"))
                    return "제한없음";
                else
                    return "주문금액\n" + this.minprice + "원 이상";
            } else {
                if (this.minprice.equals("0"))
                    return "주문금액\n" + this.maxprice + "원 이하";
                else
                    return "주문금액\n" + this.minprice + "원 이상\n" + this.maxprice + "원 이하";
            }
        }

        public String getDescriptionText() {
            // Applies the same bounds rule as getConditionText, as a single-line sentence.
            if (this.maxprice.equals("0")) {
                if (this.minprice.equals("0"))
                    return "제한없음";
                else
                    return this.minprice + "원 이상 구매시 사용가능";
            } else {
                if (this.minprice.equals("0"))
                    return this.maxprice + "원 이하 구매시 사용가능";
                else
                    return this.minprice + "원 이상, " + this.maxprice + "원 이하 구매시 사용가능";
            }
        }

        public String getAvailableText() {
            // A deliverygb value of Y selects the first text.
            if (this.deliverygb.equals("Y")) { /*쿠폰중복사용가능*/
                return "(타쿠폰과 중복 사용가능)";
            } else {
                return "(타쿠폰과 중복 사용불가능)";
            }
        }

        public String getUsageText() {
            return "";
        }
    }

    /**
     * Rejects an edit when the text it would produce falls outside the range, and the bounds may
     * be given in either order.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The candidate is the old text with the new characters appended. With a range of
                // 0 to 100, typing 5 after 9 reads as 95 and passes, while 9 after 99 reads as 999
                // and returns an empty string, which drops the input. Input that is not a number
                // is dropped the same way.
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // The bounds work in either order, so (100, 0) accepts the same values as (0, 100).
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
