/*
 * Checks the post HTML use case's cache. A post is fetched once, then served from the cache while
 * its update time is unchanged, even after the backend's HTML changes, and fetched again once a
 * later update time arrives.
 */
package it.quanolio.shopping

import com.google.gson.JsonPrimitive
import it.quanolio.shopping.api.model.rows.RowItem
import it.quanolio.shopping.ui.posts.IGetPostHtmlUseCase
import it.quanolio.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get

class PostHtmlTest : AppTest() {
    @Test
    fun fetchesOnceThenServesTheCacheUntilThePostIsUpdated() {
        val getPostHtml = get<IGetPostHtmlUseCase>(IGetPostHtmlUseCase::class.java)
        var requests = 0
        val first = StubServer.store["/posts/opening-hours/html"]!!.asString
        val old = RowItem.Post("opening-hours", "2020-01-01T10:00:00Z")
        // The callback counts requests, so the count shows whether the cache answered.
        assertEquals(first, getPostHtml(old) { requests++ }.blockingGet())
        assertEquals(1, requests)

        StubServer.store["/posts/opening-hours/html"] = JsonPrimitive("<p>Closed on Monday</p>")
        assertEquals(first, getPostHtml(old) { requests++ }.blockingGet())
        assertEquals(1, requests)

        // An update time far later than the first, given with an offset, must count as newer.
        val updated = RowItem.Post("opening-hours", "2999-01-01T10:00:00+01:00")
        assertEquals("<p>Closed on Monday</p>", getPostHtml(updated) { requests++ }.blockingGet())
        assertEquals(2, requests)
    }
}
