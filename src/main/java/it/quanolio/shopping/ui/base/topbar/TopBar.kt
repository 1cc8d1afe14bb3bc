/*
 * Lets a screen set the status bar icon colour and show or hide the action bar of the activity
 * that hosts it. A screen builds a StatusbarConfig and a ToolbarConfig with their builders, or
 * uses noOverrides, and passes them through a CenteredTopBarOwner. configTopBar applies such a
 * pair to an activity's window and support action bar.
 */
package it.quanolio.shopping.ui.base.topbar

import android.app.Activity
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat

/** An activity that lets its screens configure its status bar and toolbar. */
interface CenteredTopBarOwner {
    fun configTopbar(statusbarConfig: StatusbarConfig, toolbarConfig: ToolbarConfig)
}

/** A null colour keeps the activity's status bar icons. */
class StatusbarConfig private constructor(@ColorInt val statusIconsColor: Int?) {
    class Builder {
        private var statusIconsColor: Int? = null

        fun setStatusIconsColor(@ColorInt color: Int) = apply { statusIconsColor = color }

        fun build() = StatusbarConfig(statusIconsColor)
    }

    companion object {
        /**
         * Leaves the icon colour null, so configTopBar does not change the status bar appearance.
         */
        val noOverrides = StatusbarConfig(null)
    }
}

class ToolbarConfig private constructor(val isToolbarHidden: Boolean) {
    class Builder {
        private var hidden = false

        fun hideToolbar() = apply { hidden = true }

        fun build() = ToolbarConfig(hidden)
    }

    companion object {
        val noOverrides = ToolbarConfig(false)
    }
}

fun configTopBar(activity: Activity, statusbarConfig: StatusbarConfig, toolbarConfig: ToolbarConfig) {
    // Luminance runs from 0 to 1. Black, at 0, sets the light-status-bar flag to true; white, at
    // 1, sets it to false; the cut is at 0.5.
    statusbarConfig.statusIconsColor?.let {
        // Dark icons are drawn on a light status bar.
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars =
            ColorUtils.calculateLuminance(it) < 0.5
    }
    (activity as? AppCompatActivity)?.supportActionBar?.run { if (toolbarConfig.isToolbarHidden) hide() else show() }
}
