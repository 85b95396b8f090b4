/*
 * Shows a draggable floating logo in its own WindowManager window, docks it to the left or right
 * screen edge on release, and dims or reshapes it after a timed delay. init builds the window
 * params, inflates the layout and adds the view hidden, so callers must call show to display it.
 * timerForHide schedules a repeating Timer task that posts HIDE_LOGO messages to FloatHandler,
 * which runs view changes on the looper the view was built on. That handler also plays tip bubbles
 * one after another from the shared UConfigs.floatTipsList, removing each tip it shows. Taps on
 * the logo or a bubble open H5WebViewActivity, and destroy cancels the Timer, drops queued
 * messages and detaches the window.
 */
package com.solnevio.sdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.bean.ConfigurationBean;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.response.ConfigurationResponse;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.NoticeDao;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The touch listener is set on the inner logo frame, not on this view, and both onTouch and the
 * frame's click listener act on that frame.
 */
public class ConfigurableFloatView extends FrameLayout implements View.OnTouchListener {

    /***
     * 正在拖动
     */
    private boolean mDraging;

    /***
     * 靠右
     */
    private boolean mIsRight;
    /***
     * 状态
     */
    private int mStatus;

    /***
     * 屏幕高
     */
    private int mScreenHeight;

    /***
     * 屏幕宽
     */
    private int mScreenWidth;

    /**
     * Text for the bubble layout on the right of the logo, filled by floatOutToLeft, which runs
     * when the logo is docked left.
     */
    private TextView mBubbleRightText;

    /**
     * Text for the bubble layout on the left of the logo, filled by floatOutToRight, which runs
     * when the logo is docked right.
     */
    private TextView mBubbleLeftText;

    /***
     * 上一次x坐标
     */
    private float mTouchStartX;

    /**
     * Static so the static FloatHandler animation methods can reach it without a view reference;
     * each createView call overwrites it, so it refers to the most recently created instance.
     */
    private static LinearLayout mBubbleRightTextLayout;

    private static LinearLayout mBubbleLeftTextLayout;

    /***
     * 上一次y坐标
     */
    private float mTouchStartY;

    private Context mContext;

    /***
     * 浮标布局
     */
    private FrameLayout mFlFloatLogo;

    /**
     * Hidden on every HIDE_LOGO message; nothing in this class makes it visible.
     */
    private ImageView mRedPoint;

    /**
     * Allocated with the size of the cached configuration settings list only when that list is
     * non-empty, otherwise left null; nothing is added to it here.
     */
    private ArrayList<String> mItemIds;

    /***
     * 浮标视图
     */
    private ImageView mIvFloatLogo;

    /**
     * Spinner overlay started on the first show and cleared one second later by a
     * HANDLER_TYPE_CANCEL_ANIM message.
     */
    private ImageView mIvFloatLoader;

    private WindowManager mWindowManager;

    /**
     * With LEFT|TOP gravity, x and y are the window's top-left offset from the screen's top-left;
     * after a release x is either 0 or mScreenWidth.
     */
    private WindowManager.LayoutParams mWmParams;

    /***
     * 是否显示旋转动画
     */
    private boolean mShowLoader = true;

    /**
     * One Timer thread runs both the repeating hide task and the one-shot loader-cancel task; it
     * is cancelled and set to null in destroy.
     */
    private Timer mTimer;

    /**
     * The current repeating hide task; timerForHide and removeTimerTask cancel it before it is
     * replaced, so at most one is scheduled at a time.
     */
    private TimerTask mTimerTask;

    /**
     * Set by timerForHide to the inverse of UConfigs.enterH5WebView; the first HIDE_LOGO message
     * that sees it true clears it after dimming the logo, so later messages only try to start
     * bubbles.
     */
    private boolean mCanHide;

    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * view; Timer threads send messages here instead of touching views themselves.
     */
    final Handler mTimerHandler = new FloatHandler(this);

    private Animation backToLeftAnim, outToLeftAnim, backToRightAnim, outToRightAnim;

