package it.quanolio.shopping.ui.base

/** Makes a screen's interactor and routing; a set instance replaces the default ones. */
abstract class BaseModule<I, R> {
    var interactor: I? = null
    var routing: R? = null

    abstract fun interactor(): I

    abstract fun routing(): R
}
