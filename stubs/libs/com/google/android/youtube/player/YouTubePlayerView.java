// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// The player view: initialize() answers success on the main thread with a player that keeps the
// loaded video and play/fullscreen state (no video is decoded here).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        // Unlike the YouTube Android Player API, these constructors accept any Context; the real
        // view expects its activity to extend YouTubeBaseActivity.
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The developer key is ignored and initialization always succeeds with a fresh player posted
     * to the main thread, whereas the real view connects to the YouTube service and can report
     * failure through onInitializationFailure.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    private static class Player implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private boolean fullscreen;
        private boolean released;
        private OnFullscreenListener fullscreenListener;

        @Override
        public void loadVideo(String videoId) {
            check();
            this.videoId = videoId;
            playing = videoId != null && !videoId.isEmpty();
        }

        @Override
        public void play() {
            check();
            playing = videoId != null && !videoId.isEmpty();
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            check();
            if (this.fullscreen == fullscreen) return;
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void release() {
            released = true;
            playing = false;
        }

        private void check() {
            if (released) throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }
}