    /**
     * Static gate that lets only one bubble chain run at a time: cleared when a chain starts, set
     * again when the chain pauses or ends.
     */
    private static boolean mBubbleCanShow = true;

    /**
     * Instance fields rather than static constants, so the handler compares message codes through
     * its view reference.
     */
    private final int HANDLER_TYPE_HIDE_LOGO = 100;
    private final int HANDLER_TYPE_CANCEL_ANIM = 101;

    private NoticeDao mNoticeDao;

    /**
     * Adding to the window happens inside the constructor, and the view starts GONE until show is
     * called.
     */
    public ConfigurableFloatView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mNoticeDao = new NoticeDao(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Initial width and height come from Utils.getScreenSize; onConfigurationChanged later
        // replaces them with the display metrics.
        Point point = Utils.getScreenSize(getContext());
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = point.x;
        mScreenHeight = point.y;
        mWmParams = new WindowManager.LayoutParams();
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWmParams.format = PixelFormat.RGBA_8888;
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 默认位置在左边中间
        mWmParams.x = 0;
        // Default place is the left edge with the top of the view at half the screen height, for
        // example y = 1200 on a 2400-pixel-high screen.
        mWmParams.y = mScreenHeight / 2;

        // 设置悬浮窗的长得宽
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 悬浮窗默认显示以左上角为起始坐标
        View view = createView(context);
        addView(view);
        // The params must be complete before this call, since the window is created with them;
        // later moves go through updateViewLayout.
        mWindowManager.addView(this, mWmParams);
        mTimer = new Timer();
        // The timer must exist before any show; this hide call posts one HIDE_LOGO message while
        // mCanHide is still false and the view is GONE, so that message can at most reach the
        // tips-reload branch.
        hide();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        int x = mWmParams.x;
        int y = mWmParams.y;
        // Any orientation other than landscape or portrait leaves x and y unchanged, but the
        // layout is still refreshed below.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:

                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = y;
                } else {
                    mWmParams.x = x;
                    mWmParams.y = y;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = y;
                } else {
                    mWmParams.x = x;
                    mWmParams.y = y;
                }
                break;

