/*
 * Keeps the signed-in guest's session token and guest id in shared preferences, and clears them on
 * logout. The adapter adds two steps: it clears the stored guest and restarts the app at
 * MainActivity.
 */
package it.quanolio.shopping.auth

import android.content.Context
import android.content.Intent
import it.quanolio.shopping.api.model.Session
import it.quanolio.shopping.repository.IGuestRepository
import it.quanolio.shopping.ui.MainActivity
import it.quanolio.shopping.util.SharedPrefs

/** The backend session of the signed-in guest. */
object AuthFacade {
    private const val SESSION_TOKEN = "session_token"
    private const val SESSION_GUEST = "session_guest"

    /**
     * Signed in means a stored token exists; the guest id is not checked.
     */
    fun isLoggedIn(): Boolean = SharedPrefs.getString(SESSION_TOKEN) != null

    val guestId: String?
        get() = SharedPrefs.getString(SESSION_GUEST)

    fun updateSession(session: Session) {
        SharedPrefs.put(SESSION_TOKEN, session.token)
        SharedPrefs.put(SESSION_GUEST, session.guestId)
    }

    fun logOut() {
        SharedPrefs.put(SESSION_TOKEN, null)
        SharedPrefs.put(SESSION_GUEST, null)
    }
}

interface IAuthFacadeAdapter {
    fun logOutAndRestart()
}

class AuthFacadeAdapter(private val context: Context, private val guestRepository: IGuestRepository) : IAuthFacadeAdapter {
    override fun logOutAndRestart() {
        AuthFacade.logOut()
        guestRepository.localGuest = null
        // NEW_TASK is needed because Koin injects the application context rather than an activity.
        // CLEAR_TASK drops every screen left from the signed-in session.
        context.startActivity(
            Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
