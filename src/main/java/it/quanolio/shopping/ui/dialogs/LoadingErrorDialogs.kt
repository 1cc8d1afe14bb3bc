/*
 * Keeps a screen's loading flag and error-dialog state in StateFlows and draws them in Compose.
 * Callers change the state only through the show and dismiss methods, which replace the flows'
 * values. The two composables collect the flows and recompose with a spinner or a
 * StatefulAlertDialog.
 */
package it.quanolio.shopping.ui.dialogs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import it.quanolio.shopping.R
import it.quanolio.shopping.domain.common.model.AlertDialogState
import it.quanolio.shopping.domain.common.model.DialogButtonConfig
import it.quanolio.shopping.domain.common.model.DialogButtonType
import it.quanolio.shopping.domain.common.model.DialogType
import it.quanolio.shopping.domain.common.model.Dismissed
import it.quanolio.shopping.ui.composables.dialog.StatefulAlertDialog
import it.quanolio.shopping.util.L10n
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The only dialog type this delegate raises, which lets a click handler tell its error dialog
 * apart from others.
 */
enum class ErrorDialogTypes : DialogType { SERVER_ERROR }

/** Loading and error-dialog state of a screen; safe to change from any thread. */
interface ILoadingErrorDialogDelegate {
    val loadingState: StateFlow<Boolean>
    val errorDialogState: StateFlow<AlertDialogState>

    fun showLoading()

    fun dismissLoading()

    fun showErrorDialog(message: String?)

    fun dismissErrorDialog()
}

class LoadingErrorDialogDelegate : ILoadingErrorDialogDelegate {
    override val loadingState = MutableStateFlow(false)
    /**
     * Starts Dismissed, so no dialog shows until showErrorDialog.
     */
    override val errorDialogState = MutableStateFlow<AlertDialogState>(Dismissed)

    override fun showLoading() {
        loadingState.value = true
    }

    override fun dismissLoading() {
        loadingState.value = false
    }

    /** A server error: try again (positive) or close (negative). */
    override fun showErrorDialog(message: String?) {
        // A null message gives a dialog with no body text, because StatefulAlertDialog draws the
        // message only when one is present.
        errorDialogState.value = AlertDialogState.Shown(
            ErrorDialogTypes.SERVER_ERROR,
            DialogButtonConfig.Shown(L10n(R.string.try_again)),
            DialogButtonConfig.Shown(L10n(R.string.close)),
            L10n(R.string.error_occurred),
            message
        )
    }

    override fun dismissErrorDialog() {
        errorDialogState.value = Dismissed
    }
}

@Composable
fun observeErrorDialogEvents(
    delegate: ILoadingErrorDialogDelegate,
    onButtonClick: (DialogType, DialogButtonType) -> Unit
) {
    // Each new flow value becomes a new initialState and resets the dialog's local copy. A button
    // press hides the dialog only locally; the flow keeps holding Shown until dismissErrorDialog
    // runs.
    StatefulAlertDialog(initialState = delegate.errorDialogState.collectAsState().value, onButtonClick = onButtonClick)
}

@Composable
fun observeLoadingEvents(delegate: ILoadingErrorDialogDelegate) {
    // While the flag is true, a centered spinner fills the whole area. Nothing is drawn while it
    // is false.
    if (delegate.loadingState.collectAsState().value) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }
}
