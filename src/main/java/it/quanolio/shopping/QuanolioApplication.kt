/*
 * Initialises the process on start: it stores the application context statically, plants a debug
 * log tree once, starts Koin, then initialises each push strategy.
 */
package it.quanolio.shopping

import android.app.Application
import android.content.Context
import it.quanolio.shopping.di.appModule
import it.quanolio.shopping.factory.AppStrategiesFactory
import it.quanolio.shopping.ui.signup.activedirectory.getAdLoginModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class QuanolioApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // This must come before the push strategies are touched, because the strategies factory
        // reads this context when it is built.
        appContext = this
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        startKoin {
            androidContext(this@QuanolioApplication)
            modules(appModule, getAdLoginModule())
        }
        AppStrategiesFactory.instance.pushStrategies.forEach { it.init() }
    }

    companion object {
        lateinit var appContext: Context
    }
}
