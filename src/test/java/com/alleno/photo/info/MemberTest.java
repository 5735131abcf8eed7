/*
 * Tests the member screens: sign-up, log in and out, password change and recovery, info change,
 * leaving, guest entry and My Page's points and coupons. The shared helpers open screens by taking
 * the intent an activity started and launching it by hand. They also fill fields and read toasts,
 * resetting them so each check sees a fresh message. Login state is read through UtilsMe's login
 * type: 1 for a member, 2 for a guest and 0 after log out. Each signUp call registers a new server
 * member, so every test uses its own email.
 */
package com.alleno.photo.info;

import com.alleno.photo.ShopTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.IntroActivity;
import com.alleno.photo.R;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.dialog.DialogFindArea2;
import com.alleno.photo.ui.LoginDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Member jobs: sign up, log in and out, find password, change info and password, leave. */
@RunWith(ShopTestRunner.class)
public class MemberTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Asserts the started screen's class before launching it, so a wrong screen fails here rather
     * than as a cast error.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = AppTestSupport.waitForStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return AppTestSupport.launch(type, next);
    }

    /** Signs up from the login screen's sign-up button; returns the screen that greets the new member. */
    static Activity signUp(String email, String pwd, String name) {
        // The filled form itself is returned, and the greeting screen is whatever it starts next;
        // callers take it with next or waitForStarted.
        SignUpActivity su = signUpForm(email, pwd, name);
        click(su, R.id.btn_SignUp1);
        return su;
    }

    /** The sign-up screen opened from the login screen, filled in with every agreement ticked. */
    static SignUpActivity signUpForm(String email, String pwd, String name) {
        LoginActivity login = AppTestSupport.launch(LoginActivity.class, new Intent());
        click(login, R.id.btn_SignUp);
        SignUpActivity su = next(login, SignUpActivity.class);
        type(su, R.id.email_Text_Sign, email);
        type(su, R.id.name_Text_Sign, name);
        type(su, R.id.password_Text_Sign, pwd);
        type(su, R.id.passwordConfirm_Text_Sign, pwd);
        type(su, R.id.editMobile1, "010");
        type(su, R.id.editMobile2, "1234");
        type(su, R.id.editMobile3, "5678");
        ((android.widget.CheckBox) su.findViewById(R.id.agree_total_Checkbox)).setChecked(true);
        return su;
    }

    @Test
    public void signUpChecksTheIdShowsTheTermsAndGreetsTheNewMember() {
        LoginActivity login = AppTestSupport.launch(LoginActivity.class, new Intent());
        click(login, R.id.btn_SignUp);
        SignUpActivity su = next(login, SignUpActivity.class);
        // The login screen's fields are still checked after the sign-up screen has opened over it.
        AppTestSupport.assertShown(login, R.id.email_Text, R.id.password_Text);
        AppTestSupport.assertShown(su, R.id.email_Text_Sign, R.id.name_Text_Sign, R.id.password_Text_Sign, R.id.passwordConfirm_Text_Sign,
                R.id.editMobile1, R.id.editMobile2, R.id.editMobile3, R.id.option_Button1, R.id.option_Button2);

        click(su, R.id.option_Button1);
        Dialog terms = ShadowDialog.getLatestDialog();
        // The terms dialog's text arrives later, so the wait is on its length before closing.
        AppTestSupport.waitFor(() -> ((TextView) terms.findViewById(R.id.contentView)).getText().length() > 0);
        terms.findViewById(R.id.btn_close).performClick();

        // Sign-up stays disabled while the agreements are unticked.
        assertFalse(su.findViewById(R.id.btn_SignUp1).isEnabled());
        type(su, R.id.email_Text_Sign, "new@example.com");
        // The duplicate check fills text_ValidEmail once the server answers.
        click(su, R.id.buttonCheckSame);
        TextView valid = su.findViewById(R.id.text_ValidEmail);
        AppTestSupport.waitFor(() -> valid.getText().length() > 0);
        assertEquals("사용 가능한 아이디입니다.", valid.getText().toString());

        // A full sign-up on a new form with the same email that was just checked.
        SignUpActivity done = (SignUpActivity) signUp("new@example.com", "pw1234", "홍길동");
        LoggedInActivity greet = next(done, LoggedInActivity.class);
        assertEquals(1, UtilsMe.getUserLoginType(greet));
        assertEquals("홍길동", ((TextView) greet.findViewById(R.id.text_UserName)).getText().toString());
        ListView coupons = greet.findViewById(R.id.loggedin_Coupon_Listview);
        // A new member's greeting lists at least one coupon.
        AppTestSupport.waitFor(() -> coupons.getAdapter().getCount() > 0);

        // Rechecking the same email on the first form now reports it as taken.
        click(su, R.id.buttonCheckSame);
        AppTestSupport.waitFor(() -> valid.getText().toString().startsWith("이미"));
    }

    @Test
    public void signUpWithTheEventAgreementUntickedKeepsTheRequiredOnesAndIsRecordedAsDeclined() throws Exception {
        SignUpActivity su = signUpForm("noevent@example.com", "pw1234", "이영희");
        // Unticking the third option must leave options 1 and 2 ticked and sign-up enabled.
        click(su, R.id.option_Checkbox3);
        assertTrue(((CheckBox) su.findViewById(R.id.option_Checkbox1)).isChecked());
        assertTrue(((CheckBox) su.findViewById(R.id.option_Checkbox2)).isChecked());
        assertTrue(su.findViewById(R.id.btn_SignUp1).isEnabled());

        click(su, R.id.btn_SignUp1);
        AppTestSupport.waitForStarted(su);
        JSONObject member = AppTestSupport.post("MemberInfo.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey(), "UserId", "noevent@example.com");
        // The one event agreement governs both the email and SMS flags, so both are stored as N.
        assertEquals("N", member.getString("emailrecgb"));
        assertEquals("N", member.getString("smsrecgb"));
    }

    static void logOut() {
        SettingActivity setting = AppTestSupport.launch(SettingActivity.class, new Intent());
        click(setting, R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm button before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Log out ends the screen with result code 101, the same code a password change sends.
        assertEquals(101, shadowOf(setting).getResultCode());
        assertEquals(0, UtilsMe.getUserLoginType(setting));
    }

    static LoginActivity logIn(LoginActivity login, String email, String pwd) {
        type(login, R.id.email_Text, email);
        type(login, R.id.password_Text, pwd);
        // Clearing toasts first stops an old toast from ending the wait early.
        ShadowToast.reset();
        click(login, R.id.btn_Login);
        // Returns on either outcome: a toast for a refusal or a finishing screen for success.
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || login.isFinishing());
        return login;
    }

    @Test
    public void logInFromTheLoginDialogIsKeptForReloginAndLogOutEndsIt() {
        Activity su = signUp("login@example.com", "pw1234", "김철수");
        // The sign-up must finish before logOut, so the log-in below starts from a logged-out
        // state.
        AppTestSupport.waitForStarted(su);
        logOut();

        SettingActivity setting = AppTestSupport.launch(SettingActivity.class, new Intent());
        assertEquals(android.view.View.VISIBLE, setting.findViewById(R.id.btn_login).getVisibility());
        LoginDialog dialog = new LoginDialog(setting);
        dialog.show();
        dialog.findViewById(R.id.btn_Login).performClick();
        assertEquals(LoginDialog.TYPE_LOGIN, dialog.DISMISS_TYPE);
        LoginActivity login = next(setting, LoginActivity.class);

        // Empty fields are refused as an unregistered id.
        logIn(login, "", "");
        assertEquals("가입되지 않은 아이디입니다.", ShadowToast.getTextOfLatestToast());
        logIn(login, "login@example.com", "wrong");
        assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        // Failed attempts leave the login type at 0.
        assertEquals(0, UtilsMe.getUserLoginType(login));

        logIn(login, "login@example.com", "pw1234");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("login@example.com", UtilsMe.getUserID(login));

        // the next start logs in again from what was stored
        GlobalStat.getInstance().setUsername("");
        IntroActivity intro = AppTestSupport.launch(IntroActivity.class, new Intent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitForStarted(intro);
        assertEquals(1, UtilsMe.getUserLoginType(intro));
        assertEquals("김철수", UtilsMe.getUserName(intro));

        logOut();
        // Logging out also clears the stored id to empty.
        assertEquals("", UtilsMe.getUserID(login));
    }

    static String waitToast() {
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String t = ShadowToast.getTextOfLatestToast();
        // Resetting after the read makes the next call wait for a new toast.
        ShadowToast.reset();
        return t;
    }

    static MyPageActivity signedUpMyPage(String email, String pwd, String name) {
        Activity su = signUp(email, pwd, name);
        // Waiting for the greeting's start makes sure sign-up finished before My Page opens.
        AppTestSupport.waitForStarted(su);
        return AppTestSupport.launch(MyPageActivity.class, new Intent());
    }

    @Test
    public void changeInfoWithTheAddressSearchIsStoredAndSentToTheServer() {
        MyPageActivity my = signedUpMyPage("info@example.com", "pw1234", "이영희");
        click(my, R.id.btn_personal_infor);
        ChangeUserInfoActivity ch = next(my, ChangeUserInfoActivity.class);
        AppTestSupport.assertShown(ch, R.id.editPost, R.id.editAddr, R.id.editAddrDetail, R.id.editMobile1, R.id.editMobile2,
                R.id.editMobile3, R.id.editEmail1, R.id.editEmail2);
        // The sign-up's 1234 and the email's local part are filled in before any change.
        assertEquals("1234", ((EditText) ch.findViewById(R.id.editMobile2)).getText().toString());
        assertEquals("info", ((EditText) ch.findViewById(R.id.editEmail1)).getText().toString());

        ShadowToast.reset();
        click(ch, R.id.btn_Change);
        // The zip code is checked before anything else on a blank address.
        assertEquals("우편번호를 입력하세요.", waitToast());

        click(ch, R.id.buttonPostnum);
        Dialog find = null;
        // The last DialogFindArea2 shown, as in CheckoutTest.last.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DialogFindArea2) find = d;
        AppTestSupport.assertShown(find.getWindow().getDecorView(), R.id.editKey);
        ((EditText) find.findViewById(R.id.editKey)).setText("테");
        find.findViewById(R.id.btnFind).performClick();
        // A one-character key is refused before any search.
        assertEquals("검색키를 두글자이상 입력해주세요.", waitToast());
        ((EditText) find.findViewById(R.id.editKey)).setText("테헤란로");
        find.findViewById(R.id.btnFind).performClick();
        ListView found = find.findViewById(R.id.lstAddrs);
        AppTestSupport.waitFor(() -> found.getAdapter().getCount() == 2);
        // The second result is picked; idling lets the screen take its zip and street.
        shadowOf(found).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("06236", ((EditText) ch.findViewById(R.id.editPost)).getText().toString());
        assertTrue(((EditText) ch.findViewById(R.id.editAddr)).getText().toString().contains("테헤란로 152"));
        type(ch, R.id.editAddrDetail, "3층");
        type(ch, R.id.editMobile2, "9876");
        click(ch, R.id.btn_Change);
        assertEquals("회원정보가 수정되었습니다.", waitToast());
        assertTrue(ch.isFinishing());
        // The three mobile parts are stored joined with dashes: 010, 9876 and 5678.
        assertEquals("010-9876-5678", UtilsMe.getUserMobile(ch));

        // what the server kept comes back at the next log in
        UtilsMe.setUserAddrdetail(ch, "");
        LoginActivity login = logIn(AppTestSupport.launch(LoginActivity.class, new Intent()), "info@example.com", "pw1234");
        assertTrue(login.isFinishing());
        assertEquals("3층", UtilsMe.getUserAddrdetail(login));
        assertEquals("06236", UtilsMe.getUserZipcode(login));
    }

    @Test
    public void changePasswordRefusesAMismatchThenLogsOutAndTheNewPasswordWorks() {
        MyPageActivity my = signedUpMyPage("pwd@example.com", "old123", "박민수");
        click(my, R.id.img_Setting);
        SettingActivity setting = next(my, SettingActivity.class);
        AppTestSupport.assertOnScreen(setting, R.id.btn_changePassword, R.id.img_close, R.id.btn_removeAccount);
        click(setting, R.id.btn_changePassword);
        ChangePasswordActivity ch = next(setting, ChangePasswordActivity.class);
        AppTestSupport.assertShown(ch, R.id.txtCurrentPassword, R.id.txtNewPassword, R.id.txtNewPasswordConfirm);

        type(ch, R.id.txtCurrentPassword, "old123");
        type(ch, R.id.txtNewPassword, "new456");
        // The confirmation differs, and this must be refused before the current password is
        // checked.
        type(ch, R.id.txtNewPasswordConfirm, "new457");
        ShadowToast.reset();
        click(ch, R.id.btn_Ok);
        assertEquals("새비밀번호가 맞지 않습니다.", waitToast());
        // Now the new passwords match but the current one is wrong.
        type(ch, R.id.txtCurrentPassword, "nope");
        type(ch, R.id.txtNewPasswordConfirm, "new456");
        click(ch, R.id.btn_Ok);
        assertEquals("현재 비밀번호가 일치하지 않습니다.", waitToast());
        type(ch, R.id.txtCurrentPassword, "old123");
        click(ch, R.id.btn_Ok);
        assertEquals("비밀번호가 변경되었습니다.", waitToast());
        // A successful change logs out: result 101 and login type 0.
        assertEquals(101, shadowOf(ch).getResultCode());
        assertEquals(0, UtilsMe.getUserLoginType(ch));

        LoginActivity login = AppTestSupport.launch(LoginActivity.class, new Intent());
        logIn(login, "pwd@example.com", "old123");
        assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        logIn(login, "pwd@example.com", "new456");
        assertEquals(1, UtilsMe.getUserLoginType(login));
    }

    @Test
    public void findPasswordNeedsTheRightNameAndReplacesTheOldPassword() {
        Activity su = signUp("lost@example.com", "lost12", "최수진");
        AppTestSupport.waitForStarted(su);
        logOut();
        LoginActivity login = AppTestSupport.launch(LoginActivity.class, new Intent());
        click(login, R.id.btn_FindPassword);
        RecoverPasswordActivity rec = next(login, RecoverPasswordActivity.class);
        AppTestSupport.assertShown(rec, R.id.text_recover_email, R.id.text_recover_name);

        type(rec, R.id.text_recover_email, "lost@example.com");
        // A name one character short of the registered one gets no match.
        type(rec, R.id.text_recover_name, "최수");
        ShadowToast.reset();
        click(rec, R.id.btn_recover_password);
        assertEquals("일치하는 회원정보가 없습니다.", waitToast());
        // The recovery screen stays open after a failed match.
        assertFalse(rec.isFinishing());
        type(rec, R.id.text_recover_name, "최수진");
        click(rec, R.id.btn_recover_password);
        assertEquals("임시 비밀번호를 이메일로 보내드렸습니다.", waitToast());
        assertTrue(rec.isFinishing());

        logIn(login, "lost@example.com", "lost12");
        // The temporary password has replaced the old one, so the old one is refused.
        assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingNeedsThePasswordAndThenTheIdCanNoLongerLogIn() {
        MyPageActivity my = signedUpMyPage("bye@example.com", "bye123", "정하나");
        click(my, R.id.img_Setting);
        SettingActivity setting = next(my, SettingActivity.class);
        click(setting, R.id.btn_removeAccount);
        RemoveAccountActivity rm = next(setting, RemoveAccountActivity.class);
        AppTestSupport.assertShown(rm, R.id.editPassword);
        assertEquals("bye@example.com", ((TextView) rm.findViewById(R.id.txtUserId)).getText().toString());

        ShadowToast.reset();
        click(rm, R.id.btn_Remove);
        // An empty password is refused before the server is asked.
        assertEquals("비밀번호를 입력하십시오.", waitToast());
        type(rm, R.id.editPassword, "wrong");
        click(rm, R.id.btn_Remove);
        assertEquals("비밀번호가 일치하지 않습니다.", waitToast());
        type(rm, R.id.editPassword, "bye123");
        click(rm, R.id.btn_Remove);
        assertEquals("회원탈퇴가 완료되었습니다.", waitToast());
        assertTrue(rm.isFinishing());
        // Leaving also logs the member out.
        assertEquals(0, UtilsMe.getUserLoginType(rm));

        LoginActivity login = logIn(AppTestSupport.launch(LoginActivity.class, new Intent()), "bye@example.com", "bye123");
        // The removed id is reported as unregistered, and the login screen stays open.
        assertEquals("가입되지 않은 아이디입니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void guestOrderLookupNeedsAValidEmailAndKeepsTheGuest() {
        LoginActivity login = AppTestSupport.launch(LoginActivity.class, new Intent());
        click(login, R.id.btn_NonAccount);
        NonAccountLoginActivity guest = next(login, NonAccountLoginActivity.class);
        AppTestSupport.assertShown(guest, R.id.Text_Email, R.id.Text_Name);
        // An address with nothing after @ is refused.
        type(guest, R.id.Text_Email, "guest@");
        ShadowToast.reset();
        click(guest, R.id.nonacc_btn_Login);
        assertEquals("사용 불가능한 이메일 주소입니다.", waitToast());
        type(guest, R.id.Text_Email, "guest@example.com");
        type(guest, R.id.Text_Name, "손님");
        click(guest, R.id.nonacc_btn_Login);
        assertEquals(Activity.RESULT_OK, shadowOf(guest).getResultCode());
        // An accepted guest is stored with login type 2.
        assertEquals(2, UtilsMe.getUserLoginType(guest));
        // The guest result is handed to the login screen by hand; on RESULT_OK the login finishes.
        shadowOf(login).receiveResult(new Intent(login, NonAccountLoginActivity.class), Activity.RESULT_OK, new Intent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void myPageShowsPointsAndCouponsAndARegisteredCodeJoinsTheList() {
        MyPageActivity my = signedUpMyPage("coupon@example.com", "cp1234", "윤서연");
        assertEquals("윤서연님 반갑습니다", ((TextView) my.findViewById(R.id.text_name)).getText().toString());
        assertEquals("1", ((TextView) my.findViewById(R.id.text_number_coupon)).getText().toString());
        assertEquals("1,000P", ((TextView) my.findViewById(R.id.text_number_mileague)).getText().toString());
        AppTestSupport.assertShown(my, R.id.img_Cart, R.id.img_Setting, R.id.coupon_container, R.id.mileague_container);

        click(my, R.id.mileague_container);
        MileagueActivity points = next(my, MileagueActivity.class);
        ListView pointList = points.findViewById(R.id.listPoint);
        // One history entry: the sign-up points.
        AppTestSupport.waitFor(() -> pointList.getAdapter().getCount() == 1);
        assertEquals("1,000Point", ((TextView) points.findViewById(R.id.txtPoint)).getText().toString());

        click(my, R.id.coupon_container);
        CouponListActivity coupons = next(my, CouponListActivity.class);
        ListView list = coupons.findViewById(R.id.coupon_ListView);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);

        // Codes and expected toasts are paired by index: an unknown code, a first registration,
        // then the same code again as a duplicate.
        String[] codes = {"NOSUCHCODE", "PRINT10", "PRINT10"};
        String[] said = {"존재하지 않는 쿠폰번호입니다.", "쿠폰이 등록되었습니다.", "이미 등록된 쿠폰입니다."};
        ShadowToast.reset();
        for (int i = 0; i < codes.length; i++) {
            click(coupons, R.id.btn_coupon_Register);
            Dialog reg = ShadowDialog.getLatestDialog();
            AppTestSupport.assertShown(reg.getWindow().getDecorView(), R.id.text_coupon_number);
            ((EditText) reg.findViewById(R.id.text_coupon_number)).setText(codes[i]);
            reg.findViewById(R.id.btn_coupon_register1).performClick();
            assertEquals(said[i], waitToast());
        }
        // Only the one accepted code joins the list, making two, with PRINT10 at index 1.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, UtilsMe.getCouponCount());
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("쿠폰번호 : PRINT10", ((TextView) row.findViewById(R.id.tv_couponNumber)).getText().toString());
        assertEquals("10% 할인", ((TextView) row.findViewById(R.id.tv_couponPrice)).getText().toString());
    }
}
