/*
 * Fills the bottom navigation's menu and switches tabs on a click, given the host activity and a
 * listener for the reservation badge.
 */
package it.quanolio.shopping.factory.strategies.bottomnavigation

import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.quanolio.shopping.ui.UpdateReservationBadgeListener

interface BottomNavigationStrategy {
    fun attachMenuToBottomNavigation(bottomNavigationView: BottomNavigationView)

    fun navToClickedTab(
        activity: FragmentActivity,
        menuItem: MenuItem,
        updateReservationBadgeListener: UpdateReservationBadgeListener
    )
}
