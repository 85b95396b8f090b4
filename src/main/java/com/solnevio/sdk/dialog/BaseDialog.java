package com.solnevio.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the SDK's own dialogs: no title and a transparent window, set before a subclass calls
 * setContentView.
 */
public class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
