/*
 * Asks an existing account holder to re-enter a password and log in again, using the username from
 * the JSON passed in. The constructor sets the layout and makes the back key cancel. initView then
 * binds the views, sets the support hint and both click handlers, and applies cached title
 * branding. Tapping the login entry validates the password and hands the credentials, with the
 * same LoginListener, to a LoginTask on Api.LOGIN. The close button and the back key both report
 * onCancel.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.response.ConfigurationResponse;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.ResourceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超过半年
 */

public class OverHalfYearDialog extends BaseDialog implements Serializable {

	private static String TAG = "solnevio";
	private TextView mLoginEntry;
	/**
	 * Expected to hold a "user" object with a "userName" string; it is read only when the login
	 * entry is tapped.
	 */
	private JSONObject mLoginData;

	private EditText mLoginPassword;
	private LoginListener mLoginListener;

	private ImageButton mTitleClose;
	private ImageView mTitleIcon;
	private TextView mTitleText;
	private TextView mTextView;

	public OverHalfYearDialog(Context context, JSONObject data, LoginListener loginListener) {
		super(context);
		setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_bindtel_overhalfyear"));
		this.mLoginListener = loginListener;
		this.mLoginData = data;

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back closes the dialog and reports onCancel, returning true so the key goes no
				// further; other keys fall through to default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					if (mLoginListener != null){
						mLoginListener.onCancel();
					}
					return true;
				}
				return false;
			}
		});

		initView();
	}

	private void initView() {
		mTitleIcon = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_main_title_icon"));
		mTitleText = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_title_text"));
		mTitleClose = (ImageButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_close"));
		mLoginEntry = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_bindtel_overhalfyear_tellogin_entry"));
		mLoginPassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_overhalfyear_login_password"));
		mTextView = (TextView) findViewById(ResourceUtils.getId(mContext, "overhalfyear_textView"));
		mTextView.setText(Html.fromHtml("忘记密码？请与 <font color='#ff0000'>人工客服</font> 联系，提供手机号绑定的账号全称或所玩过的游戏信息。"));
		mLoginEntry.setOnClickListener(mOverHalfYearLoginListener);
		mTitleClose.setOnClickListener(mTitleCloseListener);
		configurationView();

	}

	private View.OnClickListener mOverHalfYearLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If "user" or "userName" is missing, the JSONException is printed and userName stays
			// null, and that null is still passed on if the password check passes.
			String userName = null;
			try {
				userName = mLoginData.getJSONObject("user").getString("userName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String password = mLoginPassword.getText().toString();
			// Validation happens before any request is built; on failure only a toast is shown,
			// and its text names a 6–30 character length.
			if (!FormVerifyUtils.checkPassword(password)) {
				Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
			} else {
				doLogin(userName, password);
			}
		}
	};

	private View.OnClickListener mTitleCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mLoginListener.onCancel();
			dismiss();
		}
	};

	private void doLogin(String userName, String password) {
		Map<String, String> map = new HashMap<String, String>();
		// Stored globally before the request starts, so code that reads Consts.LOGIN_USERNAME,
		// such as LoginingDialog's title, sees this account.
		Consts.LOGIN_USERNAME = userName;
		map.put("userName", userName);
		map.put("password", password);
		LoginTask loginTask = new LoginTask(mContext, Api.LOGIN, map, mLoginListener, this);
		loginTask.start();

	}

	private void configurationView() {
		// The title comes from the configuration JSON cached under "configuration"; an empty or
		// absent cache leaves the layout's default title untouched.
		String configs = AppCacheUtils.get(mContext).getString("configuration");
		if (!TextUtils.isEmpty(configs)) {
			Gson gson = new Gson();
			ConfigurationResponse response = gson.fromJson(configs, ConfigurationResponse.class);
			if (response != null) {
				if (response.getData().title != null) {
					String img = response.getData().title.img;
					String text = response.getData().title.text;
					// An image URL takes priority over text, so with both set only the icon shows;
					// with neither set, visibility stays as the layout defines it.
					if (!TextUtils.isEmpty(img)) {
						mTitleIcon.setVisibility(View.VISIBLE);
						mTitleText.setVisibility(View.GONE);
						Glide.with(mContext).load(img).diskCacheStrategy(DiskCacheStrategy.RESULT).into(mTitleIcon);
					} else if (!TextUtils.isEmpty(text)) {
						mTitleText.setVisibility(View.VISIBLE);
						mTitleIcon.setVisibility(View.GONE);
						mTitleText.setText(text);
					}
				}

			}
		}

	}

}
