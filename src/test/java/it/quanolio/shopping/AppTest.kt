package it.quanolio.shopping

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import it.quanolio.stubs.StubServer
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Runs the app in Robolectric with the stub backend and sign-in service on this machine's loopback. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun resetBackend() = StubServer.reset()

    @After
    fun stopApp() {
        stopKoin()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper and the app's background threads run until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The AppCompat dialog shown last, once it shows. */
    fun shownDialog(): AlertDialog {
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    fun View.texts(shownOnly: Boolean = false): List<String> = when (this) {
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts(shownOnly) }
        is TextView -> if (shownOnly && !isShown) emptyList() else listOf(text.toString())
        else -> emptyList()
    }

    fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        idle()
    }

    companion object {
        /** Started before the app, which loads the organization when it starts, on the ports of its settings. */
        @BeforeClass
        @JvmStatic
        fun startStubs() {
            val settings = File("../src/main/res/values/strings.xml").readText()
            fun port(name: String) = Regex("name=\"$name\"[^>]*>[a-z]+://localhost:(\\d+)").find(settings)!!.groupValues[1].toInt()
            StubServer.start(port("api_base_url"), port("ad_service_configuration_url"))
        }
    }
}
