/*
 * Exposes an object to the WebView page so that its JavaScript can call back into the app. Each
 * annotated method logs the call only when a Timber tree is planted, then forwards it to
 * MainActivity, its resources or Utility. JavaScript calls arrive on a WebView background thread,
 * so the activity methods they reach run there too.
 */
package ru.dalnoto.english_words.webviewComponents

import android.webkit.JavascriptInterface

import ru.dalnoto.english_words.MainActivity
import ru.dalnoto.english_words.utils.Utility

import timber.log.Timber

class MyJavaInterface(val activity: MainActivity) {

    @JavascriptInterface
    fun getString(name: String): String {
        // Resolves the resource id from its name at runtime, so the page can ask for any string
        // resource by name.
        val resId = activity.resources.getIdentifier(name, "string", activity.packageName)
        return activity.resources.getString(resId)
    }

    @JavascriptInterface
    fun log(message: String) {
        if (Timber.treeCount() > 0) Timber.d("$message")
    }

    @JavascriptInterface
    fun showAds(pagename: String) {
        if (Timber.treeCount() > 0) Timber.d("showAds pagename:$pagename")
        activity.showAds(pagename)
    }

    @JavascriptInterface
    fun getExternalConfig(): String {
        if (Timber.treeCount() > 0) Timber.d("getExternalConfig")
        // If adm or cfg is null, Kotlin's null-safe toString returns the text "null".
        return activity.adm?.cfg.toString()
    }

    @JavascriptInterface
    fun exec(args: String) {
        if (Timber.treeCount() > 0) Timber.d("exec args:$args")
        activity.exec(args)
    }

    @JavascriptInterface
    fun openUrl(url: String) {
        if (Timber.treeCount() > 0) Timber.d("openUrl url: $url")
        Utility.openUrl(activity, url)
    }

    /**
     * JvmOverloads adds a one-argument overload, so the page may leave out volume, and -1f is
     * passed on.
     */
    @JvmOverloads
    @JavascriptInterface
    fun loadSound(sound:String,volume:Float = -1f) {
        if (Timber.treeCount() > 0) Timber.d("loadSound sound: $sound")
        activity.loadSound(sound,volume)

    }

    @JvmOverloads
    @JavascriptInterface
    fun play(sound:String,volume:Float = -1f) {
        if (Timber.treeCount() > 0) Timber.d("play sound: $sound")
        activity.playSound(sound,volume)
    }

    @JavascriptInterface
    fun toast(text:String) {
        if (Timber.treeCount() > 0) Timber.d("toast text: $text")
        activity.showToast(text)
    }

    @JavascriptInterface
    fun snackbar(text:String){
        if (Timber.treeCount() > 0) Timber.d("snackbar text: $text")
        activity.showSnackbar(text)
    }

    @JavascriptInterface
    fun isEmulator(): Boolean {
        return false
    }

}
