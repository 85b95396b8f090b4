/*
 * Builds the SDK's sign-in dialog with four panels: one-key register, account register, account
 * login and phone login. Four radio-button tabs switch between them, and each tab shows exactly
 * one panel and hides the other three. The constructor inflates the layout, then initView binds
 * the views and picks the starting tab, and initData pre-fills the login form from the saved
 * username history. Each submit button checks its form and writes the username into the static
 * Consts and UConfigs fields. It then passes a parameter map, an Api constant, the shared
 * LoginListener and this dialog to a LoginTask. When a history account has a stored token, the
 * password box holds a fixed placeholder, and submitting it triggers token verification instead of
 * a password login.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.Logger;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.StringUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, which is used throughout, comes from BaseDialog; super(context) in the constructor
 * must run before any view or resource lookup.
 */
public class LoginDialog extends BaseDialog implements Serializable {


    /**
     * Boxed flag that must not be null, because initView unboxes it with the ! operator; true
     * starts on the one-key tab, false starts on the login tab.
     */
    private Boolean mIsOneKeyButton;

    /**
     * Log tag shared by the Log.d and Log.e calls below.
     */
    private static String TAG = "VendorSdk";

    /**
     * Saved usernames from Utils.getUserNameList, with entry 0 taken as the most recent login; the
     * same list backs the history dropdown adapter, and the login listener checks it for
     * membership.
     */
    private List<String> mHistoryUserNameList;
    private ArrayAdapter<String> mHistoryUserNameAdapter;

    /**
     * Stays null when the history is empty; the login listener relies on that to decide whether an
     * untouched one-key account still needs registering.
     */
    private String lastLoginUsername;

    private LoginListener mLoginListener;

    /**
     * Tab buttons; each has a listener that sets one of the four panel layouts VISIBLE and the
     * other three GONE.
     */
    private RadioButton mOneKeyButton;
    private RadioButton mRegisterButton;
    private RadioButton mLoginButton;
    private RadioButton mTelLoginButton;

    // 一键注册界面
    private RelativeLayout mOneKeyLayout;
    private Button mOneKeyRegistEntry;
    private TextView mOneKeyRegistProtect;
    private CheckBox mOneKeyRegistAgreenment;
    private EditText mOneKeyRegistUserName;
    private EditText mOneKeyRegistPassword;

    // 注册界面
    private RelativeLayout mRegisterLayout;
    private Button mRegistEntry;
    private TextView mRegistProtect;
    private CheckBox mRegistAgreenment;
    private EditText mRegistUserName;
    private EditText mRegistPassword;

    // 登录界面
    private RelativeLayout mLoginLayout;
    private TextView mLoginEntry;
    private TextView mLoginForget;
    private TextView mLoginProtect;
    private ImageView mLoginExpand;
    private CheckBox mLoginAgreenment;
    private EditText mLoginUserName;
    private EditText mLoginPassword;
    private ListView mLoginHistory;

    // 手机登录界面
    private RelativeLayout mTelLayout;
    private TextView mTelProtect;
    private CheckBox mTelAgreenment;
    private EditText mTelLoginUserName;
    private TextView mTelLoginEntry;
    private EditText mTelLoginMsgCode;
    private Button mTelLoginGetMsgButton;

    /**
     * Re-created every time a code is requested; it drives the countdown on the get-code button.
     */
    private TimeCount time;

    /**
     * Shared by the get-code and phone-login listeners; each one reloads it from the phone field
     * before using it.
     */
    private String telNumber;

    // 一键注册界面listener
    private View.OnClickListener mOneKeyRegistEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String userName = UConfigs.onekeyUserName;
            String password = UConfigs.onkeyPasswork;

            if (!mOneKeyRegistAgreenment.isChecked()) {// 是否同意用户服务协议
                Toast.makeText(mContext, "必须接受用户服务协议", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            Consts.LOGIN_USERNAME = userName;
            LoginDialog.this.dismiss();
            UConfigs.isOneKeyAccount = true;
            // The follow-up dialog is built on the SDK-wide context from PJSDK, not on this
            // dialog's mContext.
            new QuickRegisterSuccessDialog(PJSDK.getContext(), mLoginListener, userName, password).show();
        }
    };

