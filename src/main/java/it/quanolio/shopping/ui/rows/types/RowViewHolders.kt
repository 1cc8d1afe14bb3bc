package it.quanolio.shopping.ui.rows.types

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.airbnb.epoxy.EpoxyHolder
import it.quanolio.shopping.R
import it.quanolio.shopping.util.widgets.RatioImageView

abstract class RowViewHolder : EpoxyHolder() {
    lateinit var container: View
    lateinit var title: TextView
    lateinit var image: RatioImageView
    lateinit var label: TextView

    override fun bindView(itemView: View) {
        container = itemView.findViewById(R.id.container)
        title = itemView.findViewById(R.id.title)
        image = itemView.findViewById(R.id.image)
        label = itemView.findViewById(R.id.label)
    }

    /** Clears what a bind set, so a recycled row shows nothing of its previous item. */
    open fun unbind() {
        title.text = null
        image.setImageDrawable(null)
        container.setOnClickListener(null)
    }
}

class RowListItemViewHolder : RowViewHolder() {
    lateinit var subtitle: TextView
    private lateinit var loading: ProgressBar

    override fun bindView(itemView: View) {
        super.bindView(itemView)
        subtitle = itemView.findViewById(R.id.subtitle)
        loading = itemView.findViewById(R.id.loading)
    }

    fun showLoading() {
        loading.isVisible = true
        container.visibility = View.INVISIBLE
    }

    fun hideLoading() {
        loading.isVisible = false
    }
}

class RowSingleViewHolder : RowViewHolder() {
    lateinit var subtitle1: TextView

    override fun bindView(itemView: View) {
        super.bindView(itemView)
        subtitle1 = itemView.findViewById(R.id.subtitle1)
    }
}
