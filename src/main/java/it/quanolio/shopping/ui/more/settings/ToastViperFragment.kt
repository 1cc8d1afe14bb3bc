/*
 * Turns an update status and message into a toast description and passes it to the toast manager
 * of the hosting activity. The string-resource overload resolves the text and then calls the
 * string overload. That overload picks one of three private builders by status and then dispatches
 * the result. Success and error toasts carry an icon and a coloured left bar. The updating toast
 * has no icon and is marked as loading and infinite instead.
 */
package it.quanolio.shopping.ui.more.settings

import androidx.annotation.StringRes
import com.hannesdorfmann.mosby.mvp.MvpView
import it.quanolio.shopping.R
import it.quanolio.shopping.ui.QuanolioToastActivity
import it.quanolio.shopping.util.widgets.emplatetoast.QuanolioToastData
import it.quanolio.shopping.ui.base.BaseFragment

abstract class ToastViperFragment<ViewType : MvpView> : BaseFragment<ViewType>(), UpdateToastView {

    /**
     * The error look is a red left bar with the error icon, and no loading flag.
     */
    private fun updateErrorToastData(message: String): QuanolioToastData = QuanolioToastData.ToastDataBuilder()
            .setMessage(message)
            .setIcon(R.drawable.error_toast)
            .setLeftBackgroundColor(R.color.red)
            .build()

    private fun updateSuccessToastData(message: String): QuanolioToastData = QuanolioToastData.ToastDataBuilder()
            .setMessage(message)
            .setIcon(R.drawable.checkin_no_circle)
            .setLeftBackgroundColor(R.color.toast_success)
            .build()


    /**
     * Unlike the other two builders, this one sets no icon. It marks the toast as loading and
     * calls makeInfinite, so nothing here ends the toast on a timer.
     */
    private fun updatingToastData(message: String): QuanolioToastData = QuanolioToastData.ToastDataBuilder()
            .setMessage(message)
            .setLoading(true)
            .makeInfinite()
            .setLeftBackgroundColor(R.color.toast_loading)
            .build()


    /**
     * Fragment.getString needs an attached context, so calling this while detached throws
     * IllegalStateException before any toast is built.
     */
    override fun showUpdateToast(type: UpdateToastType, @StringRes messageRes: Int) {
        val message = getString(messageRes)
        showUpdateToast(type, message)
    }

    override fun showUpdateToast(type: UpdateToastType, message: String) {
        // The when is an exhaustive expression over the enum, so adding an UpdateToastType
        // constant fails compilation until a builder branch is added here.
        val quanolioToastData = when (type) {
            UpdateToastType.UPDATING -> updatingToastData(message)
            UpdateToastType.SUCCESS -> updateSuccessToastData(message)
            UpdateToastType.ERROR -> updateErrorToastData(message)
        }

        // A null activity, as when detached, also takes the else branch, so calling this
        // off-screen or from a host other than QuanolioToastActivity throws.
        when (val parent = activity) {

            is QuanolioToastActivity -> parent.quanolioToastManager.show(quanolioToastData)


            else -> throw IllegalArgumentException("Parent activity is not an instance of QuanolioToastActivity.")
        }
    }

}
