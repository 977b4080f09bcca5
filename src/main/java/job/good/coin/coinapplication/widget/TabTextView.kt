/*
 * A FrameLayout that inflates its own tab layout, applies a font to its TextView and sets that
 * text from a tab index.
 */
package job.good.coin.coinapplication.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import job.good.coin.coinapplication.R
import job.good.coin.coinapplication.util.fontTf
import job.good.coin.coinapplication.util.getStringForKorOrEng

class TabTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    val tabText: TextView by lazy {
        findViewById<TextView>(R.id.tabTextView)
    }

    init {
        // Attaching to this view must come first, since every lookup of R.id.tabTextView searches
        // this view's children.
        LayoutInflater.from(context).inflate(R.layout.tab_textview, this, true)
        fontTf(context, findViewById<TextView>(R.id.tabTextView))
    }

    fun setTabText(index: Int) {
        findViewById<TextView>(R.id.tabTextView).text = when (index) {
            // Both resource arguments are the same id.
            0 -> getStringForKorOrEng(context,
                R.string.exchangefragmentname,
                R.string.exchangefragmentname)
            // Index 1 and any other index, including negatives, show "ALL".
            1 -> "ALL"
            else -> "ALL"
        }
    }
}
