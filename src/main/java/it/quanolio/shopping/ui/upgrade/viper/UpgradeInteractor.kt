/*
 * Provides the upgrade screen's data and side effects. Subtitle, consent dialog text and consent
 * URL are read from whatever organization the repository holds at call time. The log methods
 * forward fixed screen or event enums to the events logger, and signOut hands off to the auth
 * adapter. The class keeps no state of its own, and every collaborator is resolved lazily through
 * Koin on first use.
 */
package it.quanolio.shopping.ui.upgrade.viper

import com.mateuszkoslacz.moviper.base.interactor.BaseRxInteractor
import it.quanolio.shopping.R
import it.quanolio.shopping.auth.IAuthFacadeAdapter
import it.quanolio.shopping.domain.common.usecase.IGetStringUseCase
import it.quanolio.shopping.repository.IOrganizationRepository
import it.quanolio.shopping.util.events.AnalyticsEvent
import it.quanolio.shopping.util.events.IEventsLogger
import it.quanolio.shopping.util.getFormattedConsentDialogString
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UpgradeInteractor : BaseRxInteractor(), UpgradeContract.Interactor, KoinComponent {

    private val authFacadeAdapter: IAuthFacadeAdapter by inject()

    private val organizationRepository: IOrganizationRepository by inject()

    private val eventLogger: IEventsLogger by inject()

    private val getString: IGetStringUseCase by inject()

    override fun getSubtitle(): String {
        // When no organization is loaded, or its name is null, the generic the_mall string is
        // formatted into dsc_subtitle instead.
        val orgName = organizationRepository.organization?.name ?: getString(R.string.the_mall)
        return getString(R.string.dsc_subtitle, orgName)
    }

    override fun getConsentDialogText(): String {
        // Returns an empty string rather than null when no organization is loaded, so the terms
        // dialog always gets a text.
        return organizationRepository.organization?.getFormattedConsentDialogString() ?: ""
    }

    override fun getConsentUrl(): String? {
        // Unlike the dialog text, there is no fallback here: callers must handle null when no
        // organization is loaded.
        return organizationRepository.organization?.consentUrl
    }

    override fun logStartView() {
        eventLogger.logScreenStarted(AnalyticsEvent.ScreenEnum.UPGRADE_PROFILE)
    }

    override fun logStopView() {
        eventLogger.logScreenStopped(AnalyticsEvent.ScreenEnum.UPGRADE_PROFILE)
    }

    override fun logUpgradeSignIn() {
        eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.UPGRADE_SIGN_IN)
    }

    override fun logUpgradeSignOut() {
        eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.UPGRADE_SIGN_OUT)
    }

    override fun logUpgradeSignUp() {
        eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.UPGRADE_SIGN_UP)
    }

    override fun logUpgradeTermsAccept() {
        eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.UPGRADE_TERMS_ACCEPT)
    }

    override fun logUpgradeTermsDecline() {
        eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.UPGRADE_TERMS_DECLINE)
    }

    override fun logClickedDeletePointsYes() {
        eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.CLICKED_DELETE_POINTS_YES)
    }

    override fun logClickedDeletePointsNo() {
        eventLogger.logSimpleEvent(AnalyticsEvent.TypeEnum.CLICKED_DELETE_POINTS_NO)
    }

    override fun signOut() {
        // Sign-out is delegated entirely to the auth adapter, and nothing local is cleared here.
        authFacadeAdapter.logOutAndRestart()
    }

}
