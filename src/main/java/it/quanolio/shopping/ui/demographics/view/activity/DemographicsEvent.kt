/*
 * Every event the demographics view sends. Positions are zero-based pager indices, and SkipClicked
 * also names the skipped field's key.
 */
package it.quanolio.shopping.ui.demographics.view.activity

import it.quanolio.shopping.ui.common.event.UiEvent

sealed class DemographicsEvent : UiEvent {
    object OnCreateCalled : DemographicsEvent()
    object LastStepNextClicked : DemographicsEvent()
    data class NextClicked(val currentPosition: Int) : DemographicsEvent()
    data class SkipClicked(val key: String, val currentPosition: Int) : DemographicsEvent()
    object DialogSkipClicked : DemographicsEvent()
    object DialogCloseClicked : DemographicsEvent()
    object BackNavigationClicked : DemographicsEvent()
    data class TabSelected(val position: Int) : DemographicsEvent()
    object TryAgainClicked : DemographicsEvent()
    object LogOutClicked : DemographicsEvent()
}
