/*
 * Checks MainActivity's bottom navigation. HomeFragment shows at start, the five tab labels are
 * visible, and selecting each tab puts its fragment in the main container, ending back on home.
 */
package it.quanolio.shopping

import com.google.android.material.bottomnavigation.BottomNavigationView
import it.quanolio.shopping.factory.strategies.map.MapFragment
import it.quanolio.shopping.ui.MainActivity
import it.quanolio.shopping.ui.home.holder.HomeFragment
import it.quanolio.shopping.ui.more.MoreFragment
import it.quanolio.shopping.ui.rewards.viper.RewardsFragment
import it.quanolio.shopping.ui.shops.viper.view.ShopFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTest() {
    @Test
    fun tappingATabShowsItsFragment() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Reads the class of whatever fragment fills the container now, so it can be asked again
        // after each tab switch.
        val shown = { activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)!!::class }
        assertEquals(HomeFragment::class, shown())
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(listOf("Home", "Map", "Rewards", "Shops", "More"), navigation.texts(shownOnly = true))
        listOf(
            R.id.tab_map to MapFragment::class, R.id.tab_rewards to RewardsFragment::class,
            R.id.tab_shops to ShopFragment::class, R.id.tab_more to MoreFragment::class, R.id.tab_home to HomeFragment::class
        ).forEach { (tab, fragment) ->
            navigation.selectedItemId = tab
            // Idling lets the fragment transaction run before the check.
            idle()
            assertEquals(fragment, shown())
        }
    }
}
