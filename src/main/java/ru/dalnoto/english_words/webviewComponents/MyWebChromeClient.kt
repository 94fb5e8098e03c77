/*
 * Logs each JavaScript alert the page raises, then leaves its handling to the default
 * WebChromeClient behaviour.
 */
package ru.dalnoto.english_words.webviewComponents

import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

import timber.log.Timber

class MyWebChromeClient() : WebChromeClient() {

    companion object {
        const val TAG = "MyWebChromeClient"
    }

    override fun onJsAlert(webView: WebView?, url: String?, message: String?, jsResult: JsResult?): Boolean {
        if (Timber.treeCount() > 0) Timber.d("onJsAlert url:$url message:$message")
        // Passing back the superclass result keeps the alert's display unchanged and only adds
        // logging.
        return super.onJsAlert(webView, url, message, jsResult)
    }
}
