/*
 * Lists the items built by DummyContent in a RecyclerView and, on a tap, shows that item's page in
 * a WebviewFragment held by this fragment's own child fragment manager. newInstance stores the
 * column count in the arguments, and onCreateView reads it back to pick a linear or grid layout.
 * ItemAdapter is an inner class so that its click listeners can call showPage on the enclosing
 * fragment. Because the page is added to the back stack, back removes the page and the list is
 * visible again.
 */
package job.good.coin.coinapplication.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import job.good.coin.coinapplication.R
import job.good.coin.coinapplication.fragment.dummy.DummyContent

/**
 * The "ALL" tab: the DummyContent items in columnCount columns. Tapping an item shows its page in
 * a WebviewFragment over the list.
 */
class ItemListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_item_list, container, false)
        // Missing arguments and a missing key both give 1.
        val columnCount = arguments?.getInt(ARG_COLUMN_COUNT, 1) ?: 1

        val list = view.findViewById<RecyclerView>(R.id.itemList)
        // Any count of 1 or less, including 0 or a negative value, gives a one-column linear list;
        // 3 gives a grid of three columns.
        list.layoutManager = if (columnCount <= 1) LinearLayoutManager(context) else GridLayoutManager(context, columnCount)
        // A new DummyContent is built with this fragment's context every time the view is created;
        // context!! throws if the fragment has no context.
        list.adapter = ItemAdapter(DummyContent(context!!).ITEMS)
        return view
    }

    /**
     * replace swaps whatever is in itemListContainer for the page, and addToBackStack(null) lets
     * back pop it off again; the commit runs later on the main thread, not at once.
     */
    private fun showPage(item: DummyContent.DummyItem) {
        childFragmentManager.beginTransaction()
                .replace(R.id.itemListContainer, WebviewFragment.newInstance(item.url, item.title))
                .addToBackStack(null)
                .commit()
    }

    private inner class ItemAdapter(val items: List<DummyContent.DummyItem>) : RecyclerView.Adapter<ItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
                ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_row, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]
            holder.icon.setImageResource(item.resId)
            holder.title.text = item.title
            // The listener is set again on every bind, so a recycled row opens the item now bound
            // to it rather than the one it first showed.
            holder.itemView.setOnClickListener { showPage(item) }
        }
    }

    /**
     * Looks its two views up once per row, so binding does not search the row again each time.
     */
    private class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.itemIcon)
        val title: TextView = view.findViewById(R.id.itemTitle)
    }

    companion object {
        private const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int): ItemListFragment {
            val fragment = ItemListFragment()
            fragment.arguments = Bundle().apply { putInt(ARG_COLUMN_COUNT, columnCount) }
            return fragment
        }
    }
}
