/*
 * Fetches the device identifiers that the MSA SDK supplies and passes them on as one JSON string.
 * A caller builds the helper with an AppIdsUpdater and then calls getDeviceIds, which starts the
 * SDK with this object as its listener. The SDK later calls OnSupport, which packs the support
 * flag and the OAID, VAID and AAID into JSON, logs it and hands the text to the updater.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class MiitHelper implements IIdentifierListener{
    /**
     * May be null; OnSupport still builds and logs the JSON but notifies no one.
     */
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater listener){
        _listener = listener;
    }

    public interface AppIdsUpdater{
        void OnIdsAvalid(@NonNull String ids);
    }

    public void getDeviceIds(Context cxt){
        int ret = CallFromReflect(cxt);
        Log.d("solnevio", "return value: " + ret);
    }

    // 初始化 MSA SDK，结果通过 OnSupport 回调返回
    private int CallFromReflect(Context cxt){
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(final Context context){

        return 0;
    }
 
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        Log.d("solnevio", "OnSupport," + "isSupport:" + isSupport + ",_supplier:" + _supplier);
        // With no supplier no IDs can be read, so the updater is not called at all in this case.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        JSONObject result = new JSONObject();
        try {
            result.put("support", isSupport);
            result.put("OAID", oaid);
            result.put("VAID", vaid);
            result.put("AAID", aaid);
        } catch (JSONException e) {
            // A failed put is only printed; the JSON built so far is still forwarded.
            e.printStackTrace();
        }

        String idstext = result.toString();
        Log.d("solnevio", "MiitHelper_idstext:" + idstext);

        if(_listener != null){
            _listener.OnIdsAvalid(idstext);
        }
    }
}
