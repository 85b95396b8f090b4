/*
 * Routes a game's account calls (login, switching and logging out, account center, extra-data
 * submission, exit, real-name lookup) to a channel user plugin from PluginFactory, held in a
 * singleton created on first use. Most calls first ask whether the channel supports the method.
 * When it does not, login, switch and logout show a test AlertDialog whose buttons fire the RHSDK
 * callbacks and update RHSDK.isLogin themselves. init() must run before the plugin is used; until
 * then userPlugin is null and the delegating methods return early, report no support, or fall back
 * to local logging. Extra-data submission can also start the play-time statistics timer and upload
 * the data.
 */
package com.solnevio.rhsdk.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.rhsdk.interfaces.IUser;
import com.solnevio.rhsdk.tasks.ConfigTask;
import com.solnevio.rhsdk.tasks.SimulationLoginTask;
import com.solnevio.rhsdk.tasks.UploadUserInfo;
import com.solnevio.rhsdk.utils.PluginFactory;
import com.solnevio.rhsdk.utils.RHLogger;

public class UserPlugin {

    /**
     * Method names used as keys in the support checks below, both here and in RHSDK.isUserSupport.
     */
    public static final String SUPPORT_LOGIN = "login";//登录
    public static final String SUPPORT_SWITCH_LOGIN = "switchLogin";//切换登录
    public static final String SUPPORT_LOGOUT = "logout";//登出
    public static final String SUPPORT_SUBMIT_EXTRA_DATA = "submitExtraData";//上传数据
    public static final String SUPPORT_GETREALNAME_FOR_SDK = "getRealName";//获取实名接口
    public static final String SUPPORT_EXIT_FOR_SDK = "exit";//退出接口

    public static final String SUPPORT_EXIT_FOR_GAME = "exitGameOnExit";//自定义退出提示
    public static final String SUPPORT_ACCOUNT_CENTER = "showAccountCenter";//支持的方法--个人中心

    /**
     * Channel implementation set by init; null until then, so callers check it directly or through
     * isSupport before using it.
     */
    private IUser userPlugin;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UserPlugin instance;

    public void init() {
        // Casts whatever the factory returns for 1 to IUser; an object of another type would throw
        // ClassCastException here.
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(1);
    }

    public static UserPlugin getInstance() {
        if (instance == null) {
            instance = new UserPlugin();
        }
        return instance;
    }

    /**
     * 判断支持的功能
     */
    public boolean isSupport(String method) {
        // With no plugin loaded nothing counts as supported, so callers such as exitGameOnExits
        // take their fallback path.
        if (userPlugin == null) {
            return false;
        }
        return userPlugin.isSupportMethod(method);
    }

    /**
     * 登录
     */
    public void login() {

        RHLogger.getInstance().t("login方法被CP调用");
        // Without channel login support, a test dialog stands in for the channel login. Confirming
        // runs SimulationLoginTask, and cancelling reports result 5 with a failure message.
        if (!RHSDK.getInstance().isUserSupport(SUPPORT_LOGIN)) {

            RHLogger.getInstance().t("-----------模拟user login()-----------");
            AlertDialog.Builder builder = new AlertDialog.Builder(RHSDK.getInstance().getContext());
            builder.setTitle("登录功能验证");
            builder.setMessage("已填写默认登录信息，点击即可登录！");
            builder.setCancelable(true);
            builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new SimulationLoginTask().execute();
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RHLogger.getInstance().t("模拟登录失败");
                    RHSDK.getInstance().onResult(5, "登录失败");
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            if (userPlugin == null) {
                return;
            }
            RHLogger.getInstance().t("有效登录插件，调用渠道登录！" + ConfigTask.configUrlSuccess + "--" + userPlugin.getClass().getName());
            // Marks the player as not in the game; submitExtraData sets this back to true when
            // data type 3 arrives.
            UConfigs.isInTheGame = false;

            // The channel login runs only once ConfigTask has reported success and
            // UConfigs.isAllowAntiTips is true. Otherwise the call ends here, and this method
            // sends no callback.
            if (ConfigTask.configUrlSuccess && UConfigs.isAllowAntiTips) {
                /**反沉迷已经刷新并且是打开**/
                userPlugin.login();
            }
        }
    }

    /**
     * 调用方法，调用SDK的登陆方法
     */
    public void login(String customData) {
        RHLogger.getInstance().t("login(String customData)方法被CP调用");
        // Unlike login(), there is no test fallback here, so without login support the call does
        // nothing.
        if (RHSDK.getInstance().isUserSupport(SUPPORT_LOGIN)) {
            if (userPlugin == null) {
                return;
            }
            userPlugin.loginCustom(customData);
        }
    }

