package it.quanolio.shopping.ui.rows.types.games.screen

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider

/** Tells the game's view model when the game page has loaded or failed. */
internal class HtmlWebViewClient(htmlContent: String, private val activity: GameScreenActivity) : WebViewClient() {
    private val viewModel
        get() = ViewModelProvider(activity)[GameScreenViewModel::class.java]

    override fun onPageFinished(view: WebView, url: String?) {
        viewModel.onViewEvent(GameScreenUiEvent.GameLoaded)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) viewModel.onViewEvent(GameScreenUiEvent.GameError)
    }
}
