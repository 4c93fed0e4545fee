/*
 * Carries one quality report of latency and four per-interval counts, posted as the object of
 * event 1301. The values are fixed at construction, and the class can present them as JSON or as a
 * log string.
 */
package com.vm5.adplay.player;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo {

    private long latency;
    private int fps;
    private int wps;
    private int videoBandwidth;
    private int audioBandwidth;

    public ReportInfo(long latency, int fps, int wps, int videoBandwidth, int audioBandwidth) {
        this.latency = latency;
        this.fps = fps;
        this.wps = wps;
        this.videoBandwidth = videoBandwidth;
        this.audioBandwidth = audioBandwidth;
    }

    /**
     * Key names follow the field names, with the bandwidths as video_bandwidth and
     * audio_bandwidth. A JSONException is swallowed, and the object is returned with whatever keys
     * were already set.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("fps", fps);
            json.put("wps", wps);
            json.put("latency", latency);
            json.put("video_bandwidth", videoBandwidth);
            json.put("audio_bandwidth", this.audioBandwidth);
        } catch (JSONException ex) {
            //Ignore
        }
        return json;
    }

    public int getAudioBandwidth() {
        return audioBandwidth;
    }

    public int getFps() {
        return fps;
    }

    public long getLatency() {
        return latency;
    }

    public int getVideoBandwidth() {
        return videoBandwidth;
    }

    public int getWps() {
        return wps;
    }

    @Override
    public String toString() {
        // Uses the short labels Vbs and Abs for the video and audio bandwidth values.
        return "Latency = " + getLatency() + ", Fps = " + getFps() + ", Wps = " + getWps() + ", Vbs = " + getVideoBandwidth() + ", Abs = " + getAudioBandwidth();
    }
}
