package it.quanolio.shopping.ui.point_expiry

import io.reactivex.Observable
import it.quanolio.shopping.api.model.PointExpiry
import it.quanolio.shopping.domain.common.model.DialogType
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

sealed class PointExpiryScreenState {
    object Loading : PointExpiryScreenState()

    data class Loaded(val items: List<PointExpiry>) : PointExpiryScreenState()

    object CloseActivity : PointExpiryScreenState()

    data class Error(val error: Throwable) : PointExpiryScreenState()
}

sealed class PointExpiryUiEvents {
    object ErrorDialogCloseClicked : PointExpiryUiEvents()

    object ErrorDialogRetryClicked : PointExpiryUiEvents()
}

enum class PointExpiryDialogType : DialogType { ERROR }

val pointExpiryModule = module {
    viewModel { (uiEvents: Observable<PointExpiryUiEvents>) -> PointExpiryViewModel(uiEvents, get(), get()) }
}
