/*
 * Supplies the static hook in Java and serves as RecordingWebView's base, so a single WebView
 * shadow does both jobs.
 */
package ru.dalnoto.english_words;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Records WebView.setWebContentsDebuggingEnabled; Kotlin cannot hide ShadowWebView's static of that name. */
@Implements(WebView.class)
public class WebContentsDebuggingShadow extends ShadowWebView {
    /**
     * Holds the last value the app passed; false until a call sets it.
     */
    static boolean enabled;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        WebContentsDebuggingShadow.enabled = enabled;
    }
}
