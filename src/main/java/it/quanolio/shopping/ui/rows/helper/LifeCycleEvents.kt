package it.quanolio.shopping.ui.rows.helper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

enum class ViewLifecycleEvent { AfterOnStart, BeforeOnStop }

interface ILifeCycleEventsSource {
    val lifecycleEvents: Observable<ViewLifecycleEvent>
}

interface ILifeCycleEventsEmitter : ILifeCycleEventsSource {
    fun LifecycleOwner.bindLifecycleEventsEmitter()
}

/** Turns the owner's start and stop into lifecycle events. */
class LifeCycleEventsEmitter : ILifeCycleEventsEmitter {
    private val events = PublishSubject.create<ViewLifecycleEvent>()
    override val lifecycleEvents: Observable<ViewLifecycleEvent> = events

    override fun LifecycleOwner.bindLifecycleEventsEmitter() {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = events.onNext(ViewLifecycleEvent.AfterOnStart)

            override fun onStop(owner: LifecycleOwner) = events.onNext(ViewLifecycleEvent.BeforeOnStop)
        })
    }
}
