/*
 * Builds option rows with ItemBuilder and shows them in a RecyclerView through
 * OptionListItemsAdapter. The builder resolves the text when setText is called and runs the
 * visibility predicate when build is called. The adapter drops hidden items once, at construction.
 * Each remaining item is drawn as a padded TextView with its icon on the left.
 */
package it.quanolio.shopping.ui.more

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

/** One row of an option list: icon, text and what a tap does. */
class OptionListItem(val text: String, @DrawableRes val icon: Int, val isShown: Boolean, val onClick: () -> Unit) {
    class ItemBuilder(private val context: Context) {
        /**
         * Defaults: shown, empty text, icon 0 (which draws no drawable), and a click that does
         * nothing.
         */
        private var showIf: () -> Boolean = { true }
        private var text = ""
        private var icon = 0
        private var onClick: () -> Unit = {}

        fun showIfTrue(predicate: () -> Boolean) = apply { showIf = predicate }

        fun setText(@StringRes textRes: Int) = apply { text = context.getString(textRes) }

        fun setIcon(@DrawableRes iconRes: Int) = apply { icon = iconRes }

        fun doOnClick(action: () -> Unit) = apply { onClick = action }

        /**
         * The predicate runs here, once; later changes to what it reads do not change isShown.
         */
        fun build() = OptionListItem(text, icon, showIf(), onClick)
    }
}

/** Shows the items that are to be shown, in their order. */
class OptionListItemsAdapter(private val context: Context, items: MutableList<OptionListItem>) :
    RecyclerView.Adapter<OptionListItemsAdapter.ViewHolder>() {
    /**
     * A filtered copy taken at construction, so later changes to the passed list are not seen.
     */
    private val items = items.filter { it.isShown }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        TextView(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            /**
             * 16 dp in pixels, used both as padding and as the gap between icon and text.
             */
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            compoundDrawablePadding = padding
        }
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item.text
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
        holder.textView.setOnClickListener { item.onClick() }
    }

    override fun getItemCount() = items.size
}
