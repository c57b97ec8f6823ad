// Stand-in for the cocos2d-x Spine view that renders gift bundles into a Flutter texture (the cocos
// renderer is not rebuilt). It draws nothing: runAnim "plays" for ANIMATION_MS (0 when the bundle
// dir is missing) and then reports the bundle path to the complete listener on mHandler's thread;
// doExitView releases the texture.
package com.cyvozo.gift.cocoscustom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.view.TextureRegistry;

import java.io.File;
import java.util.List;

import org.cocos2dx.iklib.SpineHeadEntity;

import rx.functions.Action1;

public class Cocos2dxView {
    static final long ANIMATION_MS = 1000;

    public Handler mHandler;
    private TextureRegistry.SurfaceTextureEntry entry;
    private Action1<String> completeListener;
    private Runnable current;

    public Cocos2dxView(Context context, TextureRegistry.SurfaceTextureEntry entry) {
        this.entry = entry;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setCompleteListener(Action1<String> listener) {
        completeListener = listener;
    }

    public void prepare() {
    }

    public void runAnim(String bundlePath, List<SpineHeadEntity> heads) {
        clearCurAnim();
        long duration = new File(bundlePath).isDirectory() ? ANIMATION_MS : 0;
        current = () -> {
            current = null;
            if (completeListener != null) {
                completeListener.call(bundlePath);
            }
        };
        mHandler.postDelayed(current, duration);
    }

    public void clearCurAnim() {
        if (current != null) {
            mHandler.removeCallbacks(current);
            current = null;
        }
    }

    public void doExitView() {
        clearCurAnim();
        if (entry != null) {
            entry.release();
            entry = null;
        }
    }
}
