package it.quanolio.shopping.util.events

import timber.log.Timber

class AnalyticsEvent {
    enum class ScreenEnum { POINT_EXPIRY, GAME, GAME_PLAY, UPGRADE_PROFILE, SIGN_IN_LOYALTY }

    enum class TypeEnum {
        UPGRADE_SIGN_IN, UPGRADE_SIGN_OUT, UPGRADE_SIGN_UP, UPGRADE_TERMS_ACCEPT, UPGRADE_TERMS_DECLINE,
        CLICKED_DELETE_POINTS_YES, CLICKED_DELETE_POINTS_NO, LOGGED_IN, DEMOGRAPHICS_SKIP_QUESTION,
        DEMOGRAPHICS_DO_IT_LATER, DEMOGRAPHICS_CLOSED, GUEST_UPDATED, DELETE_PROFILE_CLICKED,
        REQUEST_ARCHIVE_CLICKED, REQUEST_ARCHIVE_SEND
    }
}

interface IEventsLogger {
    fun logScreenStarted(screenName: AnalyticsEvent.ScreenEnum)

    fun logScreenStopped(screenName: AnalyticsEvent.ScreenEnum, sourceId: String? = null, source: String? = null)

    fun logSimpleEvent(type: AnalyticsEvent.TypeEnum, value: String? = null)
}

/** The analytics service is an outside one; events go to the log. */
class EventsLogger : IEventsLogger {
    override fun logScreenStarted(screenName: AnalyticsEvent.ScreenEnum) = Timber.i("screen started %s", screenName)

    override fun logScreenStopped(screenName: AnalyticsEvent.ScreenEnum, sourceId: String?, source: String?) =
        Timber.i("screen stopped %s %s %s", screenName, sourceId, source)

    override fun logSimpleEvent(type: AnalyticsEvent.TypeEnum, value: String?) = Timber.i("event %s %s", type, value)
}
