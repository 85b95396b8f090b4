/*
 * Sends the player's role data (role, level, server, money and data type) together with the SDK's
 * common parameters and the current login token to the user-info endpoint. The reply is only
 * parsed for logging. Nothing is reported back to callers, and a failed upload has no further
 * effect.
 */
package com.solnevio.rhsdk.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.rhsdk.utils.HttpUtils;
import com.solnevio.rhsdk.utils.RHLogger;
import com.solnevio.rhsdk.utils.SdkUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUserInfo extends AsyncTask<UserExtraData, Void, String> {

    @Override
    protected void onPreExecute() {
       RHLogger.getInstance().d("上传用户信息..");
    }

    @Override
    protected String doInBackground(UserExtraData... params) {

        // get the upload parameter
        UserExtraData extraData = params[0];
        // Starts from the shared public parameters, and the role fields are added on top of them.
        Map data = SdkUtils.getPublicParams();
        data.put("roleId", extraData.getRoleID());
        data.put("roleName", extraData.getRoleName());
        data.put("roleLever", extraData.getRoleLevel());
        data.put("roleServerId", extraData.getServerID());
        data.put("roleServer", extraData.getServerName());
        data.put("roleMoney", extraData.getMoneyNum());
        // The data type is turned into a string by concatenation, so, for example, type 3 is sent
        // as "3".
        data.put("type", extraData.getDataType() + "");


        UToken uToken = RHSDK.getInstance().getUToken();
        if (uToken != null) {
            data.put("token", uToken.getToken());
        } else {
            // When no user is logged in, the upload still goes out, with an empty token instead of
            // none.
            data.put("token", "");
        }

        return HttpUtils.httpGet(UConfigs.UPLOAD_INFO, data);
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);

        // An empty reply, a code other than 1 and a body that is not JSON all just write a log
        // line.
        if (TextUtils.isEmpty(value)) {
            RHLogger.getInstance().d("上传用户信息失败");
        } else {
            try {
                JSONObject json = new JSONObject(value);
                int code = json.optInt("code");
                if (code == 1) {
                   RHLogger.getInstance().d("上传用户信息成功");
                } else {
                    RHLogger.getInstance().d("上传用户信息失败");
                }
            } catch (JSONException e) {
                RHLogger.getInstance().d("上传用户信息异常");
                e.printStackTrace();
            }
        }
    }

}
