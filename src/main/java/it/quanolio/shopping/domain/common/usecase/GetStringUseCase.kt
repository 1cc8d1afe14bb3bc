/*
 * Resolves a string resource, formatted with the given arguments, through the context it is built
 * with.
 */
package it.quanolio.shopping.domain.common.usecase

import android.content.Context
import androidx.annotation.StringRes

interface IGetStringUseCase {
    operator fun invoke(@StringRes id: Int, vararg args: Any): String
}

class GetStringUseCase(private val context: Context) : IGetStringUseCase {
    override fun invoke(id: Int, vararg args: Any): String = context.getString(id, *args)
}
