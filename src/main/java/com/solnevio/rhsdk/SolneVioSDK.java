/*
 * Drives a channel SDK (PJSDK) on behalf of RHSDK. parseSDKParams reads app id, key, debug and
 * splash flags. initSDK calls PJSDK.initialize on the main thread and registers lifecycle and
 * logout hooks. Login, logout, pay, role upload, real-name query and exit each forward to the
 * matching PJSDK call, and outcomes return through RHSDK.onResult codes: 1/2 init, 4/5 login,
 * 10/11 pay, 25/26 upload. One SDKState field, written by all these callbacks, moves from default
 * through initing and inited to logined. A login requested before init finishes is parked in
 * loginAfterInit and replayed from the init success callback.
 */
package com.solnevio.rhsdk;

import android.content.Intent;

import com.solnevio.rhsdk.bean.PayParams;
import com.solnevio.rhsdk.bean.SDKParams;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.rhsdk.utils.RHLogger;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.RoleInfo;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.listener.ExitGameListener;
import com.solnevio.sdk.listener.InitListener;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.listener.LogoutListener;
import com.solnevio.sdk.listener.PayListener;
import com.solnevio.sdk.listener.RealNameListener;
import com.solnevio.sdk.listener.UploadPlayInfoListener;

public class SolneVioSDK {

    /**
     * login compares ordinals, so these constants must stay declared in the order of progress.
     */
    enum SDKState {
        StateDefault, StateIniting, StateInited, StateLogined
    }

    private SDKState state = SDKState.StateDefault;
    private int appID;
    private String appKey;
    /**
     * Set by login when init has not completed. The init success callback clears it and calls
     * login once.
     */
    private boolean loginAfterInit = false;
    private boolean showSplash = true;
    private boolean DEBUG_MODES = false;

    private static SolneVioSDK instance;

    public static SolneVioSDK getInstance() {
        if (instance == null) {
            instance = new SolneVioSDK();
        }
        return instance;
    }

    /**
     * Parsing must come first, because initSDK passes appID, appKey and showSplash straight to
     * PJSDK.initialize.
     */
    public void initSDK(SDKParams sdkParams) {
        parseSDKParams(sdkParams);
        initSDK();

    }

    /**
     * 解析SDK参数
     */
    public void parseSDKParams(SDKParams sdkParams) {
        DEBUG_MODES = sdkParams.getBoolean("PJ_DEBUG_MODES");
        appID = sdkParams.getInt("PJ_AppID");
        appKey = sdkParams.getString("PJ_AppKey");
        showSplash = sdkParams.getBoolean("PJ_ShowSplash");
    }

