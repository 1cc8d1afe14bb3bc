/*
 * Describes how a consent dialog is configured through three independent choices: an explicit
 * accept checkbox, third-party data sharing, and a newsletter option. Each choice is a sealed
 * class, and its enabled or opt-in variant carries a string resource. The companion builds a
 * mutable instance from these choices.
 */
package it.quanolio.shopping.factory.strategies

import it.quanolio.shopping.R

import org.koin.core.component.KoinComponent

interface ConsentDialogStrategy {
    var explicitAccept: ExplicitAccept
    var dataSharing: DataSharing
    var newsLetter: Newsletter

    sealed class ExplicitAccept {
        data class Enabled(val textRes: Int = R.string.privacy_accept_checkbox) : ExplicitAccept()

        object Disabled : ExplicitAccept()
    }

    sealed class DataSharing {
        data class OptIn(val textRes: Int = R.string.allow_third_party_button) : DataSharing()

        object OptOut : DataSharing()
    }

    sealed class Newsletter {
        /**
         * Unlike the other enabled variants, this one has no default text resource and also
         * carries a checked flag.
         */
        data class Enabled(val textRes: Int, val isChecked: Boolean) : Newsletter()

        object Disabled : Newsletter()
    }

    companion object : KoinComponent {
        /**
         * Every argument defaults to the Disabled or OptOut variant, so calling get() with no
         * arguments turns off all three settings.
         */
        fun get(
            explicitAccept: ExplicitAccept = ExplicitAccept.Disabled,
            dataSharing: DataSharing = DataSharing.OptOut,
            newsLetter: Newsletter = Newsletter.Disabled
        ): ConsentDialogStrategy =
            object : ConsentDialogStrategy {
                override var explicitAccept: ExplicitAccept = explicitAccept
                override var dataSharing: DataSharing = dataSharing
                override var newsLetter: Newsletter = newsLetter
            }
    }
}
