/*
 * Shows the filter choices in a list and returns the chosen filter to the caller. The starting
 * filter arrives as the serializable selectedFilter extra. finishWithResult writes selectedFilter
 * back under the same key on the launching intent. The caller therefore reads the choice from the
 * result intent, and the Up button is the exit path handled here.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.FilterOptionsAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class FilterOptionsActivity : AppCompatActivity() {

    /**
     * Looked up lazily, so it resolves only when first used, after setContentView has run in
     * onCreate.
     */
    val filterOptionsList: RecyclerView by lazy { findViewById(R.id.filter_recyclerView) as RecyclerView }
    val filterOptionsAdapter: FilterOptionsAdapter by lazy { FilterOptionsAdapter(this) }
    /**
     * Starts as all devices and keeps that value when the activity is launched without extras.
     */
    var selectedFilter = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES


    override fun onCreate(savedState: Bundle?) {

        super.onCreate(savedState)

        // Phones are held in portrait, and devices whose isTablet resource is true keep the
        // default orientation.
        if (!this.resources.getBoolean(R.bool.isTablet)) this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        if (intent.extras != null) {

            // A missing key or a null value falls back to all devices, and a value of another type
            // makes the cast throw.
            selectedFilter = intent.extras!!.getSerializable("selectedFilter") as RenraRenApplication.FilterOption? ?: RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES
        }


        supportActionBar!!.title = this.getString(R.string.filter_options_title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))

        supportActionBar!!.setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))

        // From Lollipop on, the window must draw the system bar background for statusBarColor to
        // take effect, and translucent status is cleared so the bar shows that color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS )

            window.statusBarColor = this.getResources().getColor(R.color.agsense_dark_green)
        }

        setContentView(R.layout.activity_filter_options)

        val application: RenraRenApplication = applicationContext as RenraRenApplication

        filterOptionsList.adapter = filterOptionsAdapter

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        filterOptionsList.addItemDecoration(dividerItemDecoration)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finishWithResult(false)
        }
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult(showMap: Boolean) {

        // Putting the extra on the launching intent replaces the value it arrived with, so the
        // result carries the current selection under the same key.
        intent.putExtra("selectedFilter", selectedFilter)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }
}
