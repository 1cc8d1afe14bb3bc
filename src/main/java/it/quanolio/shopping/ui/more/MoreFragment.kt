/*
 * The More tab fragment inflates its layout with attachToRoot false, because the fragment manager
 * adds the returned view to the container itself.
 */
package it.quanolio.shopping.ui.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import it.quanolio.shopping.R
import it.quanolio.shopping.ui.UpdateReservationBadgeListener

/** The More tab, with the profile buttons. */
class MoreFragment : Fragment() {
    var updateReservationBadgeListener: UpdateReservationBadgeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_more, container, false)
}
