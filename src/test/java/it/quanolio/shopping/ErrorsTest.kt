/*
 * Checks that each app error type keeps the message it is built with, and that of these only
 * CauseException also keeps the exception it wraps.
 */
package it.quanolio.shopping

import app.errors.CauseException
import app.errors.DetailMessageException
import app.errors.MessageException
import app.errors.NoticeException
import app.errors.SimpleMessageException
import app.errors.TextException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ErrorsTest {
    @Test
    fun eachErrorCarriesItsMessageAndOnlyCauseExceptionACause() {
        listOf(DetailMessageException("a"), MessageException("a"), NoticeException("a"), SimpleMessageException("a"), TextException("a"))
            .forEach {
                assertEquals("a", it.message)
                assertNull(it.cause)
            }
        // assertSame requires the very same parent instance, not an equal one.
        val parent = IllegalStateException("parent")
        val error = CauseException("wrapped", parent)
        assertEquals("wrapped", error.message)
        assertSame(parent, error.cause)
    }
}
