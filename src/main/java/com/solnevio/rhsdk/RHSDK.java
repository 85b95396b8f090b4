/*
 * Acts as the single hub between the game, the channel plugins and the SDK servers, kept as one
 * lazily created instance. Application attach loads the SDK parameters, meta-data and the proxy
 * and game IApplicationListener classes named in the manifest meta-data, and later application
 * callbacks are forwarded to those listeners in that order. init stores the Activity, then either
 * starts a ConfigTask after a delay or initializes the plugins at once; login results pass through
 * token verification or the real-name checks before reaching every registered IRHSdkListener.
 * Activity lifecycle calls fan out to the IActivityCallback list, and a self-rescheduling runnable
 * reports user stats until logout, account switch or confirmed quit removes it.
 */
package com.solnevio.rhsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevio.rhsdk.bean.SDKParams;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.rhsdk.interfaces.IActivityCallback;
import com.solnevio.rhsdk.interfaces.IApplicationListener;
import com.solnevio.rhsdk.interfaces.IRHSdkListener;
import com.solnevio.rhsdk.interfaces.RHApplicationListener;
import com.solnevio.rhsdk.plugin.AnalyticsPlugin;
import com.solnevio.rhsdk.plugin.DownloadPlugin;
import com.solnevio.rhsdk.plugin.PayPlugin;
import com.solnevio.rhsdk.plugin.PushPlugin;
import com.solnevio.rhsdk.plugin.SharePlugin;
import com.solnevio.rhsdk.plugin.UserPlugin;
import com.solnevio.rhsdk.tasks.ConfigTask;
import com.solnevio.rhsdk.tasks.VerifyTokenTask;
import com.solnevio.rhsdk.ui.BaseFunction;
import com.solnevio.rhsdk.utils.HttpUtils;
import com.solnevio.rhsdk.utils.PluginFactory;
import com.solnevio.rhsdk.utils.RHLogger;
import com.solnevio.rhsdk.utils.SDKTools;
import com.solnevio.rhsdk.utils.SdkUtils;
import com.solnevio.rhsdk.utils.SimulatorTool;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.listener.RealNameListener;
import com.solnevio.sdk.ui.RealNameActivity;
import com.solnevio.sdk.utils.MiitHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * SDK核心控制类，用于管理初始化、事件转发等操作。
 */
public class RHSDK {
    /**
     * Filled during application attach; every getter below that reads it returns "" while it is
     * null or lacks the requested key.
     */
    private SDKParams developInfo;
    /**
     * Loaded only when developer_configs.properties exists, otherwise it stays null and
     * getYHCurrChannel returns "".
     */
    private SDKParams YHdevelopInfo; //银户sdk配置信息
    /**
     * Written only by setAuthResult, and only when the token reports success.
     */
    private String sdkUserID = null;
    private UToken tokenData = null;
    public static boolean isLogin = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton; the
     * runnable below is posted and removed on it.
     */
    public Handler handler = new Handler();
    /**
     * Each run reports stats and then posts itself again, so it repeats until removeCallbacks is
     * called in onSwitchAccount, onLogout or onSureQuitResult.
     */
    public Runnable runnable = new Runnable(){
        @Override
        public void run(){
            reportUserStat();
            // STAT_SECOND is a string of seconds, so "60" gives a delay of 60 * 1000 = 60000 ms; a
            // non-numeric value throws NumberFormatException here.
            handler.postDelayed(this, Integer.valueOf(UConfigs.STAT_SECOND) * 1000);
        }
    };

    /**
     * 单例对象
     */
    private static RHSDK instance;
    /**
     * 上下文
     */
    private Activity context;
    /**
     * 当前渠道号
     */
    private int channel;
    /**
     * 全局Application
     */
    private Application application;
    /**
     * Meta-data keys whose values name IApplicationListener classes that newApplicationInstance
     * creates by reflection.
     */
    private static final String APP_GAME_NAME = "Game_Application";
    private static final String APP_PROXY_NAME = "RH_APPLICATION_PROXY_NAME";
    /**
     * Prepended to class names that start with ".", so ".Foo" resolves to Foo inside this SDK
     * package.
     */
    private static final String DEFAULT_PKG_NAME = "com.solnevio.rhsdk";
    /**
     * Prefix handed to SDKTools.getLogicChannel when getLogicChannel resolves the channel.
     */
    private static final String LOGIC_CHANNEL_PREFIX = "paojiaochannel_";
    /**
     * Separators used by urlParamsFormat to join encoded pairs into a query string such as
     * a=1&b=2.
     */
    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";
    private Bundle metaData;


