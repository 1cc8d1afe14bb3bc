/*
 * Shows the profile settings options as a RecyclerView list and turns every tap and dialog action
 * into a ProfileButtonsUiEvent pushed onto uiEvents. The list is built once in onViewCreated, and
 * the data-sharing item is appended only when the tracker reports sharesData. The three dialogs
 * each emit their own event from the positive button. The delete dialog is stored so its button
 * can later be enabled or disabled, which means showProfileDeleteDialog must run before
 * setProfileDeleteDialogButtonState. Loading and signing-out share one progress dialog delegate.
 */
package it.quanolio.shopping.ui.more.settings.buttons

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.PublishSubject
import org.koin.java.KoinJavaComponent
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import it.quanolio.shopping.R
import it.quanolio.shopping.auth.AuthFacade
import it.quanolio.shopping.delegate.AlertDialogDelegate
import it.quanolio.shopping.delegate.ISupportProgressDialogDelegate
import it.quanolio.shopping.delegate.ProgressDialogDelegate
import it.quanolio.shopping.domain.common.model.AlertDialogState
import it.quanolio.shopping.domain.common.model.DefaultDialogType
import it.quanolio.shopping.domain.common.model.DialogButtonConfig
import it.quanolio.shopping.factory.strategies.tracking.IAggregateTracker
import it.quanolio.shopping.ui.more.OptionListItem
import it.quanolio.shopping.ui.more.OptionListItemsAdapter
import it.quanolio.shopping.ui.more.settings.ToastViperFragment

class ProfileButtonsFragment : ToastViperFragment<ProfileButtonsContract.View>(), ProfileButtonsContract.View {
    /**
     * Assigned only in showProfileDeleteDialog. Reading it earlier throws
     * UninitializedPropertyAccessException, and each new delete dialog replaces the old one.
     */
    private lateinit var profileDeleteDialog: AlertDialog
    /**
     * A PublishSubject keeps no replay, so events emitted while nothing is subscribed are lost.
     */
    override val uiEvents: PublishSubject<ProfileButtonsUiEvent> = PublishSubject.create()


    /**
     * The lazy init runs context!! on first use, so the first error must be shown while attached.
     * After that the delegate is kept for the fragment's lifetime.
     */
    private val alertDialogDelegate: AlertDialogDelegate by lazy { AlertDialogDelegate(context!!) }

    /**
     * requireContext throws IllegalStateException if the first show or dismiss happens while
     * detached.
     */
    private val progressDialogDelegate: ISupportProgressDialogDelegate by lazy { ProgressDialogDelegate(requireContext()) }

    private fun changePasswordItem() = OptionListItem.ItemBuilder(context!!)
        .showIfTrue { AuthFacade.isLoggedIn() }
        .setText(R.string.change_your_password)
        .setIcon(R.drawable.settings_password)
        .doOnClick { uiEvents.onNext(ProfileButtonsUiEvent.ChangePasswordClicked) }
        .build()

    /**
     * This item has no showIfTrue guard, unlike the other three.
     */
    private fun dataArchiveItem() = OptionListItem.ItemBuilder(context!!)
        .setText(R.string.request_archive)
        .setIcon(R.drawable.icon_archive)
        .doOnClick { uiEvents.onNext(ProfileButtonsUiEvent.RequestArchiveClicked) }
        .build()

    private fun deleteMyProfileItem() = OptionListItem.ItemBuilder(context!!)
        .showIfTrue { AuthFacade.isLoggedIn() }
        .setText(R.string.delete_my_profile)
        .setIcon(R.drawable.settings_delete_profile)
        .doOnClick { uiEvents.onNext(ProfileButtonsUiEvent.DeleteProfileClicked) }
        .build()


    /**
     * The getter builds a new mutable list with new items on every read.
     */
    private val buttonsList
        get() = mutableListOf<OptionListItem>(
            changePasswordItem(),
            deleteMyProfileItem(),
            dataArchiveItem()
        )

    private fun optOutOfSharingData() = OptionListItem.ItemBuilder(context!!)
        .showIfTrue { AuthFacade.isLoggedIn() }
        .setText(R.string.allow_third_party_title)
        .setIcon(R.drawable.ic_share_data)
        .doOnClick { uiEvents.onNext(ProfileButtonsUiEvent.DataSharingClicked) }
        .build()


