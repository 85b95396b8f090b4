/*
 * Connects the game to SDKManager. Static methods that take and return strings forward each call
 * to the SDK. The instance, once registered with EventDispatcher, sends each event it receives to
 * Unity as JSON. The string arguments of exit, initSdk, kill, login, logoff and logout are
 * ignored, and every static String method except getChannelName returns an empty string.
 */
package com.ralvarex;

import android.app.Activity;
import android.util.Log;

import com.ralvarex.game.SDKManager;
import com.ralvarex.game.event.EventDispatcher;
import com.ralvarex.game.event.EventListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHandler implements EventListener {
    static PlatformHandler instance;

    public static String agreement(String typeInfo) {
        SDKManager.getInstance().agreement(typeInfo);
        return "";
    }

    public static String exit(String str) {
        SDKManager.getInstance().exit();
        return "";
    }

    /**
     * Ends the app directly: it finishes the activity stored by AppActivity.onCreate and then
     * kills the current process. It needs AppActivity.onCreate to have run, since mInstance is
     * null before that.
     */
    public static void exit() {
        AppActivity.mInstance.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getChannelName(String str) {
        String channelName = SDKManager.getInstance().getChannelName();
        Log.w("JY Debug", "getChannelName  " + channelName);
        return channelName;
    }

    public static PlatformHandler getInstance() {
        if (instance == null) {
            instance = new PlatformHandler();
        }
        return instance;
    }

    public static String initSdk(String str) {
        SDKManager.getInstance().initSDK();
        return "";
    }

    public static String kill(String str) {
        SDKManager.getInstance().kill();
        return "";
    }

    public static String login(String str) {
        SDKManager.getInstance().login();
        return "";
    }

    public static String logoff(String str) {
        SDKManager.getInstance().logoff();
        return "";
    }

    public static String logout(String str) {
        SDKManager.getInstance().logout();
        return "";
    }

    public static String openBrowser(String url) {
        SDKManager.getInstance().openBrowser(url);
        return "";
    }

    public static String pay(String payInfo) {
        SDKManager.getInstance().pay(payInfo);
        return "";
    }

    public static String questionnaire(String url) {
        SDKManager.getInstance().questionnaire(url);
        return "";
    }

    public static String submitRoleData(String roleInfo) {
        SDKManager.getInstance().submitRoleData(roleInfo);
        return "";
    }

    public void init(Activity activity) {
        // Registers under the name "*". onEvent then forwards whatever name it is handed.
        EventDispatcher.getInstance().registerEvent("*", this);
    }

    @Override
    public void onEvent(String name, String args) {
        // For example, name "login" and args "ok" become {"name":"login","args":"ok"}. A null args
        // leaves the "args" key out, because JSONObject.put with a null value removes the key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("args", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Delivered to the method OnPlatformEvent on the Unity object named Launcher.
        UnityPlayer.UnitySendMessage("Launcher", "OnPlatformEvent", jsonObject.toString());
    }
}
