/*
 * Shows a code-built exit confirmation as soon as it is constructed. The constructor sizes the
 * panel from the screen size and orientation, creates and shows a separate AlertDialog, and
 * replaces that dialog's window content with the view from createContentViews. This class never
 * calls its own show(). dismiss() is overridden to close the inner AlertDialog instead. Each
 * button closes the panel and then calls onSure or onCancel on the GameExitDialogListener, which
 * comes from the constructor or from setListener. setPositiveOnClickListener and
 * setNegativeOnClickListener replace those handlers entirely.
 */
package com.solnevio.rhsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solnevio.rhsdk.interfaces.GameExitDialogListener;

/**
 *  退出游戏时，弹出的对话框，可以通过setListener，来设置监听
 */
public class GameExitDialog extends Dialog{

	/**
	 * The dialog the user actually sees. It is created and shown in the constructor and closed by
	 * dismiss().
	 */
	private AlertDialog mGameExitDialog;
	private Activity context;
	private Button btn_sure;
	private Button btn_cancel;
	private GameExitDialogListener mListener;

	/**
	 * Panel size in pixels, fixed at construction. createContentViews reads these, so they must be
	 * set before it runs.
	 */
	private int mWidth;
	private int mHeight;

	public GameExitDialog(Activity context, GameExitDialogListener listener) {
		// The listener is assigned after this(context) has already shown the dialog. This works
		// because the buttons read mListener only when clicked.
		this(context);
		this.mListener = listener;
		
	}
	public GameExitDialog(Activity context) {
		super(context);
		this.context = context;

		// Landscape uses half the screen in each direction; otherwise the panel is 80% wide and
		// 40% high. On a 1080x1920 portrait screen that gives 864 x 768 px, with +0.5 rounding to
		// the nearest pixel.
		if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){

			mWidth 	= (int)(getScreenWidth_px(this.context)*0.50+0.5);
			mHeight	= (int)(getScreenHeight_px(this.context)*0.50+0.5);

		}else{

			mWidth 	= (int)( getScreenWidth_px(this.context)*0.8 + 0.5);
			mHeight = (int)( getScreenHeight_px(this.context)*0.4 + 0.5);
		}

