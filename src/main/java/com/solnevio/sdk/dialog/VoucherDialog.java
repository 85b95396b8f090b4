/*
 * Shows a transparent, full-screen dialog that lists vouchers from UConfigs.data. SimpleAdapter
 * binds five keys of each row map to five text views in the row layout. Any dismissal, including
 * the close icon and back cancel, passes UConfigs.popupList to Utils.doShowADDialog when the list
 * is non-null. This chains the next popup after this one. Touches outside the dialog do not close
 * it, and show() applies the MATCH_PARENT size again after the window appears.
 */
package com.solnevio.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solnevio.sdk.bean.AdBean;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

public class VoucherDialog extends Dialog {
    private Context mContext;
    private AdBean mADBean;

    private ImageView closeImageView;
    private ListView mVoucherListView;

    @SuppressLint("HandlerLeak")
    public VoucherDialog(Context context, AdBean adBean) {
        super(context);
        mContext = context;
        mADBean = adBean;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // A transparent window background lets only the layout's own drawing show over the screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Outside touches are ignored, so only the close icon or back key ends the dialog.
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_voucher_new"));

        closeImageView = (ImageView) findViewById(ResourceUtils.getId(mContext,
                "iv_alert_ad_close"));
        mVoucherListView = (ListView) findViewById(ResourceUtils
                .getId(mContext, "pj_dialog_voucher_list"));
        // Both branches return false, so no key is consumed and back still cancels the dialog
        // through the default handling.
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean mBackKey = keyCode == KeyEvent.KEYCODE_BACK; // 返回
                boolean mHomeKey = keyCode == KeyEvent.KEYCODE_HOME; // HOME
                if (mBackKey | mHomeKey) {
                    return false;
                }
                return false;
            }
        });

        closeImageView.setOnClickListener(mCloseImageViewListener);

        // Keys and view ids pair by position. For example, a row map's "deduct" value fills
        // pj_dialog_voucher_deduct, and "achieveMoney" fills pj_dialog_voucher_achieveMoney.
        mVoucherListView.setAdapter(new SimpleAdapter(mContext, UConfigs.data, ResourceUtils.getLayoutId(mContext, "voucher_list_item"),
                new String[]{"deduct", "expiredEnd", "achieveMoneyAndDeduct", "applicableRangeDesc", "achieveMoney"},
                new int[]{ResourceUtils.getId(mContext, "pj_dialog_voucher_deduct"),
                        ResourceUtils.getId(mContext, "pj_dialog_voucher_expiredEnd"),
                        ResourceUtils.getId(mContext, "pj_dialog_voucher_achieveMoney_deduct"),
                        ResourceUtils.getId(mContext, "pj_dialog_voucher_applicableRangeDesc"),
                        ResourceUtils.getId(mContext, "pj_dialog_voucher_achieveMoney")}));
    }

    @Override
    public void dismiss() {
        // Dialog.cancel calls dismiss, so the back key also reaches this chaining step. The next
        // popup starts only after this window has been dismissed.
        super.dismiss();
        if (UConfigs.popupList != null) {
            Utils.doShowADDialog(UConfigs.popupList);
        }
    }
    @Override
    public void show() {
        // The size is set after super.show, so it applies to the window as it is actually
        // displayed.
        super.show();
        // 全屏
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度

        getWindow().setAttributes(lp);
    }

    /**
     * Field initializers run before the rest of the constructor body, so this listener already
     * exists when the constructor assigns it to the close icon.
     */
    private View.OnClickListener mCloseImageViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            dismiss();
        }
    };
}
