package it.quanolio.shopping

import it.quanolio.shopping.ui.MainActivity
import org.junit.Test
import org.robolectric.Robolectric

/** The README's start: the app in its host with the stub backend running, printing what the screen shows. */
class AppStart : AppTest() {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        println("MainActivity shows: " + activity.window.decorView.texts())
    }
}
