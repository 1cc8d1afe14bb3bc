/*
 * Two dialog delegates built on AppCompat's AlertDialog. The terms dialog calls back when
 * accepted. The consent dialog takes its body from a Config and its buttons from a list of
 * Actions. Each keeps the dialog from its latest show so that dismiss can close it; dismiss before
 * any show does nothing.
 */
package it.quanolio.shopping.ui.dialogs.privacy

import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import it.quanolio.shopping.R
import it.quanolio.shopping.factory.strategies.ConsentDialogStrategy

interface ITermsDialogDelegate {
    fun show(onAccepted: () -> Unit)

    fun dismiss()
}

/** Asks the user to accept the terms before signing in or up. */
class TermsDialogDelegate(private val context: Context) : ITermsDialogDelegate {
    /**
     * Holds only the dialog from the latest show call, and dismiss closes that one.
     */
    private var dialog: AlertDialog? = null

    override fun show(onAccepted: () -> Unit) {
        // Cancel has no listener, so it closes the dialog without calling onAccepted.
        dialog = AlertDialog.Builder(context)
            .setTitle(R.string.terms_title)
            .setMessage(R.string.terms_message)
            .setPositiveButton(R.string.accept) { _, _ -> onAccepted() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun dismiss() {
        dialog?.dismiss()
    }
}

/**
 * A button's label and what pressing it runs.
 */
class Action(val label: String, val callback: () -> Unit)

class Config(val title: String, val url: String, val consentDialogStrategy: ConsentDialogStrategy)

interface IConsentDialog {
    fun show()

    fun dismiss()
}

/** Shows the consent text, the options the strategy turns on and up to three actions as buttons. */
class ConsentDialog(private val context: Context, private val config: Config) : IConsentDialog {
    private val actions = mutableListOf<Action>()
    private var dialog: AlertDialog? = null

    /**
     * Actions have to be added before show, which reads the list once when it builds the buttons.
     */
    fun add(vararg actions: Action) {
        this.actions += actions
    }

    override fun show() {
        val strategy = config.consentDialogStrategy
        // 16 dp converted to pixels, for example 32 px on a screen with density 2.0. The bottom
        // padding is 0.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, 0)
            // The URL is shown as plain text in a TextView, not as a link.
            addView(TextView(context).apply { text = config.url })
            (strategy.explicitAccept as? ConsentDialogStrategy.ExplicitAccept.Enabled)?.let {
                addView(CheckBox(context).apply { setText(it.textRes) })
            }
            (strategy.dataSharing as? ConsentDialogStrategy.DataSharing.OptIn)?.let {
                addView(CheckBox(context).apply { setText(it.textRes) })
            }
            (strategy.newsLetter as? ConsentDialogStrategy.Newsletter.Enabled)?.let {
                addView(CheckBox(context).apply { setText(it.textRes); isChecked = it.isChecked })
            }
        }
        // Not cancelable, so back or a tap outside does not close it; only a button or dismiss
        // does.
        dialog = AlertDialog.Builder(context).setTitle(config.title).setView(content).setCancelable(false).apply {
            // Buttons follow insertion order: the first action is positive, the second negative,
            // the third neutral. Further actions are kept but get no button.
            actions.getOrNull(0)?.let { action -> setPositiveButton(action.label) { _, _ -> action.callback() } }
            actions.getOrNull(1)?.let { action -> setNegativeButton(action.label) { _, _ -> action.callback() } }
            actions.getOrNull(2)?.let { action -> setNeutralButton(action.label) { _, _ -> action.callback() } }
        }.show()
    }

    override fun dismiss() {
        dialog?.dismiss()
    }
}
