/*
 * Mirrors two remote file lists into app-private storage on a background thread. sync first
 * fetches each list, a JSON array of file names relative to its base URL, and builds the whole
 * download plan. It then downloads the files one by one, reporting progress after each. fetch is
 * the shared blocking OkHttp call and turns a non-success status into an IOException. getCardsDir
 * and listLoadingBackgrounds expose the results to the rest of the app.
 */
package com.pellavex.app.content

import android.content.Context
import com.pellavex.app.R
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/**
 * Downloads the cards and the loading backgrounds from the content site into filesDir.
 */
object ContentSync {
    /**
     * One client is shared by every fetch, so calls reuse its connection pool.
     */
    private val client = OkHttpClient()

    /**
     * Creates the folder on every call, so callers can write into it directly.
     */
    fun getCardsDir(context: Context): File = File(context.filesDir, "cards").apply { mkdirs() }

    /**
     * Not created here; sync creates it only after its list has been read.
     */
    private fun getBackgroundsDir(context: Context): File = File(context.filesDir, "backgrounds")

    fun listLoadingBackgrounds(context: Context): List<File> =
        getBackgroundsDir(context).listFiles()?.filter { it.isFile } ?: emptyList()

    /**
     * Runs on a worker thread: [progress] gets the fraction done and a message after each file,
     * [onDone] runs once at the end, whatever failed on the way.
     */
    fun sync(context: Context, progress: (Float, String) -> Unit, onDone: () -> Unit) {
        Thread {
            try {
                val sources = listOf(
                    Triple(context.getString(R.string.screens_base_url), "cards.json", getCardsDir(context)),
                    Triple(context.getString(R.string.backgrounds_url), "backgrounds.json", getBackgroundsDir(context))
                )
                // (url, target) of every file that the lists name; a list that can't be had is skipped
                val files = sources.flatMap { (base, list, dir) ->
                    try {
                        // Both the list name and its entries are appended to the same base URL, so
                        // they must all be relative to it.
                        val names = JSONArray(String(fetch(base + list)))
                        dir.mkdirs()
                        (0 until names.length()).map { i ->
                            val name = names.getString(i)
                            // Any character other than a letter, digit, dot, underscore or hyphen
                            // becomes "_" in the local name, so "../x" is saved as ".._x" inside
                            // dir. The URL keeps the raw name.
                            base + name to File(dir, name.replace(Regex("[^a-zA-Z0-9._-]"), "_"))
                        }
                    } catch (e: Exception) {
                        // A list that fails is reported at fraction 0 so its message still reaches
                        // the caller.
                        progress(0f, "Could not read $list: ${e.message}")
                        emptyList()
                    }
                }
                files.forEachIndexed { i, (url, target) ->
                    val message = try {
                        // Overwrites an earlier copy. Files not named in the list are left
                        // untouched.
                        target.writeBytes(fetch(url))
                        "Downloaded ${target.name}"
                    } catch (e: Exception) {
                        "Skipped ${target.name}: ${e.message}"
                    }
                    // The fraction is taken over all planned files from both lists: 3 files give
                    // 1/3, 2/3 and 1. With no files, nothing is reported here.
                    progress((i + 1f) / files.size, message)
                }
            } finally {
                // The finally block makes onDone run once even if building the plan throws.
                onDone()
            }
        }.start()
    }

    private fun fetch(url: String): ByteArray {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            return response.body!!.bytes()
        }
    }
}
