/*
 * Runs UpdateChecker.checkForUpdate against a MockWebServer on port 8765, queuing one response per
 * check and collecting the messages its callback sends. The helper waits for the expected number
 * of messages, then checks that no extra message follows within 300 ms. The cases are a newer
 * version with a content manifest, an equal version, an HTTP error, and a body that is not version
 * JSON.
 */
package com.pellavex.app.update

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    // update_check_url points at this port
    private val server = MockWebServer().apply { start(8765) }

    @After
    fun stop() = server.shutdown()

    /** The messages of one check against [response]: [count] of them, and no more. */
    private fun check(response: MockResponse, count: Int): List<String> {
        server.enqueue(response)
        val results = LinkedBlockingQueue<String>()
        UpdateChecker.checkForUpdate(RuntimeEnvironment.getApplication()) { results.add(it) }
        // A message that never arrives shows up as null in the list, so the equality check fails
        // instead of hanging.
        val messages = List(count) { results.poll(10, TimeUnit.SECONDS) }
        assertNull(results.poll(300, TimeUnit.MILLISECONDS))
        return messages
    }

    @Test
    fun comparesTheOfferedVersionCodeWithTheInstalledOne() {
        // Code 2 is expected to report an update, and its manifest URL adds a second message. Code
        // 1 counts as up to date.
        assertEquals(
            listOf("Update available: 1.1.0. Notes: Fixes.", "Content manifest available for sync."),
            check(MockResponse().setBody("""{"versionCode": 2, "versionName": "1.1.0", "notes": "Fixes.",
                "contentManifestUrl": "http://localhost:8765/screens/cards.json"}"""), 2)
        )
        assertEquals(
            listOf("App is up to date (1.0.0)."),
            check(MockResponse().setBody("""{"versionCode": 1, "versionName": "1.0.0"}"""), 1)
        )
    }

    @Test
    fun reportsAnHttpErrorAndABodyThatIsNotVersionInfo() {
        assertEquals(listOf("Update check failed: 503"), check(MockResponse().setResponseCode(503), 1))
        // Only the prefix is fixed; the rest of the error text comes from the failed parse.
        val error = check(MockResponse().setBody("not a version"), 1).single()
        assertTrue(error, error.startsWith("Update check error: "))
    }
}
