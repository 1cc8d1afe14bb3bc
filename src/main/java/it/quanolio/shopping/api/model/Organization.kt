/*
 * Plain data holders for the backend's organization, a session with its token and guest id, and a
 * guest.
 */
package it.quanolio.shopping.api.model

data class Organization(
    val name: String?,
    val email: String?,
    val consentUrl: String?,
    val consentText: String?,
    val changePasswordUrl: String?,
    val profileDeletionText: String?
)

data class Session(val token: String, val guestId: String)

data class Guest(val id: String, val externalId: String?)
