/*
 * One entry of the points expiry list: a text and a point amount.
 */
package it.quanolio.shopping.api.model

data class PointExpiry(val text: String, val amount: Int)
