/*
 * Shows a newly created account's username and password with an enter-game button, then moves on
 * to login or registration, either on a tap or automatically when a three-second countdown ends.
 * show() starts the countdown and, one second later, saves a screenshot of the dialog to external
 * storage. Both paths choose Api.REG when UConfigs.isOneKeyAccount is set and Api.LOGIN otherwise,
 * passing the same credentials and LoginListener to LoginTask. isClick stops the countdown from
 * starting a second request after a tap.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.ResourceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 快速注册成功页
 */

public class QuickRegisterSuccessDialog extends BaseDialog {
	/**
	 * Set on a button tap; the countdown is not cancelled at that point, so onFinish checks this
	 * flag to avoid repeating the request.
	 */
	private boolean isClick = false;

	private TextView mUserNameTv;
	private TextView mPasswordTv;
	private TextView mEnterGameTv;
	private TimeCount time;
	private LoginListener mLoginListener;
	private String userName;
	private String password;

	public QuickRegisterSuccessDialog(Context context, LoginListener loginListener, String username, String pwd) {
		super(context);
		userName = username;
		password = pwd;
		mLoginListener = loginListener;
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		setContentView(ResourceUtils.getLayoutId(context, "pj_dialog_quick_register"));
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Swallowing back, together with the non-cancelable settings, leaves the button
				// and the countdown as the only ways out.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

		mUserNameTv = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_username"));
		mPasswordTv = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_password"));
		mEnterGameTv = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_entergame_textview"));
		mUserNameTv.setText(username);
		mPasswordTv.setText(password);
		mEnterGameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = true;
				dismiss();
				if (UConfigs.isOneKeyAccount)
					doReg(username, password);
				else
					doLogin(username, password);
			}
		});

	}

	private void doReg(String userName, String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("password", password);
		LoginTask registerTask = new LoginTask(mContext, Api.REG, map, mLoginListener, this);
		registerTask.start();
	}

	private void doLogin(String userName, String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("password", password);
		LoginTask loginTask = new LoginTask(mContext, Api.LOGIN, map, mLoginListener, this);
		loginTask.start();
	}

	@Override
	public void show() {
		super.show();
		// The screenshot runs on the calling thread's Looper one second after show, so it captures
		// whatever the dialog window holds at that moment.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				screenshot();
			}
		}, 1000);
		// 3000 ms with 1000 ms ticks: the label counts down from 3, and onFinish fires after about
		// three seconds.
		time = new TimeCount(3000, 1000);
		time.start();
	}

	// 截图功能
	private void screenshot() {
		View decorView = getWindow().getDecorView();
		// 设置是否可以进行绘图缓存
		decorView.setDrawingCacheEnabled(true);
		// 如果绘图缓存无法，强制构建绘图缓存
		decorView.buildDrawingCache();
		// 返回这个缓存视图
		Bitmap bitmap = decorView.getDrawingCache();
		// getDrawingCache can return null, for example for a view that has not been laid out, and
		// in that case nothing is saved.
		if (bitmap != null) {
			saveImageToGallery(mContext, bitmap);
		}
	}

	public static void saveImageToGallery(Context context, Bitmap bmp) {
		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(), "solnevio");
		if (!appDir.exists()) {
			// mkdir creates only this one directory; if it cannot be made, the FileOutputStream
			// below throws and the exception is printed.
			appDir.mkdir();
		}
		// The file name is fixed, so each save overwrites the previous screenshot in the same
		// folder.
		String fileName = "PJ_Account_OneKey" + ".png";
		String androidDir = Environment.getExternalStorageDirectory() + File.separator + "solnevio";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The scan broadcast uses a file URI built from the same path, and it is sent even when
		// writing failed.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + androidDir + File.separator + fileName)));
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			BigDecimal millisUntilFinishedTimesDec = new BigDecimal(millisUntilFinished);

			// Dividing by 1000 always gives an exact decimal, so, for example, 2990 becomes 2.99,
			// which rounds half-up to 3, and 1499 becomes 1.499, which rounds to 1.
			String seconds = millisUntilFinishedTimesDec.divide(new BigDecimal(1000)).toString();

			BigDecimal exactSeconds = new BigDecimal(seconds);
			BigDecimal roundedSeconds = exactSeconds.setScale(0, BigDecimal.ROUND_HALF_UP);

			mEnterGameTv.setClickable(true);
			mEnterGameTv.setText("进入游戏（" + roundedSeconds + "）");
		}

		@Override
		public void onFinish() {
			// A tap has already dismissed the dialog and started the request, so finishing here
			// does nothing.
			if (isClick) {
				return;
			}
			dismiss();
			if (UConfigs.isOneKeyAccount)
				doReg(userName, password);
			else
				doLogin(userName, password);
		}
	}

}
