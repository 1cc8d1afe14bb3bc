package it.quanolio.shopping.ui.composables.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import it.quanolio.shopping.R
import it.quanolio.shopping.util.L10n

@Composable
fun CloseButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The icon's content description is the localized close string, so screen readers announce the
    // button.
    IconButton(onClick = onClick, modifier = modifier) { Icon(Icons.Default.Close, contentDescription = L10n(R.string.close)) }
}

/** A grey area stands in while the image loads or when it cannot be loaded. */
@Composable
fun ErrorHandlingImageComposable(modifier: Modifier, imageUrl: String?, aspectRatio: Float) {
    // The aspect ratio is added on top of the caller's modifier, so the image keeps that shape at
    // any width. For example, 320 dp wide with ratio 1.6 gives 200 dp tall. Crop fills that box,
    // cutting off the overflow.
    AsyncImage(
        model = imageUrl,
        contentDescription = null,
        modifier = modifier.aspectRatio(aspectRatio),
        contentScale = ContentScale.Crop,
        placeholder = ColorPainter(Color.LightGray),
        error = ColorPainter(Color.LightGray)
    )
}

class RowRewardCardConfig(val title: String, val subtitle: String) {
    companion object {
        fun getTestData() = RowRewardCardConfig("Free coffee", "100 points")
    }
}

@Composable
fun ItemCardView(modifier: Modifier, config: RowRewardCardConfig) {
    Card(modifier = modifier) {
        Column(Modifier.padding(12.dp)) {
            Text(config.title, fontWeight = FontWeight.Bold)
            Text(config.subtitle)
        }
    }
}

/**
 * Enabled is the only subclass, so the when in QuanolioButton has a single branch.
 */
sealed class QuanolioButtonState {
    class Enabled(val title: String, val onClick: () -> Unit) : QuanolioButtonState()
}

@Composable
fun QuanolioButton(buttonState: QuanolioButtonState, modifier: Modifier) {
    when (buttonState) {
        is QuanolioButtonState.Enabled -> Button(onClick = buttonState.onClick, modifier = modifier) { Text(buttonState.title) }
    }
}
