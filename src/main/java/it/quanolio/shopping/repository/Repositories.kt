/*
 * Keeps the signed-in guest as JSON in storage, and loads the organization from the backend once,
 * in the background, when its repository is built.
 */
package it.quanolio.shopping.repository

import com.google.gson.Gson
import io.reactivex.schedulers.Schedulers
import it.quanolio.shopping.api.model.Guest
import it.quanolio.shopping.api.model.Organization
import it.quanolio.shopping.api.quanolio.IQuanolioApi
import it.quanolio.shopping.manager.storage.IStorageManager
import it.quanolio.shopping.util.subscribeSafe

class GuestRepository(private val storage: IStorageManager, private val gson: Gson) : IGuestRepository {
    /**
     * A blank stored string means there is no guest; an unset key also reads as blank, because
     * getString returns an empty string.
     */
    override fun getLocalGuest(): Guest? =
        storage.getString(GUEST_KEY).takeIf { it.isNotBlank() }?.let { gson.fromJson(it, Guest::class.java) }

    /**
     * Null is stored as an empty string, so reads after clearing return null.
     */
    override fun setLocalGuest(guest: Guest?) = storage.saveString(GUEST_KEY, guest?.let { gson.toJson(it) } ?: "")

    private companion object {
        const val GUEST_KEY = "local_guest"
    }
}

interface IOrganizationRepository {
    val organization: Organization?
}

/** Loads the mall's organization from the backend when the app starts. */
class OrganizationRepository(api: IQuanolioApi) : IOrganizationRepository {
    @Volatile
    override var organization: Organization? = null
        private set

    init {
        api.getOrganization().subscribeOn(Schedulers.io()).subscribeSafe(doOnSuccess = { organization = it })
    }
}