    // 跳转webview显示用户服务协议
    private View.OnClickListener mRegistProtectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            String url = Utils.getUserAgreement();
            intent.putExtra("url", url);
            intent.putExtra("params", "?");
            intent.putExtra("url_type", 8);
            intent.putExtra("title", "用户服务协议");
            // NEW_TASK is required by Android when an activity is started from a context that is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };

    // 登录界面listener
    private View.OnClickListener mLoginEntryListener = new View.OnClickListener() {
        // Checks the username, then the password, then the agreement, and stops at the first
        // failure with a toast. It then chooses one of three paths: register the pre-filled
        // one-key account, verify a stored token, or do a plain password login.
        @Override
        public void onClick(View v) {

            String username = mLoginUserName.getText().toString();
            String password = mLoginPassword.getText().toString();

            if (!FormVerifyUtils.checkUserName(username)) {
                Toast.makeText(mContext, "请输入6-15位用户名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!FormVerifyUtils.checkPassword(password)) {
                Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!mLoginAgreenment.isChecked()) {
                Toast.makeText(mContext, "必须接受用户服务协议", Toast.LENGTH_SHORT).show();
                return;
            }

            //保存当前登录的userName
            UConfigs.userName = username;
            final String userToken = Utils.getTokenByUserName(username);
            // Logs only whether a token exists, never the token itself.
            Log.d(TAG, "登录token:" + (TextUtils.isEmpty(userToken) ? "无" : "有"));

            Consts.IS_REMEMBER_PASSWORD = true;
            Consts.LOGIN_USERNAME = username;
            // The isRegister flag in the "oneKeyRegister" preferences defaults to false when it
            // has never been written.
            SharedPreferences sp = mContext.getSharedPreferences("oneKeyRegister", Context.MODE_PRIVATE);
            boolean isRegister = sp.getBoolean("isRegister", false);

            // Register path. For example, on a fresh install the history is empty, so initData
            // pre-fills the one-key username and password; pressing login without editing them,
            // and with isRegister still false, registers that account through doReg instead of
            // logging in.
            if (TextUtils.isEmpty(lastLoginUsername) && username.equals(UConfigs.onekeyUserName) && !isRegister) {
                doReg(username, password);
            } else if (mHistoryUserNameList.contains(username)
                    && TextUtils.equals(password, "PJSDKPWD")
                    && !StringUtils.isEmpty(userToken)) {
                Logger.d("判断登录记录里是否有该username以及登录密码（token），都有的话做token验证");
                doTokenVerify(userToken);
            } else {
                // Every other case sends the typed password as-is; note that the login form does
                // not trim it, unlike the register form.
                doLogin(username, password);
            }

        }
    };

    /**
     * Opens the fixed password-recovery page in H5WebViewActivity with url_type 4.
     */
    private View.OnClickListener mLoginForgetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url_type", 4);
            intent.putExtra("url", "https://uc.sdk-vendor.example/wap/user/findPassword.do");
            intent.putExtra("title", "忘记密码");
            intent.putExtra("params", "?");
            mContext.startActivity(intent);
        }
    };

    // 登录界面展开listener
    private View.OnClickListener mLoginExpandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLoginHistory.getVisibility() == View.VISIBLE) {
                mLoginHistory.setVisibility(View.GONE);
                mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext,
                        "pj_expand_large_holo_light"));
            } else {
                mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext,
                        "pj_collapse_large_holo_light"));
                mLoginHistory.setVisibility(View.VISIBLE);
            }

        }
    };

    // 登录历史记录listener
    private AdapterView.OnItemClickListener mLoginItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            String userName = (String) parent.getItemAtPosition(position);
            mLoginUserName.setText(userName);
            if (TextUtils.isEmpty(Utils.getTokenByUserName(userName)))
                mLoginPassword.setText("");
            else
                mLoginPassword.setText("PJSDKPWD");
            mLoginHistory.setVisibility(View.GONE);
            mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext,
                    "pj_expand_large_holo_light"));

        }
    };

    // 一键注册按钮listener
    private View.OnClickListener mOneKeyButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same show-one-hide-three pattern as the three tab listeners below it; the layout
            // rests on exactly one of the four panels being VISIBLE.
            mOneKeyLayout.setVisibility(View.VISIBLE);
            mRegisterLayout.setVisibility(View.GONE);
            mLoginLayout.setVisibility(View.GONE);
            mTelLayout.setVisibility(View.GONE);
        }
    };

    // 注册按钮listener
    private View.OnClickListener mRegisterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mOneKeyLayout.setVisibility(View.GONE);
            mRegisterLayout.setVisibility(View.VISIBLE);
            mLoginLayout.setVisibility(View.GONE);
            mTelLayout.setVisibility(View.GONE);
        }
    };

    // 登录按钮listener
    private View.OnClickListener mLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mOneKeyLayout.setVisibility(View.GONE);
            mRegisterLayout.setVisibility(View.GONE);
            mLoginLayout.setVisibility(View.VISIBLE);
            mTelLayout.setVisibility(View.GONE);
        }
    };

    // 手机登录按钮listener
    private View.OnClickListener mTelLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mOneKeyLayout.setVisibility(View.GONE);
            mRegisterLayout.setVisibility(View.GONE);
            mLoginLayout.setVisibility(View.GONE);
            mTelLayout.setVisibility(View.VISIBLE);
        }
    };

    // 手机登录listener
    private View.OnClickListener mTelLoginEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            telNumber = mTelLoginUserName.getText().toString();
            String msgCode = mTelLoginMsgCode.getText().toString();

            if (!FormVerifyUtils.checkMobile(telNumber)) {
                Toast.makeText(mContext, "格式有误，请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            // getText().toString() does not return null, so the isEmpty test is the check that
            // matters.
            if (msgCode == null || TextUtils.isEmpty(msgCode)) {
                Toast.makeText(mContext, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!mTelAgreenment.isChecked()) {// 是否同意用户服务协议
                Toast.makeText(mContext, "必须接受用户服务协议", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            Consts.LOGIN_USERNAME = telNumber;
            UConfigs.userName = telNumber;
            doTelLogin(telNumber, msgCode);
            LoginDialog.this.dismiss();
        }
    };

    // 获取短信验证码listener
    private View.OnClickListener mTelLoginGetMsgButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            telNumber = mTelLoginUserName.getText().toString();
            if (telNumber == null || telNumber.isEmpty() || !FormVerifyUtils.checkMobile(telNumber)) {
                Toast.makeText(mContext, "格式有误，请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            // 60000 ms in total with 1000 ms ticks, which gives about sixty onTick updates before
            // onFinish re-enables the button.
            time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
            time.start();
            Map<String, String> map = new HashMap<String, String>();
            map.put("mobile", telNumber);
            map.put("type", "1");
            HttpUtils.post("https://api.sdk-vendor.example/api2/user/getSmsCode.do", map, new HttpListener() {

                @Override
                public void onSuccess(JSONObject res, String toastMsg) {
                    super.onSuccess(res, toastMsg);
                    try {
                        // Only a code field equal to "1" (case-insensitive) counts as a successful
                        // send. A reply without a code field throws JSONException, which is
                        // printed and shows no toast.
                        if (res.getString("code").equalsIgnoreCase("1")) {
                            Toast.makeText(mContext, "短信发送成功",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "短信发送失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    super.onFailure(errorCode, errorMsg);
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT)
                            .show();
                    Log.e(TAG, "获取短信验证码请求失败,errorCode:" + errorCode
                            + ",errorMsg:" + errorMsg);
                    try {
                        TimeUnit.MILLISECONDS.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });

        }
    };

    // 注册界面listener
    private View.OnClickListener mRegistEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String userName = mRegistUserName.getText().toString().trim();
            String password = mRegistPassword.getText().toString().trim();

            if (!FormVerifyUtils.checkUserName(userName)) {
                Toast.makeText(mContext, "请输入6-15位用户名", Toast.LENGTH_SHORT).show();
                return;
            }
            // Accepts letters, digits and , _ @ . - only. For example, "user_01" passes, while
            // "user 01" fails because of the inner space, which trim does not remove.
            Pattern userNamePattern = Pattern.compile("[A-Za-z0-9,_@\\.-]+");
            if (!userNamePattern.matcher(userName).matches()) {
                Toast.makeText(mContext, "账号包含不合法字符",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!FormVerifyUtils.checkPassword(password)) {
                Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
                return;
            }

            // For example, "abc123" passes and "abc123!" is rejected here, even though it already
            // passed the length check.
            Pattern passwordPattern = Pattern.compile("[A-Za-z0-9]+");
            if (!passwordPattern.matcher(password).matches()) {
                Toast.makeText(mContext, "密码不能包含特殊字符",
                        Toast.LENGTH_SHORT).show();
                return;
            }


            if (!mRegistAgreenment.isChecked()) {// 是否同意用户服务协议
                Toast.makeText(mContext, "必须接受用户服务协议", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            Consts.LOGIN_USERNAME = userName;
            doReg(userName, password);
        }
    };

    /**
     * The layout must be set before initView, because every findViewById there needs the inflated
     * views. The back key closes the dialog and reports onCancel, and returning true consumes the
     * key; other keys return false and pass on.
     */
    public LoginDialog(Context context, Boolean isOneKeyButton, LoginListener loginListener) {
        super(context);
        setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_login"));
        this.mLoginListener = loginListener;
        this.mIsOneKeyButton = isOneKeyButton;
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (mLoginListener != null) {
                        mLoginListener.onCancel();
                    }
                    return true;
                }
                return false;
            }
        });

        initView();

    }

    /**
     * Looks up every view by resource name through ResourceUtils, then attaches the listeners for
     * each panel. It ends by choosing the starting tab and calling initData.
     */
    private void initView() {

        mOneKeyButton = (RadioButton) findViewById(ResourceUtils.getId(mContext,
                "pj_main_title_onekey"));
        mRegisterButton = (RadioButton) findViewById(ResourceUtils.getId(
                mContext, "pj_main_title_register"));
        mLoginButton = (RadioButton) findViewById(ResourceUtils.getId(mContext,
                "pj_main_title_login"));
        mTelLoginButton = (RadioButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_tel_login"));

        mOneKeyButton.setOnClickListener(mOneKeyButtonListener);
        mRegisterButton.setOnClickListener(mRegisterButtonListener);
        mLoginButton.setOnClickListener(mLoginButtonListener);
        mTelLoginButton.setOnClickListener(mTelLoginButtonListener);

        mOneKeyLayout = (RelativeLayout) findViewById(ResourceUtils.getId(
                mContext, "pj_main_onekey_layout"));
        mOneKeyRegistUserName = (EditText) findViewById(ResourceUtils.getId(
                mContext, "pj_main_onekey_regist_username"));
        mOneKeyRegistPassword = (EditText) findViewById(ResourceUtils.getId(
                mContext, "pj_main_onekey_regist_password"));
        mOneKeyRegistAgreenment = (CheckBox) findViewById(ResourceUtils
                .getId(mContext, "pj_main_onekey_regist_agreement"));
        mOneKeyRegistProtect = (TextView) findViewById(ResourceUtils.getId(
                mContext, "pj_main_onekey_regist_protect"));
        mOneKeyRegistEntry = (Button) findViewById(ResourceUtils.getId(mContext,
                "pj_main_onekey_regist_entry"));

        // The one-key panel only displays the UConfigs credentials; turning off focus makes the
        // fields read-only, and the entry listener reads UConfigs directly anyway.
        mOneKeyRegistUserName.setText(UConfigs.onekeyUserName);
        mOneKeyRegistPassword.setText(UConfigs.onkeyPasswork);

        // 一键注册的账号和密码不可编辑
        mOneKeyRegistUserName.setFocusable(false);
        mOneKeyRegistUserName.setFocusableInTouchMode(false);

        mOneKeyRegistPassword.setFocusable(false);
        mOneKeyRegistPassword.setFocusableInTouchMode(false);

        mOneKeyRegistEntry.setOnClickListener(mOneKeyRegistEntryListener);
        mOneKeyRegistProtect.setOnClickListener(mRegistProtectListener);

        mRegisterLayout = (RelativeLayout) findViewById(ResourceUtils.getId(
                mContext, "pj_main_regist_layout"));
        mRegistUserName = (EditText) findViewById(ResourceUtils.getId(mContext,
                "pj_main_regist_username"));
        mRegistPassword = (EditText) findViewById(ResourceUtils.getId(mContext,
                "pj_main_regist_password"));
        mRegistAgreenment = (CheckBox) findViewById(ResourceUtils.getId(
                mContext, "pj_main_regist_agreement"));
        mRegistProtect = (TextView) findViewById(ResourceUtils.getId(mContext,
                "pj_main_regist_protect"));
        mRegistEntry = (Button) findViewById(ResourceUtils.getId(mContext,
                "pj_main_regist_entry"));
        mRegistEntry.setOnClickListener(mRegistEntryListener);
        mRegistProtect.setOnClickListener(mRegistProtectListener);

        mLoginLayout = (RelativeLayout) findViewById(ResourceUtils.getId(
                mContext, "pj_main_login_layout"));
        mLoginUserName = (EditText) findViewById(ResourceUtils.getId(mContext,
                "pj_main_login_username"));
        mLoginExpand = (ImageView) findViewById(ResourceUtils.getId(mContext,
                "pj_main_login_expand"));
        mLoginHistory = (ListView) findViewById(ResourceUtils.getId(mContext,
                "pj_main_login_userlist"));

        mLoginPassword = (EditText) findViewById(ResourceUtils.getId(mContext,
                "pj_main_login_password"));
        mLoginEntry = (TextView) findViewById(ResourceUtils.getId(mContext,
                "pj_main_login_entry"));

        mLoginForget = (TextView) findViewById(ResourceUtils.getId(mContext,
                "pj_main_login_forget"));

        mLoginAgreenment = (CheckBox) findViewById(ResourceUtils.getId(mContext,
                "pj_main_login_agreement"));
        mLoginProtect = (TextView) findViewById(ResourceUtils.getId(mContext,
                "pj_main_login_protect"));

        mLoginEntry.setOnClickListener(mLoginEntryListener);
        mLoginForget.setOnClickListener(mLoginForgetListener);
        mLoginExpand.setOnClickListener(mLoginExpandListener);
        mLoginHistory.setOnItemClickListener(mLoginItemListener);
        mLoginProtect.setOnClickListener(mRegistProtectListener);

        mTelLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_tellogin_layout"));
        mTelLoginUserName = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_tellogin_username"));
        mTelLoginMsgCode = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_input_telcode"));
        mTelLoginEntry = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_tellogin_entry"));

        mTelLoginGetMsgButton = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_getcode"));
        mTelAgreenment = (CheckBox) findViewById(ResourceUtils.getId(mContext, "pj_main_tel_agreement"));
        mTelProtect = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_tel_protect"));

        mTelLoginEntry.setOnClickListener(mTelLoginEntryListener);
        mTelLoginGetMsgButton.setOnClickListener(mTelLoginGetMsgButtonListener);
        mTelProtect.setOnClickListener(mRegistProtectListener);

        // Without one-key mode, the one-key tab is hidden and the register tab appears only when
        // openOtherReg is non-zero; both branches open the login tab. With one-key mode, the
        // register tab is hidden and the one-key tab opens.
        if (!mIsOneKeyButton) {
            mOneKeyButton.setVisibility(View.GONE);
            if (UConfigs.openOtherReg == 0) {
                mRegisterButton.setVisibility(View.GONE);
                // The click is posted with a 50 ms delay, so it runs after initView and initData
                // return, and the same tab listener a user tap would trigger picks the panel.
                mLoginButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoginButton.performClick();
                    }
                }, 50);
            } else {
                mRegisterButton.setVisibility(View.VISIBLE);
                mLoginButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoginButton.performClick();
                    }
                }, 50);
            }
        } else {
            mOneKeyButton.setVisibility(View.VISIBLE);
            mRegisterButton.setVisibility(View.GONE);
            mOneKeyButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOneKeyButton.performClick();
                }
            }, 50);
        }

        // Must follow the view binding, because initData writes into the login fields and sets the
        // history adapter.
        initData();
    }

    /**
     * With history, it shows the latest username and puts the placeholder in the password box only
     * if a token is stored for it, and it shows the dropdown arrow. With no history, it pre-fills
     * the one-key credentials and hides the arrow, because the list is empty.
     */
    private void initData() {

        mHistoryUserNameList = Utils.getUserNameList();
        if (mHistoryUserNameList.size() > 0) {
            lastLoginUsername = mHistoryUserNameList.get(0);
            mLoginUserName.setText(lastLoginUsername);
            if (!TextUtils.isEmpty(Utils.getTokenByUserName(lastLoginUsername)))
                mLoginPassword.setText("PJSDKPWD");
            mLoginExpand.setVisibility(View.VISIBLE);
        } else {
            mLoginUserName.setText(UConfigs.onekeyUserName);
            mLoginPassword.setText(UConfigs.onkeyPasswork);
            mLoginExpand.setVisibility(View.GONE);
        }
        mHistoryUserNameAdapter = new ArrayAdapter<String>(mContext, ResourceUtils.getLayoutId(mContext, "pj_adapter_account_choose_item"), mHistoryUserNameList);

        // The watcher is added after the initial setText calls on purpose. Otherwise the
        // pre-filled one-key password would be cleared at once, since that name has no stored
        // token.
        mLoginUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. For example, typing "abc12" and then "abc123" clears the
                // password at each keystroke until the text exactly matches a name with a token,
                // and then shows the placeholder. Any typed password is therefore lost when the
                // username changes.
                if (TextUtils.isEmpty(Utils.getTokenByUserName(s.toString())))
                    mLoginPassword.setText("");
                else
                    mLoginPassword.setText("PJSDKPWD");
            }
        });
        mLoginHistory.setAdapter(mHistoryUserNameAdapter);
    }

    // 登录请求接口实现
    private void doLogin(String userName, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("password", password);
        LoginTask task = new LoginTask(mContext, Api.LOGIN, params,
                mLoginListener, this);
        task.start();

    }

    // token验证
    private void doTokenVerify(String token) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        LoginTask task = new LoginTask(mContext, Api.TOKEN_VERIFY, params, mLoginListener, this);
        task.start();

    }

    // 手机登录动作
    private void doTelLogin(String mobile, String smsCode) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);
        LoginTask task = new LoginTask(mContext, Api.TelLOGIN, params, mLoginListener, this);
        task.start();
        mTelLoginMsgCode.setText("");

    }

    // 注册接口实现
    private void doReg(String userName, String password) {
        dismiss();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("password", password);

        LoginTask task = new LoginTask(mContext, Api.REG, params, mLoginListener, this);
        task.start();

    }

    // 清除密码输入框
    public void cleanPassword() {

        if (mLoginPassword != null)
            mLoginPassword.setText("");

    }

    /**
     * An inner, non-static class, so each tick can reach the dialog's get-code button.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label, makes the button clickable again and sets the fixed red
            // background.
            mTelLoginGetMsgButton.setText("获取验证码");
            mTelLoginGetMsgButton.setClickable(true);
            mTelLoginGetMsgButton.setBackgroundColor(Color.parseColor("#d70c19"));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // For example, with 58999 ms left, integer division gives 58, so the button reads
            // "(58) 秒后重发"; the first tick, near 60000, shows 60. Each tick also greys the button
            // out and keeps it unclickable.
            mTelLoginGetMsgButton.setTextSize(13);
            mTelLoginGetMsgButton.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "pj_button_grey"));
            mTelLoginGetMsgButton.setClickable(false);
            mTelLoginGetMsgButton.setText("(" + millisUntilFinished / 1000 + ") 秒后重发");

        }
    }

}
