/*
 * A ListView inside a scrolling parent that stops the parent from taking its touches while the
 * list can still scroll in the drag direction. At the top or bottom edge it hands the drag back to
 * the parent.
 */
package com.solnevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class UserNameListVIew extends ListView {


    /**
     * Y of the previous touch event, used to find the drag direction; updated after every event.
     */
    private float mLastY;

    public UserNameListVIew(Context context) {
        super(context);
    }

    public UserNameListVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UserNameListVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:{
                super.onInterceptTouchEvent(ev);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // canScrollList(-1) returning false means the list is at the top; a positive Y
                // delta is a downward finger move, e.g. 100 to 120 gives +20.
                if (!canScrollList(-1) && ev.getY() - mLastY > 0){
                    // 已到顶部且继续下拉，让父View处理滚动
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else if (!canScrollList(1) && ev.getY() - mLastY < 0) {
                    // 已到底部且继续上拉，让父View处理滚动
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // 让父View无法处理我们的滚动，我们将会自己处理滚动
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:{
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        mLastY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
