/*
 * Covers the games feature against the stub server. The details and player screens are launched
 * through their createIntent factories with one game serialized to JSON by Gson. They are checked
 * through the Compose test rule, Robolectric shadows of the activity and WebView, and an events
 * logger replaced in Koin. The Epoxy row models are bound into a plain RecyclerView that is
 * measured and laid out by hand, so their bound views can be read without an activity.
 */
package it.quanolio.shopping

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.airbnb.epoxy.EpoxyController
import it.quanolio.shopping.api.model.rows.Loadable
import it.quanolio.shopping.api.model.rows.RowItem
import it.quanolio.shopping.sdk.models.Media
import it.quanolio.shopping.sdk.models.Urls
import it.quanolio.shopping.ui.rows.types.games.details.GameDetailsActivity
import it.quanolio.shopping.ui.rows.types.games.gameRowListItem
import it.quanolio.shopping.ui.rows.types.games.gameRowSingleItem
import it.quanolio.shopping.ui.rows.types.games.screen.GamePlayer
import it.quanolio.shopping.ui.rows.types.games.screen.GameScreenActivity
import it.quanolio.shopping.util.events.AnalyticsEvent
import it.quanolio.shopping.util.events.IEventsLogger
import it.quanolio.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf

class GamesTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * One game shared by all tests. Its id, spin-wheel, selects the stub route for the player's
     * HTML, and its title, description and reward are the texts the screens must show.
     */
    private val game = RowItem.Game(
        "spin-wheel", "Spin the wheel", "Expires on 30 June", "Spin and win a reward.",
        Media().apply { urls = Urls("https://img.example/wheel.png", null, null, null); width = 3; height = 2 },
        RowItem.Reward("Free coffee", 100), "New"
    )
    /**
     * The same JSON opens the screens and is compared with what the details screen forwards to the
     * player.
     */
    private val json = com.google.gson.Gson().toJson(game)
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Polls the Compose tree for up to ten seconds, so loads from the stub backend can finish
     * first.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Depth-first search that returns the first child of the given type or the first match inside
     * a nested group, and null when there is none.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>): T? = (0 until childCount).asSequence().map { getChildAt(it) }
        .firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else (it as? ViewGroup)?.find(type) }

    @Test
    fun detailsShowTheGameOpenItAndLogTheScreen() {
        val logged = mutableListOf<String>()
        // Replaces the logger in Koin with one that records screen start and stop calls in order,
        // so the final assertion can check both.
        loadKoinModules(module {
            single<IEventsLogger> {
                object : IEventsLogger {
                    override fun logScreenStarted(screenName: AnalyticsEvent.ScreenEnum) { logged += "start $screenName" }
                    override fun logScreenStopped(screenName: AnalyticsEvent.ScreenEnum, sourceId: String?, source: String?) {
                        logged += "stop $screenName $sourceId $source"
                    }
                    override fun logSimpleEvent(type: AnalyticsEvent.TypeEnum, value: String?) = Unit
                }
            }
        })
        val scenario = ActivityScenario.launch<GameDetailsActivity>(GameDetailsActivity.createIntent(context, json))
        waitForText("Spin the wheel")
        // The reward's 100 must show as the text 100 points.
        listOf("Expires on 30 June", "Spin and win a reward.", "Free coffee", "100 points").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        compose.onNodeWithText("Open the game").performClick()
        // The started intent must carry exactly the JSON the details screen was opened with.
        scenario.onActivity {
            val started = shadowOf(it).nextStartedActivity
            assertEquals(GameScreenActivity::class.java.name, started.component!!.className)
            assertEquals(json, started.getStringExtra("serialized_item"))
        }
        compose.onNodeWithContentDescription("Close").performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
        scenario.close()
        // The stop entry carries the game's id and title as its source id and source.
        assertEquals(listOf("start GAME", "stop GAME spin-wheel Spin the wheel"), logged)
    }

    /**
     * The WebView does not exist right after launch, so the decor view is searched again on each
     * poll until one appears.
     */
    private fun webView(scenario: ActivityScenario<GameScreenActivity>): WebView {
        var webView: WebView? = null
        compose.waitUntil(10_000) {
            scenario.onActivity { webView = (it.window.decorView as ViewGroup).find(WebView::class.java) }
            webView != null
        }
        return webView!!
    }

    @Test
    fun playerLoadsTheBackendsHtmlAndTheGameCanExit() {
        val scenario = ActivityScenario.launch<GameScreenActivity>(GameScreenActivity.createIntent(context, json))
        val webView = webView(scenario)
        // The data loaded into the WebView must equal the HTML the stub serves for this game.
        assertEquals(StubServer.store["/games/spin-wheel"]!!.asString, shadowOf(webView).lastLoadDataWithBaseURL.data)
        (shadowOf(webView).getJavascriptInterface("GamePlayer") as GamePlayer).exit()
        compose.waitForIdle()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun playerErrorDialogRetriesOrCloses() {
        // Removing the route makes the load fail. The removed HTML is kept so it can be restored
        // before Try again.
        val html = StubServer.store.remove("/games/spin-wheel")!!
        val scenario = ActivityScenario.launch<GameScreenActivity>(GameScreenActivity.createIntent(context, json))
        waitForText("Not found: /games/spin-wheel")
        StubServer.store["/games/spin-wheel"] = html
        compose.onNodeWithText("Try again").performClick()
        assertEquals(html.asString, shadowOf(webView(scenario)).lastLoadDataWithBaseURL.data)

        StubServer.store.remove("/games/spin-wheel")
        // A second launch tests the other dialog button, Close, on a fresh failure.
        val failed = ActivityScenario.launch<GameScreenActivity>(GameScreenActivity.createIntent(context, json))
        waitForText("Not found: /games/spin-wheel")
        compose.onNodeWithText("Close").performClick()
        compose.waitForIdle()
        failed.onActivity { assertTrue(it.isFinishing) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)

    private fun recyclerView(controller: EpoxyController) = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = controller.adapter
        // Adding the list to a FrameLayout gives it a parent, though it is never attached to a
        // window.
        FrameLayout(context).addView(this)
    }

    /** Builds the controller's models into this laid-out list and returns its first [count] rows. */
    private fun RecyclerView.rows(controller: EpoxyController, count: Int): List<View> {
        controller.requestModelBuild()
        idle()
        // Exact 1000 by 4000 pixel specs give the list room to lay out a row for every position
        // asked for, so a holder exists for each one.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 4000)
        return (0 until count).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun epoxyRowsBindGamesShowLoadingAndRunTheClickAction() {
        val clicked = mutableListOf<String>()
        // Three models: a list row and a single row with loaded data and click actions, and a list
        // row still loading with loading states enabled.
        val controller = object : EpoxyController() {
            override fun buildModels() {
                gameRowListItem {
                    id("list")
                    item(Loadable.Data(game))
                    clickAction { clicked += "list" }
                }
                gameRowSingleItem {
                    id("single")
                    item(Loadable.Data(game.copy(title = "Quiz", label = null)))
                    clickAction { clicked += "single" }
                }
                gameRowListItem {
                    id("loading")
                    item(Loadable.LoadingObject())
                    enableLoadingStates(true)
                }
            }
        }
        val rows = recyclerView(controller).rows(controller, 3)
        assertEquals("Spin the wheel", text(rows[0], R.id.title).text)
        assertEquals("New", text(rows[0], R.id.label).text)
        assertEquals("Spin and win a reward.", text(rows[0], R.id.subtitle).text)
        assertEquals("Quiz", text(rows[1], R.id.title).text)
        // The single row's game has no label, so the label view is gone, and its description is
        // bound to subtitle1 rather than subtitle.
        assertEquals(View.GONE, text(rows[1], R.id.label).visibility)
        assertEquals("Spin and win a reward.", text(rows[1], R.id.subtitle1).text)
        assertEquals(View.VISIBLE, rows[2].findViewById<View>(R.id.loading).visibility)
        rows[0].findViewById<View>(R.id.container).performClick()
        rows[1].findViewById<View>(R.id.container).performClick()
        assertEquals(listOf("list", "single"), clicked)
    }

    @Test
    fun epoxyRowsRebindWhenTheirItemLoads() {
        // Both rows share one loadable, which the test swaps between model builds.
        var loadable: Loadable<RowItem.Game> = Loadable.LoadingObject()
        val controller = object : EpoxyController() {
            override fun buildModels() {
                gameRowListItem { id("list"); item(loadable) }
                gameRowSingleItem { id("single"); item(loadable) }
            }
        }
        val list = recyclerView(controller)
        // While loading, the list row's container is invisible, so it keeps its space without
        // showing.
        assertEquals(View.INVISIBLE, list.rows(controller, 2)[0].findViewById<View>(R.id.container).visibility)
        loadable = Loadable.Data(game)
        // Rebuilding the models after the swap must rebind both existing rows with the game.
        val rows = list.rows(controller, 2)
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.container).visibility)
        assertEquals("Spin the wheel", text(rows[0], R.id.title).text)
        assertEquals("Spin the wheel", text(rows[1], R.id.title).text)
    }
}
