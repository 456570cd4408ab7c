/*
 * Tests CardBridge directly against app storage. Saving sanitizes names so cards stay in the cards
 * folder, and missing or outside names read as empty text. A remote download saves the card on
 * success and reports the status code on failure.
 */
package com.pellavex.app.ui

import com.pellavex.app.content.ContentSync
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CardBridgeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val bridge = CardBridge(context)

    @Test
    fun savesListsAndReadsCardsOnlyInsideTheCardsFolder() {
        assertEquals("ok", bridge.saveCard("../my card", "<p>mine</p>"))
        // "../my card" is stored as ".._my_card", the same renaming ContentSync uses, so the name
        // cannot leave the folder.
        assertEquals("[\".._my_card\"]", bridge.getCardList())
        assertEquals("<p>mine</p>", bridge.getCard(".._my_card"))
        assertEquals("", bridge.getCard("missing"))

        File(context.filesDir, "secret").writeText("private")
        // A file next to the cards folder cannot be read through a relative name.
        assertEquals("", bridge.getCard("../secret"))
    }

    @Test
    fun downloadRemoteCardSavesAGoodResponseAndReportsAFailingOne() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("<h1>Remote</h1>"))
        server.enqueue(MockResponse().setResponseCode(500))
        server.start()
        try {
            assertEquals("ok", bridge.downloadRemoteCard(server.url("/remote").toString(), "remote/card"))
            assertEquals("<h1>Remote</h1>", File(ContentSync.getCardsDir(context), "remote_card").readText())
            // The failed download writes nothing, so the list still holds only the first card.
            assertEquals("error: 500", bridge.downloadRemoteCard(server.url("/broken").toString(), "broken"))
            assertEquals("[\"remote_card\"]", bridge.getCardList())
        } finally {
            server.shutdown()
        }
    }
}