    List<RHApplicationListener> _listAppListener = new ArrayList<RHApplicationListener>();
    /**
     * Set through setYHApplicationListener; the YH steps in SDKAppAttachBaseContext and
     * SDKAppCreate run only when it is non-null.
     */
    RHApplicationListener _yhAppListener;

    /**
     * 主线程Handler
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * SDK事件监听集合
     */
    private List<IRHSdkListener> listeners = new ArrayList<IRHSdkListener>();
    /**
     * SDK生命周期监听集合
     */
    private List<IActivityCallback> activityCallbacks = new ArrayList<IActivityCallback>(1);
    /**
     * SDK Application生命周期监听集合
     */
    private List<IApplicationListener> applicationListeners = new ArrayList<IApplicationListener>(2);

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private RHSDK(){

    }

    /**
     * 获取实例对象
     * @return
     */
    public static RHSDK getInstance(){
        // Later calls return the same object, so state such as listeners and tokens is shared by
        // every caller.
        if ( instance == null ){
            instance = new RHSDK();
        }

        return instance;
    }

    public SDKParams getSDKParams(){
        return this.developInfo;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    /**
     * A positive cached value is returned at once; a zero result is not cached as final, so the
     * lookup repeats on the next call. Needs application to be set by attach first.
     */
    public int getLogicChannel() {
        if(channel > 0) {
            return channel;
        }

        // For example a lookup result of "12" is parsed and cached as 12, while an empty result
        // leaves channel at 0; non-numeric text throws NumberFormatException.
        String logic = SDKTools.getLogicChannel(this.application, LOGIC_CHANNEL_PREFIX);
        if(!TextUtils.isEmpty(logic)) {
            channel = Integer.valueOf(logic);
        } else {
            channel = 0;
        }

        return channel;
    }

    /**
     * A non-empty value here makes init fetch remote config through ConfigTask instead of starting
     * plugins directly.
     */
    public String getCurrChannel(){
        if (developInfo != null && developInfo.contains("ChannelGameId"))
            return developInfo.getString("ChannelGameId");
        else
            return "";
    }

    public String getYHCurrChannel(){
        if (YHdevelopInfo != null && YHdevelopInfo.contains("YINHU_Channel"))
            return YHdevelopInfo.getString("YINHU_Channel");
        else
            return "";
    }

    public String getAppID() {
        if (developInfo != null && developInfo.contains("GameId"))
            return developInfo.getString("GameId");
        else
            return "";
    }

    public String getCurrentChannelName() {
        if (developInfo != null && developInfo.contains("current_channel"))
            return developInfo.getString("current_channel");
        else
            return "";
    }

    public String getAppKey() {
        if (developInfo != null && developInfo.contains("GameKey"))
            return developInfo.getString("GameKey");
        else
            return "";
    }

    /**
     * Returned as the raw string from the parameters, not parsed as a number.
     */
    public String getSDKVersionCode() {

        if (developInfo != null && developInfo.contains("SDK_VERSION_CODE"))
            return developInfo.getString("SDK_VERSION_CODE");
        else
            return "";
    }

    /**
     * 设置SDK事件监听器，通过这个接口获取到账号系统各种回调事件，比如切换账号、
     * 注销账号、登录事件等。
     * @param listener
     */
    public void setSDKListener(IRHSdkListener listener){
        // Null and already-registered listeners are ignored, so each listener is notified once, in
        // registration order.
        if ( !this.listeners.contains(listener) && listener != null ){
            RHLogger.getInstance().t("setSDKListener方法被CP调用");
            this.listeners.add(listener);
        }
    }

    public void setActivityCallback(IActivityCallback callback){
        // Same rule as setSDKListener: null and duplicates are skipped.
        if ( !this.activityCallbacks.contains(callback) && callback != null ){
            this.activityCallbacks.add(callback);
        }
    }

    public Application getApplication(){
        return this.application;
    }

    public String getSDKUserID(){
        return this.sdkUserID;
    }

    public UToken getUToken(){
        return this.tokenData;
    }

    /**
     * Listeners are called in the order added during attach, proxy first and game second.
     */
    public void onAppCreate(Application application) {
        for (IApplicationListener proxy : this.applicationListeners) {
            proxy.onProxyCreate();
        }
    }

    /**
     * Must run before onAppCreate and onAppConfigurationChanged, since it fills the listener list
     * they iterate.
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        this.application = application;
        // Clearing first keeps a repeated attach from registering the same proxy and game
        // listeners twice.
        this.applicationListeners.clear();
        PluginFactory.getInstance().loadPluginInfo(base);
        this.developInfo = PluginFactory.getInstance().getSDKParams(base);
        if (SDKTools.isFileExists(base, "developer_configs.properties")) {
            this.YHdevelopInfo = PluginFactory.getInstance().getYHSDKParams(base);
        }
        if(this.developInfo != null) {
            RHLogger.getInstance().d("sdk配置信息: " + this.developInfo.toString());
            // Copies the value into the static UConfigs.SDK_CONFIG so code outside this class can
            // read it.
            if(this.developInfo.contains("sdk_config")) {
                UConfigs.SDK_CONFIG = this.developInfo.getString("sdk_config");
            }
        }
        this.metaData = PluginFactory.getInstance().getMetaData(base);

        // Proxy is added before game, which fixes the order of every later application callback.
        IApplicationListener proxy = this.newApplicationInstance(application, APP_PROXY_NAME);
        IApplicationListener game = this.newApplicationInstance(application, APP_GAME_NAME);
        if(proxy != null) {
            this.applicationListeners.add(proxy);
        }

        if(game != null) {
            this.applicationListeners.add(game);
        }

        // Unlike SDKAppAttachBaseContext, an exception from a listener here is not caught and
        // leaves this method.
        for (IApplicationListener applicationProxy : applicationListeners) {
            applicationProxy.onProxyAttachBaseContext(base);
        }
    }

    /**
     * 获取代理Application以及游戏的Application
     * @param application
     * @param name
     * @return
     */
    private IApplicationListener newApplicationInstance(Application application, String name) {
        // Returns null when the meta-data value is null or empty, or when the class cannot be
        // found, instantiated or accessed; those failures are only printed, so a bad class name
        // simply means no listener.
        String proxyClassName = SDKTools.getMetaData(application, name);
        if (proxyClassName != null && !SDKTools.isNullOrEmpty(proxyClassName)){
            if(proxyClassName.startsWith(".")) {
                proxyClassName = DEFAULT_PKG_NAME + proxyClassName;
            }
            RHLogger.getInstance().d("proxyApplication is :" + proxyClassName);
            try {
                return (IApplicationListener) Class.forName(proxyClassName).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Forwards to the proxy and game listeners in the order they were registered.
     */
    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for (IApplicationListener proxy : this.applicationListeners) {
            proxy.onProxyConfigurationChanged(newConfig);
        }
    }

    //渠道防沉迷统计
    public void reportUserStat() {
        // Shared public parameters plus userId: the token uid when logged in, otherwise "0";
        // infoxUserId is added only for a logged-in user with a non-zero UConfigs.YHUserId.
        final Map params = SdkUtils.getPublicParams();
        UToken token = RHSDK.getInstance().getUToken();

        if (token != null) {
            params.put("userId", token.getUid());
            if (UConfigs.YHUserId != 0) { //如果包含银户id也加上该参数
                params.put("infoxUserId", String.valueOf(UConfigs.YHUserId));
            }
        } else {
            params.put("userId", "0");
        }

        // The request runs on a new thread for each call, so the HTTP call never blocks the
        // caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RHLogger.getInstance().d("params:" + params.toString());
                String rs = HttpUtils.httpGet(UConfigs.USER_STATURL, params);
                RHLogger.getInstance().d("防沉迷反馈结果:" + rs);
                if (!TextUtils.isEmpty(rs)) {
                    try{
                        JSONObject jsonObject = new JSONObject(rs);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        RHLogger.getInstance().d("isFirstTips:" + UConfigs.isAllowAntiTips);
                        // Only codes 20000 and 20002 show the dialog, and only while
                        // UConfigs.isAllowAntiTips is true; any other code or an empty response
                        // does nothing.
                        if (UConfigs.isAllowAntiTips && (code == 20000 || code == 20002)) {
                            RHLogger.getInstance().d("执行防沉迷弹框");
                            // The worker thread has no looper, so one is prepared before the
                            // dialog is built; Looper.loop then keeps this thread running its
                            // message loop.
                            Looper.prepare();
                            BaseFunction.antiAddictionDialog(code, msg);
                            Looper.loop();
                        }
                    } catch (Exception e) {
                        RHLogger.getInstance().e("防沉迷 Exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * SDK初始化方法
     * @param activity 当前的Activity
     */
    public void init(Activity activity){
        // Stored first because initPlugin and every later dialog or page uses this Activity.
        this.context = activity;
        // On Android Q and later the device IDs are requested asynchronously; the callback stores
        // the OAID field in UConfigs.MSA_IMEI, and malformed JSON is printed and leaves it
        // unchanged. It uses the application field, so attach must have run.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            MiitHelper helper = new MiitHelper(new MiitHelper.AppIdsUpdater() {

                @Override
                public void OnIdsAvalid(String result) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        UConfigs.MSA_IMEI = jsonObject.getString("OAID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            helper.getDeviceIds(application);
        }
        RHLogger.getInstance().t("init方法被CP调用，context：" + activity);
        RHLogger.getInstance().t("getCurrChannel:" + RHSDK.getInstance().getCurrChannel());

        // With a channel game ID configured, ConfigTask starts on the main thread after 2000 ms;
        // without one, plugins are initialized right away.
        if(!TextUtils.isEmpty(RHSDK.getInstance().getCurrChannel())) { //如果配置了主渠道
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ConfigTask().execute();
                }
            }, 2000);
        } else {
            initPlugin();
        }
    }

    /**
     * When UConfigs.isCheckEmulator is 1 and an emulator is detected, a non-cancelable dialog is
     * shown and no plugin is initialized; its button finishes the Activity and exits the process.
     */
    public void initPlugin(){
        Log.d("PJJUHE","UConfigs.isCheckEmulator:"+UConfigs.isCheckEmulator);
        if(UConfigs.isCheckEmulator == 1&&SimulatorTool.instance().simulator(context)){
            Log.d("PJJUHE","是模拟器");
            TextView titleTextView = new TextView(RHSDK.getInstance().getContext());

            titleTextView.setText("错误提示");
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextSize(23);
            new AlertDialog.Builder(RHSDK.getInstance().getContext()).setCustomTitle(titleTextView).setCancelable(false).setMessage("当前游戏暂时不支持模拟器游玩，请您使用真机，谢谢。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RHSDK.getInstance().getContext().finish();
                    System.exit(0);
                }
            }).show();
            return;
        }
        // Plugins are initialized in this fixed order: user, pay, push, share, analytics,
        // download.
        UserPlugin.getInstance().init();
        PayPlugin.getInstance().init();
        PushPlugin.getInstance().init();
        SharePlugin.getInstance().init();
        AnalyticsPlugin.getInstance().init();
        DownloadPlugin.getInstance().init();

        // A channel without login support gets a simulated init: onResult(1, ...) is sent to
        // listeners, a no-op activity callback is registered and the application class name is
        // logged.
        boolean isSupport = RHSDK.getInstance().isUserSupport(UserPlugin.SUPPORT_LOGIN);
        RHLogger.getInstance().i("Use Support Result->"+isSupport);
        // 如果渠道不支持登录，模拟一个初始化回调
        if ( !isSupport ){
            RHLogger.getInstance().t("模拟初始化成功");
            Toast.makeText(RHSDK.getInstance().getContext(), "模拟初始化成功", Toast.LENGTH_SHORT).show();
            RHSDK.getInstance().onResult(1, "模拟初始化成功");

            //如果是模拟初始化，同时也为模拟注册空的Activity生命周期监听器
            RHSDK.getInstance().setActivityCallback(new IActivityCallback() {
                @Override
                public void onCreate() {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onNewIntent(Intent intent) {

                }

                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onDestroy() {

                }

                @Override
                public void onRestart() {

                }

                @Override
                public void onBackPressed() {

                }

                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    return false;
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                }

                @Override
                public void onSaveInstanceState(Bundle outState) {

                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {

                }
            });

            try{
                String appName = getApplicationName();
                RHLogger.getInstance().d("当前项目配置application： "+appName);
                // Only logs whether the manifest application class is RHApplication; neither
                // outcome changes the init flow.
                if("com.solnevio.rhsdk.RHApplication".equals(getApplicationName())){
                    RHLogger.getInstance().t("android name is RHApplication.");
                }else{
                    RHLogger.getInstance().t("error:android application name is not RHApplication.");
                }
            }catch (Exception e){
                e.printStackTrace();
                RHLogger.getInstance().t("init failed.android application name is error");
            }
        }
    }

    /**
     * mainThreadHandler is set at declaration and never reassigned here, so the post branch is
     * taken; runOnUiThread is the fallback for a missing handler.
     */
    public void runOnMainThread(Runnable runnable){
        if ( this.mainThreadHandler != null ){
            this.mainThreadHandler.post(runnable);
        }else {
            if ( this.context != null )
                this.context.runOnUiThread(runnable);
        }
    }

    public Activity getContext(){
        return this.context;
    }

    /**
     * Requires init to have set context; the parent may be null for a top-level Activity.
     */
    public Activity getContextParent(){
        return this.context.getParent();
    }

    /**
     * Listeners are notified in registration order before the result is logged.
     */
    public void onResult(int code, String msg){
        for (IRHSdkListener listener : this.listeners ){
            listener.onResult(code, msg);
        }
        RHLogger.getInstance().t("onResult:code: "+code+",msg:"+msg);
    }

    /**
     * 登陆调用
     * @param mNoticeStr
     */
    public void onLoginResult(String mNoticeStr){
        // When the channel does not support login the result is dropped; otherwise the raw string
        // goes to VerifyTokenTask for server verification.
        RHLogger.getInstance().t("开始登陆验证....");
        if(!RHSDK.getInstance().isUserSupport(UserPlugin.SUPPORT_LOGIN)){
            return;
        }
        RHLogger.getInstance().d("sdk登录result:"+mNoticeStr);
        VerifyTokenTask loginTask = new VerifyTokenTask();
        loginTask.execute(mNoticeStr);
    }

    /**
     * 登陆调用(不做二次验证，sdk登录成功即直接用回调参数返回)
     * @param token
     */
    public void onLoginResult(UToken token) {
        // Used when the channel token is trusted as is: the real-name status is read from the
        // token and the game is notified without server verification.
        RHLogger.getInstance().d("仅用于示例渠道..不做重复验证，sdk登录成功直接返回给游戏");

        int realNameStatus = 0;
        //这里直接对传入的参数解析
        try {
            // A missing or non-numeric status is caught, leaving realNameStatus at 0, which is
            // treated as not verified below.
            realNameStatus = Integer.valueOf(token.getRealNameAuthStatus());
            RHLogger.getInstance().d("当前实名认证状态是:" + realNameStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //先设置渠道返回的认证状态，如果是未实名认证状态，我们弹出自己的认证窗口
        RHSDK.getInstance().setAuthResult(token);

        if (!UserPlugin.getInstance().isSupport(UserPlugin.SUPPORT_GETREALNAME_FOR_SDK)){
            //实名：flag不为0且未实名认证时弹出实名认证窗口，否则回调认证结果
            try {
                // For example flag "1" with status 0 opens the real-name page, while flag "1" with
                // status 2 sends onAuthResult and then ongetRealNameResult(2, ...); a status
                // outside -1 to 5 sends neither.
                if (token.getOpenRealNameAuth().equals("0") || realNameStatus != 0){
                    switch (realNameStatus){
                        case -1: //实名认证接口异常
                            RHSDK.getInstance().onAuthResult(token); //认证结果回调给游戏客户端
                            RHSDK.getInstance().ongetRealNameResult(-1,"接口错误");
                            break;
                        case 0:
                            RHSDK.getInstance().onAuthResult(token); //认证结果回调给游戏客户端
                            RHSDK.getInstance().ongetRealNameResult(0,"未实名认证");
                            break;
                        case 1:
                            RHSDK.getInstance().onAuthResult(token); //认证结果回调给游戏客户端
                            RHSDK.getInstance().ongetRealNameResult(1,"实名认证成年人");
                            break;
                        case 2:
                            RHSDK.getInstance().onAuthResult(token); //认证结果回调给游戏客户端
                            RHSDK.getInstance().ongetRealNameResult(2,"实名认证未成年人");
                            break;
                        case 3:
                            RHSDK.getInstance().onAuthResult(token); //认证结果回调给游戏客户端
                            RHSDK.getInstance().ongetRealNameResult(3,"实名认证8岁以下未成年人");
                            break;
                        case 4:
                            RHSDK.getInstance().onAuthResult(token); //认证结果回调给游戏客户端
                            RHSDK.getInstance().ongetRealNameResult(4,"实名认证8-16岁未成年人");
                            break;
                        case 5:
                            RHSDK.getInstance().onAuthResult(token);
                            RHSDK.getInstance().ongetRealNameResult(5,"实名认证16岁以上未成年人");
                            break;
                        default:
                            break;
                    }
                } else {
                    RHLogger.getInstance().d("通过后台控制开启实名认证窗口");
                    RHSDK.getInstance().realNameAuth(token);
                }
            } catch (Exception e) {
                // A null open-real-name flag throws inside this try and is only printed, so no
                // login or real-name callback reaches the game.
                e.printStackTrace();
            }
        } else {
            // When the SDK handles real-name itself, only the login result is forwarded.
            RHSDK.getInstance().onAuthResult(token);
        }
    }

    /**
     * SDK切换账号事件回调。
     */
    public void onSwitchAccount(){
        // Listeners are told first, then periodic stat reporting stops.
        for ( IRHSdkListener listener : this.listeners ){
            listener.onSwitchAccount();
        }
        handler.removeCallbacks(runnable);
    }

    /**
     * SDK注销事件回调。
     */
    public void onLogout(){
        for ( IRHSdkListener listener : this.listeners ){
            listener.onLogout();
        }

        handler.removeCallbacks(runnable);
    }

    /**
     * SDK登陆结果回调。
     * @param token 通过令牌验证的唯一凭证
     */
    public void onAuthResult(UToken token){
        // Logging is wrapped so a token with missing fields cannot stop delivery; the token text
        // itself is logged only as *** when non-empty.
        try{
            RHLogger.getInstance().t("token验证结果uid： "+token.getUid());
            RHLogger.getInstance().t("token验证结果suid： "+token.getSuid());
            RHLogger.getInstance().t("token验证结果token： "+(TextUtils.isEmpty(token.getToken()) ? "" : "***"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The log lines run once per listener, so two listeners produce each message twice.
        for ( IRHSdkListener listener : this.listeners ){
            RHLogger.getInstance().d("tokenInfo： "+token.toString());
            RHLogger.getInstance().t("登录验证成功，返回玩家数据给CP，看游戏内是否能正常拉取游戏服务器列表");
            listener.onAuthResult(token);
        }
    }

    /**
     * SDK退出判断状态事件回调。
     */
    public void onSureQuitResult(){
        // Stat reporting stops only after every listener has been told the quit is confirmed; a
        // cancelled quit leaves it running.
        for ( IRHSdkListener listener : this.listeners ){
            RHLogger.getInstance().d("onSureQuitResult...");
            listener.onSureQuitResult();
        }

        RHLogger.getInstance().d("停止定时上报");
        handler.removeCallbacks(runnable);
    }

    public void onCancelQuitResult(){
        for ( IRHSdkListener listener : this.listeners ){
            listener.onCancelQuitResult();
        }
    }

    /**
     * Carries the status codes used by onLoginResult, from -1 for an interface error up to 5.
     */
    public void ongetRealNameResult(int authStatus, String msg){
        RHLogger.getInstance().t("ongetRealNameResult code:" + authStatus+",msg:" + msg);
        for (IRHSdkListener listener : this.listeners) {
            listener.onGetRealNameResult(authStatus, msg);
        }
    }

    /**
     * Each lifecycle method below forwards to every activity callback in registration order, after
     * logging the event.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if( this.activityCallbacks == null ) { return; }
        RHLogger.getInstance().t("onActivityResult");
        for ( IActivityCallback callback : this.activityCallbacks ){
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs before the null check, unlike the other forwarders, so the event is logged even when
     * nothing is forwarded.
     */
    public void onBackPressed() {
        RHLogger.getInstance().t("onBackPressed");
        if(this.activityCallbacks == null) { return; }
        for ( IActivityCallback callback : this.activityCallbacks ){
            callback.onBackPressed();
        }
    }

    public void onCreate() {
        RHLogger.getInstance().d("onCreate被调用");
        if( this.activityCallbacks == null ) { return; }
        RHLogger.getInstance().t("onCreate");
        for ( IActivityCallback sdk : this.activityCallbacks ){
            sdk.onCreate();
        }
    }

    public void onStart() {
        if( this.activityCallbacks == null ) { return; }
        RHLogger.getInstance().t("onStart");
        for ( IActivityCallback sdk : this.activityCallbacks ){
            sdk.onStart();
        }
    }

    public void onPause() {
        if( this.activityCallbacks == null ) { return; }
        RHLogger.getInstance().t("onPause");
        for ( IActivityCallback sdk : this.activityCallbacks){
            sdk.onPause();
        }
    }

    public void onResume() {
        if( this.activityCallbacks == null ) { return; }
        RHLogger.getInstance().t("onResume");
        for ( IActivityCallback sdk : this.activityCallbacks ){
            sdk.onResume();
        }
    }

    public void onNewIntent(Intent intent) {
        if( this.activityCallbacks == null ) { return; }
        RHLogger.getInstance().t("onNewIntent");
        for ( IActivityCallback sdk : this.activityCallbacks ){
            sdk.onNewIntent(intent);
        }
    }

    /**
     * The request code is logged before forwarding so permission flows can be traced.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RHLogger.getInstance().t("onRequestPermissionsResult requestCode:" + requestCode);
        if( this.activityCallbacks == null ) { return; }
        for ( IActivityCallback sdk : this.activityCallbacks ){
            sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onStop() {
        if( this.activityCallbacks == null ) { return; }
        RHLogger.getInstance().t("onStop");
        for ( IActivityCallback sdk : this.activityCallbacks ){
            sdk.onStop();
        }
    }

    public void onDestroy() {
        if( this.activityCallbacks == null ) { return; }
        RHLogger.getInstance().t("onDestroy");
        for ( IActivityCallback sdk : this.activityCallbacks ){
            sdk.onDestroy();
        }
    }

    public void onRestart() {
        if( this.activityCallbacks == null ) { return; }
        RHLogger.getInstance().t("onRestart");
        for ( IActivityCallback sdk : this.activityCallbacks ){
            sdk.onRestart();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if( this.activityCallbacks == null ) { return; }
        RHLogger.getInstance().t("onConfigurationChanged");
        for ( IActivityCallback sdk : this.activityCallbacks ){
            sdk.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if( this.activityCallbacks == null ) { return; }
        RHLogger.getInstance().t("onSaveInstanceState");
        for ( IActivityCallback sdk : this.activityCallbacks ){
            sdk.onSaveInstanceState(outState);
        }
    }

    /**
     * 检验当前渠道是否支持该方法
     * @param functionName
     * @return true：支持；false：不支持
     */
    public boolean isUserSupport(String functionName) {
        // Delegates to UserPlugin, so the answer depends on which user plugin was loaded.
        return UserPlugin.getInstance().isSupport(functionName);
    }

    /**
     * Reads the class name of the manifest application; any failure, including an init that has
     * not set context yet, is printed and yields null.
     */
    public String getApplicationName(){
        String app_name;

        try {
            ApplicationInfo appInfo = RHSDK.getInstance().getContext()
                    .getPackageManager()
                    .getPackageInfo(RHSDK.getInstance().getContext().getPackageName(), 0)
                    .applicationInfo;
            app_name = appInfo.className;
        } catch (Exception e) {
            e.printStackTrace();
            app_name = null;
        }
        return app_name;
    }

    /**
     * Must be set before SDKAppAttachBaseContext and SDKAppCreate for their YH steps to run.
     */
    public void setYHApplicationListener(RHApplicationListener libApp){
        _yhAppListener = libApp;
    }

    /**
     * This variant also wires up the YH listener. Failures in the proxy listeners are caught so
     * the YH step still runs.
     */
    public void SDKAppAttachBaseContext(Application application,Context base){
        this.application = application;

        this.applicationListeners.clear();
        PluginFactory.getInstance().loadPluginInfo(base);
        this.developInfo = PluginFactory.getInstance().getSDKParams(base);
        // Same sdk_config copy as onAppAttachBaseContext, but without logging the parameters.
        if (this.developInfo != null && this.developInfo.contains("sdk_config")) {
            UConfigs.SDK_CONFIG = this.developInfo.getString("sdk_config");
        }
        if (SDKTools.isFileExists(base, "developer_configs.properties")){
            this.YHdevelopInfo = PluginFactory.getInstance().getYHSDKParams(base);
        }
        this.metaData = PluginFactory.getInstance().getMetaData(base);

        // Proxy then game, as in onAppAttachBaseContext; here listener exceptions are caught
        // below.
        IApplicationListener proxy = this.newApplicationInstance(application, APP_PROXY_NAME);
        IApplicationListener game = this.newApplicationInstance(application, APP_GAME_NAME);
        try {
            if(proxy != null) {
                this.applicationListeners.add(proxy);
            }

            if(game != null) {
                this.applicationListeners.add(game);
            }

            for (IApplicationListener applicationProxy : applicationListeners) {
                applicationProxy.onProxyAttachBaseContext(base);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // 加载银户方法
        try {
            if (_yhAppListener != null){
                // Passes the RHApplication class name and the SDK package name to the YH listener
                // and then calls its loadSDK.
                _yhAppListener.loadSDKTipListeners("com.solnevio.rhsdk.RHApplication", DEFAULT_PKG_NAME, "").toString().equals(_yhAppListener.loadSDK());
                // The string "0" is passed in; a null result means no wait at all.
                Object waitTime = _yhAppListener.waitTime(""+0);
                if (waitTime != null ){
                    // The wait time is the trimmed text parsed as an integer, in milliseconds;
                    // non-numeric text is caught and the wait is skipped.
                    Thread.sleep(Integer.parseInt(waitTime.toString().trim()));
                }
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        } catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * Proxy and game listeners run first, then the YH listener's toObjectListeners.
     */
    public void SDKAppCreate(Application application) {
        for (IApplicationListener proxy : this.applicationListeners) {
            proxy.onProxyCreate();
        }
        // 加载银户方法
        if (_yhAppListener != null){
            _yhAppListener.toObjectListeners(DEFAULT_PKG_NAME).toString();
        }
    }

    /**
     * Forwards only to the proxy and game listeners; the YH listener receives nothing here.
     */
    public void SDKAppConfigurationChangedSDK(Application application, Configuration newConfig) {
        for (IApplicationListener proxy : this.applicationListeners) {
            proxy.onProxyConfigurationChanged(newConfig);
        }
    }

    /**
     * Only a successful token updates sdkUserID and tokenData; a failed token keeps the earlier
     * values.
     */
    public void setAuthResult(UToken token){
        //设置登陆成功获取的token和sdkUserID
        if ( token.isSuccess() ){
            this.sdkUserID = token.getSuid();
            this.tokenData = token;
        }
    }

    /**
     * Without a login token, only ongetRealNameResult fires when the page reports back.
     */
    public void realNameAuth(){
        realNameAuth(null);
    }

    /**
     * The page's result goes to ongetRealNameResult; a login that waits on the page (loginToken)
     * first reaches the game through onAuthResult.
     */
    public void realNameAuth(final UToken loginToken){
        // Built from the stored tokenData; with no stored token createUrl returns "" and the
        // failure toast is shown instead.
        String path = createUrl(tokenData);
        if(!TextUtils.isEmpty(path)){
            Intent intent = new Intent(RHSDK.getInstance().getContext(), RealNameActivity.class);
            // NEW_TASK lets the page start even when the context is not the foreground Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", path);
            intent.putExtra("openRealNameAuth", tokenData.getOpenRealNameAuth());
            // Registered before the page starts so its result always has a receiver; each call
            // replaces the previous listener.
            PJSDK.setRealNameListener(new RealNameListener() {
                @Override
                public void onRealNameResult(int status, String msg) {
                    if (loginToken != null) {
                        RHSDK.getInstance().onAuthResult(loginToken); //认证结果回调给游戏客户端
                    }
                    RHSDK.getInstance().ongetRealNameResult(status, msg);
                }
            });
            RHSDK.getInstance().getContext().startActivity(intent);
        } else{
            // Shown on the UI thread because this may run off it; any exception such as a missing
            // context is ignored.
            try {
                RHSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RHSDK.getInstance().getApplication(),"获取实名认证链接失败",Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {}
        }
    }

    /**
     * Returns "" for a null token; otherwise the real-name endpoint followed by a signed query
     * string.
     */
    private String createUrl(UToken token){
        String url = "";
        String params = "";
        String fullUrl = "";

        if (token == null) {
            RHLogger.getInstance().d("实名认证失败： 用户登录信息为空");
            return url;
        }

        // An empty endpoint selects fixed sample parameters and also sets REALNAME_AUTH, so later
        // calls take the other branch.
        if (UConfigs.REALNAME_AUTH.equals("")) {
            RHLogger.getInstance().d("这里走母包模拟实名认证功能");
            Map<String, String> mParams = new HashMap<String, String>();
            UConfigs.REALNAME_AUTH = "https://rh.sdkhost.example/api/toRealNameAuth";
            mParams.put("channel", "demochannel");
            mParams.put("channelGameId", "10004");
            mParams.put("udid", "6030048033555163");
            mParams.put("gameId", "10");
            mParams.put("channelSdkVersion", "1");
            mParams.put("sdkVersion", "4.3");
            mParams.put("appVersion", "1.0");
            mParams.put("imei", "133524535102361");
            mParams.put("mac", "08:00:27:96:dd:13");
            mParams.put("os", "Android:4.2.2:");
            mParams.put("tBrand", "samsungGT-P5210");
            mParams.put("platformType", "android");
            mParams.put("platformId", "4");
            mParams.put("uid", token.getUid());
            // The sign is computed before "sign" is added, so it covers every other parameter but
            // not itself.
            String sign = SdkUtils.getParamsSign(mParams);
            mParams.put("sign", sign);
            if (mParams != null) {
                try {
                    params = urlParamsFormat(mParams, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            RHLogger.getInstance().d("这里走正式包实名认证功能");
            // The shared public parameters plus uid, signed the same way as the sample branch.
            Map<String, String> mParams = SdkUtils.getPublicParams();
            mParams.put("uid", token.getUid());
            String sign = SdkUtils.getParamsSign(mParams);
            mParams.put("sign", sign);
            if (mParams != null) {
                try {
                    params = urlParamsFormat(mParams, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // For example endpoint E with params "uid=7&sign=s" gives "E?uid=7&sign=s"; if encoding
        // failed, params stays "" and the result is "E?".
        fullUrl = UConfigs.REALNAME_AUTH + "?" +params;
        RHLogger.getInstance().d("实名认证fullUrl:" + fullUrl);
        return fullUrl;
    }

    /**
     * Pairs follow the map's key iteration order, entries with an empty key are skipped, and a
     * null value makes URLEncoder throw; {"uid":"a b"} becomes "uid=a+b".
     */
    private static String urlParamsFormat(Map<String,String> data,String encoding) throws UnsupportedEncodingException{
        StringBuilder sb=new StringBuilder();
        Set<String> keys=data.keySet();
        for (String key : keys) {
            String value=data.get(key);
            if (!TextUtils.isEmpty(key)){
                String encodedKey = URLEncoder.encode(key,encoding);
                String encodedValue=URLEncoder.encode(value,encoding);
                // The separator goes only between pairs, so there is never a leading or trailing
                // "&".
                if(sb.length()>0){
                    sb.append(PARAMETER_SEPARATOR);
                }
                sb.append(encodedKey).append(NAME_VALUE_SEPARATOR).append(encodedValue);
            }
        }
        return sb.toString();
    }
}