    /**
     * 初始化
     */
    private void initSDK() {
        // Only a call made while already initing is dropped. A call in any other state, including
        // StateInited, starts initialization again.
        if (state == SDKState.StateIniting) {
            return;
        }
        // Copies the per-app debug flag into RHLogger's global switch, so logging follows the
        // latest parsed params.
        if (DEBUG_MODES){
            RHLogger.DEBUG_MODES = true;
        }else{
            RHLogger.DEBUG_MODES = false;
        }
        // Set before posting the runnable, so a second initSDK or login arriving before initialize
        // completes sees StateIniting and does not start another init.
        state = SDKState.StateIniting;
        try {
            // Only initialize is posted to the main thread. The activity callback and logout
            // listener below are registered without waiting for the init result.
            RHSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    RHLogger.getInstance().i("initialize====getContext:" + RHSDK.getInstance().getContext());
                    try {
                        PJSDK.initialize(RHSDK.getInstance().getContext(), appID, appKey, showSplash, new InitListener() {
                            @Override
                            public void onSuccess(String successStr) {
                                state = SDKState.StateInited;
                                RHLogger.getInstance().d("初始化成功");
                                RHSDK.getInstance().onResult(1, "初始化成功");
                                // Example: login() in StateDefault sets loginAfterInit and calls
                                // initSDK. Here state becomes StateInited and the flag is cleared.
                                // The replayed login() then passes its ordinal check and calls
                                // doLogin.
                                if (loginAfterInit) {
                                    loginAfterInit = false;
                                    login();
                                }
                            }

                            @Override
                            public void onFailure(String failureStr) {
                                // Returning to StateDefault lets a later login or initSDK retry
                                // from scratch instead of being blocked by the StateIniting guard.
                                state = SDKState.StateDefault;
                                RHLogger.getInstance().d("初始化失败");
                                RHSDK.getInstance().onResult(2, "初始化失败");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        state = SDKState.StateDefault;
                        RHSDK.getInstance().onResult(2, "初始化失败");
                    }
                }
            });


            // The floating view is shown on resume and hidden on pause only while logged in.
            // Activity results and destroy are always passed to PJSDK.
            RHSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
                @Override
                public void onResume() {
                    super.onResume();
                    RHLogger.getInstance().d("onResume..");
                    if (state == SDKState.StateLogined) {
                        PJSDK.showFloatingView();
                    }
                }

                @Override
                public void onActivityResult(
                        int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    RHLogger.getInstance().i("onActivityResult..");
                    PJSDK.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void onPause() {
                    super.onPause();
                    RHLogger.getInstance().i("onPause..");
                    if (state == SDKState.StateLogined) {
                        PJSDK.hideFloatingView();
                    }
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    RHLogger.getInstance().i("onDestroy..");
                    PJSDK.onDestroy();
                }
            });


            PJSDK.setLogoutListener(new LogoutListener() {
                @Override
                public void onLogout() {
                    RHLogger.getInstance().d("登出成功");
                    // Dropping to StateInited rather than StateDefault means the next login goes
                    // straight to doLogin without re-initializing.
                    state = SDKState.StateInited;
                    RHSDK.getInstance().onLogout();


                }
            });


        } catch (Exception e) {
            state = SDKState.StateDefault;
            e.printStackTrace();
            RHSDK.getInstance().onResult(2, "初始化失败");
            RHLogger.getInstance().e("初始化失败=>" + e.getMessage());
        }

    }

    /**
     * 登录
     */
    public void login() {
        // StateDefault (0) and StateIniting (1) are below StateInited (2), so both defer. If init
        // is already running, initSDK returns at once and the pending success callback consumes
        // the flag.
        if (state.ordinal() < SDKState.StateInited.ordinal()) {
            loginAfterInit = true;
            initSDK();
            return;
        }
        try {

            RHLogger.getInstance().d("============login===============");
            PJSDK.doLogin(new LoginListener() {
                @Override
                public void onSuccess(UserBean userBean) {
                    super.onSuccess(userBean);
                    // State is updated before RHSDK is notified, so code reacting to the result
                    // already sees StateLogined, for example onResume showing the floating view.
                    state = SDKState.StateLogined;
                    RHLogger.getInstance().i("Login success...");
                    RHSDK.getInstance().onResult(4, userBean.getUserName() + "");

                    // The channel uid is copied into suid, uid and udid alike; createTime comes
                    // from getCreatedTime.
                    UToken token = new UToken();
                    token.setSuccess(true);
                    token.setActiveTime(userBean.getActiveTime());
                    token.setCreateTime(userBean.getCreatedTime());
                    token.setSuid(userBean.getUid());
                    token.setUid(userBean.getUid());
                    token.setUdid(userBean.getUid());
                    token.setToken(userBean.getToken());
                    token.setOpenRealNameAuth(userBean.getOpenRealNameAuth());
                    token.setRealNameAuthStatus(userBean.getRealNameAuthStatus());
                    RHSDK.getInstance().onLoginResult(token);
                }

                @Override
                public void onFailure() {
                    super.onFailure();
                    RHLogger.getInstance().i("Login onFailure...");
                    RHSDK.getInstance().onResult(5, "Login onFailure...");
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    RHLogger.getInstance().i("Login onCancel...");
                    RHSDK.getInstance().onResult(5, "Login onCancel...");
                }

                @Override
                public void onRegister(UserBean userBean) {
                    super.onRegister(userBean);
                    RHLogger.getInstance().i("Login onRegister...");
                }
            });
        } catch (Exception e) {
            // An exception thrown synchronously by doLogin leaves the SDK usable, reporting code 5
            // with the exception message prefixed.
            state = SDKState.StateInited;
            e.printStackTrace();
            RHSDK.getInstance().onResult(5, e.getMessage() + "Login onError...");
        }
    }

    /**
     * 登出
     */
    public void logout() {
        RHLogger.getInstance().d("logout被调用");
        RHSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                //调用登出
                PJSDK.doLogout();
            }
        });
    }

    /**
     * 切换账号
     */
    public void switchLogin() {
        RHLogger.getInstance().d("switchLogin被调用");
        // It only performs a logout; no new login is started from here.
        logout();
    }


    /**
     * 支付
     */
    public void pay(PayParams params) {
        try {
            float price = params.getPrice();
            String orderID = params.getOrderID();
            RHLogger.getInstance().i("productName:" + params.getProductName());
            RHLogger.getInstance().i("productId:" + params.getProductId());
            RHLogger.getInstance().i("price:" + price);
            RHLogger.getInstance().i("OrderID:" + orderID);
            // Failure and cancel both report code 11 and differ only in the message. Exceptions
            // raised while building the call, for example a null params, are reported as code 11
            // by the catch below.
            PJSDK.doPay(params.getProductId(), params.getProductName(), price, "", orderID, params.getRoleId(), params.getRoleName(), params.getServerId(), params.getServerName(), new PayListener() {
                @Override
                public void onPayFailure() {
                    RHSDK.getInstance().onResult(11, "pay onPayFailure");
                    RHLogger.getInstance().d("pay onPayFailure");
                }

                @Override
                public void onPayCancel() {
                    RHSDK.getInstance().onResult(11, "pay cancelled.");
                    RHLogger.getInstance().d("pay cancelled");
                }

                @Override
                public void onPaySuccess(String msg) {
                    RHSDK.getInstance().onResult(10, "pay success");
                    RHLogger.getInstance().d("pay success");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            RHSDK.getInstance().onResult(11, e.getMessage() + "--pay error");
        }
    }

    /**
     * 上传用户信息
     */
    public void submitExtraData(UserExtraData extraData) {
        // A null argument returns quietly with no result code.
        if (extraData == null) {
            return;
        }
        RHLogger.getInstance().d("上传用户信息:" + extraData.toString());

        try {
            // roleLevel must parse as an int and moneyNum as a number. Money is cast to int, so
            // "12.9" becomes 12. A NumberFormatException is logged without any onResult code; a
            // null moneyNum throws NullPointerException, which is not caught here.
            RoleInfo roleInfo = new RoleInfo(extraData.getDataType(), extraData.getRoleID(), extraData.getRoleName(), Integer.valueOf(extraData.getRoleLevel()), extraData.getServerName(), extraData.getServerID(), (int) Double.parseDouble(extraData.getMoneyNum()));
            PJSDK.uploadPlayInfo(roleInfo, new UploadPlayInfoListener() {

                @Override
                public void onSuccess(String successStr) {
                    super.onSuccess(successStr);
                    RHLogger.getInstance().i("上传用户信息成功：" + successStr);
                    RHSDK.getInstance().onResult(25, "上传用户信息成功：" + successStr);
                }

                @Override
                public void onFailure(String failureStr) {
                    super.onFailure(failureStr);
                    RHLogger.getInstance().e("上传用户信息失败:" + failureStr);
                    RHSDK.getInstance().onResult(26, "上传用户信息失败:" + failureStr);
                }
            });
        }catch (NumberFormatException e){
            e.printStackTrace();
            RHLogger.getInstance().e("上传用户信息失败:" + e.getMessage());
        }
    }
    public void getRealName(){
        // Runs on RHSDK's current activity UI thread, so that activity must already be set when
        // this is called.
        RHSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RHLogger.getInstance().d("开始调用渠道的实名认证接口");
                PJSDK.doReportRealNameInfo(new RealNameListener() {
                    @Override
                    public void onRealNameResult(int status, String msg) {
                        RHLogger.getInstance().d("用户实名制返回:"+msg);

                        // Statuses -1 through 5 are forwarded unchanged to RHSDK. Any other value
                        // is only logged and reaches no callback.
                        switch (status) {
                            case -1: {
                                RHSDK.getInstance().ongetRealNameResult(-1,msg);
                                break;
                            }
                            case 0: {
                                RHSDK.getInstance().ongetRealNameResult(0,msg);
                                break;
                            }
                            case 1: {
                                RHSDK.getInstance().ongetRealNameResult(1,msg);
                                break;
                            }
                            case 2: {
                                RHSDK.getInstance().ongetRealNameResult(2,msg);
                                break;
                            }
                            case 3: {
                                RHSDK.getInstance().ongetRealNameResult(3,msg);
                                break;
                            }
                            case 4: {
                                RHSDK.getInstance().ongetRealNameResult(4,msg);
                                break;
                            }
                            case 5: {
                                RHSDK.getInstance().ongetRealNameResult(5,msg);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }
    /**
     * 退出SDK
     */
    public void exitSDK() {
        RHSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                RHLogger.getInstance().d("调用渠道退出游戏接口");
                // On confirm, RHSDK is notified, the current activity is finished and the JVM
                // exits with 0. On cancel, RHSDK is only notified and the game keeps running.
                PJSDK.doExitGame(new ExitGameListener() {
                    @Override
                    public void onSure() {
                        RHLogger.getInstance().d("退出游戏成功");
                        RHSDK.getInstance().onSureQuitResult();
                        RHSDK.getInstance().getContext().finish();
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {
                        RHLogger.getInstance().d("取消退出游戏");
                        RHSDK.getInstance().onCancelQuitResult();
                    }
                });
            }
        });
    }
}
