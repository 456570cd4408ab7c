/*
 * Checks ContentSync.sync against the stub site and against a custom dispatcher, recording every
 * progress callback and counting the onDone calls. The shared sync helper blocks until onDone
 * runs, then confirms it ran exactly once.
 */
package com.pellavex.app.content

import com.pellavex.app.SiteServer
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentSyncTest {
    @get:Rule
    val site = SiteServer()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Synchronized because the sync thread adds entries while the test thread reads them
     * afterwards.
     */
    private val progress = Collections.synchronizedList(mutableListOf<Pair<Float, String>>())
    private val done = AtomicInteger()

    private fun sync() {
        val finished = CountDownLatch(1)
        ContentSync.sync(context, progress = { p, msg -> progress.add(p to msg) }) {
            done.incrementAndGet()
            finished.countDown()
        }
        assertTrue(finished.await(20, TimeUnit.SECONDS))
        // Gives a second onDone call, if one happens, time to land before the count is checked.
        Thread.sleep(200)
        assertEquals(1, done.get())
    }

    @Test
    fun savesTheCardsAndBackgroundsOfTheSite() {
        sync()
        val cards = ContentSync.getCardsDir(context)
        assertEquals(File("stubs/site/screens/index").readText(), File(cards, "index").readText())
        assertTrue(File(cards, "rules").isFile)
        assertEquals(listOf("forest.png"), ContentSync.listLoadingBackgrounds(context).map { it.name })
        // Three planned files across both lists give equal steps of one third each.
        assertEquals(listOf(1f / 3, 2f / 3, 1f), progress.map { it.first })
        assertEquals("Downloaded forest.png", progress.last().second)
    }

    @Test
    fun skipsWhatTheSiteCannotServeAndKeepsEarlierCards() {
        // A file left by an earlier sync and missing from the new list must survive.
        File(ContentSync.getCardsDir(context), "old").writeText("kept")
        site.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/screens/cards.json" -> MockResponse().setBody("[\"index\", \"gone\"]")
                "/screens/index" -> MockResponse().setBody("new index")
                else -> MockResponse().setResponseCode(500)
            }
        }
        sync()
        val cards = ContentSync.getCardsDir(context)
        // "gone" fails with 500, so no file is written for it; only the new index and the old file
        // remain.
        assertEquals(listOf("index", "old"), cards.list()!!.sorted())
        assertEquals("kept", File(cards, "old").readText())
        // The backgrounds list fails first and is reported at 0. The two card files then split the
        // progress into halves.
        assertEquals(
            listOf(0f to "Could not read backgrounds.json: HTTP 500", 0.5f to "Downloaded index", 1f to "Skipped gone: HTTP 500"),
            progress
        )
    }
}
