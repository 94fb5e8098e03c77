/*
 * Starts MainActivity under Robolectric and checks, one bridge call at a time, what the page can
 * make the activity do: startup state, back handling, share and mail intents, opening links,
 * string lookup, sounds, toasts and snackbars. Each test builds its own activity through
 * startMainActivity and reaches the bridge the way the page does, through the object registered as
 * jsi. Results are read from Robolectric's shadows of the started intents, toasts, sound pool and
 * media player.
 */
package ru.dalnoto.english_words

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

import ru.dalnoto.english_words.utils.SoundsManager
import ru.dalnoto.english_words.webviewComponents.MyJavaInterface

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startLoadsTheStartPageWithTheBridge() {
        val activity = startMainActivity()

        assertTrue(RuntimeEnvironment.getApplication() is App)
        // The window must carry the fullscreen flag.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals("file:///android_asset/index.html", activity.loadedUrls.first())
        // The shadow's static flag stays false unless the app turns WebView debugging on.
        assertFalse("a release build leaves WebView debugging off", WebContentsDebuggingShadow.enabled)
        assertTrue(activity.jsi is MyJavaInterface)
        // Three entries, read from the purchases asset at start.
        assertEquals(3, activity.jsonPurchases.length())
        assertNotNull(activity.sndm)
        assertNotNull(activity.mBillingClient)
        assertNotNull(activity.adm)
    }

    @Test
    fun backGoesBackInThePageAndClosesOnIndex() {
        val beforePageReported = startMainActivity()
        // Before any page= report the activity has no current page, so back finishes it.
        beforePageReported.onBackPressed()
        assertTrue(beforePageReported.isFinishing)

        val activity = startMainActivity()

        // page=shop records the current page. Back on it is passed to the page as app.goBack(),
        // and the activity stays open.
        activity.jsi.exec("page=shop")
        activity.onBackPressed()
        assertEquals("javascript:app.goBack()", activity.loadedUrls.last())
        assertFalse(activity.isFinishing)

        // On index, back closes the activity instead.
        activity.jsi.exec("page=index")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareOpensTheShareAppOrToastsWithoutOne() {
        val activity = startMainActivity()

        // With no app that handles ACTION_SEND for text/html, sharing shows an error toast and
        // starts nothing.
        activity.jsi.exec("share")
        assertEquals(activity.getString(R.string.msgShareError), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        val shareApp = ComponentName("org.example.share", "org.example.share.ShareActivity")
        // Registering an activity with a matching filter, including the default category that
        // implicit intents need, lets the share intent resolve.
        shadowOf(activity.packageManager).addActivityIfNotPresent(shareApp)
        shadowOf(activity.packageManager).addIntentFilterForActivity(shareApp,
                IntentFilter(Intent.ACTION_SEND, "text/html").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        activity.jsi.exec("share")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        // The shared text carries the app's package id.
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=ru.dalnoto.english_words"))
    }

    @Test
    fun emailOpensAMailChooserToSupport() {
        val activity = startMainActivity()

        activity.jsi.exec("email")

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The mail intent travels inside the chooser as EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        // single fails unless there is exactly one address, and it must be the support string.
        assertEquals(activity.getString(R.string.support), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    @Test
    fun openUrlAddsHttp() {
        val activity = startMainActivity()

        activity.jsi.openUrl("example.com/words")

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://example.com/words", intent.dataString)
    }

    @Test
    fun getStringReturnsTheNamedString() {
        val activity = startMainActivity()

        // The bridge looks the string resource up by its name.
        assertEquals(activity.getString(R.string.msgBuyCompleted), activity.jsi.getString("msgBuyCompleted"))
    }

    @Test
    fun loadSoundAndPlayPlayTheRawResource() {
        val activity = startMainActivity()

        activity.jsi.loadSound("click")
        activity.jsi.play("click")

        // soundPool is private, so reflection reaches the pool the bridge played on.
        val field = SoundsManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
        val soundPool = field.get(activity.sndm) as android.media.SoundPool
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.click))

        // The second argument sets the volume, seen on the left channel of the last playback.
        activity.jsi.play("click", 0.5f)
        assertEquals(0.5f, shadowOf(soundPool).getResourcePlaybacks(R.raw.click).last().leftVolume)

        val player = SoundsManager::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }
        // Gives every data source default media info, which ShadowMediaPlayer needs before it will
        // play one.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        activity.sndm!!.playFile(R.raw.click)
        val first = player.get(activity.sndm) as MediaPlayer
        // A second playFile must release the first player, which puts it in the END state.
        activity.sndm!!.playFile(R.raw.click)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
    }

    @Test
    fun toastShowsTheTextInMytoast() {
        val activity = startMainActivity()

        activity.jsi.toast("Привет")

        // The toast's view must be the custom layout, not the default toast view.
        val view = ShadowToast.getLatestToast().view!!
        assertEquals(R.id.toast_layout_root, view.id)
        assertEquals("Привет", view.findViewById<TextView>(R.id.txtToastText).text.toString())
    }

    @Test
    fun snackbarIsAddedOnClRoot() {
        val activity = startMainActivity()

        activity.jsi.snackbar("Слово выучено")
        // The snackbar view is added to clRoot only once posted work runs.
        idleMainLooper()

        val root = activity.findViewById<ViewGroup>(R.id.clRoot)
        // single fails unless exactly one SnackbarLayout is a direct child of clRoot.
        val bar = (0 until root.childCount).map { root.getChildAt(it) }.single { it is Snackbar.SnackbarLayout }
        val text = bar.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("Слово выучено", text.text.toString())
    }
}
