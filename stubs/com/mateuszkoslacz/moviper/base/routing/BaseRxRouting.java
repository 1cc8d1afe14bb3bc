// Stand-in for the Moviper VIPER library (not served): routing that holds the attached view's context weakly.
package com.mateuszkoslacz.moviper.base.routing;

import android.content.Context;

import androidx.annotation.Nullable;

import com.mateuszkoslacz.moviper.iface.routing.ViperRxRouting;
import com.mateuszkoslacz.moviper.iface.view.ViperView;

import java.lang.ref.WeakReference;

public abstract class BaseRxRouting<RelatedContext extends Context> implements ViperRxRouting<RelatedContext> {
    private WeakReference<RelatedContext> relatedContext;

    @SuppressWarnings("unchecked")
    @Override
    public void attach(ViperView view) {
        relatedContext = new WeakReference<>((RelatedContext) view.getContext());
    }

    @Override
    public void detach(boolean retainInstance) {
        relatedContext = null;
    }

    @Nullable
    public RelatedContext getRelatedContext() {
        return relatedContext == null ? null : relatedContext.get();
    }

    public boolean isContextAttached() {
        return getRelatedContext() != null;
    }
}
