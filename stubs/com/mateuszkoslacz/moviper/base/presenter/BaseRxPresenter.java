// Stand-in for the Moviper VIPER library (not served): a Mosby presenter that owns its interactor and routing
// and disposes the subscriptions it was given when the view detaches.
package com.mateuszkoslacz.moviper.base.presenter;

import androidx.annotation.NonNull;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.mateuszkoslacz.moviper.iface.interactor.ViperRxInteractor;
import com.mateuszkoslacz.moviper.iface.routing.ViperRxRouting;
import com.mateuszkoslacz.moviper.iface.view.ViperView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseRxPresenter<ViewType extends MvpView, InteractorType extends ViperRxInteractor,
        RoutingType extends ViperRxRouting<?>> extends MvpBasePresenter<ViewType> {
    private final InteractorType interactor;
    private final RoutingType routing;
    private CompositeDisposable subscriptions = new CompositeDisposable();

    public BaseRxPresenter() {
        interactor = createInteractor();
        routing = createRouting();
    }

    @NonNull
    public abstract InteractorType createInteractor();

    @NonNull
    public abstract RoutingType createRouting();

    @NonNull
    public InteractorType getInteractor() {
        return interactor;
    }

    @NonNull
    public RoutingType getRouting() {
        return routing;
    }

    @Override
    public void attachView(ViewType view) {
        super.attachView(view);
        if (subscriptions.isDisposed()) subscriptions = new CompositeDisposable();
        if (view instanceof ViperView) routing.attach((ViperView) view);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        routing.detach(retainInstance);
        subscriptions.dispose();
    }

    protected void addSubscription(Disposable subscription) {
        if (subscription != null) subscriptions.add(subscription);
    }
}
