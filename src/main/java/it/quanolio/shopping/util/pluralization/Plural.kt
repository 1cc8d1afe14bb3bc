/*
 * Picks points text per plural type via L10n; being sealed, the type lets the when skip an else.
 */
package it.quanolio.shopping.util.pluralization

import it.quanolio.shopping.R
import it.quanolio.shopping.util.L10n

sealed class PluralType {
    /** The word alone, without a number. */
    class NonCounted : PluralType()
}

object Plural {
    fun points(type: PluralType): String = when (type) {
        is PluralType.NonCounted -> L10n(R.string.dsc_plain_points)
    }
}
