/*
 * Runs the player's lifecycle on its own handler thread and relays component events outward.
 * Lifecycle calls only post messages 1 to 4, which run later on that thread against whichever
 * renderers the builder attached. The same handler is given to the builder as its event handler,
 * so data sources, renderers and the quality controller post to it too. handleMessage splits codes
 * by range and passes a copy of each recognized component event to the caller's event handler.
 * Release stops the quality controller and renderers, drops the context and event handler, and
 * quits the thread.
 */
package com.vm5.adplay.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.view.Surface;

import com.vm5.adplay.player.renderer.TrackRenderer;
import com.vm5.utils.AdLog;

public class AdplayerImpl implements Handler.Callback, Adplayer {

    private static final String TAG = "AdplayerImpl";

    private Context context;
    private TrackRenderer videoRenderer;
    private TrackRenderer audioRenderer;
    private TrackRenderer inputRenderer;
    private QualityController qualityController;
    private Handler eventHandler;
    // Player handler
    private HandlerThread handlerThread;
    private Handler handler;


    /**
     * Order matters: context and eventHandler are set and the thread is running before build is
     * called, because the builder reads getContext and the components it makes may post to handler
     * at once.
     */
    public AdplayerImpl(Context context, RenderBuilder builder, Handler eventHandler) {
        this.context = context;
        // Create a separate thread to receive player events.
        this.handlerThread = new HandlerThread(getClass().getSimpleName() + ":Handler", Process.THREAD_PRIORITY_AUDIO);
        this.handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), this);
        this.eventHandler = eventHandler;
        // The builder calls back into the setters here, so every renderer field is filled before
        // the constructor returns.
        builder.build(this, handler);
    }

    private void prepareRenderers() {
        if (videoRenderer != null) {
            videoRenderer.prepare();
        }
        if (audioRenderer != null) {
            audioRenderer.prepare();
        }
        if (inputRenderer != null) {
            inputRenderer.prepare();
        }
    }

    /**
     * Codes 1 to 4 match the messages posted by prepare, start, stop and release. Any other code
     * below 99 returns false, so the looper treats it as unhandled.
     */
    private boolean handleInternalEvent(Message msg) {

        AdLog.logDebugTagged(TAG, "handleInternalEvent: " + msg.toString());

        switch (msg.what) {
            case 1:
                prepareRenderers();
                return true;
            case 2:
                startRenderers();
                return true;
            case 3:
                stopRenderers();
                return true;
            case 4:
                releaseRenderers();
                return true;
            default:
                return false;
        }
    }

    /**
     * The quality controller starts checking only after all renderers have been started.
     */
    private void startRenderers() {
        if (videoRenderer != null) {
            videoRenderer.start();
        }
        if (audioRenderer != null) {
            audioRenderer.start();
        }
        if (inputRenderer != null) {
            inputRenderer.start();
        }
        if (qualityController != null) {
            qualityController.startChecking();
        }
    }

    /**
     * Data source codes are forwarded only for the listed values. For example 1004, 1005, 1010 and
     * 1011 fall in this range but return false and never reach the caller.
     */
    private boolean handleDataSourceEvent(Message msg) {
        AdLog.logDebugTagged(TAG, "handleDataSourceEvent: " + msg.toString());
        switch (msg.what) {
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1012:
            case 1013:
            case 1014:
            case 1015:
                forwardMessage(msg);
                return true;
            default:
                return false;
        }
    }

    private void stopRenderers() {
        if (videoRenderer != null) {
            videoRenderer.stop();
        }
        if (audioRenderer != null) {
            audioRenderer.stop();
        }
        if (inputRenderer != null) {
            inputRenderer.stop();
        }
    }

    /**
     * Renderer codes 1201 to 1205 are forwarded. Other codes in 1100 to 1299 are dropped.
     */
    private boolean handleRendererEvent(Message msg) {
        AdLog.logDebugTagged(TAG, "handleRendererEvent: " + msg.toString());
        switch (msg.what) {
            case 1201:
            case 1202:
            case 1203:
            case 1204:
            case 1205:
                forwardMessage(msg);
                return true;
            default:
                return false;
        }
    }

    /**
     * The quality controller is released first, so its checker stops before the renderers whose
     * sources it samples are released.
     */
    private void releaseRenderers() {
        if (qualityController != null) {
            qualityController.release();
        }
        if (videoRenderer != null) {
            videoRenderer.release();
        }
        if (audioRenderer != null) {
            audioRenderer.release();
        }
        if (inputRenderer != null) {
            inputRenderer.release();
        }
        // With eventHandler null, forwardMessage drops any event still queued. After quit, later
        // prepare or start calls post to a looper that no longer runs.
        context = null;
        eventHandler = null;
        handlerThread.quit();
    }

    private boolean handleQualityCtrlEvent(Message msg) {
        AdLog.logDebugTagged(TAG, "handleQualityCtrlEvent: " + msg.toString());
        switch (msg.what) {
            case 1301:
            case 1302:
            case 1303:
                forwardMessage(msg);
                return true;
            default:
                return false;
        }
    }

    /**
     * Message.obtain(msg) makes a copy because the original still belongs to the looper
     * dispatching it and cannot be queued again.
     */
    private void forwardMessage(Message msg) {
        if (eventHandler != null) {
            // Forward a copy of the message to the event handler.
            Message outMsg = Message.obtain(msg);
            eventHandler.sendMessage(outMsg);
        }
    }

    /**
     * True when every renderer that is attached reports ready. If none are attached it is true.
     */
    public boolean isReady() {
        if (videoRenderer != null && !videoRenderer.isReady()) {
            return false;
        }
        if (audioRenderer != null && !audioRenderer.isReady()) {
            return false;
        }
        if (inputRenderer != null && !inputRenderer.isReady()) {
            return false;
        }
        return true;
    }

    public void setVideoSurface(Surface surface) {
        if (videoRenderer != null) {
            videoRenderer.setSurface(surface);
        }
    }

    /**
     * Returns false until all renderers are ready. After that it is true when no quality
     * controller is set, otherwise the controller's isFrequentStall decides.
     */
    @Override
    public boolean isStalled() {
        if (!this.isReady()) {
            return false;
        }
        return qualityController == null || qualityController.isFrequentStall();
    }

    @Override
    public void reportStall() {
        if (qualityController != null) {
            qualityController.reportStall();
        }
    }

    /**
     * Same shape as isStalled, but the controller's hasEnoughData decides once the renderers are
     * ready.
     */
    @Override
    public boolean isResumable() {
        if (!this.isReady()) {
            return false;
        }
        return qualityController == null || qualityController.hasEnoughData();
    }

    /**
     * Muting disables the audio renderer rather than changing volume. With no audio renderer it
     * has no effect.
     */
    public void setMuted(boolean muted) {
        if (audioRenderer != null) {
            audioRenderer.setEnabled(!muted);
        }
    }

    /**
     * Code ranges: below 99 internal, 99 to 1099 data source, 1100 to 1299 renderer, 1300 to 1399
     * quality control. A code of 1400 or more returns false. An exception thrown by a handler is
     * logged and the message is still reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Dispatch by event range: internal, data source, renderer, quality control.
            int what = msg.what;
            if (what < 99) {
                return handleInternalEvent(msg);
            } else if (what < 1100) {
                return handleDataSourceEvent(msg);
            } else if (what < 1300) {
                return handleRendererEvent(msg);
            } else if (what < 1400) {
                return handleQualityCtrlEvent(msg);
            } else {
                return false;
            }
        } catch (Exception ex) {
            AdLog.logErrorTagged(TAG, "handleMessage exception: " + ex);
        }
        return true;
    }

    /**
     * The renderers are prepared later on the handler thread, so they may not be ready when this
     * returns.
     */
    @Override
    public void prepare() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setVideoRenderer(TrackRenderer renderer) {
        this.videoRenderer = renderer;
    }

    @Override
    public void setQualityController(QualityController controller) {
        this.qualityController = controller;
    }

    @Override
    public void setInputRenderer(TrackRenderer renderer) {
        this.inputRenderer = renderer;
    }

    @Override
    public void setAudioRenderer(TrackRenderer renderer) {
        this.audioRenderer = renderer;
    }

    @Override
    public Object getInputRenderer() {
        return this.inputRenderer;
    }

    @Override
    public void release() {
        handler.sendEmptyMessage(4);
    }

    @Override
    public void start() {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void stop() {
        handler.sendEmptyMessage(3);
    }
}
