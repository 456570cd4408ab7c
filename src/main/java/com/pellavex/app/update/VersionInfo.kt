package com.pellavex.app.update

/**
 * Structure for the update metadata JSON.
 * Host this at update_check_url. Example:
 * {
 *   "versionCode": 2,
 *   "versionName": "1.2.0",
 *   "downloadUrl": "https://downloads.example/pub/app-release.aab",
 *   "contentManifestUrl": "https://downloads.example/pub/content.json",
 *   "notes": "Bug fixes & content updates."
 * }
 */
data class VersionInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String?,
    val contentManifestUrl: String?,
    val notes: String?
)