            default:
                break;
        }

        mWindowManager.updateViewLayout(this, mWmParams);
    }


    private View createView(Context context) {
        // Layout and view ids are resolved by name through ResourceUtils, and the root is inflated
        // without a parent because it is added to this FrameLayout afterwards.
        View rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "pj_widget_float_view_new"), null);
        mFlFloatLogo = (FrameLayout) rootView.findViewById(ResourceUtils.getId(context, "pj_float_view"));
        mRedPoint = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "pj_iv_redpoint"));
        mIvFloatLogo = (ImageView) rootView.findViewById(ResourceUtils.getId(context,
                "pj_float_view_icon_imageView"));
        mIvFloatLoader = (ImageView) rootView.findViewById(ResourceUtils.getId(context,
                "pj_float_view_icon_notify"));
        mBubbleRightTextLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(
                context, "pj_float_bubble_right_layout"));
        mBubbleLeftTextLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context,
                "pj_float_bubble_left_layout"));
        mBubbleLeftText = (TextView) rootView.findViewById(ResourceUtils.getId(context,
                "pj_float_bubble_left_tv"));
        mBubbleRightText = (TextView) rootView.findViewById(ResourceUtils.getId(
                context, "pj_float_bubble_right_tv"));
        backToLeftAnim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(mContext, "back_to_left"));
        outToLeftAnim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(mContext, "out_to_left"));
        backToRightAnim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(mContext, "back_to_right"));
        outToRightAnim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(mContext, "out_to_right"));

        // The cached configuration JSON is parsed only to size mItemIds; an empty cache string
        // skips this step entirely.
        String result = AppCacheUtils.get(mContext).getString("configuration");
        if(!TextUtils.isEmpty(result)){
            ConfigurationResponse response = new Gson().fromJson(result, ConfigurationResponse.class);
            if(null != response){
                ConfigurationBean configurationBean = response.getData();
                ArrayList<ConfigurationBean.Setting> mItems = configurationBean.setting;
                if(null != mItems && mItems.size() > 0){
                    mItemIds = new ArrayList<String>(mItems.size());
                }
            }
        }
        mFlFloatLogo.setOnTouchListener(this);

        // Shown when docked right; the link is the url of the last tip read by floatOutToRight or
        // floatOutToLeft, and an empty string, which optString gives for a tip without url, leaves
        // the tap with no effect.
        mBubbleLeftTextLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UConfigs.floatTipsUrl.isEmpty()) {
                    Intent intent = new Intent(mContext, H5WebViewActivity.class);
                    intent.putExtra("url", UConfigs.floatTipsUrl);
                    intent.putExtra("params", "?");
                    intent.putExtra("url_type", 7);
                    intent.putExtra("title", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });

        mBubbleRightTextLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UConfigs.floatTipsUrl.isEmpty()) {
                    Intent intent = new Intent(mContext, H5WebViewActivity.class);
                    intent.putExtra("url", UConfigs.floatTipsUrl);
                    intent.putExtra("params", "?");
                    intent.putExtra("url_type", 7);
                    intent.putExtra("title", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);

                }
            }
        });

        // A tap closes the SDK's other activities through Utils, queues a HIDE_LOGO message so the
        // logo docks or dims, and opens Api.FLOAT_URL in a new task, which a non-activity context
        // needs.
        mFlFloatLogo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("solnevio", "悬浮窗被点击了");
                Utils.closeAllPjActivity();
                Message message = mTimerHandler.obtainMessage();
                message.what = HANDLER_TYPE_HIDE_LOGO;
                mTimerHandler.sendMessage(message);
                Intent intent = new Intent(mContext, H5WebViewActivity.class);
                intent.putExtra("url", Api.FLOAT_URL);
                intent.putExtra("params", "?");
                intent.putExtra("url_type", 7);
                intent.putExtra("title", "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }

        });
        // Measures the root at its natural size with no limits, so its measured width and height
        // are set before it is added.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(w, h);
        return rootView;
    }

    /***
     * 拖动浮标，松手后靠边并重新开始隐藏计时
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch cancels the pending hide task, so the logo stays bright while held; the
        // release branch schedules a new one.
        removeTimerTask();
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            // 点击事件
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts as a tap; only a move past the threshold turns it into a
                // drag.
                mDraging = false;
                // 获取相对View的坐标，即以此View 即控件左上角为原点
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                // Restores the full logo image and opacity in case the hide handler had swapped in
                // an edge image or dimmed it.
                if (UConfigs.redDotStatus == 0) {
                    mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_image_float_logo"));
                } else {
                    mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_image_float_red_logo"));
                }

                mWmParams.alpha = 1F;
                mStatus = 1;
                mWindowManager.updateViewLayout(this, mWmParams);
                break;
            // 滑动事件
            case MotionEvent.ACTION_MOVE:
                // Set on every move event, even below the threshold; the bubble chain reads it to
                // pause instead of showing the next tip.
                UConfigs.floatMove = true;
                float mMoveStartX = event.getX();
                float mMoveStartY = event.getY();
                // Both axes must move more than 3 pixels from the press point; a move of 10 pixels
                // across and 2 down is not a drag and returns false, so the tap can still fire.
                if(Math.abs(mTouchStartX-mMoveStartX)>3&&Math.abs(mTouchStartY-mMoveStartY)>3){
                    mDraging = true;
                    // Touch at (20, 30) inside the logo with the finger at raw (500, 800) places
                    // the window at x = 480, y = 770.
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);

                    mBubbleLeftTextLayout.setVisibility(GONE);
                    mBubbleRightTextLayout.setVisibility(GONE);
                    mWindowManager.updateViewLayout(this, mWmParams);// 刷新
                }else {
                    return false;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Docks to the nearer half: on a 1080-pixel-wide screen the split is 540, so x =
                // 600 snaps to 1080 on the right and x = 300 snaps to 0 on the left.
                if (mWmParams.x >= mScreenWidth / 2) {
                    mWmParams.x = mScreenWidth;
                    mIsRight = true;
                } else if (mWmParams.x < mScreenWidth / 2) {
                    mIsRight = false;
                    mWmParams.x = 0;
                }
                if (UConfigs.redDotStatus == 0) {
                    mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_image_float_logo"));
                } else {
                    mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_image_float_red_logo"));
                }
                mIvFloatLogo.setAlpha(1F);

                mStatus = 1;
                // mIsRight is set above before this call, so the new hide task uses the side just
                // docked to.
                timerForHide();
                mWindowManager.updateViewLayout(this, mWmParams);

                // Reset so the next gesture starts from fresh press offsets.
                mTouchStartY = mTouchStartX = 0;
                break;
        }
        // Returning false lets the view's own click handling run, so a tap reaches the click
        // listener on mFlFloatLogo. After a drag, true keeps the release from counting as a click.
        return mDraging;
    }

    /**
     * Cancelling stops future runs of the task; a HIDE_LOGO message it already posted is still
     * handled.
     */
    private void removeTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /***
     * 移除浮标
     */
    private void removeFloatView() {
        // removeView throws when the view is no longer attached; the exception is printed and
        // swallowed so destroy goes on with its cleanup.
        try {
            mWindowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visibility is set to GONE before the message is queued, so when the handler runs it sees a
     * hidden view and starts no bubble; the repeating task is cancelled after the message is
     * queued.
     */
    public void hide() {
        setVisibility(View.GONE);
        Message message = mTimerHandler.obtainMessage();
        message.what = HANDLER_TYPE_HIDE_LOGO;
        mTimerHandler.sendMessage(message);
        mStatus = 0;
        removeTimerTask();

    }

    /**
     * Returns early when already visible, so repeated calls do not restart the hide timer.
     */
    public void show() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
        // Only the first show after construction paints the logo, refreshes the window and spins
        // the loader; later shows only restart the hide timer.
        if (mShowLoader) {
            if (UConfigs.redDotStatus == 0) {
                mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_image_float_logo"));
            } else {
                mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_image_float_red_logo"));
            }
            mStatus = 1;
            mWmParams.alpha = 1F;
            mWindowManager.updateViewLayout(this, mWmParams);
            timerForHide();
            mShowLoader = false;
            // 显示进度条
            Animation circleAnim = AnimationUtils.loadAnimation(mContext,
                    ResourceUtils.getAnimId(mContext, "pj_loading_anim"));
            LinearInterpolator interpolator = new LinearInterpolator(); // 插值器
            circleAnim.setInterpolator(interpolator);
            mIvFloatLoader.startAnimation(circleAnim);

            // Runs on the Timer thread, so it posts HANDLER_TYPE_CANCEL_ANIM rather than clearing
            // the animation itself; the loader stops about 1000 ms after it started.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mTimerHandler.sendEmptyMessage(HANDLER_TYPE_CANCEL_ANIM);
                }
            }, 1000);
        } else {
            timerForHide();
        }
    }

    /**
     * Must not run after destroy, which sets mTimer to null. The four branches below schedule the
     * same timing and differ only in mStatus (0 when docked left, 1 when docked right) and in
     * whether enterH5WebView is reset.
     */
    public void timerForHide() {

        // Coming back from the web page leaves mCanHide false, so the first HIDE_LOGO after that
        // skips dimming and only tries bubbles.
        if (!UConfigs.enterH5WebView) {
            mCanHide = true;
        } else {
            mCanHide = false;
        }
        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception e) {
            }
        }

        // A fresh task is built on every call because a TimerTask that was scheduled once cannot
        // be scheduled again.
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                Message message = mTimerHandler.obtainMessage();
                message.what = HANDLER_TYPE_HIDE_LOGO;
                mTimerHandler.sendMessage(message);

            }
        };
        if (mCanHide && !mIsRight) {
            if (UConfigs.reqSecond != 0) {
                // First run after 2000 ms, then every reqSecond seconds; reqSecond = 5 gives
                // messages at 2000, 7000, 12000 ms and so on, and 0 falls back to every 3000 ms.
                mTimer.schedule(mTimerTask, 2000, UConfigs.reqSecond * 1000);
                mStatus = 0;
            } else {
                mTimer.schedule(mTimerTask, 2000, 3000);
                mStatus = 0;
            }
        }
        if (mCanHide && mIsRight) {
            if (UConfigs.reqSecond != 0) {
                mTimer.schedule(mTimerTask, 2000, UConfigs.reqSecond * 1000);
                mStatus = 1;
            } else {
                mTimer.schedule(mTimerTask, 2000, 3000);
                mStatus = 1;
            }
        }

        if (!mCanHide && !mIsRight) {
            // Clearing the flag here lets the next timerForHide call set mCanHide to true again.
            UConfigs.enterH5WebView = false;
            if (UConfigs.reqSecond != 0) {
                mTimer.schedule(mTimerTask, 2000, UConfigs.reqSecond * 1000);
                mStatus = 0;
            } else {
                mTimer.schedule(mTimerTask, 2000, 3000);
                mStatus = 0;
            }

        }
        if (!mCanHide && mIsRight) {
            UConfigs.enterH5WebView = false;
            if (UConfigs.reqSecond != 0) {
                mTimer.schedule(mTimerTask, 2000, UConfigs.reqSecond * 1000);
                mStatus = 1;
            } else {
                mTimer.schedule(mTimerTask, 2000, 3000);
                mStatus = 1;
            }
        }
    }

    /**
     * Order matters: hide queues a HIDE_LOGO message, and the removeMessages calls at the end drop
     * it if it has not run yet, along with any loader-cancel message.
     */
    public void destroy() {
        hide();
        removeFloatView();
        removeTimerTask();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        try {
            mTimerHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
            mTimerHandler.removeMessages(HANDLER_TYPE_CANCEL_ANIM);
        } catch (Exception e) {
        }

    }

    /**
     * Static with a weak reference so messages still queued do not keep the view alive; once the
     * view is collected, messages are ignored.
     */
    static class FloatHandler extends Handler {
        private final WeakReference<ConfigurableFloatView> mFloat;

        FloatHandler(ConfigurableFloatView floatView) {
            mFloat = new WeakReference<ConfigurableFloatView>(floatView);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfigurableFloatView _float = mFloat.get();
            if (_float == null) {
                return;
            }
            // The first message after timerForHide, with mCanHide true, reshapes the logo for its
            // edge: the right side drops to half opacity and shows the red image only when
            // redDotStatus is 1, the left side swaps to a left-edge image at full opacity.
            if (msg.what == _float.HANDLER_TYPE_HIDE_LOGO) {
                _float.mRedPoint.setVisibility(GONE);
                if (_float.mCanHide) {
                    _float.mCanHide = false;
                    if (_float.mIsRight) {
                        if (UConfigs.redDotStatus == 1) {
                            _float.mIvFloatLogo
                                    .setImageResource(ResourceUtils.getDrawableId(_float.mContext,
                                            "pj_image_float_left_red_logo"));
                        }
                        _float.mIvFloatLogo.setAlpha(0.5f);
                        // A bubble needs the gate open, a visible view, at least one tip and
                        // UConfigs.isFloatOpen false; docked right starts the chain through
                        // floatOutToRight, which shows the left bubble.
                        if (mBubbleCanShow && _float.getVisibility() == VISIBLE && UConfigs.floatTipsList != null && UConfigs.floatTipsList.length() > 0
                                && !UConfigs.isFloatOpen) {
                            mBubbleCanShow = false;
                            floatOutToRight(_float);
                        }
                    } else {
                        if (UConfigs.redDotStatus == 0) {
                            _float.mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(_float.mContext,
                                    "pj_image_float_left"));
                        } else {
                            _float.mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(_float.mContext,
                                    "pj_image_float_red_left"));
                        }

                        if (mBubbleCanShow && _float.getVisibility() == VISIBLE && UConfigs.floatTipsList != null && UConfigs.floatTipsList.length() > 0
                                && !UConfigs.isFloatOpen) {
                            mBubbleCanShow = false;
                            floatOutToLeft(_float);
                        }
                    }
                    // Applies the image and opacity change to the window; later messages skip this
                    // because mCanHide is now false.
                    _float.mWindowManager.updateViewLayout(_float, _float.mWmParams);// 刷新
                } else {
                    // Later timer messages still start a bubble chain whenever the same four
                    // conditions hold, which resumes tips paused by a drag or hide.
                    if (_float.mIsRight) {
                        if (mBubbleCanShow && _float.getVisibility() == VISIBLE && UConfigs.floatTipsList != null && UConfigs.floatTipsList.length() > 0
                                && !UConfigs.isFloatOpen) {
                            mBubbleCanShow = false;
                            floatOutToRight(_float);
                        }
                    } else {
                        if (mBubbleCanShow && _float.getVisibility() == VISIBLE && UConfigs.floatTipsList != null && UConfigs.floatTipsList.length() > 0
                                && !UConfigs.isFloatOpen) {
                            mBubbleCanShow = false;
                            floatOutToLeft(_float);
                        }
                    }
                }

                // 如果UConfigs.floatTipsList获取不到数据的话，就再请求一次气泡数据
                if (UConfigs.floatTipsList == null && Api.FLOAT_TIPS_URL != null && !UConfigs.isFloatOpen) {
                    // Before calling Utils.getFlaotTips the logo image is reset for the docked
                    // side; this runs only while the tip list is null and Api.FLOAT_TIPS_URL is
                    // set.
                    if (!_float.mIsRight) {
                        if (UConfigs.redDotStatus == 0) {
                            _float.mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(_float.mContext,
                                    "pj_image_float_left"));
                        } else {
                            _float.mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(_float.mContext,
                                    "pj_image_float_red_left"));
                        }

                    } else {
                        if (UConfigs.redDotStatus == 0) {
                            _float.mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(_float.mContext,
                                    "pj_image_float_logo"));
                        } else {
                            _float.mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(_float.mContext,
                                    "pj_image_float_left_red_logo"));
                        }
                    }

                    Utils.getFlaotTips();
                }

            } else if (msg.what == _float.HANDLER_TYPE_CANCEL_ANIM) {
                // Stops the loader spin and hides it; mShowLoader stays false, so later shows skip
                // the loader.
                _float.mIvFloatLoader.clearAnimation();
                _float.mIvFloatLoader.setVisibility(GONE);
                _float.mShowLoader = false;
            }
            super.handleMessage(msg);
        }

        /**
         * Used when docked right. The first tip's content and url are copied into UConfigs so
         * bubble taps can use them, then the left bubble slides in for 1000 ms, holds, and slides
         * out from 3000 to 4000 ms; three tips take about 12 seconds in all.
         */
        private void floatOutToRight(final ConfigurableFloatView _float) {
            mBubbleLeftTextLayout.setVisibility(View.VISIBLE);
            JSONObject jsonObject = UConfigs.floatTipsList.optJSONObject(0);
            if (jsonObject != null) {
                UConfigs.floatTipsContent = jsonObject.optString("content");
                UConfigs.floatTipsUrl = jsonObject.optString("url");
            }
            _float.mBubbleLeftText.setText(UConfigs.floatTipsContent);
            // Starts 100 pixels to the right of its resting place at zero opacity and ends in
            // place at half opacity.
            ObjectAnimator animatorIn = ObjectAnimator.ofFloat(mBubbleLeftTextLayout, "translationX", 100, 0);
            ObjectAnimator normalAlphaAnimator = ObjectAnimator.ofFloat(mBubbleLeftTextLayout, "alpha", 0, 0.5f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorIn).with(normalAlphaAnimator);
            animatorSet.setDuration(1000);
            animatorSet.start();

            ObjectAnimator animatorOut = ObjectAnimator.ofFloat(mBubbleLeftTextLayout, "translationX", 0, 100);
            ObjectAnimator goneAlphaAnimator = ObjectAnimator.ofFloat(mBubbleLeftTextLayout, "alpha", 0.5f, 0);
            final AnimatorSet backToRightSet = new AnimatorSet();
            backToRightSet.play(animatorOut).with(goneAlphaAnimator);

            // Removed only after its content is copied, so the end listener's length check sees
            // just the tips still waiting.
            UConfigs.floatTipsList.remove(0);
            // Posts to the looper of the calling thread; the 3000 ms count from the slide-in
            // start, so the bubble holds for 2000 ms after arriving.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    backToRightSet.setDuration(1000);
                    backToRightSet.start();
                }
            }, 3000);

            // When the slide-out ends, the chain goes to the next tip only if tips remain, the
            // float is not open, the logo was never dragged and is still shown. After a drag or a
            // hide, the remaining tips are kept for a later hide message. Otherwise the list is set
            // to null, which starts the reload branch on the next hide message.
            animatorOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hidden before the next step so the bubble disappears even when the chain
                    // pauses or ends.
                    mBubbleLeftTextLayout.setVisibility(View.GONE);
                    if (UConfigs.floatTipsList.length() > 0 && !UConfigs.isFloatOpen && !UConfigs.floatMove && _float.getVisibility() == VISIBLE) {
                        floatOutToRight(_float);
                    } else if ((UConfigs.floatMove || _float.getVisibility() != VISIBLE) && UConfigs.floatTipsList.length() > 0) {
                        mBubbleCanShow = true;
                    } else {
                        UConfigs.floatTipsList = null;
                        mBubbleCanShow = true;
                    }

                }
            });
        }

        /**
         * Mirror of floatOutToRight for a logo docked left: the right bubble slides in from 100
         * pixels to the left, holds, and slides back out over the same 1000, 3000 and 4000 ms
         * timeline.
         */
        private void floatOutToLeft(final ConfigurableFloatView _float) {
            mBubbleRightTextLayout.setVisibility(View.VISIBLE);
            JSONObject jsonObject = UConfigs.floatTipsList.optJSONObject(0);
            if (jsonObject != null) {
                UConfigs.floatTipsContent = jsonObject.optString("content");
                UConfigs.floatTipsUrl = jsonObject.optString("url");
            }
            _float.mBubbleRightText.setText(UConfigs.floatTipsContent);
            ObjectAnimator animatorIn = ObjectAnimator.ofFloat(mBubbleRightTextLayout, "translationX", -100, 0);
            ObjectAnimator normalAlphaAnimator = ObjectAnimator.ofFloat(mBubbleRightTextLayout, "alpha", 0, 0.5f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorIn).with(normalAlphaAnimator);
            animatorSet.setDuration(1000);
            animatorSet.start();

            ObjectAnimator animatorOut = ObjectAnimator.ofFloat(mBubbleRightTextLayout, "translationX", 0, -100);
            ObjectAnimator goneAlphaAnimator = ObjectAnimator.ofFloat(mBubbleRightTextLayout, "alpha", 0.5f, 0);
            final AnimatorSet backToLeftSet = new AnimatorSet();
            backToLeftSet.play(animatorOut).with(goneAlphaAnimator);

            // Same removal rule as on the right: the content is copied first, then the tip is
            // dropped so the chain moves on.
            UConfigs.floatTipsList.remove(0);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    backToLeftSet.setDuration(1000);
                    backToLeftSet.start();
                }
            }, 3000);

            // Uses the same continue, pause or clear rule as the listener in floatOutToRight,
            // calling floatOutToLeft for the next tip.
            animatorOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mBubbleRightTextLayout.setVisibility(View.GONE);

                    if (UConfigs.floatTipsList.length() > 0 && !UConfigs.isFloatOpen && !UConfigs.floatMove && _float.getVisibility() == VISIBLE) {
                        floatOutToLeft(_float);
                    } else if ((UConfigs.floatMove || _float.getVisibility() != VISIBLE) && UConfigs.floatTipsList.length() > 0) {
                        mBubbleCanShow = true;
                    } else {
                        UConfigs.floatTipsList = null;
                        mBubbleCanShow = true;
                    }

                }
            });
        }
    }
}
