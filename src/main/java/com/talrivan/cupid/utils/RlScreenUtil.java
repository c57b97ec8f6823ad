/*
 * Returns the screen width or height in pixels. A nonzero CupidConfig value wins; otherwise the
 * display's size is used, or the resource display metrics when no WindowManager is available. Any
 * exception produces 0.
 */
package com.talrivan.cupid.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.talrivan.cupid.CupidConfig;

public class RlScreenUtil {

    /**
     * 获取屏幕宽度
     *
     * @return int
     */
    public static int getScreenWidth(Context context) {
        try {
            if(CupidConfig.screenWidth != 0) {
                return CupidConfig.screenWidth;
            }else {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // Without a WindowManager the size comes from the resource display metrics, which
                // may leave out system bars.
                if (windowManager == null) {
                    return context.getResources().getDisplayMetrics().widthPixels;
                }
                Point point = new Point();
                // getRealSize exists from API 17 and counts system decorations such as the
                // navigation bar; older devices fall back to getSize, which leaves them out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    windowManager.getDefaultDisplay().getRealSize(point);
                } else {
                    windowManager.getDefaultDisplay().getSize(point);
                }
                return point.x;
            }
        } catch (Exception ex) {
            // Callers get 0 on any failure and must treat it as "unknown", not as a real width.
            return 0;
        }
    }

    /**
     * 获取屏幕高度
     *
     * @return int
     */
    public static int getScreenHeight(Context context) {
        try {
            if(CupidConfig.screenHeight != 0) {
                return CupidConfig.screenHeight;
            }else {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return context.getResources().getDisplayMetrics().heightPixels;
                }
                Point point = new Point();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    windowManager.getDefaultDisplay().getRealSize(point);
                } else {
                    windowManager.getDefaultDisplay().getSize(point);
                }
                return point.y;
            }
        } catch (Exception ex) {
            return 0;
        }
    }
}
