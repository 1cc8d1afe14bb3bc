/*
 * Profile screen events. Demographics carries one answer: the field's key and the current text
 * typed for it.
 */
package it.quanolio.shopping.ui.demographics

import it.quanolio.shopping.ui.common.event.UiEvent

sealed class ProfileUiEvent : UiEvent {
    sealed class ValueChange : ProfileUiEvent() {
        data class Demographics(val key: String, val value: String) : ValueChange()
    }
}
