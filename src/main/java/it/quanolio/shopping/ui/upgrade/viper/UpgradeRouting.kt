/*
 * Starts the login activity class named by the current auth strategy and passes the chosen flow as
 * an intent extra. It does nothing when the strategy gives no login class or there is no related
 * context.
 */
package it.quanolio.shopping.ui.upgrade.viper

import android.app.Activity
import android.content.Intent
import com.mateuszkoslacz.moviper.base.routing.BaseRxRouting
import it.quanolio.shopping.factory.AppStrategiesFactory
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy

class UpgradeRouting : BaseRxRouting<Activity>(), UpgradeContract.Routing {

    override fun goToLogin(flow: AdAuthStrategy.Flow) {
        val adLoginClass = AppStrategiesFactory.getInstance().getAuthStrategy().adLoginClass
        adLoginClass?.let {
            relatedContext?.let {
                it.startActivity(Intent(relatedContext, adLoginClass).apply {
                    putExtra(AdAuthStrategy.FLOW_KEY, flow)
                })
            }
        }
    }

}
