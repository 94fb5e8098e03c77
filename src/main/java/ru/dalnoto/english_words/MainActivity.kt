/*
 * Hosts a full-screen WebView that runs the app's HTML pages from assets and links them to native
 * sound, ads, sharing and Google Play in-app billing. The page calls back through the jsi
 * interface into exec, loadSound and playSound, and native code calls into the page with
 * javascript: URLs such as app.renderInAppBox, app.goBack and app.changeUserMonets. The product
 * list is read from a JSON asset into jsonPurchases and shown in the page; Play product details
 * later overwrite its text, price and count. Purchases from the billing flow or found at startup
 * add coins to the page and are then consumed so they can be bought again.
 */
package ru.dalnoto.english_words

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import org.json.JSONArray
import org.json.JSONObject

import ru.dalnoto.english_words.ads.Ads
import ru.dalnoto.english_words.utils.SoundsManager
import ru.dalnoto.english_words.utils.Utility
import ru.dalnoto.english_words.webviewComponents.MyJavaInterface
import ru.dalnoto.english_words.webviewComponents.MyWebChromeClient
import ru.dalnoto.english_words.webviewComponents.MyWebViewClient

import timber.log.Timber

class MainActivity : AppCompatActivity() {

    /**
     * Name of the page the web app reports through exec("page=..."); "index" is the start page,
     * where Back leaves the activity.
     */
    var page: String = "index"
    lateinit var webView: WebView
    lateinit var adContainer: FrameLayout
    /**
     * Product array from the JSON asset; exec, findProductById, querySkuDetails and
     * setJsonPurchasesToWebview all read it, so it must be loaded before billing starts.
     */
    lateinit var jsonPurchases: JSONArray
    var sndm: SoundsManager? = null
    var adm: Ads? = null
    var mBillingClient: BillingClient? = null
    /**
     * Filled by querySkuDetails with details keyed by sku; launchBilling looks products up here.
     */
    var mSkuDetailsMap: MutableMap<String, SkuDetails> = HashMap()

    fun initSounds() {
        // Logging runs only when a Timber tree has been planted.
        if (Timber.treeCount() > 0) {
            Timber.d("initSounds")
        }
        sndm = SoundsManager(this@MainActivity)
    }

    /**
     * Order matters: adContainer must be found before initAdvertising uses it, and webView must
     * exist before loadJsonPurchases posts to it. jsonPurchases must also be loaded before
     * initBilling, whose setup callback lists its ids.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.WebView)
        adContainer = findViewById(R.id.adContainer)

        val currClassName = "MainActivity"
        // url конфигурации рекламы задается из strings.xml
        initAdvertising(currClassName, getString(R.string.serverConfig))
        Utility.setCtx(this)
        initSounds()
        loadJsonPurchases()
        initWebView()
        initBilling()
    }

	fun initWebView() {
        // Remote WebView debugging follows BuildConfig.DEBUG and only exists from API 19.
        if (Build.VERSION.SDK_INT >= 19) WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
        val webSettings: WebSettings = webView.settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        // File URL access lets the asset pages load other local files.
        webSettings.allowFileAccessFromFileURLs = true
        webSettings.allowUniversalAccessFromFileURLs = true
        webSettings.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT >= 21) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView.webChromeClient = MyWebChromeClient()
        webView.webViewClient = MyWebViewClient()
        webView.addJavascriptInterface(MyJavaInterface(this), "jsi") // Name in WebView:  window.jsi
        val startPage = String.format("file:///android_asset/%s", getString(R.string.startPage))
        webView.loadUrl(startPage)
    }

	/**
	 * Parses the asset named by R.string.jsonPurchases and sends it to the page at once; a parse
	 * error is only printed.
	 */
	fun loadJsonPurchases() {
        val jsonFile = getString(R.string.jsonPurchases)
        val json = readAssetFileAsString(jsonFile)
        try {
            jsonPurchases = JSONArray(json)
            setJsonPurchasesToWebview()
		} catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        if (Timber.treeCount() > 0) {
			Timber.d("onBackPressed page: $page")
        }
        // On the index page Back uses the default behaviour; on any other page the web app's own
        // goBack handles it.
        if (page == "index") {
            super.onBackPressed()
        } else {
            webView.loadUrl("javascript:app.goBack()")
        }
    }

    private fun readAssetFileAsString(fileName: String): String {
        val reader = application.assets.open(fileName).bufferedReader()
        return reader.use { it.readText() }
    }

