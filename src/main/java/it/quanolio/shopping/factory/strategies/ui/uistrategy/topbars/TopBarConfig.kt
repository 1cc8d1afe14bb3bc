package it.quanolio.shopping.factory.strategies.ui.uistrategy.topbars

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

object TopBarConfig {
    /** Full-screen content: the action bar is hidden. */
    fun configFullScreen(activity: Activity) {
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }
}
