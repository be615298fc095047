// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// Only the members the wallet app calls: the player and its listener interfaces.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void play();

    boolean isPlaying();

    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void release();

    /** What hands out players (the player view). */
    interface Provider {
    }

    enum ErrorReason {
        NOT_PLAYABLE, NETWORK_ERROR, INTERNAL_ERROR
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean buffering);

        void onSeekTo(int millis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }
}
