/*
 * An ImageView that rounds its top two corners by mRadius and leaves the bottom corners square.
 * onDraw lets ImageView draw first, then fills everything outside the rounded path with a
 * CLEAR-mode paint, which wipes those pixels to transparent. A radius of 0 skips this step.
 */
package com.solnevio.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ExitGameImageView extends ImageView {

    /**
     * Static and shared by all instances; only the one- and two-argument constructors assign it.
     */
    public static Context mContext;
    private int width;
    private int height;

    private Path path;
    /**
     * Corner radius in canvas pixels; 40 until setRadius is called.
     */
    private int mRadius = 40;
    private int x;
    private int y;

    public ExitGameImageView(Context context) {
        super(context);
        mContext = context;
    }

    public ExitGameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ExitGameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(int radius){
        this.mRadius = radius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRadius == 0) {
            return;
        }

        //texture clear
        path = getPath(mRadius, true, true, false, false);
        // INVERSE_WINDING fills the area outside the rounded rect, so only the pixels beyond the
        // rounded corners are cleared.
        path.setFillType(Path.FillType.INVERSE_WINDING);

        canvas.drawPath(path, createPorterDuffClearPaint());
    }

    //构造Path
    private Path getPath(float radius, boolean topLeft, boolean topRight, boolean bottomRight,
                         boolean bottomLeft) {
        Path path = new Path();
        // Eight values, an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left, as Path.addRoundRect expects.
        float[] radiusArray = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        //set four of the corner is by round
        if (topLeft) {
            radiusArray[0] = radius;
            radiusArray[1] = radius;
        }
        if (topRight) {
            radiusArray[2] = radius;
            radiusArray[3] = radius;
        }
        if (bottomRight) {
            radiusArray[4] = radius;
            radiusArray[5] = radius;
        }
        if (bottomLeft) {
            radiusArray[6] = radius;
            radiusArray[7] = radius;
        }
        // With no scroll, x and y are 0 and the rect spans (0, 0, width, height).
        x = getScrollX();
        y = getScrollY();
        path.addRoundRect(new RectF(0 , y
                , x + getWidth() , y + getHeight()), radiusArray, Path.Direction.CW);
        return path;
    }

    //构造剪切的画笔
    private Paint createPorterDuffClearPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

}
