/*
 * Shows a static about page as a full-screen column: title, description, a public-domain notice
 * from resources, two buttons that open URLs from string resources through any app handling
 * ACTION_VIEW, and a Done button pinned to the bottom that leaves the screen by popping the
 * navigation back stack.
 */
package com.pellavex.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.pellavex.app.R

@Composable
fun AboutScreen(navController: NavController) {
    val context = LocalContext.current
    // fillMaxSize gives the column the whole height, so the weighted spacer below has room to push
    // Done to the bottom; children sit 10dp apart and left-aligned.
    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        Text("About PellaVex", style = MaterialTheme.typography.headlineMedium)
        Text("Official free app for the Public Domain PellaVex system and library.")
        Text("Mechanics are referred to as Instructions.")
        // Empty Text entries add blank gaps on top of the 10dp spacing.
        Text("")
        Text(context.getString(R.string.public_domain_notice))
        Text("")
        // The URL is read from resources only when the button is clicked, not during composition.
        Button(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.main_site_url)))) }) { Text(stringResource(R.string.open_official_site)) }
        Button(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.library_url)))) }) { Text(stringResource(R.string.open_libgen)) }
        Text("Reference: Public Domain Project")
        // Weight 1f takes all leftover vertical space below the content.
        Spacer(Modifier.weight(1f))
        // Returns to whichever destination opened this screen.
        Button(onClick = { navController.popBackStack() }) { Text(stringResource(R.string.done)) }
    }
}
