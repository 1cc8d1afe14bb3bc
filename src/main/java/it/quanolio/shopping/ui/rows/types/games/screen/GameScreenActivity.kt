/*
 * Shows a full-screen HTML game in a JavaScript-enabled WebView. The HTML comes from view model
 * state, and the view model is built from the serialized item string in the launching intent. The
 * close button and the page's GamePlayer.exit() call both send GameExit to the view model. The
 * view model answers with a Close navigation event, which finishes the activity. Pause and resume
 * are forwarded as view events, and error dialogs and loading come from the same view model.
 */
package it.quanolio.shopping.ui.rows.types.games.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import it.quanolio.shopping.factory.strategies.ui.uistrategy.topbars.TopBarConfig
import it.quanolio.shopping.ui.composables.common.CloseButton
import it.quanolio.shopping.ui.composables.theme.QuanolioTheme
import it.quanolio.shopping.ui.dialogs.observeErrorDialogEvents
import it.quanolio.shopping.ui.dialogs.observeLoadingEvents
import it.quanolio.shopping.ui.navigation.observeNavigationEvents
import it.quanolio.shopping.ui.rows.types.games.screen.GameScreenDestinations.Close
import it.quanolio.shopping.ui.rows.types.games.screen.GameScreenUiEvent.DialogButtonClicked
import it.quanolio.shopping.ui.rows.types.games.screen.GameScreenUiEvent.GameExit
import it.quanolio.shopping.ui.rows.types.games.screen.GameScreenUiEvent.OnPause
import it.quanolio.shopping.ui.rows.types.games.screen.GameScreenUiEvent.OnResume
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

internal class GameScreenActivity : AppCompatActivity() {

    /**
     * Koin creates this lazily on first access, so the intent extra is read only then; if the
     * extra is missing, null is passed as the parameter.
     */
    private val viewModel: GameScreenViewModel by viewModel {
        parametersOf(intent.getStringExtra(SERIALIZED_ITEM))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            TopBarConfig.configFullScreen(this)
            QuanolioTheme {
                ScreenContent(viewModel)
            }
        }
    }

    /**
     * Lifecycle changes reach the game only through the view model's handling of these events.
     */
    override fun onPause() {
        super.onPause()
        viewModel.onViewEvent(OnPause)
    }

    override fun onResume() {
        super.onResume()
        viewModel.onViewEvent(OnResume)
    }

    /**
     * Renders the stateless content with fixed sample HTML, with no navigation, dialog or loading
     * observation.
     */
    @Composable
    private fun GameScreenPreview() {
        ScreenContent(state = GameScreenState(htmlContent = "content"))
    }

    @Composable
    private fun ScreenContent(model: GameScreenViewModel) {
        // Collecting as state makes this content recompose each time the view model emits a new
        // state.
        val state = model.uiState.collectAsState().value

        ScreenContent(state)

        // Close is the only destination in the sealed interface, so this when covers every case.
        observeNavigationEvents(model) { destination ->
            when (destination) {
                is Close -> this.finish()
            }
        }
        // Dialog button presses go back to the view model with both the dialog type and the button
        // type.
        observeErrorDialogEvents(model) { dialogType, buttonType ->
            model.onViewEvent(DialogButtonClicked(dialogType, buttonType))
        }
        observeLoadingEvents(model)
    }

    @Composable
    private fun ScreenContent(state: GameScreenState) {

        // The box stays empty until the state carries HTML; the web view appears once htmlContent
        // is non-null.
        Box(modifier = Modifier.fillMaxSize()) {
            // Web View
            if (state.htmlContent != null) ComposeWebView(state.htmlContent)
        }

        // This box is declared after the web view box, so the close button draws on top of the
        // game, inset 22 dp from the top-end corner.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(22.dp)
        ) {
            // Close button
            CloseButton(Modifier.align(Alignment.TopEnd)) {
                // Exiting goes through the view model instead of calling finish, so closing always
                // follows the Close navigation path.
                viewModel.onViewEvent(GameExit)
            }
        }

    }

    @Composable
    private fun ComposeWebView(htmlContent: String) {
        // The factory runs only when the view is first created, and there is no update block, so
        // later htmlContent changes do not reload the page.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    settings.javaScriptEnabled = true
                    webViewClient = HtmlWebViewClient(htmlContent, this@GameScreenActivity)
                    // Page scripts reach this object as GamePlayer; the exit callback runs on the
                    // WebView's JavaScript bridge thread, not the main thread.
                    addJavascriptInterface(
                        GamePlayer { viewModel.onViewEvent(GameExit) },
                        "GamePlayer"
                    )
                    // The HTML string is loaded directly as UTF-8 text, with empty base and
                    // history URLs.
                    loadDataWithBaseURL("", htmlContent, "text/html", "utf-8", "")
                }
            }
        )
    }

    companion object {

        private const val SERIALIZED_ITEM = "serialized_item"

        /**
         * The view model's parameter comes from the extra set here, so the screen needs this
         * intent to receive its item.
         */
        fun createIntent(context: Context, itemSerialized: String) :Intent =
            Intent(context, GameScreenActivity::class.java).apply {
                putExtra(SERIALIZED_ITEM, itemSerialized)
            }

    }

}
