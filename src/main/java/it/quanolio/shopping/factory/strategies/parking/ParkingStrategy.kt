/*
 * Decides whether a parking button shows, its text, its login protection and how it opens.
 */
package it.quanolio.shopping.factory.strategies.parking

import android.app.Activity

interface ParkingStrategy {
    val buttonTextRes: Int

    fun shouldDisplayParkingButton(): Boolean

    fun isLoginProtected(): Boolean

    fun goToParking(activity: Activity)
}
