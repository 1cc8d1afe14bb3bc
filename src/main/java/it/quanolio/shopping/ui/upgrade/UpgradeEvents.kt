package it.quanolio.shopping.ui.upgrade

import it.quanolio.shopping.domain.common.model.DialogButtonType
import it.quanolio.shopping.domain.common.model.DialogType

enum class UpgradeDialogs : DialogType { TERMS, SIGN_OUT_CONFIRMATION }

sealed class UpgradeViewEvents {
    object SignUpClicked : UpgradeViewEvents()

    object AlreadyUpgradedClicked : UpgradeViewEvents()

    object SignOutClicked : UpgradeViewEvents()

    class DialogButtonClicked(type: DialogType, buttonType: DialogButtonType) : UpgradeViewEvents() {
        val dialogType = type
        val dialogButtonType = buttonType
    }
}
