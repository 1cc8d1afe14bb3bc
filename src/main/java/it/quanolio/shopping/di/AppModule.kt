/*
 * Declares the Koin graph: one Gson, and one Retrofit client built from the api_base_url resource
 * with Gson conversion and RxJava 2 call adapters. The two APIs are created from that client,
 * along with storage, repositories, use cases and the two game view models. Singles are built
 * lazily on their first get, except the organization repository. That repository is created when
 * Koin starts, so its backend load begins at launch.
 */
package it.quanolio.shopping.di

import com.google.gson.Gson
import it.quanolio.shopping.R
import it.quanolio.shopping.api.quanolio.ConsumerApi
import it.quanolio.shopping.api.quanolio.IQuanolioApi
import it.quanolio.shopping.auth.AuthFacadeAdapter
import it.quanolio.shopping.auth.IAuthFacadeAdapter
import it.quanolio.shopping.domain.common.usecase.GetStringUseCase
import it.quanolio.shopping.domain.common.usecase.IGetStringUseCase
import it.quanolio.shopping.domain.reward.IMapRewardToItemCardUseCase
import it.quanolio.shopping.domain.reward.MapRewardToItemCardUseCase
import it.quanolio.shopping.factory.strategies.tracking.IAggregateTracker
import it.quanolio.shopping.manager.storage.IStorageManager
import it.quanolio.shopping.manager.storage.StorageManager
import it.quanolio.shopping.repository.GuestRepository
import it.quanolio.shopping.repository.IGuestRepository
import it.quanolio.shopping.repository.IOrganizationRepository
import it.quanolio.shopping.repository.OrganizationRepository
import it.quanolio.shopping.ui.posts.GetPostHtmlUseCase
import it.quanolio.shopping.ui.posts.IGetPostHtmlUseCase
import it.quanolio.shopping.ui.rows.types.games.details.GameDetailsViewModel
import it.quanolio.shopping.ui.rows.types.games.screen.GameScreenViewModel
import it.quanolio.shopping.util.events.EventsLogger
import it.quanolio.shopping.util.events.IEventsLogger
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

val appModule = module {
    single { Gson() }
    single {
        Retrofit.Builder()
            .baseUrl(androidContext().getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create(get()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
    single<ConsumerApi> { get<Retrofit>().create(ConsumerApi::class.java) }
    single<IQuanolioApi> { get<Retrofit>().create(IQuanolioApi::class.java) }
    single<IEventsLogger> { EventsLogger() }
    single<IStorageManager> { StorageManager(get()) }
    // Both arguments resolve by type: first the storage manager, then the shared Gson.
    single<IGuestRepository> { GuestRepository(get(), get()) }
    single<IOrganizationRepository>(createdAtStart = true) { OrganizationRepository(get()) }
    // androidContext() is the application itself, which is why the adapter starts its activity
    // with a new-task flag.
    single<IAuthFacadeAdapter> { AuthFacadeAdapter(androidContext(), get()) }
    single<IGetStringUseCase> { GetStringUseCase(androidContext()) }
    single<IMapRewardToItemCardUseCase> { MapRewardToItemCardUseCase() }
    single<IAggregateTracker> {
        object : IAggregateTracker {
            override val sharesData = true
        }
    }
    single<IGetPostHtmlUseCase> { GetPostHtmlUseCase(get(), get()) }
    // The serialized item is a Koin parameter, so callers must pass it with parametersOf when they
    // request the view model; the three get() calls fill the rest by type.
    viewModel { (serializedItem: String) -> GameDetailsViewModel(serializedItem, get(), get(), get()) }
    viewModel { (serializedItem: String) -> GameScreenViewModel(serializedItem, get(), get(), get()) }
}
