package ui.links

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.view.ViewGroup
import android.widget.LinearLayout

import com.usercentrics.sdk.ui.components.UCTextView

object LinksLayoutFactory {

    /**
     * Creates a horizontal LinearLayout container for a row of links.
     *
     * @param context Android context
     * @return a configured LinearLayout for a row
     */
    private fun createRowLayout(context: Context): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Creates a LinearLayout containing a list of TextViews (links),
     * wrapping them onto multiple rows depending on the screen width.
     *
     * @param context Android context
     * @param links List of TextViews representing individual links
     * @param maxMargin Horizontal margin between links
     * @return a vertical LinearLayout containing one or more row layouts
     */
    fun createLinksLayout(context: Context, links: List<UCTextView>, maxMargin: Int): ViewGroup {
        val paint = Paint()
        // Rows wrap against the whole display width in pixels, whatever the parent's size.
        val windowWidth = Resources.getSystem().displayMetrics.widthPixels

        // Outer container
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        // Initially create the first row
        var currentRow = createRowLayout(context)
        var currentWidth = 0f

        for (item in links) {
            // TextView.textSize is in pixels, the same unit Paint.textSize takes, so the
            // measurement matches the rendered text.
            paint.textSize = item.textSize

            // Measure the width of the item with margins
            val marginWidth = maxMargin * 2
            // An item's width is its text width plus twice maxMargin, e.g. 100px of text with
            // maxMargin 8 counts as 116.
            val itemWidth = paint.measureText(item.text.toString()) + marginWidth

            // If the item doesn't fit in the current row, start a new one
            if (currentWidth + itemWidth > windowWidth) {
                container.addView(currentRow)
                currentRow = createRowLayout(context)
                currentWidth = 0f
            }

            // Add the item to the current row
            currentRow.addView(item, createItemParams(maxMargin))
            currentWidth += itemWidth
        }

        // Add the last row if it has children
        if (currentRow.childCount > 0) {
            container.addView(currentRow)
        }

        return container
    }

    /**
     * Creates LayoutParams for each TextView added into the row.
     */
    private fun createItemParams(maxMargin: Int): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = 0
            marginEnd = maxMargin
        }
    }
}
