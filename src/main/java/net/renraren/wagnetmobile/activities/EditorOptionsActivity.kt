/*
 * Shows the editing options for the table being edited and writes the result back to the
 * application object when the user leaves. onCreate gives the adapter the application's tempUnit
 * and editedTable before the list is bound. The adapter's tempTable and incrementValue hold the
 * user's edits until the exit path. On exit, finishWithResult applies any pending increment
 * through tempUnit and stores tempTable's copy() as the new editedTable.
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
import net.renraren.wagnetmobile.adapters.EditorOptionsAdapter
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SpeedTable
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class EditorOptionsActivity : AppCompatActivity() {

    /**
     * Resolved lazily on first access, so that access must come after setContentView or
     * findViewById finds no view.
     */
    val editorOptionsList: RecyclerView
            by lazy {findViewById(R.id.editor_options_recyclerView) as RecyclerView}
    val editorOptionsAdapter: EditorOptionsAdapter by lazy { EditorOptionsAdapter(this) }


    override fun onCreate(savedState: Bundle?) {

        super.onCreate(savedState)

        // Phones are held in portrait, while devices whose isTablet resource is true keep the
        // default orientation.
        if (!this.resources.getBoolean(R.bool.isTablet)) this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val application = this.getApplication() as RenraRenApplication
        // The adapter needs both the unit and the table before the list is attached below, and the
        // cast requires tempUnit to be a PivotController.
        editorOptionsAdapter.tempUnit = application.tempUnit as PivotController
        editorOptionsAdapter.setTable(application.editedTable)


        supportActionBar!!.title = this.getString(R.string.edit_table_options_title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))


        supportActionBar!!.setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS )

            window.statusBarColor = this.resources.getColor(R.color.agsense_dark_green)
        }

        setContentView(R.layout.activity_editor_options)

        editorOptionsList.adapter = editorOptionsAdapter

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        editorOptionsList.addItemDecoration(dividerItemDecoration)


    }

    /**
     * Home finishes with the edited table, and the call still falls through to the superclass,
     * whose return value is passed back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult() {
        // A zero increment leaves the table alone, so only a nonzero step is applied, for example
        // 5 passed on as 5.0.
        if (editorOptionsAdapter.incrementValue != 0) {
            editorOptionsAdapter.tempUnit.incrementTableByValue(editorOptionsAdapter.tempTable as SpeedTable, editorOptionsAdapter.incrementValue.toDouble())
        }
        (getApplication() as RenraRenApplication).editedTable = editorOptionsAdapter.tempTable?.copy()
        // The launching intent is returned with no new extras, and the edited table travels
        // through the application object instead.
        setResult(Activity.RESULT_OK, intent)
        finish()

    }


}
