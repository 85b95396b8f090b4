/*
 * Single entry point that forwards game calls and activity events to one SDKWrapper subclass,
 * created by reflection from the class name in BuildConfig.SDK_WRAPPER_NAME. onCreate must run
 * first, since it stores the activity that initSDK, the UI-thread posts and the intent helpers
 * use. init, login, logout, logoff, pay, exit, kill, agreement and role data are posted to the UI
 * thread with runOnUiThread. The other calls, including lifecycle and input events, reach the
 * wrapper directly on the caller's thread.
 */
package com.ralvarex.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ralvarex.game.game2.BuildConfig;
import com.ralvarex.game.util.FileUtil;

public class SDKManager {

    private static SDKManager instance;

    private Activity mActivity = null;
    private SDKWrapper mSDKWrapper = null;

    public SDKManager() {
        try {
            // The named class needs a no-argument constructor and must extend SDKWrapper;
            // otherwise the exception is printed and mSDKWrapper stays null.
            mSDKWrapper = (SDKWrapper) Class.forName(BuildConfig.SDK_WRAPPER_NAME).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSDK(){
        // PluginManager.init runs on the caller's thread first; the wrapper's init is then posted
        // to the UI thread.
        PluginManager.getInstance().init(mActivity);

        mActivity.runOnUiThread(() -> mSDKWrapper.init());
    }

    public static SDKManager getInstance() {
        if (null == instance) {
            instance = new SDKManager();
        }
        return instance;
    }

    public void agreement(String typeInfo) {
        mActivity.runOnUiThread(() -> mSDKWrapper.agreement(typeInfo));
    }

    public void bindFB(int step) {
        mSDKWrapper.bindFB(step);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return mSDKWrapper.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return mSDKWrapper.dispatchTouchEvent(event);
    }

    public void exit() {
        mActivity.runOnUiThread(() -> mSDKWrapper.exit());
    }

    public void finish() {
        mSDKWrapper.finish();
    }

    public String getChannelName() {
        return mSDKWrapper.getChannelName();
    }

    public void gotoWeChat(String imagePathInfo) {
        try {
            FileUtil.saveImageToGallery(mActivity, imagePathInfo);
            // The launch intent is null when the package is not installed, which makes
            // startActivity throw; that, or a failed image save, ends in a short toast instead.
            Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mActivity, "not install wechat", Toast.LENGTH_SHORT).show();
        }
    }

    public void kill() {
        mActivity.runOnUiThread(() -> mSDKWrapper.kill());
    }

    public void login() {
        mActivity.runOnUiThread(() -> mSDKWrapper.login());
    }

    public void logoff() {
        mActivity.runOnUiThread(() -> mSDKWrapper.logoff());
    }

    public void logout() {
        mActivity.runOnUiThread(() -> mSDKWrapper.logout());
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mSDKWrapper.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mSDKWrapper.onConfigurationChanged(newConfig);
    }

    public void onCreate(Activity activity) {
        // The only place mActivity is set, so this must precede any call that uses the activity.
        mActivity = activity;
        mSDKWrapper.onCreate(activity);
    }

    public void onDestroy() {
        mSDKWrapper.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        mSDKWrapper.onNewIntent(intent);
    }

    public void onPause() {
        mSDKWrapper.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mSDKWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
        mSDKWrapper.onRestart();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mSDKWrapper.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        mSDKWrapper.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        mSDKWrapper.onSaveInstanceState(outState);
    }

    public void onStart() {
        mSDKWrapper.onStart();
    }

    public void onStop() {
        mSDKWrapper.onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        mSDKWrapper.onWindowFocusChanged(hasFocus);
    }

    public void openBrowser(String url) {
        // Uri.parse does not check the string; it is handed to the system as a VIEW intent.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(intent);
    }

    public void pay(String payInfo) {
        mActivity.runOnUiThread(() -> mSDKWrapper.pay(payInfo));
    }

    public void questionnaire(String url) {
        // The URL travels as the "url" extra, the same key agreement puts on its activities.
        Intent intent = new Intent(mActivity, QuestionnaireActivity.class);
        intent.putExtra("url", url);
        mActivity.startActivity(intent);
    }

    public void showCustomerService() {
        mSDKWrapper.showCustomerService();
    }

    public void showUserCenter() {
        mSDKWrapper.showUserCenter();
    }

    public void submitRoleData(String roleInfo) {
        mActivity.runOnUiThread(() -> mSDKWrapper.submitRoleData(roleInfo));
    }
}
