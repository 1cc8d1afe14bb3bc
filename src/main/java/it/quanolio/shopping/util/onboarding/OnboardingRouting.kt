package it.quanolio.shopping.util.onboarding

import android.app.Activity
import android.content.Intent
import it.quanolio.shopping.ui.MainActivity
import it.quanolio.shopping.ui.demographics.view.activity.DemographicsActivity

object OnboardingRouting {
    /** The next step after signing in: the unanswered profile questions, else the app itself. */
    fun proceedToActivity(activity: Activity?, hasUnsetDemographicsFields: Boolean) {
        activity ?: return
        val next = if (hasUnsetDemographicsFields) DemographicsActivity::class.java else MainActivity::class.java
        activity.startActivity(Intent(activity, next))
        activity.finish()
    }
}
