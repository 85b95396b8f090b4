/*
 * Shows a small banner at the top with the remembered user name. Two seconds after it appears, it
 * verifies that user's stored token through a LoginTask, unless the user has chosen to switch
 * accounts first. The switch button sets isChange, closes this dialog and opens a LoginDialog with
 * the same LoginListener. The delayed check reads isChange, so a tap within those two seconds
 * stops verification.
 */
package com.solnevio.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginDialog extends Dialog {

	private Button mChangeAccountButton;

	private Context mContext;

	private TextView mUserNameTextView;

	private LoginListener mLoginListener;

	private Boolean isChange = false;

	public AutoLoginDialog(Context context, LoginListener l) {
		super(context);
		// init() runs before setContentView because it requests the no-title feature, which must
		// come before any content is added.
		init(context);
		setContentView(ResourceUtils.getLayoutId(context, "pj_layout_autologin"));
		this.mLoginListener = l;
		initView();
	}

	private void initView() {
		mUserNameTextView = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_sdk_tv_fastUserName"));
		mChangeAccountButton = (Button) findViewById(ResourceUtils.getId(mContext, "pj_autologin_changebtn"));
		mChangeAccountButton.setOnClickListener(mChangeAccountListener);
	}

	private void init(Context context) {
		mContext = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN + WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean res = false;
				res = (keyCode == KeyEvent.KEYCODE_HOME);
				res = res | (keyCode == KeyEvent.KEYCODE_BACK);
				if (res) {
					return true;
				}
				return false;
			}
		});
		Window mWindow = this.getWindow();
		WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
		// Position and size are raw pixel values, not dp, so the banner's size on screen changes
		// with screen density.
		layoutParams.x = 10;
		layoutParams.y = 100;
		layoutParams.width = 220;
		layoutParams.height = 200;
		mWindow.setAttributes(layoutParams);
		mWindow.setGravity(Gravity.TOP);
	}

	private View.OnClickListener mChangeAccountListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isChange = true;
			AutoLoginDialog.this.dismiss();

			new LoginDialog(mContext, false, mLoginListener).show();

		}
	};

	@Override
	public void show() {
		super.show();
		mUserNameTextView.setText(UConfigs.userName);
		// The token is looked up by the name just shown and kept in UConfigs.token, which the
		// delayed runnable reads when it fires.
		UConfigs.token = Utils.getTokenByUserName(UConfigs.userName);

		// A Handler built with no Looper binds to the calling thread. So show() must be called on
		// a thread that has a Looper, normally the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isChange) {
					doTokenVerify(UConfigs.token);
				}
			}
		}, 2000);
	}

	private void doTokenVerify(String token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		new LoginTask(mContext, Api.TOKEN_VERIFY, params, mLoginListener, this).start();
	}
}
