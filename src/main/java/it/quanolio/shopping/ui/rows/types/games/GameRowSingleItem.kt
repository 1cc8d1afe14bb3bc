/*
 * Epoxy model for a single game row item. It binds only once the Loadable holds data: title, label
 * and description are shown only when non-blank, the image loads at imageRatio, and a container
 * click calls clickAction.
 */
package it.quanolio.shopping.ui.rows.types.games

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import it.quanolio.shopping.R
import it.quanolio.shopping.api.model.rows.Loadable
import it.quanolio.shopping.api.model.rows.RowItem
import it.quanolio.shopping.ui.rows.types.RowSingleViewHolder
import it.quanolio.shopping.util.setTextAndShowIfNotBlank

@EpoxyModelClass(layout = R.layout.item_row_single_game)
abstract class GameRowSingleItem : EpoxyModelWithHolder<RowSingleViewHolder>() {

    @EpoxyAttribute
    var item: Loadable<RowItem.Game> = Loadable.LoadingObject()

    @EpoxyAttribute var imageRatio: Float = 0f
    /**
     * Excluded from hashing, so swapping only the lambda does not count as a model change.
     */
    @EpoxyAttribute(hash = false) var clickAction: () -> Unit = {}

    override fun bind(holder: RowSingleViewHolder) {
        // Any state other than data returns before any view is touched, so a loading item leaves
        // the holder as it was.
        val data = when (val item = item) {
            is Loadable.Data -> item.data
            else -> return
        }

        holder.title.setTextAndShowIfNotBlank(data.title)
        holder.image.loadImage(data.thumbnail.urls?.mobile, imageRatio)
        holder.label.setTextAndShowIfNotBlank(data.label)
        holder.subtitle1.setTextAndShowIfNotBlank(data.description)

        holder.container.setOnClickListener { clickAction() }
    }

    override fun unbind(holder: RowSingleViewHolder) {
        super.unbind(holder)
        holder.unbind()
    }
}
