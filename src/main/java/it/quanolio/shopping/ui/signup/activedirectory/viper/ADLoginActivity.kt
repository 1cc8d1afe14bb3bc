package it.quanolio.shopping.ui.signup.activedirectory.viper

import android.content.Intent
import android.os.Bundle
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import io.reactivex.subjects.PublishSubject
import it.quanolio.shopping.delegate.AlertDialogDelegate
import it.quanolio.shopping.delegate.ProgressDialogDelegate
import it.quanolio.shopping.domain.common.model.AlertDialogState
import it.quanolio.shopping.domain.common.model.ProgressDialogState
import it.quanolio.shopping.factory.strategies.auth.AdAuthStrategy
import it.quanolio.shopping.ui.base.BaseMvpActivity
import it.quanolio.shopping.ui.signup.activedirectory.ADLoginConfig
import it.quanolio.shopping.ui.signup.activedirectory.ADLoginViewEvents
import net.openid.appauth.AuthorizationResponse

/** Signs in through the AD flow given under FLOW_KEY (sign-up-or-sign-in when absent). */
class ADLoginActivity : BaseMvpActivity<ADLoginContract.View>(), ADLoginContract.View {
    override val viewEvents: PublishSubject<ADLoginViewEvents> = PublishSubject.create()

    private val progressDialog by lazy { ProgressDialogDelegate(this) }

    private val alertDialog by lazy {
        AlertDialogDelegate(this) { _, _ -> viewEvents.onNext(ADLoginViewEvents.OnErrorDialogPressed) }
    }

    override fun createPresenter(): MvpPresenter<ADLoginContract.View> = ADLoginPresenter(
        intent.getSerializableExtra(AdAuthStrategy.FLOW_KEY) as? AdAuthStrategy.Flow
            ?: AdAuthStrategy.Flow.B2C_1_SIGNUP_SIGNIN
    )

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        viewEvents.onNext(ADLoginViewEvents.OnViewCreated)
    }

    @Deprecated("AppAuth hands its result back through onActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != ADLoginConfig.RC_AUTH) return
        val response = data?.let { AuthorizationResponse.fromIntent(it) }
        viewEvents.onNext(response?.let { ADLoginViewEvents.OnActivityResult(it) } ?: ADLoginViewEvents.OnActivityResultError)
    }

    override fun updateProgressDialog(state: ProgressDialogState) =
        if (state is ProgressDialogState.Shown) progressDialog.show() else progressDialog.dismiss()

    override fun updateAlertDialog(state: AlertDialogState) = alertDialog.handleDialogsState(state)
}
