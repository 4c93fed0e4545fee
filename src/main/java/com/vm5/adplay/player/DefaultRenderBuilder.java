/*
 * Creates the default component set for a player: websocket data sources for video, audio and
 * control URLs, a MediaCodec-based renderer for each media stream, an input renderer on the
 * control source, and a DefaultQualityController. It then attaches them all through the player's
 * setters.
 */
package com.vm5.adplay.player;

import android.media.MediaFormat;
import android.os.Handler;

import com.vm5.adplay.player.datasource.WebsocketAudioDataSource;
import com.vm5.adplay.player.datasource.WebsocketCtrlDataSource;
import com.vm5.adplay.player.datasource.WebsocketVideoDataSource;
import com.vm5.adplay.player.renderer.MediaCodecAudioTrackRenderer;
import com.vm5.adplay.player.renderer.MediaCodecVideoTrackRenderer;
import com.vm5.adplay.player.renderer.Vm5iInputTrackRenderer;

public class DefaultRenderBuilder implements RenderBuilder {

    private final String videoUrl;
    private final String audioUrl;
    private final String ctrlUrl;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;

    public DefaultRenderBuilder(String videoUrl, String audioUrl, String ctrlUrl, MediaFormat videoFormat, MediaFormat audioFormat) {
        this.videoUrl = videoUrl;
        this.audioUrl = audioUrl;
        this.ctrlUrl = ctrlUrl;
        this.videoFormat = videoFormat;
        this.audioFormat = audioFormat;
    }

    /**
     * The player passes its internal handler as eventHandler, so every component posts to the
     * player thread. player.getContext() must already be set when this runs.
     */
    @Override
    public void build(Adplayer player, Handler eventHandler) {
        WebsocketVideoDataSource vs = new WebsocketVideoDataSource(player.getContext(), videoUrl, eventHandler);
        WebsocketAudioDataSource as = new WebsocketAudioDataSource(player.getContext(), audioUrl, eventHandler);
        WebsocketCtrlDataSource cs = new WebsocketCtrlDataSource(player.getContext(), ctrlUrl, eventHandler);
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(vs, videoFormat, eventHandler);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(as, audioFormat, eventHandler);
        // videoFormat must be non-null and contain width and height, because the input renderer is
        // sized from those values.
        Vm5iInputTrackRenderer inputRenderer = new Vm5iInputTrackRenderer(cs, videoFormat.getInteger(MediaFormat.KEY_WIDTH), videoFormat.getInteger(MediaFormat.KEY_HEIGHT), eventHandler);
        // The controller is given the same source instances the renderers read from, so its frame
        // and byte totals track the streams actually being played.
        DefaultQualityController qualityController = new DefaultQualityController(vs, as, cs, eventHandler);

        // These setters only store references. Nothing starts until the player's prepare and start
        // messages are handled.
        player.setVideoRenderer(videoRenderer);
        player.setAudioRenderer(audioRenderer);
        player.setInputRenderer(inputRenderer);
        player.setQualityController(qualityController);
    }
}
