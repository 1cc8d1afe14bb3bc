/*
 * Koin module that provides one shared AdAuthServiceFacade; a single instance keeps its
 * AuthorizationService between calls.
 */
package it.quanolio.shopping.ui.signup.activedirectory

import org.koin.dsl.module

private val adLoginModule = module {
    single<IAdAuthServiceFacade> { AdAuthServiceFacade() }
}

fun getAdLoginModule() = adLoginModule
