package it.quanolio.shopping.api.errors

import com.google.gson.Gson
import it.quanolio.shopping.R
import it.quanolio.shopping.util.L10n
import retrofit2.HttpException

/** A failed call as the screens show it; custom carries what the backend reported beyond its message. */
class NetworkError(val message: String, val custom: Custom? = null) {
    sealed class Custom {
        class Validation(val fields: List<String?>) : Custom()
    }
}

private class ErrorBody(val message: String?, val fields: List<String?>?)

/** The backend's error body is read without consuming it, so the same error can be shown again. */
fun Throwable.getNetworkError(): NetworkError {
    val body = (this as? HttpException)?.response()?.errorBody()?.source()?.peek()?.readUtf8()
    val error = body?.let { runCatching { Gson().fromJson(it, ErrorBody::class.java) }.getOrNull() }
    return NetworkError(
        error?.message ?: message ?: L10n(R.string.error_unknown_try_again),
        error?.fields?.let { NetworkError.Custom.Validation(it) }
    )
}

@JvmName("networkErrorOf")
fun getNetworkError(throwable: Throwable): NetworkError = throwable.getNetworkError()

val Throwable.networkError: NetworkError
    @JvmName("networkErrorProperty") get() = getNetworkError()
