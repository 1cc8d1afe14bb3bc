package it.quanolio.shopping.factory.strategies.ui

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/** Colours and art of the sign-in landing and the upgrade screen. */
data class SignInScreenConfig(
    @DrawableRes val background: Int,
    @ColorInt val plainTextColor: Int,
    @ColorInt val statusBarIconColor: Int,
    @ColorInt val actionTextColor: Int,
    val emailButtonConfig: ButtonConfig
) {
    data class ButtonConfig(@DrawableRes val background: Int, @ColorInt val textColor: Int)
}
