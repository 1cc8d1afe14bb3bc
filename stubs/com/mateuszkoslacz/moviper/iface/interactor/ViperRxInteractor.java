// Stand-in for the Moviper VIPER library (not served): the interactor marker of the presenter's type bound.
package com.mateuszkoslacz.moviper.iface.interactor;

public interface ViperRxInteractor {
}
