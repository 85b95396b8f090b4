/*
 * Asks the player to confirm leaving the game and shows an ad image loaded from
 * UConfigs.ExitGame_ADImageUrl. Confirming dismisses the dialog, posts an exit report with uid,
 * token and common public parameters on a new thread, then calls onSure(). Cancelling, by the
 * button or by touching outside, calls onCancel(). Tapping the image dismisses the dialog and, if
 * UConfigs.ExitGame_Url is set, opens that page in H5WebViewActivity without calling either
 * listener method.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.bean.UConfigs;
import com.github.kevinsawicki.http.HttpRequest;
import com.solnevio.sdk.listener.ExitGameListener;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ExitGameDialog extends BaseDialog implements Serializable {

    private ImageView mImageView;
    private TextView mSureTV;
    private TextView mCancelTV;
    private ExitGameListener mExitGameListener;

    public ExitGameDialog(Context context, ExitGameListener exitGameListener) {
        super(context);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(ResourceUtils.getLayoutId(mContext, "pj_layout_exit"));
        this.mExitGameListener = exitGameListener;
        // Back is consumed, but touching outside still cancels the dialog. That path reports
        // onCancel().
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean res = false;
                res = (keyCode == KeyEvent.KEYCODE_BACK);
                if (res) {
                    return true;
                }
                return false;
            }
        });
        // The views must be looked up before Glide loads into mImageView below.
        initView();

        Glide.with(context).load(UConfigs.ExitGame_ADImageUrl).into(mImageView);

        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mExitGameListener.onCancel();
            }
        });
    }

    private void initView() {
        mImageView = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_exit_drawable"));
        mSureTV = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_exit_sure_tv"));
        mCancelTV = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_exit_cancel_tv"));

        mImageView.setOnClickListener(mImageViewListener);
        mSureTV.setOnClickListener(mSureListener);
        mCancelTV.setOnClickListener(mCancelListener);
    }

    private View.OnClickListener mImageViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            if (!TextUtils.isEmpty(UConfigs.ExitGame_Url)) {
                Intent intent = new Intent(mContext, H5WebViewActivity.class);
                intent.putExtra("url", UConfigs.ExitGame_Url);
                intent.putExtra("params", "?");
                intent.putExtra("url_type", 7);
                intent.putExtra("title", "");
                // FLAG_ACTIVITY_NEW_TASK lets the activity start even when mContext is not an
                // Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }

        }
    };

    private View.OnClickListener mSureListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();

            final Map<String, String> params = new HashMap<>();
            params.put("uid", Consts.CUR_UID);
            params.put("token", Consts.TOKEN);

            // The map is passed to Utils.setHttpPublicParams before the thread starts, so the
            // thread posts the map as it stands after that call.
            Utils.setHttpPublicParams(params);

            // The network call runs off the main thread. As a result, onSure() is called on this
            // background thread, not on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Connect and read timeouts are 500 ms each, which keeps the wait before
                        // onSure() short when the server is slow or unreachable.
                        HttpRequest request = HttpRequest.post("https://sdk.example/report/exit.do").readTimeout(500).connectTimeout(500).form(params);

                        if (request.ok()) {
                            // The response body is read and its content discarded.
                            request.body();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached whether the report succeeded, returned a failing status, or threw an
                    // exception.
                    mExitGameListener.onSure();
                }
            }).start();

        }
    };

    private View.OnClickListener mCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // dismiss() does not fire the OnCancelListener, so onCancel() is called directly here,
            // once.
            dismiss();
            mExitGameListener.onCancel();
        }
    };

}
