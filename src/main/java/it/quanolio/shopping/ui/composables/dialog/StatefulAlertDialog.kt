/*
 * Turns an AlertDialogState into a Material alert dialog. The title, the message and each button
 * appear only when the state supplies them. A press reports the dialog's type together with the
 * pressed button's type.
 */
package it.quanolio.shopping.ui.composables.dialog

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import it.quanolio.shopping.domain.common.model.AlertDialogState
import it.quanolio.shopping.domain.common.model.DialogButtonConfig
import it.quanolio.shopping.domain.common.model.DialogButtonType
import it.quanolio.shopping.domain.common.model.DialogType
import it.quanolio.shopping.domain.common.model.Dismissed

/** Shows the state's dialog until one of its buttons is pressed, then reports which one. */
@Composable
fun StatefulAlertDialog(initialState: AlertDialogState, onButtonClick: (DialogType, DialogButtonType) -> Unit) {
    // The local copy is keyed on initialState. Recompositions with an equal state keep it, and a
    // different state from the caller replaces it. This is what lets a press hide the dialog
    // before the caller's own state changes.
    var state by remember(initialState) { mutableStateOf(initialState) }
    // Any state other than Shown draws nothing.
    val shown = state as? AlertDialogState.Shown ?: return
    val button = @Composable { config: DialogButtonConfig, type: DialogButtonType ->
        if (config is DialogButtonConfig.Shown) {
            // The local state becomes Dismissed before the callback, so the dialog leaves on the
            // next recomposition even if the caller keeps passing the same Shown state.
            TextButton(onClick = {
                state = Dismissed
                onButtonClick(shown.type, type)
            }) { Text(config.text) }
        }
    }
    // onDismissRequest does nothing, so back or a tap outside does not close the dialog; only a
    // shown button does. A button config that is not Shown leaves its slot empty.
    AlertDialog(
        onDismissRequest = {},
        title = shown.title?.let { { Text(it) } },
        text = shown.message?.let { { Text(it) } },
        confirmButton = { button(shown.positiveButtonConfig, DialogButtonType.Positive) },
        dismissButton = { button(shown.negativeButtonConfig, DialogButtonType.Negative) }
    )
}
