/*
 * Runs the activity through its whole start and pumps the main looper for about three seconds, so
 * posted work and the background ad-config load can land. It then prints the application and
 * activity classes, every URL the WebView loaded (split into pages and javascript: calls), and the
 * ad container's state with its config.
 */
package ru.dalnoto.english_words

import android.os.Looper
import android.view.View

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app the way a phone would, with Robolectric as the host, and prints what it did. Not a
 * test: the README's start command runs it (surefire leaves it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java)
                .create().start().resume().visible().get()
        // The phone's main loop: runs what the app posted and what its background work hands back.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives background threads time to post their results between idles; 30
            // rounds of 100 ms.
            Thread.sleep(100)
        }

        println("Application: ${activity.application.javaClass.name}")
        println("Activity: ${activity.javaClass.name}")
        // partition puts the javascript: calls in the first list and the page loads in the second.
        val (scripts, pages) = activity.loadedUrls.partition { it.startsWith("javascript:") }
        pages.forEach { println("Page loaded in the WebView: $it") }
        scripts.forEach { println("JavaScript call into the page: $it") }
        val ads = if (activity.adContainer.visibility == View.VISIBLE) "shows" else "is hidden"
        println("Ad container $ads; ad config: ${activity.jsi.getExternalConfig()}")
    }
}
