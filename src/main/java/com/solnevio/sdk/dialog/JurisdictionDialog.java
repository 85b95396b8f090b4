/*
 * Shows a hint dialog that cannot be cancelled, built from layout resources looked up by name, and
 * reports the user's choice through JurisdHintListener. initView inflates the layout, creates and
 * shows the Dialog, fills in the hint text and wires the two buttons. The open text calls open()
 * and the delete icon calls over(), each after closing the dialog. dismiss() depends on initView
 * having created mDialog first.
 */
package com.solnevio.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.sdk.utils.ResourceUtils;

public class JurisdictionDialog {
	private Dialog mDialog;
	private Activity mContext;
	private TextView mTextViweOpen;
	private ImageView mImageViewDelete;
	private String mHintText;
	private TextView mHintTextView;
	public static int OVERLAY_PERMISSION_REQ_CODE = 1;
	private JurisdHintListener mJurisdHintListener;

	public JurisdictionDialog(Activity context) {
		this.mContext = context;
	}

	public JurisdictionDialog(Activity context, String hintText, JurisdHintListener jurisdHintListener) {
		this.mContext = context;
		this.mJurisdHintListener = jurisdHintListener;
		this.mHintText = hintText;
	}

	/**
	 * Requires initView to have run, since mDialog is only created there; afterwards mDialog stays
	 * null until initView builds a new one.
	 */
	public void dismiss() {
		mDialog.dismiss();
		mDialog = null;
	}

	public void initView() {
		View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceUtils.getLayoutId(mContext, "pj_dialog_jurisdiction_hint"), null);
		mTextViweOpen = (TextView) view.findViewById(ResourceUtils.getId(mContext, "tv_open"));
		mImageViewDelete = (ImageView) view.findViewById(ResourceUtils.getId(mContext, "iv_delete"));
		mDialog = new Dialog(mContext, ResourceUtils.getStyleId(mContext, "PJ_Dialog"));
		mHintTextView = (TextView) view.findViewById(ResourceUtils.getId(mContext, "hint_text"));
		// With both flags off, back presses and outside taps cannot close the dialog, so the only
		// exits are the two buttons, and each one notifies the listener.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		// With the single-argument constructor mHintText is null, which a TextView shows as empty
		// text.
		mHintTextView.setText(mHintText);
		mDialog.setContentView(view);
		mDialog.show();

		mImageViewDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button handlers close mDialog directly but leave the field set, unlike
				// dismiss().
				mDialog.dismiss();
				if (mJurisdHintListener != null)
					mJurisdHintListener.over();

			}
		});

		mTextViweOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (mJurisdHintListener != null)
					mJurisdHintListener.open();
			}
		});

	}

	public void setmJurisdHintListener(JurisdHintListener jurisdHintListener) {
		this.mJurisdHintListener = jurisdHintListener;
	}

	public interface JurisdHintListener {
		public void open();

		public void over();
	}

}
