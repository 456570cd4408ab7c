/*
 * Compares the version code in a remotely hosted JSON with the installed app's and reports the
 * outcome as text. checkForUpdate fetches and parses the JSON into VersionInfo on a new thread and
 * calls onResult from that thread, so UI callers must switch threads. canInstallPackages checks
 * install permission separately.
 */
package com.pellavex.app.update

import android.content.Context
import android.os.Build
import com.pellavex.app.R
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request

object UpdateChecker {
    private val client = OkHttpClient()
    private val gson = Gson()

    /**
     * Fetches the version metadata JSON on a background thread, compares its versionCode
     * with the installed one and reports the outcome through [onResult].
     */
    fun checkForUpdate(context: Context, onResult: (String) -> Unit) {
        // On success onResult can fire twice: first the version status, then a note if a content
        // manifest URL is present.
        Thread {
            try {
                val url = context.getString(R.string.update_check_url)
                val request = Request.Builder().url(url).build()
                val response = client.newCall(request).execute()
                if (!response.isSuccessful) {
                    response.close()
                    onResult("Update check failed: ${response.code}")
                    return@Thread
                }
                val body = response.body?.string() ?: ""
                // An empty body makes fromJson return null, and the non-null declared type then
                // throws, which the catch below reports.
                val info: VersionInfo = gson.fromJson(body, VersionInfo::class.java)

                val pkgInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val currentCode = pkgInfo.longVersionCode

                // The Int code widens to Long; remote 2 against installed 1 reports an update,
                // while equal codes report up to date.
                if (info.versionCode > currentCode) {
                    onResult("Update available: ${info.versionName}. Notes: ${info.notes ?: "None"}")
                } else {
                    onResult("App is up to date (${info.versionName}).")
                }

                info.contentManifestUrl?.let {
                    onResult("Content manifest available for sync.")
                }
            } catch (e: Exception) {
                onResult("Update check error: ${e.message}")
            }
        }.start()
    }

    /**
     * Whether the app may request package installs; always true below Android O.
     */
    fun canInstallPackages(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.packageManager.canRequestPackageInstalls()
        } else true
    }
}
