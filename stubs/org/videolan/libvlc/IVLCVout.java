// Stand-in for libVLC's IVLCVout (org.videolan.android:libvlc 3.x): the video output of a
// MediaPlayer. No frames are drawn here; the views are kept, and the video size known from the
// media is reported to the layout listener once playback starts.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                              int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();

    void setWindowSize(int width, int height);

    /** A touch forwarded to the video (DVD menus); there are no menus without a decoder. */
    void sendMouseEvent(int action, int button, int x, int y);
}