    fun initAdvertising(pagename: String, cfg_url: String?) {
        if (Timber.treeCount() > 0) {
            Timber.d("call initAdvertising cfg_url:$cfg_url")
        }
        // A null config URL is passed on as an empty string.
        adm = Ads(this@MainActivity, cfg_url ?: "")
        adm?.setAdContainer(adContainer)
        adm?.showAds(pagename)
    }

    fun showAds(pagename: String) {
        adm?.showAds(pagename)
    }

    /**
     * Entry point for commands from the page, written as "name" or "name=value". For example,
     * "page=settings" sets page to "settings", and "buy=2" buys the product at index 2 of
     * jsonPurchases. Unknown names are ignored.
     */
    fun exec(args: String) {
        if (Timber.treeCount() > 0) {
            Timber.d("exec $args")
        }
        val splitArgs = args.split('=')
        when (splitArgs[0]) {

            "page" -> {
                page = splitArgs[1]
                if (Timber.treeCount() > 0) {
                    Timber.d("PAGE: $page")
                }
            }

            "getInapp" -> setJsonPurchasesToWebview()

            "buy" -> {
                try {
                    // The value is an index into jsonPurchases, not a sku; a bad number or index
                    // is caught and printed.
                    val id = splitArgs[1].toInt()
                    val sku = jsonPurchases.getJSONObject(id).getString("id")
                    launchBilling(sku)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            "share" -> {
                val dialogTitle = getString(R.string.shareTitle)
                val subject = getString(R.string.shareSubj)
                var html = getString(R.string.shareMessage)
                // Puts the app's package name into the share text wherever the {package_name}
                // placeholder appears.
                html = html.replace("{package_name}", applicationContext.packageName)
                Utility.share(this, dialogTitle, subject, html)
            }
            "email" -> Utility.sendEmail(
                this, getString(R.string.support),
                getString(R.string.mailSubject), getString(R.string.mailText),
                getString(R.string.mailTitle)
            )
        }

    }

    /**
     * The sound name is turned into a raw resource id; sndm is set by initSounds during onCreate.
     */
    fun loadSound(sound: String, volume: Float) {
        val soundId = Utility.getRawResIdByName(sound)
        sndm!!.loadSound(soundId, volume)
    }

    fun playSound(sound: String, volume: Float) {
        val soundId = Utility.getRawResIdByName(sound)
        sndm!!.playSound(soundId, volume)
    }

    fun showToast(text: String) {
        Utility.showToast(text, resources.getColor(R.color.colorAccent))
    }

    fun showSnackbar(text: String) {
        Utility.showSnackbar(findViewById(R.id.clRoot), text, resources.getColor(R.color.colorAccent))
    }
	// for billing
	private fun initBilling() {
        // The listener receives results of launchBillingFlow and passes only successful, non-null
        // purchase lists on.
        mBillingClient =
            BillingClient.newBuilder(this).setListener(object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
                    // Обработка покупок
                    if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                        processPurchasesList(purchases)
                    }
                }
            }).build()
        // Запуск сеанса клиента Google
        mBillingClient?.startConnection(object : BillingClientStateListener {
            // Setup is asynchronous. Once it succeeds, product details are requested
            // asynchronously, and purchases already owned are read at once so that unconsumed ones
            // are credited and consumed at startup.
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // Сеанс клиента запущен
                    // Получение деталей SKU продуктов
					querySkuDetails()
                    // Получение покупок пользователя при запуске приложения
					val result = queryPurchases()
					processPurchasesList(result)
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    } 

	/**
	 * Sends every "id" in jsonPurchases as an in-app sku. On OK, each returned detail is cached,
	 * copied into the JSON, and the updated list is shown again in the page.
	 */
	private fun querySkuDetails() {
        val skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
        val skuList: MutableList<String> = ArrayList()
        for (purchase in jsonPurchases) {
            val id = purchase.getString("id")
            skuList.add(id)
        }
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        if (mBillingClient != null) {
            mBillingClient?.querySkuDetailsAsync(skuDetailsParamsBuilder.build()) { responseCode, skuDetailsList ->
                // Обработка skuDetailsList
                if (responseCode == BillingClient.BillingResponse.OK) {
                    for (skuDetails in skuDetailsList) {
                        mSkuDetailsMap[skuDetails.sku] = skuDetails
                        updateProductInfoFromGP(skuDetails)
                    }
                    setJsonPurchasesToWebview()
                }
            }
        }

    } 
    // обновление данных продукта в json
	private fun updateProductInfoFromGP (skuDetails: SkuDetails) {
		// Only products whose sku is in jsonPurchases get a new text, but price and count are set
		// through safe calls and are skipped when no product matches.
		val id =  skuDetails.sku
		val jsonProduct = findProductById(id)
		if (jsonProduct != null) {
			// Drops everything from the first " (" to the end, so "100 coins (Words)" becomes "100
			// coins".
			val text = skuDetails.title.replace(" \\(.*$".toRegex(), "")
			jsonProduct.put("text", text)
		}
		// Micros are divided by one million and rounded, so 149000000 becomes "149" followed by
		// the currency. RUB and UAH use localized strings, and other codes stay as they are.
		val price = Math.round((skuDetails.priceAmountMicros.toDouble() / 1000000).toFloat())
		var currency = skuDetails.priceCurrencyCode
		when (skuDetails.priceCurrencyCode) {
			"RUB" -> currency = getString(R.string.currency_rub)
			"UAH" -> currency = getString(R.string.currency_uah)
		}
		jsonProduct?.put("price", "$price $currency")
		// Keeps only digits, so "Pack of 500 coins" gives "500". With no digits it keeps the count
		// already in the JSON.
		var count = skuDetails.description.replace("[^\\d]*".toRegex(), "")
		if (count.isEmpty()) {
			count = jsonProduct?.getInt("count").toString()
		}
		jsonProduct?.put("count", count)
	}
	/**
	 * Reads the INAPP purchases cached by the Play client without waiting for a callback.
	 */
	private fun queryPurchases(): List<Purchase>{
       	val result = mBillingClient?.queryPurchases(BillingClient.SkuType.INAPP)
		return result!!.purchasesList
    } 
	/**
	 * Needs the details cached by querySkuDetails for this sku, so it relies on that query having
	 * finished.
	 */
	fun launchBilling(skuId: String){
        // Получение деталей SKU для покупки
        val skuDetails = mSkuDetailsMap[skuId]
        val purchaseParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        // Запуск потока выставления счета
        if (mBillingClient != null) {
            mBillingClient?.launchBillingFlow(this, purchaseParams)
        }
    } 

    // поиск продукта по id (sku)
	fun findProductById (id: String): JSONObject? {
		// Returns the first array entry whose "id" equals the sku, or null.
		var product: JSONObject? = null
		for (purchase in jsonPurchases) {
			if (TextUtils.equals(id ,purchase.getString("id"))) {
				product = purchase
				break
			}
		}
		return product
	} 
    // Обработка ответов Google
	fun processPurchasesList(purchases: List<Purchase>) {
        // Only purchases of products listed in jsonPurchases are credited and consumed, and others
        // are ignored.
        for (purchase in purchases) {
            //логика подтверждения покупок
            val id = purchase.sku
            val product = findProductById(id)
            if (product != null) {
                payComplete(purchase)
            }
        }
    } 
    // Обработка покупки: начисление монет и потребление покупки
	private fun payComplete(purchase: Purchase) {
        if (Timber.treeCount() > 0) {
            Timber.d("payComplete")
        }
        val id = purchase.sku
        val product = findProductById(id)
        if (product != null) {
            Toast.makeText(this, getString(R.string.msgBuyCompleted), Toast.LENGTH_SHORT).show()

            // компенсация в монетах
            val jsExec = String.format("javascript:app.changeUserMonets(%d)", product.optInt("count", 100))
            webView.loadUrl(jsExec)
        }

        // для возможности повторной покупки (так как у нас потребляемые продукты) указываем следующее:
        val purchaseToken = purchase.purchaseToken
        usePurchase(purchaseToken)
    } 

    // использование покупки инапп
    private fun usePurchase(purchaseToken: String) {
        // Потребление покупки
        mBillingClient?.consumeAsync(purchaseToken) { responseCode, outToken ->
            Toast.makeText(this, "использовано", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setJsonPurchasesToWebview() {
        // Posting runs the JavaScript on the UI thread, because billing callbacks call this too.
        // The JSON text is inserted between single quotes as a JavaScript string argument.
        webView.post {
            val jsExec = String.format("javascript:app.renderInAppBox('%s')", jsonPurchases.toString())
            webView.loadUrl(jsExec)
        }
    }

}
