// Stand-in for the Moviper VIPER library (not served): a routing gets its context from the attached view.
package com.mateuszkoslacz.moviper.iface.routing;

import android.content.Context;

import com.mateuszkoslacz.moviper.iface.view.ViperView;

public interface ViperRxRouting<RelatedContext extends Context> {
    void attach(ViperView view);

    void detach(boolean retainInstance);
}