    /**
     * 切换登录
     */
    public void switchLogin() {
        RHLogger.getInstance().t("switchLogin方法被CP调用");
        if (!RHSDK.getInstance().isUserSupport(SUPPORT_SWITCH_LOGIN)) {
            // The test switch is offered only to a logged-in user; otherwise the method logs and
            // returns without a result callback.
            if (!RHSDK.isLogin) {
                RHLogger.getInstance().d("尚未登录");
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(RHSDK.getInstance().getContext());
            builder.setTitle("模拟切换账号");
            builder.setMessage("切换账号一般是退出当前账号，收到对应回调游戏需回到登录界面");
            builder.setCancelable(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Login state is cleared before the callbacks, so any handler that reads
                    // RHSDK.isLogin already sees the user as logged out.
                    RHSDK.isLogin = false;
                    RHSDK.getInstance().onSwitchAccount();
                    RHSDK.getInstance().onResult(8, "切换账号成功");
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RHSDK.getInstance().onResult(9, "切换账号失败");
                    dialog.dismiss();
                }
            });
            builder.show();

        } else {
            if (userPlugin == null) {
                return;
            }
            RHLogger.getInstance().i("-----------RHUser switchLogin()-----------");
            userPlugin.switchLogin();
        }
    }

    /**
     * 账号中心
     */
    public void showAccountCenter() {
        RHLogger.getInstance().t("showAccountCenter方法被CP调用");
        // The account center has no test fallback, so an unsupported call is only logged.
        if (!RHSDK.getInstance().isUserSupport(SUPPORT_ACCOUNT_CENTER)) {
            RHLogger.getInstance().t("不支持打开用户中心功能");
        } else {
            if (userPlugin == null) {
                return;
            }

            RHLogger.getInstance().i("-----------RHUser showAccountCenter()-----------");
            userPlugin.showAccountCenter();
        }
    }

    /**
     * 登出
     */
    public void logout() {

        RHLogger.getInstance().t("logout方法被CP调用");
        // Without channel logout support, a logged-in user is asked, and the logout result and
        // onLogout are sent once the dialog is confirmed.
        if (!RHSDK.getInstance().isUserSupport(SUPPORT_LOGOUT)) {
            if (!RHSDK.isLogin) {
                RHLogger.getInstance().d("尚未登录");
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(RHSDK.getInstance().getContext());
            builder.setTitle("模拟退出账号");
            builder.setMessage("退出当前账号，收到对应回调游戏需回到登录界面");
            builder.setCancelable(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleared before onLogout and the result callback, for the same reason as in
                    // switchLogin.
                    RHSDK.isLogin = false;
                    RHSDK.getInstance().onLogout();
                    RHSDK.getInstance().onResult(8, "登出成功");
                    dialog.dismiss();
                }
            });
            // Cancelling a test logout sends no result, unlike the switch dialog, which reports
            // result 9 on cancel.
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

        } else {
            if (userPlugin == null) {
                return;
            }
            RHLogger.getInstance().i("-----------RHUser logout()-----------");
            userPlugin.logout();
        }
    }

    /**
     * 退出游戏
     */
    public void exitGameOnExits() {

        RHLogger.getInstance().i("-----------RHUser exitGameOnExits()-----------");
        try {
            // Uses this class's own support check, which is false when no plugin is loaded, so a
            // null plugin never reaches the call below. Without support, the SDK is told the quit
            // is confirmed and the object returned by getContext is finished.
            if (isUserSupport(SUPPORT_EXIT_FOR_GAME)) {
                userPlugin.exitGameOnExit();
            } else {
                RHSDK.getInstance().onSureQuitResult();
                RHSDK.getInstance().getContext().finish();
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the caller gets no sign that the exit
            // failed.
            e.printStackTrace();
            RHLogger.getInstance().e("--try错误:--\n" + e.getMessage());
        }
    }

    /**
     * 上传用户数据
     */
    public void submitExtraData(final UserExtraData extraData) {
        RHLogger.getInstance().t("submitExtraData方法被CP调用,调用时机dataType:" + extraData.getDataType());
        try {
            // Data type 3 with a non-empty STAT_SECOND starts the statistics cycle: an immediate
            // report, then RHSDK's runnable posted after STAT_SECOND seconds. For example, "60"
            // gives 60 * 1000 = 60000 ms. A non-numeric value throws at the parse and lands in the
            // catch, so neither the plugin submission nor the upload runs.
            if (extraData.getDataType() == 3 && !UConfigs.STAT_SECOND.isEmpty()) {
                //进入游戏，开启定时
                UConfigs.isInTheGame = true;
                RHSDK.getInstance().reportUserStat();
                long delayMillis = Integer.valueOf(UConfigs.STAT_SECOND) * 1000;
                RHLogger.getInstance().d("统计时长上报delayMillis:" + delayMillis);
                RHSDK.getInstance().handler.postDelayed(RHSDK.getInstance().runnable, delayMillis);
            }

            // Without a channel plugin, the data is only shown locally through printLog.
            if (userPlugin != null) {
                userPlugin.submitExtraData(extraData);
            } else {
                RHLogger.getInstance().d("母包调用数据上传接口");
                printLog(extraData);
            }
            // The upload runs for every channel name except the one compared here, including when
            // no plugin is loaded.
            if (!"solnevio".equals(RHSDK.getInstance().getCurrentChannelName())) {
                /**paojiao渠道包，不需要调用上传**/
                new UploadUserInfo().execute(extraData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RHLogger.getInstance().t("提交用户信息异常：" + e.getMessage());
        }
    }

    // 打印日志
    private void printLog(final UserExtraData extraData) {
        // Debug output for the case with no plugin. Data types 1 to 5 each show a long Toast with
        // the whole record, other types are only logged, and every field is logged afterwards.
        switch (extraData.getDataType()) {
            case 1:// 选择服务器时上传数据
                RHLogger.getInstance().t("选择服务器时上传数据");
                // The Toast is posted through runOnMainThread because it must be shown on a thread
                // with a Looper, and the caller's thread is not known here; extraData is final so
                // the anonymous Runnable can capture it.
                RHSDK.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(RHSDK.getInstance().getContext(), "选择服务器时提交用户信息:\n" + extraData.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 2:// 创建角色时上传数据
                RHLogger.getInstance().t("创建角色时上传数据");
                RHSDK.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(RHSDK.getInstance().getContext(), "创建角色时提交用户信息:\n" + extraData.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 3:// 进入游戏时上传数据
                RHLogger.getInstance().t("进入游戏时上传数据");
                RHSDK.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(RHSDK.getInstance().getContext(), "进入游戏时提交用户信息:\n" + extraData.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 4:// 角色升级时上传数据
                RHLogger.getInstance().t("角色升级时上传数据");
                RHSDK.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(RHSDK.getInstance().getContext(), "角色升级时提交用户信息:\n" + extraData.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 5:// 退出游戏时上传数据
                RHLogger.getInstance().t("退出游戏时上传数据");
                RHSDK.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(RHSDK.getInstance().getContext(), "退出游戏时提交用户信息:\n" + extraData.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            default:// 其它情况时上传数据
                RHLogger.getInstance().t("其它情况时上传数据");
                break;
        }

        RHLogger.getInstance().t("****UserExtraData Print Begin****");
        RHLogger.getInstance().t("DataType=" + extraData.getDataType());
        RHLogger.getInstance().t("ServerID=" + extraData.getServerID());
        RHLogger.getInstance().t("ServerName=" + extraData.getServerName());
        RHLogger.getInstance().t("RoleID=" + extraData.getRoleID());
        RHLogger.getInstance().t("RoleName=" + extraData.getRoleName());
        RHLogger.getInstance().t("RoleLevel=" + extraData.getRoleLevel());
        RHLogger.getInstance().t("MoneyNum=" + extraData.getMoneyNum());
        RHLogger.getInstance().t("RoleGameName=" + extraData.getRoleGameName());
        RHLogger.getInstance().t("GameName=" + extraData.getGameName());
        RHLogger.getInstance().t("roleCreateTime=" + extraData.getRoleCreateTime());
        RHLogger.getInstance().t("roleLevelUpTime=" + extraData.getRoleLevelUpTime());
        RHLogger.getInstance().t("****UserExtraData Print End****");

    }

    /**
     * Goes through getInstance() rather than this, so the check always reads the singleton's
     * plugin, even on a separately constructed instance.
     */
    public boolean isUserSupport(String method) {
        return getInstance().isSupport(method);
    }


    /**
     * 退出sdk
     */
    public void exit() {
        RHLogger.getInstance().t("exit方法被CP调用");

        // Exit has no test fallback; without a plugin the call returns silently.
        if (userPlugin == null) {
            return;
        }

        RHLogger.getInstance().i("-----------RHUser exit()-----------");
        userPlugin.exit();
    }

    /**
     * 获取实名认证信息
     */
    public void getRealNameInfo() {
        RHLogger.getInstance().t("getRealNameInfo方法被CP调用");
        // Real-name lookup also has no fallback; with no plugin loaded, no callback comes from
        // here.
        if (userPlugin == null) {
            return;
        }

        RHLogger.getInstance().i("-----------RHUser getRealNameInfo()-----------");
        userPlugin.getRealNameInfo();
    }
}
