/*
 * A JUnit rule that starts a MockWebServer on the fixed port 8765 before each test and shuts it
 * down afterwards. Each request path is answered with the matching file under stubs/site, or with
 * 404 if there is none. The default latch of zero lets requests through at once.
 */
package com.pellavex.app

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.rules.ExternalResource

/** Serves stubs/site on the port that the URL settings name; requests wait until [gate] opens. */
class SiteServer(val gate: CountDownLatch = CountDownLatch(0)) : ExternalResource() {
    val server = MockWebServer()

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Waits at most 20 seconds. The await result is not checked, so a gate that never
                // opens only delays the responses.
                gate.await(20, TimeUnit.SECONDS)
                val file = File("stubs/site" + request.path)
                return if (file.isFile) MockResponse().setBody(Buffer().write(file.readBytes()))
                else MockResponse().setResponseCode(404)
            }
        }
        server.start(8765)
    }

    override fun after() = server.shutdown()
}
