/*
 * Colour constants and QuanolioTheme. The theme is a Material light colour scheme whose primary
 * colour is appBarBackground; every other colour keeps its lightColors default.
 */
package it.quanolio.shopping.ui.composables.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val black = Color(0xFF111111)
val medium = Color(0xFF6B6B6B)
val appBarBackground = Color(0xFF1B3A6B)

@Composable
fun QuanolioTheme(content: @Composable () -> Unit) {
    MaterialTheme(colors = lightColors(primary = appBarBackground), content = content)
}
