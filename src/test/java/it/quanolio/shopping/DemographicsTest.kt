/*
 * Exercises the questions screen. A session is set, DemographicsActivity loads the guest's
 * unanswered questions from the stub server into a ViewPager2, and the tests type answers and
 * press next or skip. They then read back what the stub stored under the guest's demographics
 * route. Back navigation and error dialogs are checked through the dialog helpers of the base
 * class.
 */
package it.quanolio.shopping

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import androidx.viewpager2.widget.ViewPager2
import it.quanolio.shopping.api.model.Session
import it.quanolio.shopping.auth.AuthFacade
import it.quanolio.shopping.ui.MainActivity
import it.quanolio.shopping.ui.demographics.view.activity.DemographicsActivity
import it.quanolio.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DemographicsTest : AppTest() {
    private lateinit var activity: DemographicsActivity
    private val pager get() = activity.findViewById<ViewPager2>(R.id.demographics_pager)

    private fun open() {
        AuthFacade.updateSession(Session("token", "guest-1"))
        activity = Robolectric.buildActivity(DemographicsActivity::class.java).setup().get()
        // Waits until both questions have loaded. The pager then has to be measured and laid out
        // so its pages exist as views.
        waitFor { pager.adapter?.itemCount == 2 }
        layOut()
    }

    private fun layOut() {
        pager.measure(1000, 1000)
        pager.layout(0, 0, 1000, 1000)
        idle()
    }

    private fun answer(text: String) {
        layOut()
        activity.window.decorView.findViewWithTag<EditText>(if (pager.currentItem == 0) "birth_year" else "postcode").setText(text)
    }

    private fun click(id: Int) {
        activity.findViewById<Button>(id).performClick()
        idle()
    }

    /**
     * Maps the stored answers to key and value, turning a JSON null value into null.
     */
    private fun answers() = StubServer.store["/guests/guest-1/demographics"]!!.asJsonArray
        .associate { it.asJsonObject["key"].asString to it.asJsonObject["value"].let { v -> if (v.isJsonNull) null else v.asString } }

    @Test
    fun unansweredQuestionsArePagedAndSubmittedOnTheLastSkip() {
        open()
        answer("1990")
        click(R.id.next_button)
        assertEquals(1, pager.currentItem)
        answer("8000")
        // Skipping on the last page submits. The typed postcode is dropped, and gender, which no
        // page asked, still reads female.
        click(R.id.skip_button)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(mapOf("birth_year" to "1990", "postcode" to null, "gender" to "female"), answers())
    }

    @Test
    fun validationErrorGoesBackToTheFieldItNames() {
        open()
        // A three-digit year gets past the first page. The error only returns on submit, which
        // sends the pager back to page 0 and stores no birth year.
        answer("199")
        click(R.id.next_button)
        answer("8000")
        click(R.id.next_button)
        waitFor { pager.currentItem == 0 }
        assertEquals(null, answers()["birth_year"])
    }

    @Test
    fun otherErrorsShowTheMessageWithCancelWhileAQuestionIsRequired() {
        open()
        // Deleting the guest makes the submit fail with a not-found error rather than a validation
        // one.
        StubServer.store.remove("/guests/guest-1")
        pager.currentItem = 1
        click(R.id.next_button)
        val error = shownDialog()
        assertEquals("Not found: /guests/guest-1", error.text(android.R.id.message))
        assertEquals("Cancel", error.getButton(DialogInterface.BUTTON_NEGATIVE).text)
    }

    @Test
    fun backWithARequiredQuestionOffersToLogOut() {
        open()
        activity.onBackPressedDispatcher.onBackPressed()
        shownDialog().press(DialogInterface.BUTTON_POSITIVE)
        assertFalse(AuthFacade.isLoggedIn())
    }

    @Test
    fun backWithoutRequiredQuestionsClosesTheQuestions() {
        // Marks the first question optional before the screen loads, so back closes the questions
        // instead of offering to log out.
        StubServer.store["/guests/guest-1/demographics"]!!.asJsonArray[0].asJsonObject.addProperty("required", false)
        open()
        activity.onBackPressedDispatcher.onBackPressed()
        shownDialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
