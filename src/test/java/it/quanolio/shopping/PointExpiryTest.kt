/*
 * Tests the point expiry screen, a Compose screen that loads its entries from the stub server's
 * expiry route. It covers entries shown, an empty list, and an error dialog whose buttons reload
 * or close the screen. Each test launches the activity and then waits for text, since the load
 * does not finish at once.
 */
package it.quanolio.shopping

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import it.quanolio.shopping.ui.point_expiry.PointExpiryActivity
import it.quanolio.stubs.StubServer
import org.junit.Rule
import org.junit.Test

class PointExpiryTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Waits up to ten seconds for a node whose text matches.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun showsTheBackendsEntriesUnderDescriptionAndSubheader() {
        ActivityScenario.launch(PointExpiryActivity::class.java)
        waitForText("Points earned in January")
        compose.onNodeWithText("120 points").assertExists()
        compose.onNodeWithText("50 points").assertExists()
        compose.onNodeWithText("Expiring points").assertExists()
        compose.onNodeWithText("These points will expire soon. Use them before they are gone.").assertExists()
    }

    @Test
    fun withoutEntriesOnlyTheDescriptionShows() {
        // An empty JSON array leaves no entries, so the subheader must be absent while the
        // description still shows.
        StubServer.store["/points/expiry"] = com.google.gson.JsonArray()
        ActivityScenario.launch(PointExpiryActivity::class.java)
        waitForText("These points will expire soon. Use them before they are gone.")
        compose.onNodeWithText("Expiring points").assertDoesNotExist()
    }

    @Test
    fun backendErrorShowsTheDialogWhoseTryAgainReloads() {
        // The route is removed to force the error and put back before Try again, so the reload
        // succeeds.
        val entries = StubServer.store.remove("/points/expiry")!!
        ActivityScenario.launch(PointExpiryActivity::class.java)
        waitForText("Not found: /points/expiry")
        StubServer.store["/points/expiry"] = entries
        compose.onNodeWithText("Try again").performClick()
        waitForText("Points earned in January")
    }

    @Test
    fun backendErrorDialogsBackClosesTheScreen() {
        StubServer.store.remove("/points/expiry")
        val scenario = ActivityScenario.launch(PointExpiryActivity::class.java)
        waitForText("An error occurred")
        compose.onNodeWithText("Back").performClick()
        var finishing = false
        // isFinishing is read on the activity's thread through onActivity and polled until it is
        // true. If it never is, waitUntil times out after five seconds and the test fails.
        compose.waitUntil(5_000) { scenario.onActivity { finishing = it.isFinishing }.let { finishing } }
    }
}
