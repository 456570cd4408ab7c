/*
 * Shows a loading screen while ContentSync.sync runs, then replaces itself with the card index
 * once sync calls its completion callback. Sync progress callbacks switch to the main dispatcher
 * before writing two pieces of Compose state, progress and status. The progress value drives both
 * a gold progress bar and a quill image that slides along it. A background image, picked at random
 * once from the list ContentSync returns, fills the screen behind the bar when that list is not
 * empty.
 */
package com.pellavex.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.pellavex.app.R
import com.pellavex.app.content.ContentSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Expects navController to have a "card/index" destination and a "home" entry on its back stack
 * for the completion navigation.
 */
@Composable
fun HomeScreen(navController: NavController) {
    val ctx = LocalContext.current
    var progress by remember { mutableFloatStateOf(0f) }
    var status by remember { mutableStateOf("Starting...") }

    // Both values are remembered, so the list is read and the random pick made once; progress
    // updates recompose without swapping the background.
    val backgrounds = remember { ContentSync.listLoadingBackgrounds(ctx) }
    // randomOrNull gives null for an empty list, which skips the background image below.
    val randomImage = remember { backgrounds.randomOrNull() }

    val gold = Color(0xFFB0881C)
    val black = Color(0xFF231F20)

    // Start sync when screen appears, then navigate to index
    LaunchedEffect(Unit) {
        // The Unit key never changes, so sync starts once when the screen enters composition
        // rather than on every recomposition.
        ContentSync.sync(
            ctx,
            progress = { p, msg ->
                GlobalScope.launch(Dispatchers.Main) {
                    // Clamping keeps the bar and quill offset in range, so a reported 1.2 becomes
                    // 1.0 and -0.1 becomes 0.0.
                    progress = p.coerceIn(0f, 1f)
                    status = msg
                }
            }
        ) {
            GlobalScope.launch(Dispatchers.Main) {
                navController.navigate("card/index") {
                    // Inclusive popUpTo removes the "home" entry too, so Back from the index does
                    // not return to this loading screen.
                    popUpTo("home") { inclusive = true }
                }
            }
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Fullscreen loading background (if present)
        if (randomImage != null) {
            // Crop scales the image to cover the whole screen, cutting off whatever overflows.
            Image(
                painter = rememberAsyncImagePainter(model = randomImage),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // Progress bar wrapper
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 24.dp, vertical = 40.dp)
                .fillMaxWidth()
                .background(black.copy(alpha = 0.85f))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Bar track + fill
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(32.dp)) {
                // Filled progress (gold)
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .align(Alignment.Center),
                    color = gold,
                    trackColor = black.copy(alpha = 0.4f)
                )
                // Quill “head”
                val quillX = (progress * 260f).dp // approx travel across the bar
                // CenterStart places the quill at the bar's left edge, then the offset moves it by
                // progress × 260 dp, e.g. 130 dp at 0.5, whatever the bar's real width.
                Image(
                    painter = painterResource(id = R.drawable.quill),
                    contentDescription = null,
                    modifier = Modifier
                        .size(28.dp)
                        .align(Alignment.CenterStart)
                        .offset(x = quillX)
                )
            }
        }
    }
}
