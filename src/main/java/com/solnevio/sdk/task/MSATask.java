/*
 * Fetches the device OAID in the background, then starts stats reporting and the game. The helper
 * callback stores the OAID in Consts.MSA_IMEI and calls PJSDK.statSDK and openGame. One second
 * after the background work ends, onPostExecute calls the same two methods if MSA_IMEI is still
 * empty, so devices that never deliver ids still start.
 */
package com.solnevio.sdk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.utils.MiitHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the OAID through the miit sdk, then starts stats and the game.
 */
public class MSATask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... strings) {
        initMSASDK();
        return "";
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The Handler is created in onPostExecute, which runs on the main thread, so the delayed
        // check runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("gamesdk", "MSATask_onPostExecute");
                if (TextUtils.isEmpty(Consts.MSA_IMEI)){
                    Log.d("gamesdk", "适配MSA不支持手机的情况");
                    PJSDK.statSDK();
                    PJSDK.openGame();
                }
            }
        },1000);

    }

    private static void initMSASDK() {
        Log.d("gamesdk", "initMSASDK");
        try {
            MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(@NonNull String ids) {
                    try {
                        JSONObject jsonObject = new JSONObject(ids);

                        // If the JSON lacks OAID, getString throws and MSA_IMEI keeps its prior
                        // value, yet stats and the game are still started below.
                        Consts.MSA_IMEI = jsonObject.getString("OAID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("gamesdk", "设置MSA_IMEI:" + Consts.MSA_IMEI);
                    PJSDK.statSDK();
                    PJSDK.openGame();
                }
            });
            miitHelper.getDeviceIds(PJSDK.getContext());
        } catch (Exception e) {
            Log.e("gamesdk", "initMSASDK,errorMsg:" + e.getMessage());
        }

    }
}
