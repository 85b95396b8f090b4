/*
 * Plays the video at UConfigs.popupUrl in a black, titleless, full-screen dialog. A spinner shows
 * until the player is prepared, then the skip label appears and playback starts. The dialog
 * dismisses itself when the video ends. Tapping skip or pressing back also posts a skip report,
 * but reaching the end does not.
 */
package com.solnevio.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.utils.Logger;
import com.solnevio.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoDialog extends Dialog {

    private VideoView videoView;
    private ProgressBar progressBar;
    private TextView skipTv;

    public VideoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getWindow();
        // Only FLAG_FULLSCREEN is in the flags argument, while the mask also names
        // FLAG_ALT_FOCUSABLE_IM, so that second flag is cleared rather than set.
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // With no decor padding, the MATCH_PARENT size below fills the screen edge to edge.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        dialogWindow.setAttributes(lp);
        dialogWindow.getDecorView().setBackgroundColor(Color.BLACK);
        setContentView(ResourceUtils.getLayoutId(context, "pj_dialog_video"));
        videoView = (VideoView) findViewById(ResourceUtils.getId(context, "pj_video_vv"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getId(context, "pj_video_pb"));
        skipTv = (TextView) findViewById(ResourceUtils.getId(context, "pj_video_tv"));
        // The context must be an Activity, or this cast throws ClassCastException. getRealSize
        // counts the system bar areas, so a 1080x2340 display gives the video view exactly
        // 1080x2340 pixels.
        Point outSize = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay().getRealSize(outSize);
        videoView.getLayoutParams().width = outSize.x;
        videoView.getLayoutParams().height = outSize.y;
        videoView.setVideoURI(Uri.parse(UConfigs.popupUrl));
        videoView.requestFocus();
        // The skip label stays hidden until the player is prepared, so the user can only skip once
        // the video has loaded.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                skipTv.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });
        // The natural end of playback dismisses without calling skipReport, so only skips are
        // reported.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                dismiss();
            }
        });
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipReport();
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Logger.d("-----VideoDialog onBackPressed------");
        // super.onBackPressed cancels the dialog first, and the report is posted after that.
        super.onBackPressed();
        skipReport();
    }

    /**
     * The report is fire-and-forget, with a null listener. HttpUtils.post sends nothing when
     * reportUrl is empty.
     */
    private void skipReport() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Consts.CUR_UID);
        params.put("token", Consts.TOKEN);
        HttpUtils.post(UConfigs.reportUrl, params, null);
    }

}
