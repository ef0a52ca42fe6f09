// Stand-in for the YouTube Android Player API's YouTubeThumbnailView (the YouTube app is the host).
// Its loader shows a plain placeholder bitmap for any video and reports it loaded.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always succeeds, and before initialize returns; the YouTube API first connects to the
     * YouTube app and can report onInitializationFailure, for example with SERVICE_MISSING.
     */
    public void initialize(String developerKey, OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Loader());
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    private class Loader implements YouTubeThumbnailLoader {
        private OnThumbnailLoadedListener listener;
        private boolean released;

        @Override
        public void setVideo(final String videoId) {
            // Loads after the caller returns, as the host's loader does.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    // A dark grey 480x360 bitmap is shown instead of the video's thumbnail.
                    Bitmap thumbnail = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
                    thumbnail.eraseColor(Color.DKGRAY);
                    setImageBitmap(thumbnail);
                    if (listener != null) {
                        listener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
                    }
                }
            });
        }

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        public void release() {
            released = true;
        }
    }
}
