package it.quanolio.shopping.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/** Where a screen can go next. */
interface ScreenDestination

/** A view model that asks its screen to navigate; each event is delivered once, even if sent before observing. */
abstract class NavigationViewModel<D : ScreenDestination> : ViewModel() {
    private val navigationChannel = Channel<D>(Channel.UNLIMITED)
    val navigationEvents: Flow<D> = navigationChannel.receiveAsFlow()

    protected fun emitNavigationEvent(destination: D) {
        navigationChannel.trySend(destination)
    }
}

fun <D : ScreenDestination> observeNavigationEvents(
    owner: LifecycleOwner,
    viewModel: NavigationViewModel<D>,
    onDestination: (D) -> Unit
) {
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.navigationEvents.collect { onDestination(it) } }
    }
}

@Composable
fun <D : ScreenDestination> observeNavigationEvents(viewModel: NavigationViewModel<D>, onDestination: (D) -> Unit) {
    LaunchedEffect(viewModel) { viewModel.navigationEvents.collect { onDestination(it) } }
}
