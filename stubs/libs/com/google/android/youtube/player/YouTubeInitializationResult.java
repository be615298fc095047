// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// Only what the wallet app calls: the failure reason handed to onInitializationFailure.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, INTERNAL_ERROR
}
