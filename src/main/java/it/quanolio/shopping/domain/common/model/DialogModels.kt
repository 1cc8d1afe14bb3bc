/*
 * Describes dialogs as states: a Shown alert with its type, texts and button configs, a progress
 * Shown, and one Dismissed object that closes either kind.
 */
package it.quanolio.shopping.domain.common.model

/** Tells which dialog a button press came from. */
interface DialogType

object DefaultDialogType : DialogType

enum class DialogButtonType { Positive, Negative }

sealed class DialogButtonConfig {
    data class Shown(val text: String) : DialogButtonConfig()

    object Hidden : DialogButtonConfig()
}

sealed interface AlertDialogState {
    /**
     * The positive button config must always be given; the negative one defaults to Hidden, and
     * the title and message default to null.
     */
    data class Shown(
        val type: DialogType,
        val positiveButtonConfig: DialogButtonConfig,
        val negativeButtonConfig: DialogButtonConfig = DialogButtonConfig.Hidden,
        val title: String? = null,
        val message: String? = null
    ) : AlertDialogState
}

sealed interface ProgressDialogState {
    object Shown : ProgressDialogState
}

object Dismissed : AlertDialogState, ProgressDialogState
