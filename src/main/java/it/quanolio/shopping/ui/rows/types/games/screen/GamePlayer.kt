/*
 * Forwards a page script's exit call to the Kotlin callback it wraps.
 */
package it.quanolio.shopping.ui.rows.types.games.screen

import android.webkit.JavascriptInterface

class GamePlayer(val exitCallback: () -> Unit) {

    @JavascriptInterface
    fun exit() {
        exitCallback()
    }

}
