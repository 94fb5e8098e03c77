/*
 * Hooks into the WebView's page callbacks only to log each finished page's URL through Timber,
 * keeping the default behavior.
 */
package ru.dalnoto.english_words.webviewComponents

import android.webkit.WebView
import android.webkit.WebViewClient

import timber.log.Timber

class MyWebViewClient() : WebViewClient() {

    companion object {
        const val TAG = "MyWebViewClient"
    }

    /**
     * Logs, then lets the WebView's default handling finish the page.
     */
    override fun onPageFinished(webView: WebView?, url: String?) {
        // Checking treeCount first skips building the log message when no Timber tree is planted.
        if (Timber.treeCount() > 0) Timber.d("onPageFinished url:$url")
        super.onPageFinished(webView, url)
    }
}
