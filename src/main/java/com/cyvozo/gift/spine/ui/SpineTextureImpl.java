/*
 * Plays Spine animation requests one at a time in a single Cocos view that draws into a Flutter
 * surface texture. runAnim enqueues a bundle path with its head entities, and outQueue starts the
 * next item only when nothing is playing. The view's completion callback clears isPlaying, informs
 * the outer listener and pulls the next item. Once release sets isReleased, new and queued
 * requests are ignored and the view is torn down.
 */
package com.cyvozo.gift.spine.ui;

import android.content.Context;
import android.util.Log;

import com.cyvozo.gift.cocoscustom.Cocos2dxView;

import io.flutter.view.TextureRegistry;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import org.cocos2dx.iklib.SpineHeadEntity;

import rx.functions.Action1;

public class SpineTextureImpl {
    private final static String TAG = "Spine";
    private final Queue<AnimModel> mAnimQueue = new ArrayDeque<>();
    /**
     * True from the moment outQueue hands a model to the view until completion or stopAnim; this
     * flag keeps two animations from running at once.
     */
    private boolean isPlaying;
    private boolean isReleased;
    private Action1<String> mOutOnAnimListener;
    private Cocos2dxView mCocosView;
    private TextureRegistry.SurfaceTextureEntry mSurfaceTextureEntry;

    public SpineTextureImpl(Context context, TextureRegistry.SurfaceTextureEntry surface) {
        mSurfaceTextureEntry = surface;
        initView(context);
    }

    private void initView(Context context) {
        mCocosView = new Cocos2dxView(context, mSurfaceTextureEntry);
        mCocosView.setCompleteListener(this::onSpineComplete);
        if (mCocosView != null) {
            mCocosView.prepare();
        }

        // Two seconds after setup the queue is drained once on the view's handler; if release has
        // run by then the view is null and nothing happens.
        mCocosView.mHandler.postDelayed(() -> {
            if (mCocosView != null) {
                outQueue();
            }
        }, 2000);
    }

    public void onSpineComplete(String path) {
        Log.i(TAG, "onPlayComplete. isReleased:" + isReleased);
        isPlaying = false;
        if (isReleased) {
            return;
        }

        // The wrapper's error paths also end up here with a path such as "err1", so the listener
        // receives that string instead of a bundle path.
        if (mOutOnAnimListener != null) {
            mOutOnAnimListener.call(path);
        }
        outQueue();
    }

    public void release() {
        Log.i(TAG, "JAVA Spine release called.");
        // Setting the flag first makes any later completion, runAnim or delayed drain return
        // early.
        isReleased = true;

        if (mCocosView != null) {
            // Unhooking the completion listener before doExitView means no completion from the old
            // view reaches onSpineComplete.
            mCocosView.setCompleteListener(null);
            mCocosView.doExitView();
            mCocosView = null;
        }

    }

    public void setOnAnimListener(Action1<String> animListener) {
        this.mOutOnAnimListener = animListener;
    }

    public void runAnim(String bundlePath, List<SpineHeadEntity> entities) {
        Log.i(TAG, "runAnim called. path:" + bundlePath);
        if (isReleased) {
            Log.i(TAG, "runAnim isReleased, return ");
            return;
        }
        mAnimQueue.add(new AnimModel(bundlePath, entities));
        outQueue();
    }

    public void stopAnim() {

        // Drops every pending request; only an animation that is actually playing is told to
        // clear, and isPlaying is reset so the next runAnim starts at once.
        Log.i(TAG, "stopAnim size :" + mAnimQueue.size());
        mAnimQueue.clear();
        if (isPlaying && mCocosView != null) {
            mCocosView.clearCurAnim();
        }
        isPlaying = false;
    }

    private void outQueue() {
        Log.i(TAG, "outQueue called. ");
        if (isReleased) {
            return;
        }
        if (isPlaying) {
            Log.i(TAG, "outQueue isPlaying. return ");
            return;
        }
        Log.i(TAG, "outQueue size :" + mAnimQueue.size());
        // An empty queue falls through to stopAnim, which here just resets isPlaying because
        // nothing is playing.
        AnimModel model = mAnimQueue.poll();
        if (model != null) {
            Log.i(TAG, "outQueue startPlay path=" + model.bundlePath);
            isPlaying = true;
            mCocosView.runAnim(model.bundlePath, model.entities);
        } else {
            stopAnim();
        }
    }

    private static class AnimModel {
        public String bundlePath;
        public List<SpineHeadEntity> entities;

        public AnimModel(String bundlePath, List<SpineHeadEntity> entities) {
            this.bundlePath = bundlePath;
            this.entities = entities;

        }
    }
}
