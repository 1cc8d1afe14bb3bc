/*
 * Shows a status toast of type updating, success or error, with its message given as a string
 * resource or as plain text.
 */
package it.quanolio.shopping.ui.more.settings

import androidx.annotation.StringRes

interface UpdateToastView {
    fun showUpdateToast(type: UpdateToastType, @StringRes messageRes: Int)

    fun showUpdateToast(type: UpdateToastType, message: String)
}

enum class UpdateToastType { UPDATING, SUCCESS, ERROR }
