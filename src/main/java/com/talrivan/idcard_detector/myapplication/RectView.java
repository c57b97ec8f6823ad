/*
 * Transparent overlay that draws a closed four-sided outline from the eight integer coordinates
 * given to updateDrawData, in the colour set by setPaintColor. Null data, or data of any other
 * length, draws nothing, and NewDetectActivity relies on this to clear the outline.
 */
package com.talrivan.idcard_detector.myapplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RectView extends View {


    private int[] mDrawData;
    private int mPaintColor = Color.parseColor("#ff0000");

    public RectView(Context context) {
        super(context);
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.restore();
        // Each corner is stored as an x,y pair, and the lines join corner 0 to 1, 1 to 2, 2 to 3,
        // then 3 back to 0.
        if (mDrawData != null && mDrawData.length == 8) {
            Paint paint = new Paint();
            paint.setColor(mPaintColor);
            paint.setStrokeWidth(5);
            canvas.drawLine(mDrawData[0], mDrawData[1], mDrawData[2], mDrawData[3], paint);
            canvas.drawLine(mDrawData[2], mDrawData[3], mDrawData[4], mDrawData[5], paint);
            canvas.drawLine(mDrawData[4], mDrawData[5], mDrawData[6], mDrawData[7], paint);
            canvas.drawLine(mDrawData[6], mDrawData[7], mDrawData[0], mDrawData[1], paint);
        }
    }


    public void updateDrawData(int[] drawData) {
        mDrawData = drawData;
        // Unlike invalidate, postInvalidate can be called from any thread.
        postInvalidate();
    }


    /**
     * Does not trigger a redraw by itself; the new colour appears on the next redraw, such as the
     * one requested by the updateDrawData call that follows in NewDetectActivity.
     */
    public void setPaintColor(int paintColor) {
        mPaintColor = paintColor;
    }
}
