/*
 * Epoxy model for one game entry in a list row, fed by a Loadable item. When the item holds data,
 * bind fills the title, image, label and subtitle and wires the click. While the item is still
 * loading, bind either shows the holder's loading state or hides the container, depending on
 * enableLoadingStates. unbind passes cleanup to the holder.
 */
package it.quanolio.shopping.ui.rows.types.games

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import it.quanolio.shopping.R
import it.quanolio.shopping.api.model.rows.Loadable
import it.quanolio.shopping.api.model.rows.RowItem
import it.quanolio.shopping.ui.rows.types.RowListItemViewHolder
import it.quanolio.shopping.util.StringUtil
import it.quanolio.shopping.util.setTextAndShowIfNotBlank

@EpoxyModelClass(layout = R.layout.item_row_list_game)
abstract class GameRowListItem : EpoxyModelWithHolder<RowListItemViewHolder>() {

    @EpoxyAttribute
    var item: Loadable<RowItem.Game> = Loadable.LoadingObject()

    @EpoxyAttribute var imageRatio: Float = 0f
    @EpoxyAttribute var enableLoadingStates: Boolean = false
    /**
     * hash = false keeps the lambda out of the model's equality check, so a new lambda instance
     * alone does not make Epoxy treat the model as changed.
     */
    @EpoxyAttribute(hash = false) var clickAction: () -> Unit = {}

    override fun bind(holder: RowListItemViewHolder) {
        when (val data = item) {
            is Loadable.Data -> {
                holder.hideLoading()
                // Visibility is restored here because an earlier loading bind on a reused holder
                // may have left the container INVISIBLE.
                holder.container.visibility = View.VISIBLE
                // A blank title leaves whatever text the holder already shows.
                StringUtil.ifNotBlank(data.data.title) {
                    holder.title.text = it
                }
                holder.image.loadImage(data.data.thumbnail.urls?.mobile, imageRatio)
                holder.label.setTextAndShowIfNotBlank(data.data.label)
                holder.subtitle.setTextAndShowIfNotBlank(data.data.description)

                holder.container.setOnClickListener { clickAction() }
            }
            is Loadable.LoadingObject -> {
                if (enableLoadingStates) {
                    holder.showLoading()
                } else {
                    holder.container.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun unbind(holder: RowListItemViewHolder) {
        super.unbind(holder)
        holder.unbind()
    }
}
