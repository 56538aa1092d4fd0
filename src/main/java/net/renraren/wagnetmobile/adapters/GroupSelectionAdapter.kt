/*
 * Lists data-group titles and highlights every row whose title equals thisDataGroup.title. Tapping
 * a row sends a local broadcast carrying that row's label text, which any registered receiver can
 * read. getScrollPositionForDataGroup uses the same title match to find the row to scroll to.
 * thisDataGroup is lateinit, so reading it before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package net.renraren.wagnetmobile.adapters

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.DataGroup
import net.renraren.wagnetmobile.views.AgSenseViewHolders.SimpleTextViewHolder

class GroupSelectionAdapter(var thisActivity: Activity) : RecyclerView.Adapter<SimpleTextViewHolder>() {
    /**
     * getItemCount treats null as an empty list, but getScrollPositionForDataGroup uses !! and
     * throws on null.
     */
    var dataGroupTitles: ArrayList<String>? = ArrayList()
    lateinit var thisDataGroup: DataGroup

    override fun getItemViewType(position: Int): Int {
        return R.layout.list_item_one_label
    }

    /**
     * Linear scan, and the first match wins. For titles ["A","B","C"] with current "B" it returns
     * 1. With no match it returns 0, the same value as a match in the first row.
     */
    fun getScrollPositionForDataGroup(): Int {
        for (currentIndex in dataGroupTitles!!.indices){
            if(dataGroupTitles?.get(currentIndex) == thisDataGroup.title) {
                return currentIndex
            }
        }
        return 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SimpleTextViewHolder {
        Log.d("GroupSelectionAdapter", "onCreateViewHolder")
        val layoutInflater: LayoutInflater = thisActivity.layoutInflater
        val view: View = layoutInflater.inflate(viewType, parent, false)

        val entryViewHolder: SimpleTextViewHolder =
            SimpleTextViewHolder(view)

        // Set once when the holder is created, this listener reads the label at click time, so it
        // sends whatever title the holder is bound to at that moment.
        entryViewHolder.backgroundLayout.setOnClickListener(View.OnClickListener {

            val selectGroupIntent =
                Intent(thisActivity.getString(R.string.kDataGroupSelectedBroadcast))
            selectGroupIntent.putExtra(
                "selectedGroup",
                entryViewHolder.textLabel.getText()
            )
            LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(selectGroupIntent)
        })

        return entryViewHolder
    }

    override fun getItemCount(): Int {
        Log.d("GroupSelectionAdapter", "getItemCount")
        return dataGroupTitles?.size ?: 0
    }

    override fun onBindViewHolder(holder: SimpleTextViewHolder, position: Int) {
        Log.d("GroupSelectionAdapter", "onBindViewHolder")
        holder.textLabel.setText(dataGroupTitles?.get(position))
        // Both branches set both colours, so a recycled row never keeps the highlight from an
        // earlier bind.
        if (dataGroupTitles?.get(position) == thisDataGroup.title) {
            holder.backgroundLayout.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_green))
            holder.textLabel.setTextColor(Color.WHITE)
        } else {
            holder.backgroundLayout.setBackgroundColor(thisActivity.getResources().getColor(R.color.widget_background_gray))
            holder.textLabel.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color))
        }
    }
}