    private fun setupOptionButtons() {
        // The list is read once into a local because the property makes a fresh list each time.
        // Appending to the property directly would change a discarded copy.
        val buttonsList = buttonsList
        val aggregateTracker: IAggregateTracker = KoinJavaComponent.get(IAggregateTracker::class.java)

        // The order of the list is fixed: password, delete, archive, and then sharing last when
        // present.
        if (aggregateTracker.sharesData)
            buttonsList.add(
                optOutOfSharingData()
            )
        val adapter = OptionListItemsAdapter(context!!, buttonsList)
        // This method is called from onViewCreated after super, at which point the fragment's view
        // is set.
        view!!.findViewById<RecyclerView>(R.id.profile_settings_buttons_rv).run {
            this.adapter = adapter
            this.layoutManager = LinearLayoutManager(this@ProfileButtonsFragment.context)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupOptionButtons()
    }

    override fun showError(message: String) =
        alertDialogDelegate.handleDialogsState(
            AlertDialogState.Shown(
                DefaultDialogType,
                DialogButtonConfig.Shown(getString(R.string.ok)),
                title = getString(R.string.error_occurred),
                message = message
            )
        )

    /**
     * The OK button emits SignOutClicked rather than a delete event.
     */
    override fun showProfileDeleteConfirmationDialog() {
        AlertDialog.Builder(context!!)
            .setTitle(getString(R.string.delete_profile_confirmation))
            .setPositiveButton(R.string.ok) { di, _ ->
                uiEvents.onNext(ProfileButtonsUiEvent.SignOutClicked)
                di.dismiss()
            }.show()
    }

    override fun showProfileDeleteDialog(deleteProfileDialogMessage: String) {
        val dialogLayout: View =
            requireActivity().layoutInflater.inflate(R.layout.profile_delete_edit_text, null)
        val editText = dialogLayout.findViewById<EditText>(R.id.edit_text)
        // The safe call means that if the layout has no edit_text, the field gets no hint or
        // watcher and no ConfirmationTextChanged events are sent.
        editText?.run {
            hint =
                String.format(getString(R.string.delete_profile_hint), getString(R.string.delete))
            addTextChangedListener(object : TextWatcher {
                // After every edit the whole current text is emitted. For example, typing "DE"
                // emits "D" and then "DE".
                override fun afterTextChanged(s: Editable?) {
                    uiEvents.onNext(
                        ProfileButtonsUiEvent.ConfirmationTextChanged(
                            s.toString()
                        )
                    )
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            )
        }


        // The field holds the dialog returned by show(), so getButton on it returns a real button.
        profileDeleteDialog = AlertDialog.Builder(context!!)
            .setTitle(getString(R.string.delete_profile_dialog_title))
            .setMessage(deleteProfileDialogMessage)
            .setView(dialogLayout)
            .setPositiveButton(R.string.delete)
            { di, _ ->
                uiEvents.onNext(ProfileButtonsUiEvent.DeleteProfileConfirmed)
                di.dismiss()
            }.show()
    }

    override fun showRequestArchiveDialog() {
        AlertDialog.Builder(context!!)
            .setTitle(getString(R.string.request_archive_dialog_title))
            .setMessage(getString(R.string.request_archive_dialog_message))
            .setPositiveButton(R.string.send_mail) { di, _ ->
                uiEvents.onNext(ProfileButtonsUiEvent.RequestArchiveConfirmed)
                di.dismiss()
            }.show()
    }

    override fun showSigningOutDialog() {
        // This uses the same delegate as showLoading, so hideLoading dismisses either one.
        progressDialogDelegate.show()
    }

    override fun createPresenter(): MvpPresenter<ProfileButtonsContract.View> =
        ProfileButtonsPresenter()

    override fun getLayoutId() = R.layout.fragment_profile_settings_buttons

    override fun hideLoading() {
        progressDialogDelegate.dismiss()
    }

    override fun setProfileDeleteDialogButtonState(enabled: Boolean) =
        profileDeleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled)

    override fun showLoading() {
        progressDialogDelegate.show()
    }

}
