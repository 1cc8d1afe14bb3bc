/*
 * The presenter, interactor and routing behind the profile buttons. On attach, the presenter
 * subscribes to the view's ProfileButtonsUiEvent stream and maps each event to a routing call, an
 * analytics log, a dialog or an API request. Requests run on the io scheduler and report back on
 * the main thread. Deletion takes two steps: the dialog message is loaded and shown with its
 * button disabled, then typed text that matches the confirmation word enables the button.
 */
package it.quanolio.shopping.ui.more.settings.buttons

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.mateuszkoslacz.moviper.base.interactor.BaseRxInteractor
import com.mateuszkoslacz.moviper.base.presenter.BaseRxPresenter
import com.mateuszkoslacz.moviper.iface.view.ViperView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.quanolio.shopping.R
import it.quanolio.shopping.api.errors.networkError
import it.quanolio.shopping.api.quanolio.IQuanolioApi
import it.quanolio.shopping.auth.AuthFacade
import it.quanolio.shopping.auth.IAuthFacadeAdapter
import it.quanolio.shopping.factory.AppStrategiesFactory
import it.quanolio.shopping.repository.IOrganizationRepository
import it.quanolio.shopping.ui.more.settings.UpdateToastType
import it.quanolio.shopping.util.L10n
import it.quanolio.shopping.util.events.AnalyticsEvent
import it.quanolio.shopping.util.events.IEventsLogger
import it.quanolio.shopping.util.subscribeSafe
import java.lang.ref.WeakReference
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Clicks and confirmations from the profile buttons. ConfirmationTextChanged carries the full text
 * typed in the delete dialog.
 */
sealed class ProfileButtonsUiEvent {
    object ChangePasswordClicked : ProfileButtonsUiEvent()
    object RequestArchiveClicked : ProfileButtonsUiEvent()
    object DeleteProfileClicked : ProfileButtonsUiEvent()
    object DataSharingClicked : ProfileButtonsUiEvent()
    object SignOutClicked : ProfileButtonsUiEvent()
    object DeleteProfileConfirmed : ProfileButtonsUiEvent()
    object RequestArchiveConfirmed : ProfileButtonsUiEvent()
    data class ConfirmationTextChanged(val text: String) : ProfileButtonsUiEvent()
}

class ProfileButtonsPresenter :
    BaseRxPresenter<ProfileButtonsContract.View, ProfileButtonsContract.Interactor, ProfileButtonsContract.Routing>(),
    KoinComponent {
    private val organizationRepository: IOrganizationRepository by inject()

    override fun createInteractor() = ProfileButtonsContract.Module.interactor()

    override fun createRouting() = ProfileButtonsContract.Module.routing()

    override fun attachView(view: ProfileButtonsContract.View) {
        super.attachView(view)
        // The view passed in is captured by these handlers for as long as the subscription lives.
        addSubscription(view.uiEvents.subscribeSafe { event ->
            when (event) {
                ProfileButtonsUiEvent.ChangePasswordClicked -> routing.goToChangePassword()
                ProfileButtonsUiEvent.DataSharingClicked -> routing.goToDataSharing()
                ProfileButtonsUiEvent.DeleteProfileClicked -> showDeleteDialog(view)
                is ProfileButtonsUiEvent.ConfirmationTextChanged ->
                    view.setProfileDeleteDialogButtonState(event.text == interactor.confirmationString)
                ProfileButtonsUiEvent.DeleteProfileConfirmed -> deleteProfile(view)
                ProfileButtonsUiEvent.SignOutClicked -> {
                    // The signing-out dialog appears before signOut runs.
                    view.showSigningOutDialog()
                    interactor.signOut()
                }
                ProfileButtonsUiEvent.RequestArchiveClicked -> {
                    interactor.logRequestArchiveClicked()
                    view.showRequestArchiveDialog()
                }
                ProfileButtonsUiEvent.RequestArchiveConfirmed -> {
                    interactor.logRequestArchiveSend()
                    // The archive request mail is addressed to the loaded organization's email.
                    routing.goToRequestArchive(organizationRepository.organization?.email.orEmpty())
                }
            }
        })
    }

    /** Delete stays disabled until the confirmation word is typed. */
    private fun showDeleteDialog(view: ProfileButtonsContract.View) {
        interactor.logDeleteProfileClicked()
        // Either the remote deletion text or the local template filled with the organization's
        // name. Both are Singles, so the same chain below handles either one.
        val message = if (interactor.shouldLoadDeletionText) interactor.profileDeleteDialogMessageRemote
        else Single.just(view.context.getString(R.string.delete_profile_message, interactor.orgName))
        // showLoading runs on subscribe and hideLoading runs in doFinally, so the spinner goes
        // away on success, on error and on disposal. The dialog opens with its delete button
        // disabled until a matching ConfirmationTextChanged arrives.
        addSubscription(message
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.showLoading() }
            .doFinally { view.hideLoading() }
            .subscribeSafe(
                doOnSuccess = {
                    view.showProfileDeleteDialog(it)
                    view.setProfileDeleteDialogButtonState(false)
                },
                doOnError = { view.showError(it.networkError.message) }
            ))
    }

    private fun deleteProfile(view: ProfileButtonsContract.View) {
        // On subscribe, an updating toast is shown. On success, a success toast and the
        // confirmation dialog follow; on failure, an error toast and the network error message.
        addSubscription(interactor.deleteProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.showUpdateToast(UpdateToastType.UPDATING, R.string.deleting_profile) }
            .subscribe({
                view.showUpdateToast(UpdateToastType.SUCCESS, R.string.profile_deleted)
                view.showProfileDeleteConfirmationDialog()
            }, {
                view.showUpdateToast(UpdateToastType.ERROR, R.string.profile_not_deleted)
                view.showError(it.networkError.message)
            }))
    }
}

