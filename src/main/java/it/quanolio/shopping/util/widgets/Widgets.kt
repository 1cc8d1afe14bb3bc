package it.quanolio.shopping.util.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.load

/** The app's button: an optional trailing icon and the active look of the mall's theme. */
class QuanolioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {
    fun setIcon(@DrawableRes icon: Int) = setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)

    fun setActiveBackground(@DrawableRes background: Int) = setBackgroundResource(background)

    fun setTextActiveColor(@ColorInt color: Int) = setTextColor(color)
}

/** An image loaded from a URL, as tall as its width divided by the ratio once laid out. */
class RatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    fun loadImage(url: String?, ratio: Float) {
        load(url)
        if (ratio > 0) post {
            layoutParams = layoutParams.apply { height = (width / ratio).toInt() }
        }
    }
}

object UIUtils {
    /** Puts the background behind the layout's content, cropped so that it keeps its aspect ratio. */
    fun addAspectRatioKeepingBackgroundToConstraintLayout(layout: ConstraintLayout, @DrawableRes background: Int) {
        val image = ImageView(layout.context).apply {
            setImageResource(background)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        val params = ConstraintLayout.LayoutParams(0, 0).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        layout.addView(image, 0, params)
    }
}
