// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served by any registry).
package com.google.android.youtube.player;

/**
 * Only two of the real enum's values.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    INVALID_APPLICATION_SIGNATURE
}