class ProfileButtonsInteractor : BaseRxInteractor(), ProfileButtonsContract.Interactor, KoinComponent {
    private val api: IQuanolioApi by inject()
    private val organizationRepository: IOrganizationRepository by inject()
    private val authFacadeAdapter: IAuthFacadeAdapter by inject()
    private val eventLogger: IEventsLogger by inject()

    /**
     * A getter, so each read builds a new organization request. A null deletion text becomes
     * empty.
     */
    override val profileDeleteDialogMessageRemote: Single<String>
        get() = api.getOrganization().map { it.profileDeletionText.orEmpty() }
    /**
     * Read from the app strategy on each access; it decides whether showDeleteDialog loads the
     * remote text.
     */
    override val shouldLoadDeletionText: Boolean
        get() = AppStrategiesFactory.instance.profileSettingsStrategy.loadDeletionText
    /**
     * Falls back to the localized the_mall string when no organization is loaded.
     */
    override val orgName: String
        get() = organizationRepository.organization?.name ?: L10n(R.string.the_mall)
    /**
     * The localized delete string that the user must type to confirm.
     */
    override val confirmationString: String
        get() = L10n(R.string.delete)

    /**
     * Deletes the signed-in guest, read by id at call time.
     */
    override fun deleteProfile() = api.deleteGuest(AuthFacade.guestId.orEmpty())

    override fun signOut() = authFacadeAdapter.logOutAndRestart()

    override fun logDeleteProfileClicked() = eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.DELETE_PROFILE_CLICKED)

    override fun logRequestArchiveClicked() = eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.REQUEST_ARCHIVE_CLICKED)

    override fun logRequestArchiveSend() = eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.REQUEST_ARCHIVE_SEND)
}

/** Opens the organization's pages in a browser and the archive request in a mail app. */
class ProfileButtonsRouting : ProfileButtonsContract.Routing, KoinComponent {
    private val organizationRepository: IOrganizationRepository by inject()
    /**
     * A weak reference, so the routing does not keep the view's context alive after the screen is
     * gone. attach sets it and detach clears it.
     */
    private var context: WeakReference<Context>? = null

    override val relatedContext: Context?
        get() = context?.get()
    /**
     * False once detached, or once the context has been garbage-collected.
     */
    override val isContextAttached: Boolean
        get() = relatedContext != null

    override fun attach(view: ViperView) {
        context = WeakReference(view.context)
    }

    override fun detach(retainInstance: Boolean) {
        context = null
    }

    /**
     * The change-password and consent links come from the cached organization and open in whatever
     * app handles ACTION_VIEW.
     */
    override fun goToChangePassword() = open(Intent(Intent.ACTION_VIEW, Uri.parse(organizationRepository.organization?.changePasswordUrl.orEmpty())))

    override fun goToDataSharing() = open(Intent(Intent.ACTION_VIEW, Uri.parse(organizationRepository.organization?.consentUrl.orEmpty())))

    /**
     * ACTION_SENDTO with a mailto URI is handled only by mail apps, which open with the address
     * filled in.
     */
    override fun goToRequestArchive(email: String) = open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))

    /**
     * Starts the intent only when the attached context is an Activity; otherwise the call does
     * nothing.
     */
    private fun open(intent: Intent) {
        (relatedContext as? Activity)?.startActivity(intent)
    }
}
