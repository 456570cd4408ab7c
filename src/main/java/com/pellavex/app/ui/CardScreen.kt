/*
 * Shows a locally stored HTML card full-screen in a WebView, with a launcher-icon button that
 * returns to the index card. The card file is looked up by name in the directory given by
 * ContentSync.getCardsDir. Link taps are intercepted: http and https links open in an outside
 * activity, and other links become in-app navigation to a "card/<name>" route, which shows this
 * screen again with the new name.
 */
package com.pellavex.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.pellavex.app.R
import com.pellavex.app.content.ContentSync
import java.io.File

@Composable
fun CardScreen(
    navController: NavController,
    name: String
) {
    val context = LocalContext.current
    val file = File(ContentSync.getCardsDir(context), name)

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // If no file matches the name, only the home button is drawn.
        if (file.exists()) {
            // readText decodes as UTF-8, the same encoding passed to loadDataWithBaseURL below.
            val html = file.readText()
            // Keeping the same lambda while these keys stay equal avoids handing AndroidView a new
            // factory on every recomposition.
            val webViewFactory = remember(context, navController, file, html) {
                { ctx: Context ->
                    WebView(ctx).apply {
                        settings.javaScriptEnabled = true
                        settings.allowFileAccess = true
                        settings.allowFileAccessFromFileURLs = false
                        settings.allowUniversalAccessFromFileURLs = false
                        settings.domStorageEnabled = true
                        // Page scripts reach this CardBridge as the global object named Android.
                        addJavascriptInterface(CardBridge(context), "Android")

                        // Handle link navigation
                        webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                                // Returning false for a missing request lets the WebView load the
                                // URL itself.
                                val url = request?.url?.toString() ?: return false
                                // External links (http/https) -> browser
                                if (url.startsWith("http://") || url.startsWith("https://")) {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent)
                                    return true
                                }
                                // Internal card files (relative links) -> navigate in-app
                                val cardName = url.substringAfterLast("/").substringBefore("?")
                                if (cardName.isNotBlank() && !cardName.contains("://")) {
                                    navController.navigate("card/$cardName")
                                    return true
                                }
                                return false
                            }
                        }

                        // Base URL so relative paths resolve against the card's directory
                        val baseUrl = "file://${file.parent}/"
                        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
                    }
                }
            }
            AndroidView(modifier = Modifier.fillMaxSize(), factory = webViewFactory)
        }

        val goHome: () -> Unit = remember(navController) {
            {
                navController.navigate("card/index") {
                    // Popping up to and including any existing index entry keeps repeated home
                    // taps from growing the back stack.
                    popUpTo("card/index") { inclusive = true }
                }
            }
        }

        // Declared after the WebView, so it is drawn on top of it.
        Image(
            painter = painterResource(id = R.mipmap.ic_launcher),
            contentDescription = "Home",
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(16.dp)
                .size(48.dp)
                .clickable(onClick = goHome)
        )
    }
}
