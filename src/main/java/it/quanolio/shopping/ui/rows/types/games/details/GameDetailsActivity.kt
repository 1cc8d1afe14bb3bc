/*
 * Shows a full-screen details page for a game item received as a serialized string, and opens the
 * game screen when its button is pressed. The string goes from createIntent into an intent extra,
 * and from there into the view model's constructor parameters. The view model exposes a state flow
 * that the composables collect and draw. Pause, resume and button-click events go back to the view
 * model through onViewEvent, and each OpenGame navigation event it emits starts
 * GameScreenActivity.
 */
package it.quanolio.shopping.ui.rows.types.games.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import it.quanolio.shopping.factory.strategies.ui.uistrategy.topbars.TopBarConfig
import it.quanolio.shopping.sdk.models.Media
import it.quanolio.shopping.sdk.models.Urls
import it.quanolio.shopping.ui.composables.common.CloseButton
import it.quanolio.shopping.ui.composables.common.QuanolioButton
import it.quanolio.shopping.ui.composables.common.QuanolioButtonState
import it.quanolio.shopping.ui.composables.common.ErrorHandlingImageComposable
import it.quanolio.shopping.ui.composables.common.ItemCardView
import it.quanolio.shopping.ui.composables.common.RowRewardCardConfig
import it.quanolio.shopping.ui.composables.theme.QuanolioTheme
import it.quanolio.shopping.ui.composables.theme.black
import it.quanolio.shopping.ui.composables.theme.medium
import it.quanolio.shopping.ui.navigation.observeNavigationEvents
import it.quanolio.shopping.ui.rows.types.games.screen.GameScreenActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class GameDetailsActivity : AppCompatActivity() {

    /**
     * Built lazily on first access, so the intent is read only then; Koin passes the extra, which
     * is null when it is missing, as the view model's parameter.
     */
    private val viewModel: GameDetailsViewModel by viewModel {
        parametersOf(intent.getStringExtra(SERIALIZED_ITEM))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TopBarConfig.configFullScreen(this@GameDetailsActivity)

            QuanolioTheme {
                ScreenContent(viewModel)
            }
        }

        // Observe navigation
        observeNavigationEvents(this, viewModel) { destination ->
            when (destination) {
                is GameDetailsDestinations.OpenGame -> {
                    // Forwards the serialized item carried by the event as the game screen's own
                    // extra, so the game screen receives the same string this activity was started
                    // with.
                    startActivity(GameScreenActivity.createIntent(this, destination.serializedItem))
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Reports the lifecycle change to the view model, paired with the resume event below, so
        // it can track whether the screen is visible.
        viewModel.onViewEvent(GameDetailsUiEvent.OnPause)
    }

    override fun onResume() {
        super.onResume()
        viewModel.onViewEvent(GameDetailsUiEvent.OnResume)
    }

    @Preview
    @Composable
    private fun GameDetailsPreview() {
        // The preview media has empty URLs, so no image loads, and its 15 by 10 size gives an
        // aspect ratio of 1.5.
        val media = Media().apply {
            urls = Urls("", "", "", "")
            width = 15
            height = 10

        }
        val config = RowRewardCardConfig.getTestData()
        // Calls the state-based overload directly, so the preview needs no view model or Koin
        // setup.
        ScreenContent(GameDetailsState(
            image = media,
            titleText = "Spin the wheel",
            expiresText = "Expires on September 30, 2022",
            descriptionText = "Spin the wheel and win a selection of rewards.",
            itemCard = config,
            buttonText = "button",
        ))
    }

    @Composable
    private fun ScreenContent(
        viewModel: GameDetailsViewModel
    ) {
        // collectAsState subscribes to the view model's state flow, and each new value recomposes
        // the stateless overload with the latest state.
        val uiState by viewModel.uiState.collectAsState()
        ScreenContent(
            state = uiState
        )
    }

    @Composable
    private fun ScreenContent(
        state: GameDetailsState
    ) {
        // The column fills the screen and scrolls vertically; the Box declared after it is drawn
        // on top, so the action button overlays this content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The aspect ratio is width divided by height as a float, for example 300 by 200 gives
            // 1.5, so the image keeps the media's proportions at full width.
            ErrorHandlingImageComposable(
                modifier = Modifier.fillMaxWidth(),
                imageUrl = state.image.urls.mobile,
                aspectRatio = state.image.width.toFloat() / state.image.height
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                modifier = Modifier.padding(horizontal = 16.dp),
                text = state.titleText,
                color = black,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                modifier = Modifier.padding(horizontal = 16.dp),
                text = state.expiresText,
                color = medium,
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                modifier = Modifier.padding(horizontal = 16.dp),
                text = state.descriptionText,
                color = black,
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
            )
            // The item card and its spacers appear only when the state has a card, shown at half
            // the screen width.
            state.itemCard?.let {
                Spacer(modifier = Modifier.height(24.dp))
                ItemCardView(
                    modifier = Modifier
                        .fillMaxWidth(0.5f)
                        .padding(horizontal = 16.dp),
                    config = it
                )
                // This extra space lets the scrolled content move clear of the button pinned at
                // the bottom, but it is added only when a card is present.
                Spacer(modifier = Modifier.height(100.dp))
            }

        }

        // Overlay layer, inset 22dp: the close button sits at the top end and the action button at
        // the bottom center.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(22.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            CloseButton(
                modifier = Modifier
                    .align(Alignment.TopEnd)
            ) {
                // Closes this activity directly, without sending an event to the view model.
                finish()
            }
            Box(
                modifier = Modifier.align(Alignment.BottomCenter),
                contentAlignment = Alignment.TopStart
            ) {
                // The button is always enabled; a click only sends OpenGameClicked, and any
                // navigation comes back through the observer registered in onCreate.
                QuanolioButton(
                    buttonState = QuanolioButtonState.Enabled(
                        title = state.buttonText,
                        onClick =  { viewModel.onViewEvent(GameDetailsUiEvent.OpenGameClicked) }
                    ),
                    modifier = Modifier
                        .fillMaxWidth(),
                )
            }
        }

    }

    companion object {
        private const val SERIALIZED_ITEM = "serialized_item"
        /**
         * The extra key is private, so this is the only shown way to build an intent that carries
         * the serialized item this screen expects.
         */
        fun createIntent(context: Context, itemSerialized: String): Intent {
            return Intent(context, GameDetailsActivity::class.java)
                .apply {
                    putExtra(SERIALIZED_ITEM, itemSerialized)
                }
        }
    }
}
