/*
 * Contract for an ad player that is prepared, started, stopped and released, fed by pluggable
 * video, audio and input renderers plus a quality controller. The player reports readiness, stall
 * and resume state, and takes a video surface and mute flag. The nested factory is the way to
 * build one.
 */
package com.vm5.adplay.player;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.vm5.adplay.player.renderer.TrackRenderer;

public interface Adplayer {

    void prepare();
    void start();
    void stop();
    void release();

    Context getContext();
    boolean isReady();
    boolean isStalled();
    void reportStall();
    boolean isResumable();

    void setVideoRenderer(TrackRenderer renderer);
    Object getInputRenderer();
    void setInputRenderer(TrackRenderer renderer);
    void setAudioRenderer(TrackRenderer renderer);
    void setQualityController(QualityController controller);

    void setVideoSurface(Surface surface);
    void setMuted(boolean muted);

    final static class Factory {
        private Factory() {}
        /**
         * Wraps AdplayerImpl, whose constructor runs the given builder at once to attach renderers
         * and the quality controller.
         */
        public static Adplayer create(Context context, RenderBuilder builder, Handler handler) {
            return new AdplayerImpl(context, builder, handler);
        }
    }
}
