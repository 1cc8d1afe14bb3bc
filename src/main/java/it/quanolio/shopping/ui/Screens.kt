package it.quanolio.shopping.ui

import android.view.Gravity
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import it.quanolio.shopping.util.events.AnalyticsEvent
import it.quanolio.shopping.util.events.IEventsLogger
import it.quanolio.shopping.util.widgets.emplatetoast.QuanolioToastManager
import org.koin.java.KoinJavaComponent.inject

/** An activity whose fragments can show the app's toasts. */
open class QuanolioToastActivity : AppCompatActivity() {
    val quanolioToastManager by lazy { QuanolioToastManager(this) }
}

/** Logs the screen's start and stop as it is shown and hidden. */
abstract class TrackingFragment : Fragment() {
    private val eventsLogger: IEventsLogger by inject(IEventsLogger::class.java)

    abstract fun getScreen(): AnalyticsEvent.ScreenEnum

    override fun onResume() {
        super.onResume()
        eventsLogger.logScreenStarted(getScreen())
    }

    override fun onPause() {
        super.onPause()
        eventsLogger.logScreenStopped(getScreen())
    }
}

interface UpdateReservationBadgeListener

/** A page that shows one text, for tabs whose content comes from outside this app. */
fun Fragment.textPage(@StringRes text: Int) = TextView(requireContext()).apply {
    setText(text)
    gravity = Gravity.CENTER
    textSize = 20f
}

fun AppCompatActivity.showTextPage(text: String) = setContentView(TextView(this).apply {
    this.text = text
    gravity = Gravity.CENTER
})

