/*
 * Sets up a bottom navigation bar that has a map tab. It inflates the map menu into the view. On a
 * tab click it picks a fragment by menu item id and hands it to FragmentNavigation, which places
 * it in the main fragment container.
 */
package it.quanolio.shopping.factory.strategies.bottomnavigation

import android.view.MenuItem

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.android.material.bottomnavigation.BottomNavigationView

import it.quanolio.shopping.R
import it.quanolio.shopping.factory.AppStrategiesFactory
import it.quanolio.shopping.ui.UpdateReservationBadgeListener
import it.quanolio.shopping.ui.home.holder.HomeFragment
import it.quanolio.shopping.ui.more.MoreFragment
import it.quanolio.shopping.ui.rewards.viper.RewardsFragment
import it.quanolio.shopping.ui.shops.viper.view.ShopFragment
import it.quanolio.shopping.util.FragmentNavigation

class MapBottomNavigation : BottomNavigationStrategy {
    /**
     * Tab clicks can only carry the ids that navToClickedTab matches after this menu has been
     * inflated.
     */
    override fun attachMenuToBottomNavigation(bottomNavigationView: BottomNavigationView) {
        bottomNavigationView.inflateMenu(R.menu.map_bottom_navigation_menu)
    }

    override fun navToClickedTab(
        activity: FragmentActivity,
        menuItem: MenuItem,
        updateReservationBadgeListener: UpdateReservationBadgeListener
    ) {
        // Any item id that does not match falls back to a new HomeFragment.
        val fragment: Fragment = when (menuItem.itemId) {
            // The map fragment comes from the app-wide strategy factory's map strategy, built for
            // this activity, not from a fixed class.
            R.id.tab_map -> AppStrategiesFactory.instance.mapStrategy.getMap(activity)
            R.id.tab_rewards -> RewardsFragment()
            R.id.tab_shops -> ShopFragment()
            // Only the More tab receives the reservation badge listener.
            R.id.tab_more -> MoreFragment().apply {
                this.updateReservationBadgeListener = updateReservationBadgeListener
            }
            else -> HomeFragment()
        }

        FragmentNavigation.fragmentReplacementNoBackNavigation(
            activity,
            fragment,
            R.id.main_fragment_container,
            0,
            0
        )
    }
}
