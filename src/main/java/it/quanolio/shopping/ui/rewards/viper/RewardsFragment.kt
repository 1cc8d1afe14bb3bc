package it.quanolio.shopping.ui.rewards.viper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import it.quanolio.shopping.R
import it.quanolio.shopping.auth.AuthFacade
import it.quanolio.shopping.ui.rewards.RewardsSignInUpFragment
import it.quanolio.shopping.ui.textPage

/** The rewards tab: the sign-in landing while nobody is signed in. */
class RewardsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (AuthFacade.isLoggedIn()) return textPage(R.string.rewards_signed_in)
        val content = FrameLayout(requireContext()).apply { id = R.id.rewards_content }
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.rewards_content, RewardsSignInUpFragment()).commit()
        }
        return content
    }
}
