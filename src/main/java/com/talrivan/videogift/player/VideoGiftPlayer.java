/*
 * Holds at most one MediaPlayer at a time in mPlayer. startPlay releases the previous one, checks
 * the file, then builds, prepares and starts a new player on the calling thread; stopPlay releases
 * it and clears the field. The completion and error listeners act only while their player is still
 * mPlayer, so a player already released by a later startPlay or stopPlay reports nothing. Path and
 * surface are kept in fields, so they can be set before a play or between plays.
 */
package com.talrivan.videogift.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.File;

/**
 * Plays a video gift file onto a display surface with the platform MediaPlayer and reports events
 * with VideoGiftPlugin's codes: 1 file missing, 2 play failed, 3 complete.
 */
public class VideoGiftPlayer {
    public static final int EVENT_FILE_NOT_EXIST = 1;
    public static final int EVENT_PLAY_FAILED = 2;
    public static final int EVENT_COMPLETE = 3;

    public interface EventListener {
        void onVideoEvent(int event, int value);
    }

    private final Context mContext;
    private EventListener mEventListener;
    private Surface mSurface;
    private String mVideoPath;
    private MediaPlayer mPlayer;

    public VideoGiftPlayer(Context context) {
        mContext = context;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    /**
     * width and height are not used; a surface set during playback goes to the running player at
     * once, otherwise the next startPlay applies it.
     */
    public void setDisplaySurface(Surface surface, int width, int height) {
        mSurface = surface;
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    /** Starts the set file from the beginning, stopping whatever played before. */
    public void startPlay() {
        stopPlay();
        if (mVideoPath == null || !new File(mVideoPath).isFile()) {
            notifyEvent(EVENT_FILE_NOT_EXIST, 0);
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnCompletionListener(mp -> {
            if (mPlayer == mp) {
                stopPlay();
                notifyEvent(EVENT_COMPLETE, 0);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mPlayer == mp) {
                stopPlay();
                notifyEvent(EVENT_PLAY_FAILED, what);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener as well.
            return true;
        });
        try {
            player.setDataSource(mVideoPath);
            player.setSurface(mSurface);
            // prepare blocks until the file is ready; a failure here or in setDataSource reports
            // EVENT_PLAY_FAILED with value 0 rather than the player's error code.
            player.prepare();
            player.start();
        } catch (Exception e) {
            stopPlay();
            notifyEvent(EVENT_PLAY_FAILED, 0);
        }
    }

    public void stopPlay() {
        MediaPlayer player = mPlayer;
        mPlayer = null;
        if (player != null) {
            player.release();
        }
    }

    private void notifyEvent(int event, int value) {
        EventListener listener = mEventListener;
        if (listener != null) {
            listener.onVideoEvent(event, value);
        }
    }
}
