/*
 * Tests the settings buttons on MainActivity's More tab. It covers which rows appear signed in or
 * out, deleting the profile behind a typed confirmation, a failing delete, and a data request that
 * opens a mail app. Each test opens the tab through the bottom navigation, lays out the button
 * list by hand and finds rows by their single text, with the stub server serving the guest and the
 * organization.
 */
package it.quanolio.shopping

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.quanolio.shopping.api.model.Session
import it.quanolio.shopping.auth.AuthFacade
import it.quanolio.shopping.ui.MainActivity
import it.quanolio.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ProfileButtonsTest : AppTest() {
    private lateinit var activity: MainActivity

    /**
     * Setting a session before the activity is built makes it start signed in. The tab's row texts
     * are returned in list order.
     */
    private fun moreTab(signedIn: Boolean = true): List<String> {
        if (signedIn) AuthFacade.updateSession(Session("token", "guest-1"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_more
        idle()
        return rows().texts()
    }

    /**
     * Measures and lays out the list on every call, so its rows exist as child views before they
     * are read or clicked.
     */
    private fun rows() = activity.findViewById<RecyclerView>(R.id.profile_settings_buttons_rv).apply {
        measure(1000, 2000)
        layout(0, 0, 1000, 2000)
    }

    private fun clickRow(text: String) {
        val list = rows()
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts() == listOf(text) }.performClick()
        idle()
    }

    private fun deleteDialog(): androidx.appcompat.app.AlertDialog {
        clickRow("Delete my profile")
        val dialog = shownDialog()
        assertEquals("Your points and your profile at Quanolio Mall will be deleted for good.", dialog.text(android.R.id.message))
        return dialog
    }

    @Test
    fun signedInListEndsWithDataSharing() {
        assertEquals(listOf("Change your password", "Delete my profile", "Request my data", "Data sharing"), moreTab())
    }

    @Test
    fun signedOutListOffersOnlyTheArchive() {
        assertEquals(listOf("Request my data"), moreTab(signedIn = false))
    }

    @Test
    fun deleteNeedsTheTypedWordThenDeletesAndSignsOut() {
        moreTab()
        val dialog = deleteDialog()
        val delete = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // The delete button stays disabled until the field holds exactly DELETE; a prefix is not
        // enough.
        assertFalse(delete.isEnabled)
        val confirmation = dialog.findViewById<EditText>(R.id.edit_text)!!
        confirmation.setText("DELET")
        assertFalse(delete.isEnabled)
        confirmation.setText("DELETE")
        assertTrue(delete.isEnabled)
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        // After a successful delete a second dialog opens, the guest is gone from the stub and a
        // toast confirms it.
        val deleted = shownDialog()
        assertFalse(StubServer.store.containsKey("/guests/guest-1"))
        assertEquals("Profile deleted", ShadowToast.getTextOfLatestToast())
        // Earlier started intents are dropped, so the next check sees only the restart caused by
        // pressing OK.
        shadowOf(activity).clearNextStartedActivities()
        deleted.press(DialogInterface.BUTTON_POSITIVE)
        assertFalse(AuthFacade.isLoggedIn())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedDeleteShowsTheError() {
        moreTab()
        val dialog = deleteDialog()
        // Removing the guest after the dialog opens makes the delete request fail with not found.
        StubServer.store.remove("/guests/guest-1")
        dialog.findViewById<EditText>(R.id.edit_text)!!.setText("DELETE")
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        waitFor { ShadowToast.getTextOfLatestToast() == "The profile could not be deleted" }
        assertEquals("Not found: /guests/guest-1", shownDialog().text(android.R.id.message))
        // A failed delete keeps the session.
        assertTrue(AuthFacade.isLoggedIn())
    }

    @Test
    fun archiveRequestOpensAMailToTheOrganization() {
        moreTab(signedIn = false)
        // The mail target depends on the organization, so the test waits until the repository has
        // loaded it.
        waitFor { org.koin.java.KoinJavaComponent.get<it.quanolio.shopping.repository.IOrganizationRepository>(
            it.quanolio.shopping.repository.IOrganizationRepository::class.java).organization != null }
        clickRow("Request my data")
        shownDialog().press(DialogInterface.BUTTON_POSITIVE)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:privacy@quanolio-mall.example", mail.dataString)
    }
}
