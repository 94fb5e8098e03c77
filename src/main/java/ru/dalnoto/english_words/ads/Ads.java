/*
 * Fetches the ad config over HTTP on its own thread when constructed, hands the parsed object to
 * the main thread, and from then on showAds either puts one clickable banner image in the
 * container or hides and empties it. All view work, cfg writes and lastPage stay on the main
 * thread, because showAds re-posts itself there and the loader posts its result there. lastPage
 * lets a page requested before the config arrived be redrawn once it does. setAdContainer must
 * come before showAds can show anything.
 */
package ru.dalnoto.english_words.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the ad banner in the ad container on the pages that the config names. The config, a JSON
 * object like {"pages": ["MainActivity", "shop"], "banner": {"image": "banner.png", "url": "..."}},
 * is loaded from the server off the main thread; until it has come, or when loading fails, cfg is
 * an empty object and no ad shows.
 */
public class Ads {
    private static final String CLASS_NAME = "ADS";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Always replaced by a whole new object on the main thread, never changed in place; volatile
     * lets another thread that reads this public field see the latest object.
     */
    public volatile JSONObject cfg = new JSONObject();

    private final Activity activity;
    /**
     * Bound to the main looper, so both the loader thread's result and showAds calls from other
     * threads run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameLayout adContainer;
    private String lastPage; // the page of the last showAds call, used on the main thread only

    public Ads(Activity activity, final String cfgUrl) {
        this.activity = activity;
        Utility.setCtx(activity); // for getDrawableFromAssets
        new Thread(() -> {
            // Runs off the main thread, where Android refuses network access.
            final JSONObject loaded = loadConfig(cfgUrl);
            // On a failed load nothing is posted and nothing retries, so cfg stays the empty
            // object and every showAds hides the container.
            if (loaded != null) {
                mainHandler.post(() -> {
                    cfg = loaded;
                    // Replays the page last asked for. Null means showAds has not been called yet,
                    // so there is nothing to redraw.
                    if (lastPage != null)
                        showAds(lastPage);
                });
            }
        }).start();
    }

    public void setAdContainer(FrameLayout adContainer) {
        this.adContainer = adContainer;
    }

    /**
     * May be called from the JavaScript bridge's thread: the work is done on the main thread.
     */
    public void showAds(final String pagename) {
        Log.d(CLASS_NAME, "call showAds pagename:" + pagename);
        // A call from another thread is re-posted to the main looper and this call returns at
        // once, so the view work below always runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> showAds(pagename));
            return;
        }
        // Stored before the container check, so a page requested before setAdContainer is still
        // remembered for the replay when the config arrives.
        lastPage = pagename;
        // setAdContainer does not redraw by itself; the banner appears on the next showAds or when
        // the config arrives.
        if (adContainer == null)
            return;
        JSONObject banner = cfg.optJSONObject("banner");
        // Both a banner object and a listed page are needed. With pages ["MainActivity", "shop"],
        // showAds("shop") shows the banner and showAds("index") hides it.
        if (banner != null && isPageWithAds(pagename)) {
            showBanner(banner);
        } else {
            adContainer.setVisibility(View.GONE);
            adContainer.removeAllViews();
        }
    }

    private boolean isPageWithAds(String pagename) {
        JSONArray pages = cfg.optJSONArray("pages");
        if (pages != null) {
            for (int i = 0; i < pages.length(); i++) {
                // The match is exact and case-sensitive; a missing pages array or no equal entry
                // gives false.
                if (pagename.equals(pages.optString(i)))
                    return true;
            }
        }
        return false;
    }

    private void showBanner(JSONObject banner) {
        // A fresh view on every call; removeAllViews below keeps the container at one child.
        ImageView image = new ImageView(activity);
        // Lets the view adjust its bounds to keep the image's aspect ratio.
        image.setAdjustViewBounds(true);
        image.setImageDrawable(Utility.getDrawableFromAssets(banner.optString("image")));
        // optString gives an empty string when the banner has no url.
        final String url = banner.optString("url");
        // The fully named utils Utility opens the link, not the ads package's Utility that
        // supplies the drawable above.
        image.setOnClickListener(v -> ru.dalnoto.english_words.utils.Utility.openUrl(activity, url));
        adContainer.removeAllViews();
        adContainer.addView(image);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when the config can't be loaded or is not a JSON object.
     */
    private static JSONObject loadConfig(String cfgUrl) {
        Log.d(CLASS_NAME, "call loadConfig url:" + cfgUrl);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(cfgUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // try-with-resources closes the stream, and the finally block disconnects, on success
            // and failure alike.
            try (InputStream is = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads 4096-byte chunks until read returns -1 at the end of the stream.
                for (int n; (n = is.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
                // A body that is valid JSON but not an object, such as an array, throws
                // JSONException here and so also yields null.
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            Log.d(CLASS_NAME, "loadConfig failed: " + e);
            return null;
        }
    }
}
