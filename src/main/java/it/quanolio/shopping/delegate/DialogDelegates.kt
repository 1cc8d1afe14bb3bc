/*
 * Turns dialog states into Android dialogs. The alert delegate builds a non-cancelable AlertDialog
 * from a Shown state, adding only the buttons whose config is Shown. The progress delegate keeps
 * at most one loading dialog of its own open. Each delegate holds its current dialog so that the
 * next call can dismiss it.
 */
package it.quanolio.shopping.delegate

import android.app.ProgressDialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import it.quanolio.shopping.R
import it.quanolio.shopping.domain.common.model.AlertDialogState
import it.quanolio.shopping.domain.common.model.DialogButtonConfig
import it.quanolio.shopping.domain.common.model.DialogButtonType
import it.quanolio.shopping.domain.common.model.DialogType
import it.quanolio.shopping.domain.common.model.Dismissed

interface IAlertDialogDelegate {
    fun handleDialogsState(state: AlertDialogState)
}

/** Shows the state's dialog, replacing any shown before, and reports which button closed it. */
class AlertDialogDelegate(
    private val context: Context,
    private val onButtonClick: (DialogType, DialogButtonType) -> Unit = { _, _ -> }
) : IAlertDialogDelegate {
    private var dialog: AlertDialog? = null

    override fun handleDialogsState(state: AlertDialogState) {
        // Dismissing first on every state means a new Shown replaces the old dialog, and Dismissed
        // only closes it.
        dialog?.dismiss()
        dialog = when (state) {
            is AlertDialogState.Shown -> AlertDialog.Builder(context)
                .setTitle(state.title)
                .setMessage(state.message)
                .setCancelable(false)
                .apply {
                    (state.positiveButtonConfig as? DialogButtonConfig.Shown)?.let {
                        // The click reports the state's type, so one callback can tell apart
                        // several dialogs on the same screen.
                        setPositiveButton(it.text) { _, _ -> onButtonClick(state.type, DialogButtonType.Positive) }
                    }
                    (state.negativeButtonConfig as? DialogButtonConfig.Shown)?.let {
                        setNegativeButton(it.text) { _, _ -> onButtonClick(state.type, DialogButtonType.Negative) }
                    }
                }
                .show()
            Dismissed -> null
        }
    }
}

interface ISupportProgressDialogDelegate {
    fun show()

    fun dismiss()
}

class ProgressDialogDelegate(private val context: Context) : ISupportProgressDialogDelegate {
    private var dialog: ProgressDialog? = null

    override fun show() {
        // Repeated show calls leave the open dialog in place, so a single dismiss then closes it.
        if (dialog?.isShowing == true) return
        dialog = ProgressDialog(context).apply {
            setMessage(context.getString(R.string.loading))
            setCancelable(false)
            show()
        }
    }

    override fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
