package it.quanolio.shopping.factory.strategies.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import it.quanolio.shopping.R
import it.quanolio.shopping.factory.AppStrategiesFactory
import it.quanolio.shopping.ui.textPage

/** The map tab; the mall map itself is drawn by an outside renderer, so the tab shows its title. */
class MapStrategy {
    fun getMap(activity: FragmentActivity): Fragment = MapFragment()
}

class MapFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        textPage(R.string.tab_map)

    override fun onResume() {
        super.onResume()
        AppStrategiesFactory.instance.permissionStrategy.askLocationPermissionsAndIgnoreResponse(requireActivity())
    }
}
