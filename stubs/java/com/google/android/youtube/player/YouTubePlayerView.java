// Stand-in for the YouTube Android Player API's YouTubePlayerView (not served by any registry): no video is played;
// the view shows which video the player was told to load. Initialization answers asynchronously, as the real one
// does, and fails without an API key.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.length() == 0) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
                } else {
                    // wasRestored is always false here, unlike the real player after a restore.
                    listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
                }
            }
        });
    }

    private class Player implements YouTubePlayer {

        @Override
        public void loadVideo(String videoId) {
            setText("YouTube ▶ " + videoId);
        }

        @Override
        public void release() {
            setText("");
        }
    }
}
