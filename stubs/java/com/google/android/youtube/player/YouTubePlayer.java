// Stand-in for the YouTube Android Player API's YouTubePlayer (not served by any registry): the members the app calls.
package com.google.android.youtube.player;

/**
 * The real interface declares many more methods.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    void release();

    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
