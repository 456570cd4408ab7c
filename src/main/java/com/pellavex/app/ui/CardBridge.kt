/*
 * Lets scripts in a WebView use the cards directory from ContentSync.getCardsDir through
 * JavascriptInterface methods. Results are always strings: a JSON array of names, file text, or
 * "ok"/"error: ..." so the page needn't catch exceptions.
 */
package com.pellavex.app.ui

import android.content.Context
import android.webkit.JavascriptInterface
import com.pellavex.app.content.ContentSync
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

class CardBridge(private val context: Context) {

  @JavascriptInterface
  fun getCardList(): String {
    val cardsDir = ContentSync.getCardsDir(context)
    // Subdirectories are skipped; a null listFiles result gives "[]".
    val names = cardsDir.listFiles()?.filter { it.isFile }?.map { it.name } ?: emptyList()
    return JSONArray(names).toString()
  }

  @JavascriptInterface
  fun getCard(name: String): String {
    val cardsDir = ContentSync.getCardsDir(context)
    val f = File(cardsDir, name)
    // Only read files that resolve to a location inside the cards directory
    if (!f.canonicalPath.startsWith(cardsDir.canonicalPath + File.separator)) return ""
    // A missing or rejected file and an empty card all return "".
    return if (f.exists()) f.readText() else ""
  }

  @JavascriptInterface
  fun saveCard(name: String, content: String): String {
    return try {
      // Characters other than letters, digits, dot, underscore and hyphen become "_", so "my
      // card/1" becomes "my_card_1"; an existing card is overwritten.
      val safeName = name.replace(Regex("[^a-zA-Z0-9._-]"), "_")
      File(ContentSync.getCardsDir(context), safeName).writeText(content)
      "ok"
    } catch (e: Exception) {
      "error: ${e.message}"
    }
  }

  @JavascriptInterface
  fun downloadRemoteCard(remoteUrl: String, localName: String): String {
    return try {
      val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
      val req = Request.Builder().url(remoteUrl).build()
      // Blocks the calling thread until a response or a timeout.
      val resp = client.newCall(req).execute()
      if (!resp.isSuccessful) {
        resp.close()
        // Non-2xx replies return the code, e.g. "error: 404", writing nothing.
        return "error: ${resp.code}"
      }
      // Reads the whole body into memory.
      val body = resp.body?.string() ?: return "error: empty"
      val safeName = localName.replace(Regex("[^a-zA-Z0-9._-]"), "_")
      File(ContentSync.getCardsDir(context), safeName).writeText(body)
      "ok"
    } catch (e: Exception) {
      "error: ${e.message}"
    }
  }
}
