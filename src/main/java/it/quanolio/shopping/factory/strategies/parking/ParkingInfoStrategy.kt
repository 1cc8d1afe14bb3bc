/*
 * Parking strategy that always shows the parking button, requires login, and opens the parking
 * info screen with the configured empty-state text.
 */
package it.quanolio.shopping.factory.strategies.parking

import android.app.Activity
import androidx.annotation.StringRes
import it.quanolio.shopping.ui.parkinginfo.ParkingInfoActivity

class ParkingInfoStrategy(
    @StringRes override val buttonTextRes: Int,
    @StringRes val emptyTextRes: Int,
) : ParkingStrategy {
    override fun shouldDisplayParkingButton(): Boolean = true

    override fun isLoginProtected(): Boolean = true

    override fun goToParking(activity: Activity) {
        // Only emptyTextRes reaches the opened screen.
        activity.startActivity(ParkingInfoActivity.newIntent(activity, emptyTextRes))
    }
}
