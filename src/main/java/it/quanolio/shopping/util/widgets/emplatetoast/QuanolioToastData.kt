/*
 * Carries what one toast should show, assembled through a chained builder, and shows it as a
 * platform toast whose duration is picked from the data's infinite flag.
 */
package it.quanolio.shopping.util.widgets.emplatetoast

import android.app.Activity
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

class QuanolioToastData(
    val message: String,
    @DrawableRes val icon: Int,
    @ColorRes val leftBackgroundColor: Int,
    val isLoading: Boolean,
    val isInfinite: Boolean
) {
    /**
     * Each setter returns the builder itself through apply, so calls chain. Fields left unset
     * build with an empty message, zero resource ids and both flags false.
     */
    class ToastDataBuilder {
        private var message = ""
        private var icon = 0
        private var leftBackgroundColor = 0
        private var loading = false
        private var infinite = false

        fun setMessage(message: String) = apply { this.message = message }

        fun setIcon(@DrawableRes icon: Int) = apply { this.icon = icon }

        fun setLeftBackgroundColor(@ColorRes color: Int) = apply { leftBackgroundColor = color }

        fun setLoading(loading: Boolean) = apply { this.loading = loading }

        /**
         * Takes no argument, so once called the built data is always infinite for this builder.
         */
        fun makeInfinite() = apply { infinite = true }

        fun build() = QuanolioToastData(message, icon, leftBackgroundColor, loading, infinite)
    }
}

/** Shows the toasts of an activity; an infinite toast stays up longest. */
class QuanolioToastManager(private val activity: Activity) {
    fun show(data: QuanolioToastData) {
        Toast.makeText(activity, data.message, if (data.isInfinite) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
