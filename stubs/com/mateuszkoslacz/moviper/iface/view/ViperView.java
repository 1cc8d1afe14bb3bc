// Stand-in for the Moviper VIPER library (com.mateuszkoslacz.moviper, not served on Maven Central):
// only the members the app calls, written from its callers.
package com.mateuszkoslacz.moviper.iface.view;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpView;

/** A Mosby view that also hands its context to the routing. */
public interface ViperView extends MvpView {
    Context getContext();
}
