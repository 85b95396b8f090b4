/*
 * Drives the login dialogs opened by PJSDK.doLogin through their views by resource-id name,
 * typing, ticking and tapping as a user would. Results are followed in toasts, shown dialogs, the
 * server log and a Channel.Recorder. The recorder collects callback lines in seen and the
 * logged-in user in user, which tests poll until it is non-null. The form tests fix one field at a
 * time and expect the next validation toast, with the agreement box last. Helpers cover two common
 * paths: a prior login that reaches the login dialog through change account, and a phone-code
 * request whose code is read back from the server log.
 */
package com.solnevio.sdk.dialog;

import static com.solnevio.sdk.Channel.shown;
import static com.solnevio.sdk.Channel.tap;
import static com.solnevio.sdk.Channel.tick;
import static com.solnevio.sdk.Channel.type;
import static com.solnevio.sdk.Channel.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevio.sdk.Channel;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.ui.UserNameListVIew;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Users;
import support.Host;

/** Jobs 26-32: the login dialogs, started by PJSDK.doLogin as SolneVioSDK.login does. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * Set by Channel.init before each test; used for preferences, storage checks and resource
     * lookups.
     */
    private Activity activity;
    /**
     * Listener passed to each doLogin call in a test; a test that logs in twice resets its user
     * field by hand.
     */
    private final Channel.Recorder recorder = new Channel.Recorder();

    @Before
    public void init() {
        activity = Channel.init();
    }

    /**
     * Reads a TextView's text by resource-id name.
     */
    private static String text(android.app.Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void toast(String text) {
        // Polls up to ten seconds for the latest toast to equal text; the assertion message is the
        // latest toast, so a mismatch shows what appeared instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Logs the account in once, then opens the login dialog through "change account". */
    private LoginDialog loginDialogWithHistory(Users.User user) {
        // Logging in first leaves a remembered account, so doLogin shows AutoLoginDialog rather
        // than LoginDialog; its change button is what opens LoginDialog.
        Channel.login(user);
        PJSDK.doLogin(recorder);
        tap(shown(AutoLoginDialog.class), "pj_autologin_changebtn");
        return shown(LoginDialog.class);
    }

    @After
    public void closeGame() {
        Channel.close();
    }

    @Test
    public void accountLoginChecksTheFormThenLogsInUnderLoginingDialog() {
        Users.User user = Channel.account();
        PJSDK.doLogin(recorder);
        LoginDialog dialog = shown(LoginDialog.class);
        Host.run(100);
        tap(dialog, "pj_main_title_login");
        // Three letters fail the 6-15 name length check; the name then becomes valid and the
        // five-character password fails the 6-30 check.
        type(dialog, "pj_main_login_username", "abc");
        tap(dialog, "pj_main_login_entry");
        toast("请输入6-15位用户名");
        type(dialog, "pj_main_login_username", user.userName);
        type(dialog, "pj_main_login_password", "12345");
        tap(dialog, "pj_main_login_entry");
        toast("请输入6-30位密码");
        // A long enough but wrong password passes the form, so only the unticked agreement stops
        // it here.
        type(dialog, "pj_main_login_password", "wrongpass");
        tap(dialog, "pj_main_login_entry");
        toast("必须接受用户服务协议");

        tick(dialog, "pj_main_login_agreement");
        tap(dialog, "pj_main_login_entry");
        // The entry tap shows LoginingDialog titled with the account name; after the server
        // refuses, it closes, the password field is emptied and the recorder holds a single
        // failure.
        LoginingDialog logining = (LoginingDialog) ShadowDialog.getLatestDialog();
        assertTrue(logining.isShowing());
        assertEquals("帐号：" + user.userName, text(logining, "pj_tv_title"));
        toast("用户名或密码错误");
        assertFalse(logining.isShowing());
        assertEquals("", text(dialog, "pj_main_login_password"));
        assertEquals("[failure]", recorder.seen.toString());

        // The right password succeeds: the dialog closes and the name goes to the front of the
        // stored user-name list.
        type(dialog, "pj_main_login_password", user.password);
        tap(dialog, "pj_main_login_entry");
        assertTrue(Host.waitFor(() -> recorder.user != null, 10000));
        assertEquals(user.uid, recorder.user.getUid());
        assertFalse(dialog.isShowing());
        assertEquals(user.userName, Utils.getUserNameList().get(0));
    }

    @Test
    public void registerTabChecksTheFormThenRegistersAndLogsIn() {
        Users.User taken = Channel.account();
        LoginDialog dialog = loginDialogWithHistory(taken);
        // The register tab refuses in this order: a name with a space and "!" first, then a
        // password with an underscore, then the unticked agreement, and only then the server's
        // taken-name answer.
        tap(dialog, "pj_main_title_register");
        type(dialog, "pj_main_regist_username", "bad name!");
        type(dialog, "pj_main_regist_password", "abc123");
        tap(dialog, "pj_main_regist_entry");
        toast("账号包含不合法字符");
        type(dialog, "pj_main_regist_username", taken.userName);
        type(dialog, "pj_main_regist_password", "abc_123");
        tap(dialog, "pj_main_regist_entry");
        toast("密码不能包含特殊字符");
        type(dialog, "pj_main_regist_password", "abc123");
        tap(dialog, "pj_main_regist_entry");
        toast("必须接受用户服务协议");
        tick(dialog, "pj_main_regist_agreement");
        tap(dialog, "pj_main_regist_entry");
        toast("用户名已存在");
        // A refused name keeps the dialog open, so the same form can be retried.
        assertTrue(dialog.isShowing());

        // Prefixing "new" to the taken name gives a name that registers and logs in, recording
        // both a register and a success line.
        String name = "new" + taken.userName;
        type(dialog, "pj_main_regist_username", name);
        tap(dialog, "pj_main_regist_entry");
        assertTrue(Host.waitFor(() -> recorder.user != null, 10000));
        assertTrue(recorder.seen.toString(), recorder.seen.containsAll(java.util.List.of("register " + name, "success " + name)));
        assertNotNull(Users.byName(name));
        // Registration also sets isRegister in the oneKeyRegister preferences.
        assertTrue(activity.getSharedPreferences("oneKeyRegister", 0).getBoolean("isRegister", false));
    }

    @Test
    public void oneKeyRegisterShowsTheAccountThenEntersTheGame() {
        PJSDK.doLogin(recorder);
        LoginDialog dialog = shown(LoginDialog.class);
        // The one-key tab shows the name held in UConfigs.onekeyUserName.
        String name = text(dialog, "pj_main_onekey_regist_username");
        assertEquals(UConfigs.onekeyUserName, name);
        tick(dialog, "pj_main_onekey_regist_agreement");
        tap(dialog, "pj_main_onekey_regist_entry");
        // QuickRegisterSuccessDialog shows the offered name and password before the account is
        // registered; the recorder must then get register and success in that order, and an image
        // of the account is written under external storage.
        QuickRegisterSuccessDialog success = shown(QuickRegisterSuccessDialog.class);
        assertEquals(name, text(success, "pj_quick_regist_username"));
        assertEquals(UConfigs.onkeyPasswork, text(success, "pj_quick_regist_password"));
        // It counts down three seconds and then registers the account.
        assertTrue(Host.waitFor(() -> recorder.user != null, 10000));
        assertEquals("[register " + name + ", success " + name + "]", recorder.seen.toString());
        assertEquals(UConfigs.onkeyPasswork, Users.byName(name).password);
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "solnevio/PJ_Account_OneKey.png").isFile());
    }

    @Test
    public void theLoginTabRegistersTheOfferedOneKeyAccount() {
        PJSDK.doLogin(recorder);
        LoginDialog dialog = shown(LoginDialog.class);
        Host.run(100);
        tap(dialog, "pj_main_title_login");
        // The login tab is prefilled with the offered one-key name; logging in with it registers
        // that account with the offered password.
        assertEquals(UConfigs.onekeyUserName, text(dialog, "pj_main_login_username"));
        tick(dialog, "pj_main_login_agreement");
        tap(dialog, "pj_main_login_entry");
        assertTrue(Host.waitFor(() -> recorder.user != null, 10000));
        assertEquals(UConfigs.onkeyPasswork, Users.byName(UConfigs.onekeyUserName).password);
    }

    private String mobile() {
        // Builds "139" plus 10000000 plus the clock in nanoseconds modulo 89999999; for a
        // non-negative clock value the added part has eight digits, e.g. 1234 ns gives
        // 13910001234, and it varies with the clock so tests don't share a number.
        return "139" + (10000000 + (int) (System.nanoTime() % 89999999));
    }

    /** Asks for a code on the phone tab and returns the one the stand-in sent. */
    private String requestCode(LoginDialog dialog, String mobile) {
        tap(dialog, "pj_main_title_tel_login");
        type(dialog, "pj_main_tellogin_username", mobile);
        tap(dialog, "pj_main_getcode");
        toast("短信发送成功");
        assertTrue(text(dialog, "pj_main_getcode").endsWith("秒后重发"));
        // The server logs each sent code as "sms <mobile> <code>", so the third space-separated
        // word is the code.
        return Channel.logged("sms " + mobile).split(" ")[2];
    }

    private void phoneLogin(String mobile, String code) {
        PJSDK.doLogin(recorder);
        LoginDialog dialog = shown(LoginDialog.class);
        String sent = requestCode(dialog, mobile);
        // A null code means the one just sent is typed.
        type(dialog, "pj_main_input_telcode", code == null ? sent : code);
        tick(dialog, "pj_main_tel_agreement");
        tap(dialog, "pj_main_tellogin_entry");
    }

    @Test
    public void phoneLoginByCodeWithAWrongCodeFirst() {
        String mobile = mobile();
        // "000000x" is not the code that was sent, giving the code-error toast; the dialog stays
        // up, and the real code then logs in as "m" followed by the number.
        phoneLogin(mobile, "000000x");
        toast("验证码错误");
        LoginDialog dialog = shown(LoginDialog.class);
        type(dialog, "pj_main_input_telcode", Channel.logged("sms " + mobile).split(" ")[2]);
        tap(dialog, "pj_main_tellogin_entry");
        assertTrue(Host.waitFor(() -> recorder.user != null, 10000));
        assertEquals("m" + mobile, recorder.user.getUserName());
    }

    @Test
    public void phoneLoginWithSeveralAccounts() {
        String mobile = mobile();
        // A name with a space and a number with a leading zero are shown and chosen as they are.
        Users.User older = Users.create("li lei" + mobile, "secret88");
        Users.User recent = Users.create("0" + mobile, "secret88");
        older.mobile = mobile;
        recent.mobile = mobile;
        older.activeTime -= 3600;
        phoneLogin(mobile, null);
        ChooseAccountDialog choose = shown(ChooseAccountDialog.class);
        android.widget.ListView rows = view(choose, "pj_dialog_manyaccounts_list");
        assertEquals(recent.userName, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(
                ResourceUtils.getId(activity, "pj_manyaccounts_username"))).getText().toString());
        // Clicking row 1 selects older, and the login result must carry its uid.
        rows.performItemClick(null, 1, 1);
        tap(choose, "pj_dialog_manyaccounts_entry");
        assertTrue(Host.waitFor(() -> recorder.user != null, 10000));
        assertEquals(older.uid, recorder.user.getUid());
    }

    @Test
    public void phoneLoginWithAnAccountIdleOverHalfAYear() {
        String idleMobile = mobile();
        Users.User idle = Channel.account();
        idle.mobile = idleMobile;
        // Moving activeTime back 200 days makes a phone login ask for the password in
        // OverHalfYearDialog instead of logging straight in.
        idle.activeTime -= 200L * 24 * 3600;
        phoneLogin(idleMobile, null);
        OverHalfYearDialog overHalfYear = shown(OverHalfYearDialog.class);
        assertEquals("手机号登录", text(overHalfYear, "pj_main_title_text"));
        type(overHalfYear, "pj_overhalfyear_login_password", idle.password);
        tap(overHalfYear, "pj_bindtel_overhalfyear_tellogin_entry");
        assertTrue(Host.waitFor(() -> recorder.user != null, 10000));
        assertEquals(idle.uid, recorder.user.getUid());
    }

    @Test
    public void autoLoginVerifiesTheTokenAfterTwoSeconds() {
        Users.User user = Channel.account();
        Channel.login(user);
        PJSDK.doLogin(recorder);
        AutoLoginDialog dialog = shown(AutoLoginDialog.class);
        assertEquals(user.userName, text(dialog, "pj_sdk_tv_fastUserName"));
        // After 1.5 s nothing has been reported yet, as the token check waits two seconds; the
        // wait below then catches the success.
        Host.run(1500);
        assertTrue(recorder.seen.isEmpty());
        assertTrue(Host.waitFor(() -> recorder.user != null, 10000));
        assertEquals(user.uid, recorder.user.getUid());
        assertEquals(user.token, Utils.getTokenByUserName(user.userName));

        // A token that the server no longer knows is dropped, and the login dialog opens.
        Users.issueToken(user);
        recorder.user = null;
        PJSDK.doLogin(recorder);
        shown(AutoLoginDialog.class);
        toast("登录已过期，请重新登录");
        LoginDialog login = shown(LoginDialog.class);
        assertEquals("", Utils.getTokenByUserName(user.userName));
        assertEquals("", text(login, "pj_main_login_password"));
    }

    @Test
    public void changeAccountThenTheRememberedAccountLogsInByToken() {
        Users.User user = Channel.account();
        LoginDialog dialog = loginDialogWithHistory(user);
        Host.run(100);
        assertEquals(user.userName, text(dialog, "pj_main_login_username"));
        // The history list gives the remembered name back with the placeholder for its token.
        type(dialog, "pj_main_login_username", "someoneelse");
        assertEquals("", text(dialog, "pj_main_login_password"));
        tap(dialog, "pj_main_login_expand");
        android.widget.ListView history = view(dialog, "pj_main_login_userlist");
        assertEquals(android.view.View.VISIBLE, history.getVisibility());
        history.performItemClick(null, 0, 0);
        assertEquals(user.userName, text(dialog, "pj_main_login_username"));
        assertEquals("PJSDKPWD", text(dialog, "pj_main_login_password"));
        tick(dialog, "pj_main_login_agreement");
        String token = Utils.getTokenByUserName(user.userName);
        tap(dialog, "pj_main_login_entry");
        assertTrue(Host.waitFor(() -> recorder.user != null, 10000));
        assertEquals(user.uid, recorder.user.getUid());
        // The last user-API request must be verifyToken, and the stored token must appear in no
        // VendorSdk log message.
        assertEquals("POST sdk.example/api2/user/verifyToken.do", Channel.logged("POST sdk.example/api2/user/"));
        assertTrue(ShadowLog.getLogsForTag("VendorSdk").stream().noneMatch(log -> log.msg.contains(token)));
    }

    @Test
    public void theHistoryListScrollsBackToItsRealTopBeforeTheDialogTakesTheDrag() {
        // A one-element array, so the anonymous parent can record the last disallow flag.
        boolean[] disallowed = {false};
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        UserNameListVIew list = new UserNameListVIew(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c", "d", "e", "f", "g", "h"}));
        parent.addView(list, new FrameLayout.LayoutParams(300, 200));
        // Puts the first row 20 px above the list's top, so the list is not at its real top even
        // though row 0 is the first child.
        list.setSelectionFromTop(0, -20);
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 300, 200);
        assertTrue(list.getChildAt(0).getTop() < 0);
        long now = SystemClock.uptimeMillis();
        // A 4 px downward move from this state must make the list ask its parent not to intercept,
        // keeping the drag in the list until it is back at its real top.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, 104, 0));
        assertTrue(disallowed[0]);
    }

    @Test
    public void agreementAndForgotPasswordOpenTheirPages() {
        PJSDK.doLogin(recorder);
        LoginDialog dialog = shown(LoginDialog.class);
        tap(dialog, "pj_main_login_protect");
        Intent agreement = Channel.started(H5WebViewActivity.class);
        // The agreement tap opens the web page with type 8, and its loaded URL must carry a sign
        // parameter of 32 hex digits.
        assertEquals(8, agreement.getIntExtra("url_type", 0));
        ActivityController<H5WebViewActivity> page = Robolectric.buildActivity(H5WebViewActivity.class, agreement).setup();
        String loaded = shadowOf(Channel.web(page.get())).getLastLoadedUrl();
        assertTrue(loaded, loaded.matches("https://uc.sdk-vendor.example/wap/user/agreement.do\\?.*sign=[0-9a-f]{32}.*"));
        page.pause().stop().destroy();

        // Forgot password opens the same activity with a title and a URL ending in
        // findPassword.do.
        tap(dialog, "pj_main_login_forget");
        Intent forgot = Channel.started(H5WebViewActivity.class);
        assertEquals("忘记密码", forgot.getStringExtra("title"));
        assertTrue(forgot.getStringExtra("url").endsWith("/wap/user/findPassword.do"));
    }
}
