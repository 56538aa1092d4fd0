/*
 * Shows pump entries in a list whose adapter is created lazily and attached during construction.
 * setUnit hands a valley pump controller to that adapter and redraws every row. Styling depends on
 * the isTablet resource flag.
 */
package net.renraren.wagnetmobile.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.PumpsAdapter
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController

class PumpsContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    val pumpsList: RecyclerView by lazy { findViewById(R.id.pumps_recyclerView) as RecyclerView }
    val pumpsAdapter: PumpsAdapter by lazy { PumpsAdapter(context) }

    init {
        View.inflate(context,R.layout.view_pumps_container, this)

        // Reading pumpsList runs its lazy findViewById, so this must come after the inflate above,
        // or the lookup finds no view.
        pumpsList.adapter = pumpsAdapter

        //if tablet
        if (context.resources.getBoolean(R.bool.isTablet)) {
            val topLayout = findViewById(R.id.top_layout) as LinearLayout
            topLayout.setBackgroundColor(Color.WHITE)
            pumpsList.setBackgroundColor(Color.WHITE)

        } else {
            // Phones get divider lines between rows, while tablets get white backgrounds instead.
            val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            pumpsList.addItemDecoration(dividerItemDecoration)
        }

    }
    fun setUnit(unit: ValleyPumpController) {
        pumpsAdapter.thisUnit = unit
        // A full data-set change is signalled because the whole unit is swapped, not single rows.
        pumpsAdapter.notifyDataSetChanged()
    }
}
