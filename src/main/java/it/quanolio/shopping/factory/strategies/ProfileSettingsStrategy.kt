/*
 * Two boolean flags for profile settings: hide the email field and load deletion text.
 */
package it.quanolio.shopping.factory.strategies

data class ProfileSettingsStrategy(
    val hideEmailField: Boolean,
    val loadDeletionText: Boolean
)
