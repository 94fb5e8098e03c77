/*
 * Drives the real ad path under Robolectric. One test serves the config from a local python server
 * and checks that the container follows the page name sent through the bridge. The other runs with
 * no server and expects nothing shown and an empty config.
 */
package ru.dalnoto.english_words

import android.view.View
import android.widget.ImageView

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /** Runs the main looper until the config has come, as a phone's main loop would. */
    private fun awaitConfig(activity: MainActivity) {
        repeat(100) {
            idleMainLooper()
            // cfg is replaced only when a load succeeds, so any key at all means the served config
            // has arrived.
            if (activity.adm!!.cfg.length() > 0) return
            Thread.sleep(100)
        }
    }

    @Test
    fun servedConfigShowsAndHidesTheBannerByPage() {
        val server = startAdServer()
        try {
            val activity = startMainActivity()
            awaitConfig(activity)

            assertEquals(View.VISIBLE, activity.adContainer.visibility)
            assertNotNull((activity.adContainer.getChildAt(0) as ImageView).drawable)

            activity.jsi.showAds("index")
            idleMainLooper()
            assertEquals(View.GONE, activity.adContainer.visibility)

            activity.jsi.showAds("shop")
            idleMainLooper()
            assertEquals(View.VISIBLE, activity.adContainer.visibility)

            // Parsing and re-serializing both sides compares content, not the file's whitespace.
            val served = JSONObject(java.io.File("stubs/ad-server/ads.json").readText())
            assertEquals(served.toString(), activity.jsi.getExternalConfig())
        } finally {
            server.destroy()
        }
    }

    @Test
    fun withoutServerNoAdShowsAndConfigIsEmpty() {
        val activity = startMainActivity()
        // Gives the loader thread time to fail its connection before the main looper runs; a
        // failed load posts nothing, so cfg stays {}.
        Thread.sleep(500)
        idleMainLooper()

        assertEquals(View.GONE, activity.adContainer.visibility)
        assertEquals("{}", activity.jsi.getExternalConfig())
    }
}
