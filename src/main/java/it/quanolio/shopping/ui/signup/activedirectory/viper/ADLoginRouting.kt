package it.quanolio.shopping.ui.signup.activedirectory.viper

import android.app.Activity
import com.mateuszkoslacz.moviper.base.routing.BaseRxRouting
import it.quanolio.shopping.ui.signup.activedirectory.IAdAuthServiceFacade
import it.quanolio.shopping.util.onboarding.OnboardingRouting
import net.openid.appauth.AuthorizationServiceConfiguration
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Implementation of [ADLoginContract.Routing] interface
 * Launch the required AD authentication flow, or proceed to the next Onboarding step,
 * according to the login-flow result
 */
class ADLoginRouting : BaseRxRouting<Activity>(), ADLoginContract.Routing, KoinComponent {

    private val adAuthFacade: IAdAuthServiceFacade by inject()

    override fun goToAuthorizationRequest(serviceConfiguration: AuthorizationServiceConfiguration) {
        adAuthFacade.authorizationRequestIntent(relatedContext, serviceConfiguration)
    }

    /**
     * The flag from hasUnsetDemographicsFields picks the next onboarding step.
     */
    override fun proceedToActivity(hasUnsetDemographicsFields: Boolean) =
        OnboardingRouting.proceedToActivity(relatedContext, hasUnsetDemographicsFields)

    /**
     * With no relatedContext this does nothing and returns Unit.
     */
    override fun goBack() = relatedContext?.onBackPressed() ?: Unit
}
