/*
 * Draws the settings page as one column: a heading, a donate button, a note that content stays
 * public domain, a fixed version label and a Back button. The composition's Context serves both
 * the support-link lookup and the activity launch, and the NavController's back stack is popped to
 * leave.
 */
package com.pellavex.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.pellavex.app.R

@Composable
fun SettingsScreen(navController: NavController) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Settings", style = MaterialTheme.typography.headlineMedium)

        // Donate — opens the support URL in an external app
        Text("Support the Creator (optional)")
        // The link is read from string resources only when clicked and handed to whichever app
        // handles ACTION_VIEW for that URI.
        Button(onClick = {
            val url = context.getString(R.string.support_url)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        }) { Text("Donate (opens payment provider)") }

        Text("All content remains Public Domain. Support is purely optional and helps with hosting and development.",
            style = MaterialTheme.typography.bodySmall)

        Spacer(Modifier.height(16.dp))

        // App version
        Text("App Version: 1.0.0 (1)")

        // Weight takes all height left over, pinning Back to the bottom; this depends on
        // fillMaxSize giving the column a bounded height.
        Spacer(Modifier.weight(1f))
        Button(onClick = { navController.popBackStack() }) { Text("Back") }
    }
}
