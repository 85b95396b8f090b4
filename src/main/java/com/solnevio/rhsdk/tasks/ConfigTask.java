/*
 * Fetches the SDK's address configuration with a signed GET on a background thread. Back on the
 * main thread, it copies the returned URLs into the static UConfigs fields and stores a channel
 * value in preferences. An empty reply, a parse error or a missing ngBootUrl leads to reTry, and
 * the first two also report code 31. The first accepted reply reports code 32 and initialises the
 * plugins once.
 */
package com.solnevio.rhsdk.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.rhsdk.utils.HttpUtils;
import com.solnevio.rhsdk.utils.RHLogger;
import com.solnevio.rhsdk.utils.SdkUtils;

import java.util.Map;

import org.json.JSONObject;

public class ConfigTask extends AsyncTask<Void, Void, String> {
	/**
	 * Set only in parseUrls; while it is true, later accepted replies update the URLs but skip the
	 * callback and initPlugin.
	 */
	public static Boolean configUrlSuccess = false;
	/**
	 * Shared by all instances and never reset here: it counts tasks that reached onPreExecute, and
	 * reTry reads it to cap retries.
	 */
	private static int count;

	@Override
	protected void onPreExecute() {
		count++;
	}

	@Override
	protected String doInBackground(Void... voids) {
		Map<String, String> paramsMap = SdkUtils.getPublicParams();
		String sign = SdkUtils.getParamsSign(paramsMap);
		// The sign is computed over the public parameters before it is added, so it does not cover
		// itself.
		paramsMap.put("sign", sign);


		if (UConfigs.SDK_CONFIG.contains("rhsdk90")){
			showToast("注意：当前连接的是测试服务器..!!!");
		}
		String result = HttpUtils.httpGet(UConfigs.SDK_CONFIG, paramsMap);


		Log.d("PJJUHE","sdkurl返回result:"+result);
		return result;
	}


	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		Log.d("PJJUHE","onPostExecute");
		parseUrls(s);
	}

	@SuppressLint("NewApi")
	private void parseUrls(String result) {
		if (TextUtils.isEmpty(result)) {
			RHSDK.getInstance().onResult(31, "SDK地址配置失败！");
			Log.d("PJJUHE","获取sdkurl配置失败");
			reTry();
			return;
		}
		try {
			JSONObject data = new JSONObject(result);
			// A missing ngBootUrl yields the marker "fail", which is checked below to start a
			// retry.
			UConfigs.OPEN_GAME = data.optString("ngBootUrl","fail");
			UConfigs.VERIFY_TOKEN = data.optString("tokenUrl");
			UConfigs.UPLOAD_INFO = data.optString("ngBootUrl");
			UConfigs.ORDER_NUMBER = data.optString("getOrderNumberUrl");
			UConfigs.OTHER_PAY = data.optString("itf1Url");
			UConfigs.PAY_CALLBACK = data.optString("payCallBackUrl");
			UConfigs.STAT_SECOND = data.optString("statSecond");
			UConfigs.USER_STATURL = data.optString("userStatUrl");
			UConfigs.REALNAME_AUTH = data.optString("realNameAuthUrl");
			UConfigs.isCheckEmulator = data.optInt("limitStatus");

			SharedPreferences preferences = RHSDK.getInstance().getContext().getSharedPreferences("params", Context.MODE_PRIVATE);

			// The channel is written only while no value is stored, so the first channel received
			// is kept.
			if (preferences.getString("channel","").equals("")){
				preferences.edit().putString("channel",data.optString("channel")).apply();
			}

			if ("fail".equals(UConfigs.OPEN_GAME)) {
				reTry();
			} else {
				if (!configUrlSuccess) {
					configUrlSuccess = true;
					RHLogger.getInstance().d("获取sdkurl配置成功,statSecond:"+UConfigs.STAT_SECOND+",userStatUrl:"+UConfigs.USER_STATURL);
					RHSDK.getInstance().onResult(32, "SDK地址配置成功");
					RHSDK.getInstance().initPlugin();
				}
			}

		} catch (Exception e) {
			RHSDK.getInstance().onResult(31, "SDK地址配置失败！");
			Log.d("PJJUHE","获取sdkurl配置失败");
			reTry();
			e.printStackTrace();
		}
	}

	private void showToast(final String msg) {
		try {
			RHSDK.getInstance().getContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(RHSDK.getInstance().getApplication(), msg, Toast.LENGTH_LONG).show();
				}
			});
		}catch (Exception e){

		}

	}

	private void reTry() {
		Log.d("PJJUHE","ConfigTask_reTry");
		// Trace: the first task makes count 1, a retry makes it 2 and a second retry makes it 3,
		// after which no task is started. A chain from one initial task therefore runs at most
		// three times.
		if (count < 3) {
			new ConfigTask().execute();
		}
	}

}
