/*
 * Sets up the home screen. The bottom navigation strategy fills the menu and handles tab clicks,
 * and the first tab is selected on a fresh start. Every push strategy sees any launch extras, and
 * the home-tab permissions are requested.
 */
package it.quanolio.shopping.ui

import android.os.Bundle
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.quanolio.shopping.R
import it.quanolio.shopping.factory.AppStrategiesFactory
import it.quanolio.shopping.ui.base.topbar.CenteredTopBarOwner
import it.quanolio.shopping.ui.base.topbar.StatusbarConfig
import it.quanolio.shopping.ui.base.topbar.ToolbarConfig
import it.quanolio.shopping.ui.base.topbar.configTopBar

/** The app's home: the tabs of the bottom navigation in main_fragment_container. */
class MainActivity : QuanolioToastActivity(), CenteredTopBarOwner, UpdateReservationBadgeListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val strategies = AppStrategiesFactory.instance
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        strategies.bottomNavigationStrategy.attachMenuToBottomNavigation(bottomNavigation)
        bottomNavigation.setOnItemSelectedListener { item ->
            // Every tab change starts from the app's own top bar.
            configTopbar(StatusbarConfig.noOverrides, ToolbarConfig.noOverrides)
            strategies.bottomNavigationStrategy.navToClickedTab(this, item, this)
            true
        }
        // Setting selectedItemId fires the listener, which opens the tab. After recreation the
        // restored state already shows a tab, so this runs only on a fresh start.
        if (savedInstanceState == null) bottomNavigation.selectedItemId = bottomNavigation.menu.getItem(0).itemId
        // Each push strategy receives the launch extras. Incoming pushes, by contrast, go only to
        // the first strategy that claims them.
        intent.extras?.let { extras -> strategies.pushStrategies.forEach { it.appStarted(extras) } }
        strategies.permissionStrategy.askHomeTabPermissionsAndIgnoreResponse(this)
    }

    override fun configTopbar(statusbarConfig: StatusbarConfig, toolbarConfig: ToolbarConfig) =
        configTopBar(this, statusbarConfig, toolbarConfig)
}
