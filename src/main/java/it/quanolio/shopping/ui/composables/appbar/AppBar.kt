/*
 * Compose top-bar pieces. QuanolioTopAppBar draws a titled bar whose navigation icon comes from an
 * AppBarButtonConfig. setContentWithTopAppBar makes an activity's whole content a themed Scaffold,
 * with the given top bar above padded screen content.
 */
package it.quanolio.shopping.ui.composables.appbar

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import it.quanolio.shopping.ui.composables.theme.QuanolioTheme

sealed class AppBarButtonConfig {
    class Shown(val icon: ImageVector, val onClick: () -> Unit) : AppBarButtonConfig()

    object Hidden : AppBarButtonConfig()
}

@Composable
fun QuanolioTopAppBar(title: String, background: Color, navigationAction: AppBarButtonConfig) {
    // A Hidden config maps to a null navigationIcon, so the bar has no icon slot. The icon has no
    // content description. Title and icon are drawn white on the given background.
    TopAppBar(
        title = { Text(title) },
        backgroundColor = background,
        contentColor = Color.White,
        navigationIcon = (navigationAction as? AppBarButtonConfig.Shown)?.let { action ->
            { IconButton(onClick = action.onClick) { Icon(action.icon, contentDescription = null) } }
        }
    )
}

fun ComponentActivity.setContentWithTopAppBar(topBar: @Composable () -> Unit, content: @Composable () -> Unit) {
    setContent {
        QuanolioTheme {
            // The Scaffold's inner padding keeps the content from lying under the top bar.
            Scaffold(topBar = topBar) { padding -> Box(Modifier.padding(padding)) { content() } }
        }
    }
}
