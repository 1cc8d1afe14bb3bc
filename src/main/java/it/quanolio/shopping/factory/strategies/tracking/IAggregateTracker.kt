/*
 * Exposes a single flag that tells whether tracked data is shared.
 */
package it.quanolio.shopping.factory.strategies.tracking

interface IAggregateTracker {
    val sharesData: Boolean
}
