/*
 * Shows an ad popup whose title and HTML body come from an AdBean, with a checkbox that hides the
 * same ad for the rest of the day. When the box is ticked, dismiss() stores the ad id and today's
 * day under a key built from Consts.CUR_USERNAME and the ad id. show() reads that key back and
 * skips the dialog when the stored day equals today. Whether the dialog closes or is skipped,
 * UConfigs.popupList is handed to Utils.doShowADDialog.
 */
package com.solnevio.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.AdBean;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.TimerUtils;
import com.solnevio.sdk.utils.Utils;

public class ADTextDialog extends Dialog {

	private AdBean mADBean;

	private CheckBox mCheckbox;

	private Context mContext;

	private String mContentText;

	private ImageView closeImageView;

	private TextView adTextTitle, adTextContent;
	private WebView mTextWebView;

	@SuppressLint("HandlerLeak")
	public ADTextDialog(final Context context, AdBean bean) {
		super(context);
		mContext = context;
		mADBean = bean;
		mContentText = bean.getContent();

		// The title feature has to be dropped before setContentView below, because a window
		// feature can't be requested once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The mask covers both bits, so fullscreen is turned on and alt-focusable-IM is turned
		// off. The two constants are separate bits, so adding them is the same as OR-ing them.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN +
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		setCanceledOnTouchOutside(false);
		setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_ad_text"));

		closeImageView = (ImageView) this.findViewById(ResourceUtils.getId(mContext, "pj_dialog_adpop_close"));

		adTextTitle = (TextView) this.findViewById(ResourceUtils.getId(mContext, "pj_dialog_adpop_title"));
		mTextWebView = (WebView) this.findViewById(ResourceUtils.getId(mContext, "pj_dialog_text_webview"));

		mCheckbox = (CheckBox) this.findViewById(ResourceUtils.getId(mContext, "pj_dialog_adpop_checkbox"));

		adTextTitle.setText(mADBean.getTitle());
		WebSettings webSettings = mTextWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		mTextWebView.loadDataWithBaseURL(null, mContentText, "text/html", "utf-8", null);

		// Every key returns false, so Back is left to default handling. That cancels the dialog
		// and so runs the overridden dismiss().
		setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean res = false;
				res = (keyCode == KeyEvent.KEYCODE_HOME);
				res = res | (keyCode == KeyEvent.KEYCODE_BACK);

				if (res) {
					return false;
				}
				return false;
			}
		});

		closeImageView.setOnClickListener(mCloseImageViewListener);

	}

	private View.OnClickListener mCloseImageViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	@Override
	public void dismiss() {
		if (mCheckbox.isChecked()) {
			Utils.put2Sp(PJSDK.getContext(), Consts.CUR_USERNAME + "_textpopup_" + mADBean.getId(), mADBean.getId() + "_" + TimerUtils.getToday());
		}
		if (UConfigs.popupList != null) {
			Utils.doShowADDialog(UConfigs.popupList);
		}
		super.dismiss();
	}

	@Override
	public void show() {
		String spString = Utils.get4Sp(mContext, Consts.CUR_USERNAME + "_textpopup_" + mADBean.getId());
		if (!TextUtils.isEmpty(spString)) {
			// Index 1 is the day only while neither the ad id nor the day string contains an
			// underscore.
			String day = spString.split("_")[1];
			String today = TimerUtils.getToday();
			if (!today.equals(day)) {
				super.show();
			} else {
				if (UConfigs.popupList != null) {
					Utils.doShowADDialog(UConfigs.popupList);
				}
			}
		} else {
			super.show();
		}
	}

}
