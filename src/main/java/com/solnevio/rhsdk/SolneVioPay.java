package com.solnevio.rhsdk;

import android.app.Activity;

import com.solnevio.rhsdk.bean.PayParams;
import com.solnevio.rhsdk.interfaces.IPay;

/**
 * Thin IPay bridge; every payment goes to the SolneVioSDK singleton.
 */
public class SolneVioPay implements IPay {

    public SolneVioPay(Activity context) {
    }

    @Override
    public void pay(PayParams payParams) {
        SolneVioSDK.getInstance().pay(payParams);
    }

    @Override
    public boolean isSupportMethod(String name) {
        // Reports support for any method name.
        return true;
    }

}
