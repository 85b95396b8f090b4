/*
 * Reports the player's role data to the server and forwards the outcome to an optional listener.
 * start() builds a string form map from the RoleInfo, adds the current uid, a millisecond
 * timestamp and a token derived from the current user name, then posts it through HttpUtils.
 */
package com.solnevio.sdk.task;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.bean.RoleInfo;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.UploadPlayInfoListener;
import com.solnevio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 角色信息上报接口
 */

public class UploadPlayInfoTask implements BaseTask {
    private RoleInfo mRoleInfo;
    private UploadPlayInfoListener mListener;

    public UploadPlayInfoTask(RoleInfo roleInfo,UploadPlayInfoListener listener){
        this.mRoleInfo = roleInfo;
        this.mListener = listener;
    }

    @Override
    public void start() {
        String timestamp = String.valueOf(System.currentTimeMillis());

        Map<String,String> params = new HashMap<>();

        // Non-string getters are turned to text by appending an empty string, so a level of 30 is
        // sent as "30".
        params.put("type",mRoleInfo.getDataType() + "");
        params.put("roleId", mRoleInfo.getRoleId());
        params.put("roleName", mRoleInfo.getRoleName());
        params.put("roleLever", mRoleInfo.getRoleLevel() + "");
        params.put("roleServerId", mRoleInfo.getRoleServerId());
        params.put("roleServer", mRoleInfo.getRoleServer());
        params.put("roleMoney", mRoleInfo.getRoleMoney() + "");
        params.put("extra", "");

        params.put("uid",Consts.CUR_UID);
        params.put("ts",timestamp);

        // The token is computed from Consts.CUR_USERNAME when start() runs, so it matches whoever
        // is logged in at that moment.
        params.put("token", Utils.getTokenByUserName(Consts.CUR_USERNAME));

        // Each callback first runs the base HttpListener handling, then notifies mListener if one
        // was given; server failures and exceptions both reach the listener's onFailure with only
        // the message, so the failure code is not passed on.
        HttpUtils.post("https://sdk-api.example/report/role.do", params, new HttpListener(){
            @Override
            public void onSuccess(JSONObject data, String msg) {
                super.onSuccess(data, msg);
                if (mListener != null){
                    mListener.onSuccess(msg);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                if (mListener != null){
                    mListener.onFailure(msg);
                }
            }

            @Override
            public void onExcetion(String msg) {
                super.onExcetion(msg);
                if (mListener != null){
                    mListener.onFailure(msg);
                }
            }
        });
    }
}
