package it.quanolio.shopping.repository;

import androidx.annotation.Nullable;

import it.quanolio.shopping.api.model.Guest;

/** The signed-in guest; null while nobody is signed in. */
public interface IGuestRepository {
    Guest getLocalGuest();

    void setLocalGuest(@Nullable Guest guest);
}
