package it.quanolio.shopping.util

import android.content.Context
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import it.quanolio.shopping.QuanolioApplication
import it.quanolio.shopping.api.model.Organization
import timber.log.Timber

fun L10n(@StringRes id: Int): String = QuanolioApplication.appContext.getString(id)

/** A trailing lambda handles the items; errors are logged unless onError is given. */
fun <T> Observable<T>.subscribeSafe(
    onError: (Throwable) -> Unit = { Timber.e(it) },
    onNext: (T) -> Unit = {}
): Disposable = subscribe(onNext, onError)

fun <T> Single<T>.subscribeSafe(
    doOnSuccess: (T) -> Unit = {},
    doOnError: (Throwable) -> Unit = { Timber.e(it) }
): Disposable = subscribe(doOnSuccess, doOnError)

fun <T> Observable<T>.observeOnUi(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.subscribeOnIo(): Observable<T> = subscribeOn(Schedulers.io())

fun TextView.setTextAndShowIfNotBlank(text: String?) {
    isVisible = !text.isNullOrBlank()
    this.text = text
}

fun Organization.getFormattedConsentDialogString(): String? = consentText?.let { String.format(it, name) }

object StringUtil {
    fun ifNotBlank(text: String?, block: (String) -> Unit) {
        if (!text.isNullOrBlank()) block(text)
    }
}

object SharedPrefs {
    enum class Key { LAST_SELECTED_TAB_BEFORE_SIGN_IN_UP }

    private val prefs
        get() = QuanolioApplication.appContext.getSharedPreferences("quanolio", Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun put(key: Key, value: Int) = prefs.edit().putInt(key.name, value).apply()

    fun getInt(key: Key): Int = prefs.getInt(key.name, 0)

    fun getString(key: String): String? = prefs.getString(key, null)

    fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}

sealed class Permission {
    abstract val key: String
    abstract val hintDialogText: String?

    data class Rationale(val message: String)

    /** Its rationale is shown as a hint before the system asks. */
    data class Required(override val key: String, val rationale: Rationale) : Permission() {
        override val hintDialogText: String
            get() = rationale.message
    }

    /** Asked only once requiresPermission, when given, is granted. */
    data class Optional(
        override val key: String,
        val requiresPermission: String? = null,
        override val hintDialogText: String? = null
    ) : Permission()
}
