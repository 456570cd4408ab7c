/*
 * Drives MainActivity end to end under Robolectric against SiteServer, which holds every request
 * until the test opens its gate. start checks that the loading indicator shows, releases the gate
 * and waits for the index card's WebView. Later steps find a card by matching a WebView's loaded
 * HTML with the stub file, simulate link taps through the WebView's client, and check outgoing
 * browser intents and navigation from the options menu.
 */
package com.pellavex.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pellavex.app.ui.CardBridge
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// A phone's screen: About's Done button has no room on Robolectric's default 320x470dp
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    /**
     * Order 0 starts the server before the activity rule launches MainActivity, so the requests
     * made during onCreate reach it and block on the closed gate.
     */
    @get:Rule(order = 0)
    val site = SiteServer(CountDownLatch(1))

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Walks the view tree depth first, because Compose hosts each WebView as an Android view under
     * the decor view.
     */
    private fun webViews(view: View = compose.activity.window.decorView): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun html(card: String) = File("stubs/site/screens/$card").readText()

    /** The card on screen, once its WebView has loaded [card]. */
    private fun awaitCard(card: String): WebView {
        // Requires both the card's HTML and exactly one Home button, so the wait ends only once
        // navigation has settled on a single screen.
        compose.waitUntil(20_000) {
            webViews().any { shadowOf(it).lastLoadDataWithBaseURL?.data == html(card) } &&
                compose.onAllNodesWithContentDescription("Home").fetchSemanticsNodes().size == 1
        }
        // single fails if two WebViews hold the same card.
        return webViews().single { shadowOf(it).lastLoadDataWithBaseURL?.data == html(card) }
    }

    /** The loading screen shows until the site answers, then the index card opens. */
    private fun start(): WebView {
        // A progress bar at 0 in the range 0 to 1 shows that the loading screen appears before the
        // site has answered.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0f, 0f..1f))).assertExists()
        site.gate.countDown()
        return awaitCard("index")
    }

    private fun clickLink(webView: WebView, url: String): Boolean {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returns the client's decision: true means the app handled the link instead of letting
        // the WebView load it.
        return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)
    }

    private fun assertOpened(url: String) {
        // The next intent the activity started; if there is none, reading its action fails the
        // test.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
    }

    private fun clickMenu(title: String) {
        val menu = shadowOf(compose.activity).optionsMenu
        // single fails unless exactly one menu item has this title.
        val item = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == title }
        shadowOf(compose.activity).clickMenuItem(item.itemId)
        // Lets navigation settle before the next lookup.
        compose.waitForIdle()
    }

    @Test
    fun startSyncsOpensTheIndexCardAndToastsTheUpdate() {
        val index = start()
        // The page's JavaScript interface is registered as "Android", and its card list should
        // include the synced "rules" card.
        val bridge = shadowOf(index).getJavascriptInterface("Android") as CardBridge
        assertTrue(bridge.getCardList().contains("\"rules\""))
        // The toast text comes from the update answer the stub site serves. Waiting covers the
        // worker thread that delivers it.
        compose.waitUntil(20_000) { ShadowToast.showedToast("Update available: 1.1.0. Notes: New cards and fixes.") }
    }

    @Test
    fun cardLinksOpenCardsInTheAppOrTheBrowserAndHomeReturnsToTheIndex() {
        val index = start()
        // In-app card links are built on the base URL the card was loaded with, so the rules card
        // is base + "rules".
        val base = shadowOf(index).lastLoadDataWithBaseURL.baseUrl
        assertTrue(clickLink(index, base + "rules"))
        // An external link is also consumed, but it opens a browser view intent instead of a card.
        assertTrue(clickLink(awaitCard("rules"), "https://example.org/"))
        assertOpened("https://example.org/")

        compose.onNodeWithContentDescription("Home").performClick()
        awaitCard("index")
    }

    @Test
    fun menuOpensSettingsAndAboutWhoseButtonsOpenTheSiteAndReturn() {
        start()
        clickMenu("Settings")
        compose.onNodeWithText("Donate (opens payment provider)").performClick()
        assertOpened(compose.activity.getString(R.string.support_url))
        compose.onNodeWithText("Back").performClick()
        awaitCard("index")

        clickMenu("About")
        compose.onNodeWithText("Open Official Site").performClick()
        assertOpened(compose.activity.getString(R.string.main_site_url))
        compose.onNodeWithText("Open Library").performClick()
        assertOpened(compose.activity.getString(R.string.library_url))
        compose.onNodeWithText("Done").performClick()
        awaitCard("index")
    }
}
