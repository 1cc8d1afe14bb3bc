/*
 * Drives MainActivity and related screens under Robolectric: the signed-out rewards tab and its
 * terms dialog, the empty ParkingInfoActivity opened by the parking strategy, the location hint on
 * the map tab, and how PermissionStrategy picks which permission to ask for. Tabs are switched
 * through the bottom navigation and dialogs are answered through shownDialog and press. Started
 * activities are read from the activity's shadow.
 */
package it.quanolio.shopping

import android.Manifest
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.quanolio.shopping.factory.AppStrategiesFactory
import it.quanolio.shopping.factory.strategies.permission.PermissionStrategy
import it.quanolio.shopping.ui.MainActivity
import it.quanolio.shopping.ui.parkinginfo.ParkingInfoActivity
import it.quanolio.shopping.ui.signup.facebook.FacebookLoginActivity
import it.quanolio.shopping.ui.signup.activedirectory.viper.ADLoginActivity
import it.quanolio.shopping.util.Permission
import it.quanolio.shopping.util.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RewardsParkingPermissionsTest : AppTest() {
    /**
     * Setting the selected item by id goes through the navigation's selection listener as a tap
     * would. idle then runs the posted work, so the tab's views are in place when this returns.
     */
    private fun mainActivityOnTab(tab: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab
        idle()
        return activity
    }

    @Test
    fun signedOutRewardsTabOffersAdSignInBehindTheTerms() {
        val activity = mainActivityOnTab(R.id.tab_rewards)
        assertEquals("Collect points", activity.findViewById<TextView>(R.id.tv_profile_overlay_title).text)
        assertEquals("Sign in to collect points on every visit", activity.findViewById<TextView>(R.id.tv_registration_subtitle).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_continue_with_facebook).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_sign_in).visibility)
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(R.id.tab_rewards, SharedPrefs.getInt(SharedPrefs.Key.LAST_SELECTED_TAB_BEFORE_SIGN_IN_UP))
        // Drops the activities started during setup, so that nextStartedActivity after the terms
        // dialog is the one the dialog launched.
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.btn_continue_with_email).performClick()
        val terms = shownDialog()
        terms.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(ADLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(terms.isShowing)
    }

    @Test
    fun parkingOpensTheEmptyParkingInfo() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppStrategiesFactory.instance.parkingStrategy.goToParking(activity)
        // Feeds the Intent that the strategy started into a fresh ParkingInfoActivity, as the
        // system would when launching it.
        val parking = Robolectric.buildActivity(ParkingInfoActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // With no parking data, the first child of the content root is a TextView holding the
        // empty-state text; any other layout fails the cast.
        assertEquals("No parking information yet", (parking.findViewById<View>(android.R.id.content) as android.view.ViewGroup)
            .getChildAt(0).let { (it as TextView).text })
    }

    @Test
    fun mapTabAsksTheFirstMissingLocationPermissionAfterItsHint() {
        val activity = mainActivityOnTab(R.id.tab_map)
        val hint = shownDialog()
        assertEquals("Your location lets the map show where you are in the mall.", hint.text(android.R.id.message))
        hint.press(DialogInterface.BUTTON_POSITIVE)
        // The request names ACCESS_FINE_LOCATION alone, and it is made after the hint's positive
        // button.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun permissionFilterSkipsGrantedUngrantedParentAndDismissedHints() {
        val activity = Robolectric.buildActivity(FacebookLoginActivity::class.java).setup().get()
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Trace of the four entries. Fine location is granted, so it is skipped. Background
        // location lists CAMERA as its second argument, and CAMERA is not granted, so it is
        // skipped too. CAMERA carries hint text, so the first call stops at its dialog. The
        // negative press requests nothing and stores a decline, so the second call passes CAMERA
        // and asks for READ_CONTACTS.
        val strategy = PermissionStrategy(
            false, listOf(
                Permission.Optional(Manifest.permission.ACCESS_FINE_LOCATION),
                Permission.Optional(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA),
                Permission.Optional(Manifest.permission.CAMERA, hintDialogText = "Scan receipts"),
                Permission.Optional(Manifest.permission.READ_CONTACTS)
            )
        )
        strategy.askHomeTabPermissionsAndIgnoreResponse(activity)
        shownDialog().press(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(activity).lastRequestedPermission)
        strategy.askHomeTabPermissionsAndIgnoreResponse(activity)
        idle()
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // The decline is kept under has_declined_dialog_of_ plus the permission name, the flag
        // that the second call meets when it passes over CAMERA.
        assertTrue(SharedPrefs.getBoolean("has_declined_dialog_of_" + Manifest.permission.CAMERA))
    }
}
