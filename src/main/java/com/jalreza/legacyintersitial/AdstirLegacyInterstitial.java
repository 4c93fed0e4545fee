/*
 * Fetches ad settings from a server, then decides when to open an interstitial screen and what to
 * pass it. load() resets the settings and fetches them on a background thread, fills the fields
 * from the JSON reply, and reports success or failure to the listener through a Handler. The show
 * methods first pass execRandom, which checks the show limit, the show rate and the network. They
 * then either start AdstirLegacyInterstitialActivity with extras chosen by Type, or work through a
 * sorted list of mediation adapters before falling back to that activity. A static slot lets only
 * one instance be handed over at a time.
 */
package com.jalreza.legacyintersitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;

import com.jalreza.common.Http;
import com.jalreza.common.IteratorUtil;
import com.jalreza.common.LocationParcelable;
import com.jalreza.common.Log;
import com.jalreza.common.Network;
import com.jalreza.legacyintersitial.mediationadapter.AdapterBase;
import com.jalreza.legacyintersitial.mediationadapter.AdapterFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class AdstirLegacyInterstitial {

    /**
     * Receives the outcome of load(), posted through the Handler created in load(), so it runs on
     * the thread that called load().
     */
    public interface AdstirLegacyInterstitialListener {
        void onReceiveSetting();

        void onFailedToReceiveSetting();
    }

    /**
     * Relays user actions from the shown screen; in the mediation path only onCancel is fired,
     * when an adapter reports onClosed.
     */
    public interface AdstirLegacyInterstitialDialogListener {
        void onCancel();

        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    /**
     * Passed as the timeout argument to every Http call here; the unit depends on Http.
     */
    private final static int TIMEOUT = 10;

    /**
     * Chooses which group of extras showActivity puts on the Intent: FULLSCREEN sends
     * fullMedia/fullSpot, PLUSICON sends the webview and icon settings.
     */
    private enum Type {

        FULLSCREEN, PLUSICON
    }

    /**
     * One mediation entry from the "full.mediation" JSON array; weight drives random ordering and
     * priority orders entries that have no positive weight.
     */
    public static class Mediation {

        public int weight = 0;
        public int priority = 0;
        public int nid = 0;
        public String className = null;
        /**
         * Every key of the source JSON object is copied here as a string, including class, nid,
         * weight and priority, so adapters can read their own settings.
         */
        public HashMap<String, String> map = null;

        /**
         * Returns null unless the object has "class", "nid" and at least one of "weight" or
         * "priority". A missing key defaults to 0, and a JSONException (for example a non-numeric
         * nid) also gives null.
         */
        public static Mediation build(JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                if (!json.has("class")) {
                    return null;
                }
                if (!json.has("nid")) {
                    return null;
                }
                if (!json.has("weight") && !json.has("priority")) {
                    return null;
                }
                Mediation mediation = new Mediation();
                // The JSON class name is only a simple name and is resolved inside the
                // mediationadapter package.
                mediation.className = "com.jalreza.legacyintersitial.mediationadapter." + json.getString("class");
                mediation.nid = json.getInt("nid");
                if (json.has("weight")) {
                    mediation.weight = json.getInt("weight");
                }
                if (json.has("priority")) {
                    mediation.priority = json.getInt("priority");
                }
                mediation.map = new HashMap<String, String>();
                for (String key : new IteratorUtil<String>(json.keys())) {
                    String value = json.optString(key);
                    if (value != null) {
                        mediation.map.put(key, value);
                    }
                }
                return mediation;
            } catch (JSONException e) {
                return null;
            }
        }

        /*
		 * シャッフル→priorityでソート
		 */
        public static void sort(List<Mediation> mediations) {
            // Reorders the list in place. Entries with positive weight come first, in weighted
            // random order without replacement. Entries with zero or negative weight follow,
            // sorted by priority.
            if (mediations == null) {
                return;
            }
            List<Mediation> tmpMediation = new ArrayList<Mediation>();
            tmpMediation.addAll(mediations);
            mediations.clear();
            int weightSum = 0;
            for (Mediation mediation : tmpMediation) {
                if (mediation.weight > 0) {
                    weightSum += mediation.weight;
                }
            }
            Random r = new Random();
            int ran;
            // Weighted draw: with A weight 3 and B weight 1, weightSum is 4 and ran is 0..3. Ran
            // 0..2 goes below zero at A, so A is picked with chance 3/4. Ran 3 drops to 0 at A and
            // to -1 at B, so B is picked. The picked entry's weight is then removed from the sum.
            while (weightSum > 0) {
                ran = r.nextInt(weightSum);
                Mediation pickup = null;
                for (Mediation mediation : tmpMediation) {
                    if (mediation.weight <= 0) {
                        continue;
                    }
                    ran -= mediation.weight;
                    if (ran < 0) {
                        pickup = mediation;
                        break;
                    }
                }
                if (pickup != null) {
                    tmpMediation.remove(pickup);
                    mediations.add(pickup);
                    weightSum -= pickup.weight;
                } else {
                    // Only reachable if the weights no longer add up to weightSum, since ran is
                    // always below the sum of the remaining positive weights.
                    throw new RuntimeException();
                }
            }
            // Collections.sort is stable, so entries with equal priority keep their list order.
            Collections.sort(tmpMediation, new Comparator<Mediation>() {
                public int compare(Mediation o1, Mediation o2) {
                    int p1 = o1.priority;
                    int p2 = o2.priority;
                    // Priorities outside 1..100 count as 1000, so unset or out-of-range priorities
                    // sort after every valid one.
                    if (p1 <= 0 || 100 < p1) {
                        p1 = 1000;
                    }
                    if (p2 <= 0 || 100 < p2) {
                        p2 = 1000;
                    }
                    return p1 > p2 ? 1 : (p1 == p2) ? 0 : -1;
                }
            });
            mediations.addAll(tmpMediation);
        }
    }


    /**
     * The app and spot identifiers sent in the settings request; the server reply supplies
     * separate identifiers for each ad type.
     */
    private final String media;
    private final int spot;

    private AdstirLegacyInterstitialListener listener;
    private AdstirLegacyInterstitialDialogListener dialoglistener;

    private String fullMedia = null;
    private int fullSpot = 0;
    /**
     * Mediation order built by load(); showTypeC copies it before use so the stored list is never
     * consumed.
     */
    private List<Mediation> fullMediation = null;
    private String wvMedia = null;
    private int wvSpot = 0;
    private int wvWidth = 0;
    private int wvHeight = 0;
    private String iconMedia = null;
    private int iconSpot = 0;

    /**
     * Number of shows let through by execRandom since the last load().
     */
    private int showCount = 0;
    /**
     * Maximum number of shows; 0 means unlimited.
     */
    private int showLimit = 0;
    /**
     * Percentage chance, 0..100, that a show passes execRandom; 100 always passes and 0 never
     * does.
     */
    private int showRate = 100;

    private Location location;

    /**
     * Enter animation passed to overridePendingTransition when the screen opens.
     */
    private int animation = android.R.anim.fade_in;

    private String dialogText = null;
    private int dialogTextColor = Color.WHITE;
    private Drawable dialogBackground = null;

    private String negativeButtonText = null;
    private int negativeButtonTextColor = Color.WHITE;
    private Drawable negativeButtonBackground = null;

    private String positiveButtonText = "Close";
    private int positiveButtonTextColor = Color.WHITE;
    private Drawable positiveButtonBackground = null;


    public AdstirLegacyInterstitial(String media, int spot) {
        this.media = media;
        this.spot = spot;
    }

    /**
     * The checks are short-circuited, so showCount only goes up when the limit, the rate and
     * connectivity all pass. The trailing "showCount++ >= 0" just records the show. With showRate
     * 30, only draws 0..29 of 0..99 pass.
     */
    private boolean execRandom(Activity activity) {
        Random r = new Random();
        int ran = r.nextInt(100);
        return ((showCount < showLimit) || (showLimit == 0)) && ran < showRate && Network.isConnected(activity) && (showCount++ >= 0);
    }

    /**
     * Together these form a single global hand-off slot, guarded by the class lock, shared across
     * all instances.
     */
    private static boolean show = false;
    private static AdstirLegacyInterstitial staticInterstitial = null;

    /**
     * Hands out the pending instance once, then clears the slot so another show can claim it.
     */
    static synchronized AdstirLegacyInterstitial getStaticInterstitial() {
        if (show) {
            AdstirLegacyInterstitial ret = staticInterstitial;
            show = false;
            staticInterstitial = null;
            return ret;
        }
        return null;
    }

    /**
     * Refuses while a previous instance is still waiting, so two screens cannot be queued at once.
     */
    private static synchronized boolean setStaticInterstitial(AdstirLegacyInterstitial interstitial) {
        if (show) {
            return false;
        }
        show = true;
        staticInterstitial = interstitial;
        return true;
    }

    /**
     * Does nothing if the slot is taken. When prepare is false the activity still starts, but with
     * no ad extras. Location is attached only in the prepared case.
     */
    private void showActivity(Activity activity, boolean prepare, Type type) {
        if (setStaticInterstitial(this)) {
            Intent intent = new Intent();
            intent.setClass(activity, AdstirLegacyInterstitialActivity.class);

            if (prepare) {
                if (type == Type.FULLSCREEN) {
                    intent.putExtra("fullMedia", fullMedia);
                    intent.putExtra("fullSpot", fullSpot);
                }
                if (type == Type.PLUSICON) {
                    intent.putExtra("wvHeight", wvHeight);
                    intent.putExtra("wvWidth", wvWidth);
                    intent.putExtra("wvMedia", wvMedia);
                    intent.putExtra("wvSpot", wvSpot);
                    intent.putExtra("iconMedia", iconMedia);
                    intent.putExtra("iconSpot", iconSpot);
                }
                if (location != null) {
                    intent.putExtra("location", new LocationParcelable(location));
                }
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(animation, 0);
        }
    }

    /**
     * The fields are reset on the caller's thread before the fetch, so a show made during loading
     * sees defaults: no limit, rate 100, no mediation. new Handler() binds to the calling thread's
     * Looper, so load() must run on a thread that has one.
     */
    public void load() {
        this.fullMedia = null;
        this.fullSpot = 0;
        this.fullMediation = null;
        this.wvMedia = null;
        this.wvSpot = 0;
        this.wvWidth = 0;
        this.wvHeight = 0;
        this.iconMedia = null;
        this.iconSpot = 0;
        this.showCount = 0;
        this.showLimit = 0;
        this.showRate = 100;
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Http.ADSTIR_INTER() + "?app_id=" + media + "&ad_spot_no=" + spot + "&ver=20903";
                    String json = Http.getHttp(url, TIMEOUT, null);
                    // A null body from Http.getHttp counts as failure. Any JSON error, such as a
                    // missing "media" or "spot", falls to the catch, which also reports failure.
                    if (json != null) {
                        JSONObject root = new JSONObject(json);
                        if (root.has("full")) {
                            JSONObject full = root.getJSONObject("full");
                            fullMedia = full.getString("media");
                            fullSpot = full.getInt("spot");
                            if (full.has("mediation")) {
                                JSONArray mediations = full.optJSONArray("mediation");
                                if (mediations != null) {
                                    List<Mediation> mediationList = new ArrayList<Mediation>();
                                    for (int i = 0; i < mediations.length(); i++) {
                                        Mediation mediation = Mediation.build(mediations.optJSONObject(i));
                                        if (mediation != null) {
                                            mediationList.add(mediation);
                                        }
                                    }
                                    // Sorted once here so every showTypeC call uses the same order
                                    // until the next load().
                                    Mediation.sort(mediationList);
                                    fullMediation = mediationList;
                                }
                            }
                        }
                        if (root.has("webview")) {
                            JSONObject webview = root.getJSONObject("webview");
                            wvMedia = webview.getString("media");
                            wvSpot = webview.getInt("spot");
                            wvWidth = webview.getInt("width");
                            wvHeight = webview.getInt("height");
                        }
                        if (root.has("icon")) {
                            JSONObject icon = root.getJSONObject("icon");
                            iconMedia = icon.getString("media");
                            iconSpot = icon.getInt("spot");
                        }
                        // The local variable named show hides the static flag inside this block
                        // only.
                        if (root.has("show")) {
                            JSONObject show = root.getJSONObject("show");
                            showLimit = show.getInt("limit");
                            showRate = show.getInt("rate");
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getListener() != null) {
                                    getListener().onReceiveSetting();
                                }
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getListener() != null) {
                                    getListener().onFailedToReceiveSetting();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getListener() != null) {
                                getListener().onFailedToReceiveSetting();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns whether execRandom passed. Even when it returns true, the screen may not open if the
     * static slot is already taken.
     */
    public boolean showTypeA(Activity activity) {
        boolean ret = execRandom(activity);
        if (ret) {
            showActivity(activity, true, Type.PLUSICON);
        }
        return ret;
    }

    /**
     * Kept as an alias of showTypeA.
     */
    @Deprecated
    public boolean showInterstitial(Activity activity) {
        return showTypeA(activity);
    }

    /**
     * Kept as an alias of showTypeB.
     */
    @Deprecated
    public void showDialog(Activity activity) {
        showTypeB(activity);
    }

    /**
     * Unlike showTypeA, this starts the activity whenever the slot is free. The execRandom result
     * only decides whether the PLUSICON extras are attached, and it still counts toward showCount.
     */
    public void showTypeB(Activity activity) {
        showActivity(activity, execRandom(activity), Type.PLUSICON);
    }

    public boolean showTypeC(Activity activity) {
        boolean ret = execRandom(activity);
        if (ret) {
            // A fresh copy, because showTypeMediation removes entries from the list it is given.
            List<Mediation> mediationList = new ArrayList<Mediation>();
            if (fullMediation != null) {
                mediationList.addAll(fullMediation);
            }
            showTypeMediation(mediationList, activity);
        }
        return ret;
    }

    /**
     * Takes the head of the list and tries its adapter. On onFailed, or when no adapter is built,
     * it calls itself with the shortened list. Once the list is empty or null it opens the
     * FULLSCREEN activity. The list passed in is modified.
     */
    public void showTypeMediation(List<Mediation> list,
                                  final Activity activity) {
        final List<Mediation> mediationList = list;
        // Adapters are created and fetched on the UI thread, and each retry posts another runnable
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ((mediationList != null) && (mediationList.size() > 0)) {
                        final Mediation mediation = mediationList.get(0);
                        mediationList.remove(0);
                        AdapterBase adapterBase = AdapterFactory.getAdapter(
                                mediation.className, mediation.map);
                        if (adapterBase != null) {
                            adapterBase.fetch(activity,
                                    new AdapterBase.AdapterListener() {
                                        @Override
                                        public void onReceived() {
                                            // Cuts milliseconds down to whole days, then converts
                                            // back to seconds, giving the start of the current UTC
                                            // day. For example, 90,000,000 ms is 1 day, which
                                            // gives 86400.
                                            long date = new Date().getTime() / 1000 / 60 / 60 / 24 * 60 * 60 * 24;
                                            // Builds a form body that reports one impression for
                                            // this adapter's nid under the fullMedia/fullSpot
                                            // identifiers, with the data field URI-encoded.
                                            final String dd =
                                                    "Content-Type=application%2Fjson"
                                                            + "&app_id="
                                                            + fullMedia
                                                            + "&ad_spot_no="
                                                            + fullSpot
                                                            + "&date="
                                                            + date
                                                            + "&ver=20903"
                                                            + "&ua=Android_app_NATIVE"
                                                            + "&data="
                                                            + Http.encodeURIComponent("{\"data\":[{\"impression\":1,\"sdk_id\":"
                                                            + mediation.nid + "}]}");
                                            try {
                                                // The report is posted on its own thread so the
                                                // network call stays off the UI thread; its result
                                                // is ignored.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Http.getHttpPost(Http.ADSTIR_REPORT(),
                                                                TIMEOUT, Http.getUA(activity), dd);
                                                    }
                                                }).start();
                                            } catch (Exception e) {
                                                Log.e(e);
                                            }
                                        }

                                        @Override
                                        public void onClosed() {
                                            if (dialoglistener != null) {
                                                dialoglistener.onCancel();
                                            }
                                        }

                                        @Override
                                        public void onFailed() {
                                            // Falls through to the next mediation entry, or to the
                                            // fullscreen activity when none are left.
                                            showTypeMediation(
                                                    mediationList, activity);
                                        }
                                    });

                        } else {
                            showTypeMediation(mediationList, activity);
                        }
                    } else {
                        showActivity(activity, true, Type.FULLSCREEN);
                    }
                } catch (Exception e) {
                    // Exceptions are only logged, so a failure here ends the chain without opening
                    // any screen.
                    Log.e(e);
                }
            }
        });
    }

    /**
     * The getters below expose the appearance and listener settings held by this instance.
     */
    public int getAnimation() {
        return animation;
    }

    public Drawable getDialogBackground() {
        return dialogBackground;
    }

    public String getDialogText() {
        return dialogText;
    }

    public int getDialogTextColor() {
        return dialogTextColor;
    }

    public AdstirLegacyInterstitialDialogListener getDialoglistener() {
        return dialoglistener;
    }

    public AdstirLegacyInterstitialListener getListener() {
        return listener;
    }

    public Drawable getNegativeButtonBackground() {
        return negativeButtonBackground;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public int getNegativeButtonTextColor() {
        return negativeButtonTextColor;
    }

    public Drawable getPositiveButtonBackground() {
        return positiveButtonBackground;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public int getPositiveButtonTextColor() {
        return positiveButtonTextColor;
    }

    /**
     * The setters only store values. Dialog, animation and location settings are read when a show
     * happens, so they should be set before calling a show method.
     */
    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public void setDialogBackground(Drawable dialogBackground) {
        this.dialogBackground = dialogBackground;
    }

    public void setDialogText(String dialogText) {
        this.dialogText = dialogText;
    }

    public void setDialogTextColor(int dialogTextColor) {
        this.dialogTextColor = dialogTextColor;
    }

    /**
     * This listener receives onCancel from the mediation path.
     */
    public void setDialoglistener(AdstirLegacyInterstitialDialogListener dialoglistener) {
        this.dialoglistener = dialoglistener;
    }

    /**
     * Set this before load() finishes to receive its callbacks; if it is null at that point, the
     * result is dropped.
     */
    public void setListener(AdstirLegacyInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Attached to the Intent as a LocationParcelable only when showActivity prepares extras.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public void setNegativeButtonBackground(Drawable negativeButtonBackground) {
        this.negativeButtonBackground = negativeButtonBackground;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public void setNegativeButtonTextColor(int negativeButtonTextColor) {
        this.negativeButtonTextColor = negativeButtonTextColor;
    }

    public void setPositiveButtonBackground(Drawable positiveButtonBackground) {
        this.positiveButtonBackground = positiveButtonBackground;
    }

    /**
     * Defaults to "Close"; the negative button text defaults to null.
     */
    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public void setPositiveButtonTextColor(int positiveButtonTextColor) {
        this.positiveButtonTextColor = positiveButtonTextColor;
    }

}
