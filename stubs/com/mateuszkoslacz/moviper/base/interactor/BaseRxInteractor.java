// Stand-in for the Moviper VIPER library (not served): base class of interactors.
package com.mateuszkoslacz.moviper.base.interactor;

import com.mateuszkoslacz.moviper.iface.interactor.ViperRxInteractor;

public abstract class BaseRxInteractor implements ViperRxInteractor {
}
