package it.quanolio.shopping.ui.common.event

/** An event a screen's view sends to its presenter. */
interface UiEvent
