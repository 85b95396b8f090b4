/*
 * Asks MiitHelper for device identifiers on a background thread. When its callback delivers them
 * as JSON, the OAID value is stored in UConfigs.MSA_IMEI; the task's own result is always empty.
 */
package com.solnevio.rhsdk.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.sdk.utils.MiitHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MSATask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        initMSASDK();
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    private static void initMSASDK() {
        Log.d("PJJUHE","MSATask_initMSASDK");
        try {
            MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String ids) {
                    try {
                        // A missing OAID key makes getString throw; the error is only printed, and
                        // MSA_IMEI stays unchanged.
                        JSONObject joData = new JSONObject(ids);
                        UConfigs.MSA_IMEI = joData.getString("OAID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Any exception from creating the helper or requesting ids is caught and logged, so
            // the task itself does not fail.
            miitHelper.getDeviceIds(RHSDK.getInstance().getApplication());
        }catch (Exception e){
            Log.e("YHJUHE","initMSASDK,errorMsg:"+e.getStackTrace());
        }

    }
}
