/*
 * A loading dialog that cannot be cancelled, shown during login; it names the account being logged
 * in and runs a frame animation until it is closed.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.utils.Logger;
import com.solnevio.sdk.utils.ResourceUtils;

public class LoginingDialog extends BaseDialog {

	TextView title;

	public LoginingDialog(Context context) {
		super(context);

		setContentView(ResourceUtils.getLayoutId(context, "pj_dialog_logining"));
		title = (TextView) this.findViewById(ResourceUtils.getId(mContext, "pj_tv_title"));

		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		// 界面交互
		if (TextUtils.isEmpty(Consts.LOGIN_USERNAME)) {
			// Reached when the global username is empty; it is replaced by the guest label, and
			// that value stays in Consts for any later reader.
			Logger.e("登录", "x" + Consts.LOGIN_USERNAME);
			Consts.LOGIN_USERNAME = "游客";
		}
		title.setText(Html.fromHtml("帐号：<font color='#c30202'>" + Consts.LOGIN_USERNAME + "</font>"));
		ImageView iv = (ImageView) this.findViewById(ResourceUtils.getId(context, "iv_loading"));
		// The iv_loading background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) iv.getBackground();
		animationDrawable.start();
	}

}
