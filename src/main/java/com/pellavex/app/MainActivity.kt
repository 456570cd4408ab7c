/*
 * Hosts the app's Compose screens in a navigation graph that starts at "home", and starts an
 * update check whose message is shown as a long toast. The composition stores its remembered
 * NavHostController in navController, so the options menu built from menuRoutes can navigate to
 * settings or about. onOptionsItemSelected depends on setContent having run first.
 */
package com.pellavex.app

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.pellavex.app.ui.AboutScreen
import com.pellavex.app.ui.CardScreen
import com.pellavex.app.ui.HomeScreen
import com.pellavex.app.ui.SettingsScreen
import com.pellavex.app.ui.theme.PellaVexTheme
import com.pellavex.app.update.UpdateChecker

class MainActivity : ComponentActivity() {
    /**
     * Assigned inside the composition rather than directly in onCreate; the menu handler reads it
     * later.
     */
    private lateinit var navController: NavHostController

    // Options menu entries on the action bar: title to route.
    private val menuRoutes = listOf("Settings" to "settings", "About" to "about")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PellaVexTheme {
                val nav = rememberNavController()
                navController = nav
                NavHost(navController = nav, startDestination = "home") {
                    composable("home") { HomeScreen(nav) }
                    // The card route carries the card name as a path argument, and a missing
                    // argument falls back to the "index" card.
                    composable("card/{name}") { entry -> CardScreen(nav, entry.arguments?.getString("name") ?: "index") }
                    composable("settings") { SettingsScreen(nav) }
                    composable("about") { AboutScreen(nav) }
                }
            }
        }
        // The result arrives on a worker thread.
        UpdateChecker.checkForUpdate(this) { message ->
            runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_LONG).show() }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Each entry's list position becomes both its item id and its order, so the id indexes
        // back into menuRoutes; for example, "About" gets id 1.
        menuRoutes.forEachIndexed { i, (title, _) -> menu.add(Menu.NONE, i, i, title) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ids that are not in menuRoutes go to the default handling. Known ids navigate and
        // consume the selection.
        val route = menuRoutes.getOrNull(item.itemId)?.second ?: return super.onOptionsItemSelected(item)
        navController.navigate(route)
        return true
    }
}
