/*
 * Builds, on construction, a fixed list of seven home-screen entries. Each entry pairs a drawable,
 * a query string read from resources and a title chosen by device language through
 * getStringForKorOrEng. Every entry is added to both the ordered ITEMS list and ITEM_MAP, keyed by
 * drawable id, through one helper so the two stay in step.
 */
package job.good.coin.coinapplication.fragment.dummy

import android.content.Context
import android.support.annotation.DrawableRes
import job.good.coin.coinapplication.R
import job.good.coin.coinapplication.util.getStringForKorOrEng

/**
 * Items for the home list: an icon, a query string and a title in Korean or English.
 */
class DummyContent(val context: Context) {

    /**
     * Keeps insertion order, so entries appear in the order init adds them.
     */
    val ITEMS: MutableList<DummyItem> = ArrayList()

    /**
     * A map of sample (dummy) items, by resId.
     */
    val ITEM_MAP: MutableMap<Int, DummyItem> = HashMap()

    /**
     * All strings are resolved once here, so titles follow the locale at construction time; a
     * language change later needs a new instance.
     */
    init {
        // Add some sample items.
        var query = context.getString(R.string.home_query1)
        var title = getStringForKorOrEng(context, R.string.first_title, R.string.first_title_eng)
        addItem(DummyItem(R.drawable.price, query, title))
        query = context.getString(R.string.home_query2)
        title = getStringForKorOrEng(context, R.string.second_title, R.string.second_title_eng)
        addItem(DummyItem(R.drawable.twitter, query, title))
        query = context.getString(R.string.home_query3)
        title = getStringForKorOrEng(context, R.string.third_title, R.string.third_title_eng)
        addItem(DummyItem(R.drawable.newspaper, query, title))
        query = context.getString(R.string.home_query4)
        title = getStringForKorOrEng(context, R.string.forth_title, R.string.forth_title_eng)
        addItem(DummyItem(R.drawable.checklist, query, title))
        query = context.getString(R.string.home_query5)
        title = getStringForKorOrEng(context, R.string.fifth_title, R.string.fifth_title_eng)
        addItem(DummyItem(R.drawable.reddit, query, title))
        query = context.getString(R.string.home_query6)
        title = getStringForKorOrEng(context, R.string.six_title, R.string.six_title_eng)
        addItem(DummyItem(R.drawable.statistics, query, title))
        query = context.getString(R.string.home_query7)
        title = getStringForKorOrEng(context, R.string.seven_title, R.string.seven_title_eng)
        addItem(DummyItem(R.drawable.expensive, query, title))
    }

    private fun addItem(item: DummyItem) {
        ITEMS.add(item)
        // Keyed by drawable id, so two items sharing an icon would leave only the later one in the
        // map while ITEMS kept both; the seven icons used here are distinct.
        ITEM_MAP.put(item.resId, item)
    }

    /**
     * A dummy item representing a piece of content.
     */
    data class DummyItem(@DrawableRes val resId: Int, val url: String, val title: String)
}
