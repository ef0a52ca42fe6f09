// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer (the YouTube app is the host):
// the intent starts the YouTube app's player, which returns its failure reason in the result.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {
    public static final String ACTION_START = "com.google.android.youtube.api.StandalonePlayerActivity.START";
    public static final String EXTRA_INITIALIZATION_RESULT = "initialization_result";

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(ACTION_START)
                .setPackage("com.google.android.youtube")
                .putExtra("developer_key", developerKey)
                .putExtra("app_package", activity.getPackageName())
                .putExtra("video_id", videoId)
                .putExtra("start_time_millis", timeMillis)
                .putExtra("autoplay", autoplay)
                .putExtra("lightbox_mode", lightboxMode);
    }

    public static YouTubeInitializationResult getReturnedInitializationResult(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_INITIALIZATION_RESULT) == null) {
            return YouTubeInitializationResult.UNKNOWN_ERROR;
        }
        return YouTubeInitializationResult.valueOf(data.getStringExtra(EXTRA_INITIALIZATION_RESULT));
    }
}
