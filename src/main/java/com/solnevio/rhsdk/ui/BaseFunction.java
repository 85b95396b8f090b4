/*
 * Groups the SDK's dialog and toast helpers: a reusable progress dialog, two exit-confirmation
 * alerts, a toast posted to the UI thread, and the anti-addiction alert. The progress dialog lives
 * in one instance field, so showProgressDialog and hideProgressDialog must be called on the same
 * instance. Hiding clears the field, so the next show builds a fresh dialog. The static helpers
 * get the current activity and the application from RHSDK.getInstance(). antiAddictionDialog uses
 * UConfigs flags and UserPlugin to log the player out and to start real-name authentication.
 */
package com.solnevio.rhsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.rhsdk.plugin.UserPlugin;

public class BaseFunction {
    public BaseFunction baseFunction;
    /**
     * Shared by show and hide. A non-null value means a dialog was created and not yet hidden, and
     * show reuses it instead of stacking a second one.
     */
    private ProgressDialog progressDialog = null;
    /**
     * 不支持自定义的情况下使用系统的对话框。
     * @param context
     * @param message
     */
    public void showProgressDialog(final Activity context, String message){

        // With a null activity, no dialog is created or shown.
        if(context == null)
            return;

        // 必须显示在当前activity的父类activity上，为了防止出现“Unable to add window — token
        // is not valid; is your activity running ?"的错误。
        Activity a = context;
        try {
            while (a.getParent() != null)
                // 采用循环向上寻找父类的方式为了防止出现“Unable to add window — token
                // is not valid; is your activity running ?"的错误。
                a = a.getParent();

            // The dialog is bound to the top-level parent found when it is first created. Later
            // calls reuse it even if a different activity is passed.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(a);

            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(message);
            // The cancel listener does nothing, so a back-press only closes the dialog, and
            // progressDialog stays non-null until hideProgressDialog runs.
            progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
            progressDialog.show();
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * 隐藏系统的对话框。
     * @param context
     */
    public void hideProgressDialog(Activity context){
        try {
            // Hiding when no dialog exists does nothing. The activity argument is not used.
            if(progressDialog == null){
                return;
            }
            progressDialog.cancel();
            progressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog build a new dialog against the
            // then-current parent activity.
            progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
    
        }
        
    }

    /**
     * 游戏退出对话框，允许自定义
     *
     * @param activity
     * @param cancelListener
     * @param confirmListener
     */

    public void showAlertDialog(Activity activity,DialogInterface.OnClickListener cancelListener,DialogInterface.OnClickListener confirmListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示:");
        builder.setMessage("确定退出游戏?");
        // Because the dialog is cancelable, back or an outside tap closes it without calling
        // either listener. The positive slot carries the cancel action and the neutral slot
        // carries the confirm action.
        builder.setCancelable(true);

        //cancel exiting
        builder.setPositiveButton("否", cancelListener);

        //confirm the exit
        builder.setNeutralButton("是", confirmListener);
        builder.show();


    }

    //退出游戏弹出框
    public void showAlertDialog(Activity activity,DialogInterface.OnClickListener confirmListener){

        // Same dialog as the three-argument version, but the "否" button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示:");
        builder.setMessage("确定退出游戏?");
        builder.setCancelable(true);

        //cancel exiting
        builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        //confirm the exit
        builder.setNeutralButton("是", confirmListener);
        builder.show();

    }

    public static void showToast(final String msg) {
        try {
            // Posting through the current SDK activity lets callers on any thread use this. Any
            // exception, for example no activity being available yet, is swallowed and no toast
            // appears.
            RHSDK.getInstance().getContext().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(RHSDK.getInstance().getApplication(), msg, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
        }
    }
    //防沉迷提醒
    public static void antiAddictionDialog(int code, String msg) {
        // Blocks further anti-addiction tips until the user presses the acknowledge button, whose
        // listener sets the flag back to true.
        UConfigs.isAllowAntiTips = false;
        // Codes 20000 and 20002 log the player out, but only while UConfigs marks the player as in
        // the game.
        if (UConfigs.isInTheGame && (code == 20000 || code == 20002 )) {
            UserPlugin.getInstance().logout();
        }
        final Activity context = RHSDK.getInstance().getContext();
        TextView tv = new TextView(context);
        tv.setText("提示");
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.RED);
        tv.setTextSize(23);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCustomTitle(tv);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNegativeButton("我知道了", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UConfigs.isAllowAntiTips = true;
            }
        });
        // Codes 20002 and 20003 get a real-name button. Its click handler is attached after
        // show(), because getButton only returns the button once the dialog is built. A View
        // listener set that way replaces the dialog's own handling, so a tap does not close the
        // dialog.
        if (code == 20002/*需要实名认证的情况*/| code == 20003) {
            builder.setPositiveButton("实名认证", null);
        }
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        if (code == 20002 | code == 20003) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is stored in UConfigs before authentication starts, so other code
                    // can reach it later.
                    UConfigs.antiDialog = alertDialog;
                    RHSDK.getInstance().realNameAuth();
                }
            });
        }
    }
}
