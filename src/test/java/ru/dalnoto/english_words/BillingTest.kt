/*
 * Checks the in-app purchase flow end to end through the page bridge, against a BillingClient
 * whose store of products and owned purchases is shared per application. Products are registered
 * with addProduct before the activity starts, so the app's product query finds them, and
 * payNextFlow decides whether the next purchase is paid. The app's answers are read back from the
 * javascript: URLs it loads, the toasts it shows and the purchases the store still holds.
 */
package ru.dalnoto.english_words

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The JSON keys follow the store's product format. Registering under the application means the
     * activity's own client sees the same product.
     */
    private fun addProduct(sku: String, title: String, micros: Long, currency: String, description: String): SkuDetails {
        val details = SkuDetails(JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("price_amount_micros", micros).put("price_currency_code", currency)
                .put("description", description).toString())
        BillingClient.addProduct(app, details)
        return details
    }

    /** The list that the last getInapp handed to the page. */
    private fun inAppBox(activity: MainActivity): JSONArray {
        // The bridge answers getInapp by loading a javascript: URL; idling first runs anything the
        // call posted.
        activity.jsi.exec("getInapp")
        idleMainLooper()
        val url = activity.loadedUrls.last()
        assertTrue(url, url.startsWith("javascript:app.renderInAppBox('") && url.endsWith("')"))
        // Strips the call wrapper, leaving only the JSON array argument.
        return JSONArray(url.removePrefix("javascript:app.renderInAppBox('").removeSuffix("')"))
    }

    private fun ownedPurchases(activity: MainActivity) =
            activity.mBillingClient!!.queryPurchases(BillingClient.SkuType.INAPP).purchasesList

    @Test
    fun getInappHandsThePageThePurchasesAsset() {
        val activity = startMainActivity()

        val asset = JSONArray(app.assets.open("purchases.json").bufferedReader().readText())
        // With no products registered, the list handed to the page is the asset unchanged.
        assertEquals(asset.toString(), inAppBox(activity).toString())
    }

    @Test
    fun storeDetailsUpdateTextPriceAndCount() {
        addProduct("monets_100", "Сто монет (Английские слова)", 74_600_000, "RUB", "Пакет из 120 монет")
        addProduct("monets_500", "Пятьсот монет (Английские слова)", 29_990_000, "UAH", "Много монет")
        val activity = startMainActivity()

        // The expected values trace the app's rewrite. The title loses its " (Английские слова)"
        // suffix, 74_600_000 micros is 74.6 and is shown rounded as "75 руб.", and the count 120
        // comes from the number in the description.
        val list = inAppBox(activity)
        val first = list.getJSONObject(0)
        assertEquals("Сто монет", first.getString("text"))
        assertEquals("75 руб.", first.getString("price"))
        assertEquals("120", first.getString("count"))
        val second = list.getJSONObject(1)
        // 29_990_000 micros is 29.99, which rounds to 30, and UAH shows as грн. A description with
        // no number leaves the count at 500.
        assertEquals("30 грн.", second.getString("price"))
        assertEquals("500", second.getString("count"))
        // The third entry has no registered product, so its text keeps the asset's value.
        assertEquals("1000 монет", list.getJSONObject(2).getString("text"))
    }

    @Test
    fun paidBuyCreditsTheCountAndConsumes() {
        addProduct("monets_100", "Сто монет (Английские слова)", 75_000_000, "RUB", "120 монет")
        val activity = startMainActivity()

        // This must come before the buy, since only the next flow is paid.
        BillingClient.payNextFlow(app)
        activity.jsi.exec("buy=0")
        idleMainLooper()

        assertTrue(ShadowToast.showedToast(app.getString(R.string.msgBuyCompleted)))
        // 120 is the count parsed from the description "120 монет", credited through a call into
        // the page.
        assertEquals("javascript:app.changeUserMonets(120)", activity.loadedUrls.last())
        // An empty owned list and the "использовано" toast show that the purchase was consumed
        // after the crediting.
        assertTrue(ownedPurchases(activity).isEmpty())
        assertTrue(ShadowToast.showedToast("использовано"))
    }

    @Test
    fun unpaidOrBadBuyChangesNothing() {
        addProduct("monets_100", "Сто монет (Английские слова)", 75_000_000, "RUB", "120 монет")
        val activity = startMainActivity()

        // Each of these must leave the coins and the store untouched: an unpaid buy=0, buy=1 whose
        // product the store doesn't sell, a non-numeric index and an out-of-range index.
        for (args in listOf("buy=0", "buy=1", "buy=x", "buy=99")) activity.jsi.exec(args)
        idleMainLooper()

        assertFalse(activity.loadedUrls.any { it.startsWith("javascript:app.changeUserMonets") })
        assertFalse(ShadowToast.showedToast(app.getString(R.string.msgBuyCompleted)))
        assertTrue(ownedPurchases(activity).isEmpty())
    }

    @Test
    fun purchaseOwnedAtStartIsCreditedAndConsumed() {
        val details = addProduct("monets_500", "Пятьсот монет (Английские слова)", 299_000_000, "RUB", "500 монет")
        // A second client on the same application shares its store, like a purchase made in an
        // earlier run and never consumed.
        val earlierClient = BillingClient.newBuilder(app).setListener { _, _ -> }.build()
        BillingClient.payNextFlow(app)
        earlierClient.launchBillingFlow(null, BillingFlowParams.newBuilder().setSkuDetails(details).build())
        assertEquals(1, earlierClient.queryPurchases(BillingClient.SkuType.INAPP).purchasesList.size)

        val activity = startMainActivity()

        // Starting the activity alone must find the owned purchase, credit its 500 coins and
        // consume it.
        assertTrue(activity.loadedUrls.contains("javascript:app.changeUserMonets(500)"))
        assertTrue(ShadowToast.showedToast(app.getString(R.string.msgBuyCompleted)))
        assertTrue(ownedPurchases(activity).isEmpty())
    }
}
