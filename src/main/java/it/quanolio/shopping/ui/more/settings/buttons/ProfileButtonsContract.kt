/*
 * Declares the VIPER contract for the profile buttons screen: a View, a Routing, an Interactor and
 * a Module that supplies default implementations. The View reports user actions as an observable
 * stream and accepts commands for dialogs, loading, errors and update toasts. Routing handles
 * navigation, and the Interactor covers sign-out, profile deletion, texts and logging.
 */
package it.quanolio.shopping.ui.more.settings.buttons

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.mateuszkoslacz.moviper.iface.view.ViperView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import it.quanolio.shopping.ui.base.BaseModule
import it.quanolio.shopping.ui.more.settings.UpdateToastView
import com.mateuszkoslacz.moviper.iface.interactor.ViperRxInteractor
import com.mateuszkoslacz.moviper.iface.routing.ViperRxRouting

interface ProfileButtonsContract {

    class Module {
        /**
         * The elvis does not store the new object, so while the inherited field is null each call
         * returns a fresh ProfileButtonsInteractor or ProfileButtonsRouting.
         */
        companion object : BaseModule<Interactor, Routing>() {
            override fun interactor(): Interactor = interactor ?: ProfileButtonsInteractor()
            override fun routing(): Routing = routing ?: ProfileButtonsRouting()
        }
    }

    interface View : ViperView, UpdateToastView {
        /**
         * Every tap and dialog action the view can raise arrives through this single stream as a
         * ProfileButtonsUiEvent.
         */
        val uiEvents: Observable<ProfileButtonsUiEvent>
        override fun getContext(): Context
        val args: Bundle?
        fun showError(message: String)
        fun showLoading()
        fun hideLoading()
        fun showProfileDeleteConfirmationDialog()
        fun showProfileDeleteDialog(deleteProfileDialogMessage: String)
        fun showRequestArchiveDialog()
        fun showSigningOutDialog()
        fun setProfileDeleteDialogButtonState(enabled: Boolean)
    }

    interface Routing : ViperRxRouting<Activity> {
        fun goToChangePassword()
        fun goToDataSharing()
        fun goToRequestArchive(email: String)
        /**
         * The context here is nullable, and isContextAttached lets callers check for a usable
         * context before navigating.
         */
        val relatedContext: Context?
        val isContextAttached: Boolean
    }

    interface Interactor : ViperRxInteractor {
        fun signOut()
        /**
         * The deletion dialog text comes from a Single. shouldLoadDeletionText tells whether it
         * needs to be fetched at all.
         */
        val profileDeleteDialogMessageRemote: Single<String>
        val shouldLoadDeletionText: Boolean
        val orgName: String
        val confirmationString: String
        fun deleteProfile(): Completable
        fun logDeleteProfileClicked()
        fun logRequestArchiveClicked()
        fun logRequestArchiveSend()
    }
}
