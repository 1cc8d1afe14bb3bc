package it.quanolio.shopping.ui.signup.facebook

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import it.quanolio.shopping.R
import it.quanolio.shopping.ui.showTextPage

/** Facebook sign-in is a sign-in service this app does not offer (its auth strategy is AD only). */
class FacebookLoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTextPage(getString(R.string.continue_with_facebook))
    }
}