		// The custom content is set after show(). Otherwise the AlertDialog would install its own
		// layout during show and replace it.
		mGameExitDialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).create(); 
		mGameExitDialog.show();  
		
		Window window = mGameExitDialog.getWindow();  
		window.setContentView(createContentViews(this.context));  
	}

	/**
	 * 构建弹出对话框View
	 * @param activity
	 *
	 * @return
	 */
	public View createContentViews(Activity activity){

		// A black backdrop fills the window. Inside it sits a centred white layer, and inside that
		// a white mWidth x mHeight panel.
		RelativeLayout mDialogView = new RelativeLayout(activity);
		RelativeLayout.LayoutParams layoutParameter = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.FILL_PARENT);

		mDialogView.setBackgroundColor(Color.BLACK);

		mDialogView.setLayoutParams(layoutParameter);
		RelativeLayout mDialogLayout = new RelativeLayout(activity);

		layoutParameter = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParameter.addRule(RelativeLayout.CENTER_IN_PARENT);
		mDialogLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		mDialogLayout.setLayoutParams(layoutParameter);

		RelativeLayout mBufferLayer = new RelativeLayout(activity);
		layoutParameter = new RelativeLayout.LayoutParams(mWidth, mHeight);
		layoutParameter.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		layoutParameter.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		mBufferLayer.setBackgroundColor(Color.parseColor("#FFFFFF"));
		mBufferLayer.setLayoutParams(layoutParameter);

		layoutParameter = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParameter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// These margins, and the ones below, are raw pixels, not scaled by density.
		layoutParameter.leftMargin = 48;
		layoutParameter.topMargin = 30;

		TextView title = new TextView(activity);
		// The id lets the divider below position itself with RelativeLayout.BELOW.
		title.setId(489);
		title.setText("退出游戏");
		title.setTextSize(18f);
		title.setTextColor(Color.BLACK);
		title.setLayoutParams(layoutParameter);

		// A one-pixel-high gray line placed 30 px under the title.
		LayoutParams layoutParams_2 = new LayoutParams(LayoutParams.WRAP_CONTENT, 1);
		layoutParams_2.topMargin = 30;
		layoutParams_2.addRule(RelativeLayout.BELOW, 489);

		View mBorderTop = new View(activity);
		mBorderTop.setId(189);
		mBorderTop.setBackgroundColor(Color.GRAY);
		mBorderTop.setLayoutParams(layoutParams_2);

		RelativeLayout.LayoutParams layoutParams_3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams_3.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		TextView mText = new TextView(activity);
		mText.setId(589);
		mText.setText("你确定要退出游戏吗？");
		mText.setTextSize(20f);
		mText.setTextColor(Color.GRAY);
		mText.setLayoutParams(layoutParams_3);

		LinearLayout mButtonLayer = new LinearLayout(activity);

		// The button row is mWidth wide, pinned to the bottom of the panel, with 28 px side
		// margins.
		layoutParams_3 = new RelativeLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
		layoutParams_3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams_3.leftMargin = 28;
		layoutParams_3.rightMargin = 28;
		mButtonLayer.setLayoutParams(layoutParams_3);

		mButtonLayer.setOrientation(LinearLayout.HORIZONTAL);

		// Both buttons share these params, and their equal weights give them equal widths in the
		// row.
		LinearLayout.LayoutParams layoutParams_4 = new LinearLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
		layoutParams_4.weight=1.0f;
		layoutParams_4.setMargins(20, 0, 20, 30);

		btn_sure = new Button(activity);
		btn_sure.setId(920722);
		btn_sure.setText("确定");
		btn_sure.setTextSize(18f);
		btn_sure.setTextColor(Color.WHITE);
		btn_sure.setGravity(Gravity.CENTER);
		btn_sure.setBackgroundColor(Color.parseColor("#43CD80"));

		btn_sure.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Darkens the colour while pressed and restores it on release. Returning false
				// lets the click listener still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundColor(Color.parseColor("#3CB371"));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundColor(Color.parseColor("#43CD80"));
				}
				return false;
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before the callback runs, so the listener sees it already
				// closing.
				dismiss();

				if(mListener != null){
					mListener.onSure();
				}
			}
		});
		btn_sure.setLayoutParams(layoutParams_4);

		btn_cancel = new Button(activity);
		btn_cancel.setId(920723);
		btn_cancel.setText("取消");
		btn_cancel.setTextSize(18f);
		btn_cancel.setTextColor(Color.WHITE);
		btn_cancel.setBackgroundColor(Color.parseColor("#6BABF7"));
		btn_cancel.setGravity(Gravity.CENTER);

		btn_cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundColor(Color.parseColor("#5E9AE2"));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundColor(Color.parseColor("#6BABF7"));
				}
				return false;

			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

				if(mListener != null){
					mListener.onCancel();
				}
			}
		});

		btn_cancel.setLayoutParams(layoutParams_4);
		
		mButtonLayer.addView(btn_sure);
		mButtonLayer.addView(btn_cancel);
		mBufferLayer.addView(title);
		mBufferLayer.addView(mBorderTop);
		mBufferLayer.addView(mText);
		mBufferLayer.addView(mButtonLayer);
		mDialogLayout.addView(mBufferLayer);
		mDialogView.addView(mDialogLayout);
		
		return mDialogView;
	}


	/**
	 * Replaces the built-in handler, so this button no longer closes the dialog or calls onSure
	 * unless the new listener does.
	 */
	public void setPositiveOnClickListener(View.OnClickListener listener){
		if(mGameExitDialog != null && btn_sure != null){
			btn_sure.setOnClickListener(listener);
		}
		
	}
	
	
	public void setNegativeOnClickListener(View.OnClickListener listener){
		if(mGameExitDialog != null && btn_cancel != null){
			btn_cancel.setOnClickListener(listener);
		}
		
	}
	
	
	/**
	 * Closes only the inner AlertDialog. The superclass dismiss is not called.
	 */
	@Override
	public void dismiss() {
		if(mGameExitDialog != null){
			mGameExitDialog.dismiss();
		}
	}

	public int getScreenWidth_px(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Reads the default display's metrics through this activity's window manager, in pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	public int getScreenHeight_px(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}


	/**
	 * Can be called at any time before a click, because the buttons read the field only when
	 * pressed.
	 */
	public void setListener(GameExitDialogListener mListener) {
		this.mListener = mListener;
	}
}
