/*
 * Shared helpers for the Robolectric tests. They provide a WebView shadow that records loaded
 * URLs, a way to start MainActivity and let its posted work run, extension properties that expose
 * the page bridge and the URL record, and a local HTTP server for the ad config.
 */
package ru.dalnoto.english_words

import android.os.Looper
import android.webkit.WebView

import java.io.IOException
import java.net.Socket
import java.net.URL

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

import ru.dalnoto.english_words.webviewComponents.MyJavaInterface

/** Records every URL that the app loads into its WebView, in order (robolectric.properties sets it). */
@Implements(WebView::class)
class RecordingWebView : WebContentsDebuggingShadow() {
    /**
     * One list per WebView, kept for the life of that view.
     */
    val loadedUrls = mutableListOf<String>()

    @Implementation
    public override fun loadUrl(url: String) {
        loadedUrls.add(url)
        // Calling through keeps ShadowWebView's own handling of the load.
        super.loadUrl(url)
    }
}

/**
 * Runs the main looper's due tasks, including ones they post, but not work still running on other
 * threads.
 */
fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/** Builds MainActivity through create, start, resume and visible, as a phone does, and runs the main looper. */
fun startMainActivity(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Runs what the start posted, so each test begins from a settled activity.
    idleMainLooper()
    return activity
}

/** The bridge as the page sees it: window.jsi. */
val MainActivity.jsi: MyJavaInterface
    get() = shadowOf(webView).getJavascriptInterface("jsi") as MyJavaInterface

val MainActivity.loadedUrls: List<String>
    get() = Shadow.extract<RecordingWebView>(webView).loadedUrls

/** Serves stubs/ad-server with python3 -m http.server at the host and port of the serverConfig URL. */
fun startAdServer(): Process {
    val url = URL(RuntimeEnvironment.getApplication().getString(R.string.serverConfig))
    // python3 must be on the PATH. The server's output is discarded, so it never blocks on a full
    // pipe.
    val server = ProcessBuilder("python3", "-m", "http.server", url.port.toString(),
            "--bind", url.host, "--directory", "stubs/ad-server")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    repeat(100) {
        try {
            // A successful TCP connect means the server is listening; there are up to 100 tries
            // 100 ms apart, about ten seconds.
            Socket(url.host, url.port).close()
            return server
        } catch (e: IOException) {
            Thread.sleep(100)
        }
    }
    // The process is stopped before failing, so no server outlives the test.
    server.destroy()
    throw IllegalStateException("the ad-config server did not start")
}
