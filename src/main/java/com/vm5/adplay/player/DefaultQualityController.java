/*
 * Samples playback and network statistics once a second on a single-thread scheduled executor. It
 * reads cumulative frame and byte totals from the data sources and its own stall count. Each tick
 * appends one sample to parallel history lists, checks the frame rate for degradation, and posts
 * events 1302 and 1303. It then posts a 1301 ReportInfo of per-interval deltas to the event
 * handler. The player thread drives reportStall, isFrequentStall and hasEnoughData against the
 * same histories.
 */
package com.vm5.adplay.player;

import android.os.Handler;
import android.os.Message;

import com.vm5.adplay.player.datasource.WebsocketAudioDataSource;
import com.vm5.adplay.player.datasource.WebsocketCtrlDataSource;
import com.vm5.adplay.player.datasource.WebsocketVideoDataSource;
import com.vm5.utils.AdLog;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultQualityController implements QualityController {

    private WebsocketVideoDataSource videoSource;
    private WebsocketAudioDataSource audioSource;
    private WebsocketCtrlDataSource ctrlSource;
    /**
     * Replaced in startChecking if release has shut it down, so checking can be started again
     * after a release.
     */
    private ScheduledThreadPoolExecutor executor = null;
    private ScheduledFuture<?> networkChecker = null;
    private Handler eventHandler = null;

    /**
     * Each list gets one entry per tick and stores running totals rather than per-interval
     * amounts. Nothing removes entries. latencies grows only on ticks where the control source is
     * connected.
     */
    private ArrayList<Long> latencies = new ArrayList<Long>();
    private ArrayList<Integer> stallCounts = new ArrayList<Integer>(); // every check interval.
    private ArrayList<Integer> videoSamples = new ArrayList<Integer>(); // every check interval.
    private ArrayList<Integer> videoBandwidths = new ArrayList<Integer>();
    private ArrayList<Integer> audioBandwidths = new ArrayList<Integer>();
    /**
     * Counts ticks in a row that were judged degraded. It resets to 0 on the first healthy tick.
     */
    private int consecutiveDegraded = 0;
    private int stallCount = 0;

    public DefaultQualityController(WebsocketVideoDataSource vs, WebsocketAudioDataSource as, WebsocketCtrlDataSource cs, Handler eventHandler) {
        videoSource = vs;
        audioSource = as;
        ctrlSource = cs;
        this.eventHandler = eventHandler;
        executor = new ScheduledThreadPoolExecutor(1);
    }

    private void sendQualityMessage(int event, int arg1, int arg2, Object obj) {
        if (eventHandler != null) {
            Message msg = eventHandler.obtainMessage(event, arg1, arg2, obj);
            eventHandler.sendMessage(msg);
        }
    }

    /**
     * Compares the last three frame-count deltas with 30 frames per second. th is 30 / 3 + 10 =
     * 20, so the sum of deviations must exceed 60, and at least 6 samples must exist. For example,
     * totals ending ...90, 95, 100, 105 give deltas of 5, so 25 + 25 + 25 = 75, which is degraded.
     * Deltas of 10 give 60, which is not.
     */
    private boolean isNetworkDegraded() {
        final int SAMPLE_COUNT = 3;
        final int fps = 30;
        final int points = 2;
        final int th = fps / (points + 1) + 10;
        int vCount = videoSamples.size();
        if (vCount < SAMPLE_COUNT * points) {
            return false;
        }
        int wps_diff = 0, current = 0, previous = 0;
        for (int i = vCount - 1; i >= (vCount - SAMPLE_COUNT); i--) {
            current = videoSamples.get(i);
            previous = videoSamples.get(i - 1);
            wps_diff += Math.abs(current - previous - fps);
        }
        AdLog.logDebugTagged("DefaultQualityController", "wps_diff = " + wps_diff);
        return wps_diff > (th * SAMPLE_COUNT);
    }

    /**
     * Missing video or audio sources count as 0. Latency is read before a new echo is sent, and it
     * is recorded only while the control source is connected.
     */
    private void sampleStats() {
        int total_frames = videoSource != null ? videoSource.getFrameCount() : 0;
        int total_video_bytes = videoSource != null ? videoSource.getTotalBytes() : 0;
        int total_audio_bytes = audioSource != null ? audioSource.getTotalBytes() : 0;
        stallCounts.add(stallCount);
        videoSamples.add(total_frames);
        videoBandwidths.add(total_video_bytes);
        audioBandwidths.add(total_audio_bytes);

        long latency = 0L;
        if (ctrlSource != null && ctrlSource.isConnected()) {
            latency = ctrlSource.getLatency();
            ctrlSource.sendEcho();
            latencies.add(latency);
        }
    }

    /**
     * Builds deltas between the last two samples. With fewer than two samples the previous value
     * is 0, so the first report carries the raw totals. The control source gets the latest latency
     * cut to a short, plus the cumulative video bytes and stalls. The ReportInfo is built with
     * latency, stall delta, frame delta, then the video and audio byte deltas, in that order.
     */
    private void reportQuality() {
        int latencySize = latencies.size();
        int videoSize = videoSamples.size();
        int stallSize = stallCounts.size();
        int videoBandwidthSize = videoBandwidths.size();
        long latency = latencySize > 0 ? (latencies.get(latencySize - 1)) : 0;
        int currentCount = videoSize > 0 ? videoSamples.get(videoSize - 1) : 0;
        int currentStalls = stallSize > 0 ? stallCounts.get(stallSize - 1) : 0;
        int currentVideoBandwidth = videoBandwidthSize > 0 ? videoBandwidths.get(videoBandwidthSize - 1) : 0;
        int currentAudioBandwidth = audioBandwidths.size() > 0 ? audioBandwidths.get(audioBandwidths.size() - 1) : 0;
        int previousCount = videoSize > 1 ? videoSamples.get(videoSize - 2) : 0;
        int previousStalls = stallSize > 1 ? stallCounts.get(stallSize - 2) : 0;
        int previousVideoBandwidth = videoBandwidthSize > 1 ? videoBandwidths.get(videoBandwidthSize - 2) : 0;
        int previousAudioBandwidth = audioBandwidths.size() > 1 ? audioBandwidths.get(audioBandwidths.size() - 2) : 0;
        int stall_diff = currentStalls - previousStalls;
        int videobw_diff = currentVideoBandwidth - previousVideoBandwidth;
        int audiobw_diff = currentAudioBandwidth - previousAudioBandwidth;

        if (ctrlSource != null && ctrlSource.isConnected()) {
            ctrlSource.sendStatus((short) latency, currentVideoBandwidth, currentStalls, 0);
        }

        sendQualityMessage(1301,
                0,
                0,
                new ReportInfo(latency, stall_diff, currentCount - previousCount, videobw_diff, audiobw_diff));
    }

    /**
     * Schedules the check with no initial delay and 1000 ms between the end of one run and the
     * start of the next. Exceptions are caught inside the task, since an escaping exception would
     * stop further runs of a fixed-delay task.
     */
    @Override
    public void startChecking() {
        AdLog.logDebugTagged("DefaultQualityController", "startNetworkCheck");
        if (executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(1);
        }
        this.networkChecker = executor.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                try {
                    sampleStats();
                    // 1302 with arg 1 is sent on every degraded tick. 1302 with arg 0 is sent only
                    // once, on the first healthy tick after a degraded run.
                    if (isNetworkDegraded()) {
                        sendEventWithArg(1302, 1);
                        consecutiveDegraded++;
                    } else if (consecutiveDegraded > 0) {
                        sendEventWithArg(1302, 0);
                        consecutiveDegraded = 0;
                    }
                    // From the seventh degraded tick in a row, 1303 is sent on every further
                    // degraded tick until a healthy one resets the count.
                    if (consecutiveDegraded >= 7) {
                        sendEvent(1303);
                    }
                    reportQuality();
                } catch (Exception ex) {
                    AdLog.logDebugTagged("DefaultQualityController", "catch startNetworkCheck exception: " + ex);
                    if (AdLog.isErrorEnabled()) {
                        ex.printStackTrace();
                    }
                }
            }
        }, 0L, 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * The stall history is cumulative, so this is true once any sampled total has reached 5 stalls
     * since creation. Stalls reported after the latest tick are not seen until the next sample.
     */
    @Override
    public boolean isFrequentStall() {
        int stallSize = stallCounts.size();
        if (stallSize == 0) {
            return false;
        }
        final int THRESHOLD = 5;
        for (int i = 0; i < stallSize; i++) {
            if (stallCounts.get(i) >= THRESHOLD) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the latest cumulative frame total is above 10. It is false before the first tick.
     */
    @Override
    public boolean hasEnoughData() {
        int videoSize = videoSamples.size();
        if (videoSize == 0) {
            return false;
        }
        final int THRESHOLD = 10;
        return videoSamples.get(videoSize - 1) > THRESHOLD;
    }

    /**
     * cancel(true) interrupts a running check, and shutdown stops the executor. The history lists
     * and counters are kept.
     */
    @Override
    public void release() {
        if (networkChecker != null) {
            networkChecker.cancel(true);
            networkChecker = null;
            AdLog.logDebugTagged("DefaultQualityController", "release mNetworkChecker");
        }
        executor.shutdown();
    }

    private void sendEvent(int event) {
        sendQualityMessage(event, 0, 0, null);
    }

    private void sendEventWithArg(int event, int arg) {
        sendQualityMessage(event, arg, 0, null);
    }

    /**
     * Only bumps the counter. The stall shows up in the history at the next sampling tick.
     */
    @Override
    public void reportStall() {
        stallCount ++;
    }
}
