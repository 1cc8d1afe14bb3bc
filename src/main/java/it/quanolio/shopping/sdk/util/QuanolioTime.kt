package it.quanolio.shopping.sdk.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object QuanolioTime {
    /** Parses the backend's ISO-8601 time stamps, e.g. 2026-03-01T10:00:00Z; null when unreadable. */
    fun dateFromPrettyTimestring(timestring: String): Date? =
        runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(timestring) }.getOrNull()
}
