/*
 * An Android screen that edits either a pivot table or one of three angle commands (stop-in-slot,
 * dual stop-in-slot, auto-reverse) for the application's current pivot controller. onCreate reads
 * the command type from the launching intent. For table commands it also picks the table, and it
 * hands both to the hosted EditorFragment, which holds the edited state. Confirming either lets
 * the fragment show its confirmation alert for tables or, through finishWithResult, copies the
 * fragment's temporary angles onto its temporary unit and refreshes pending commands. An options
 * screen is started for a result and shares the edited table through the application object, and
 * touches over the fragment's map are also forwarded to the fragment.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PivotTable
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus
import net.renraren.wagnetmobile.fragments.EditorFragment
import net.renraren.wagnetmobile.views.widget_views.AutoReverseWidgetView
import net.renraren.wagnetmobile.views.widget_views.DualSISWidgetView
import net.renraren.wagnetmobile.views.widget_views.SISWidgetView

class EditorActivity : AppCompatActivity() {

    /**
     * Resolved on first use, which must come after setContentView has inflated the layout holding
     * the fragment; a missing fragment makes the cast throw.
     */
    val editorFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.editor_fragment) as EditorFragment
    }

    /**
     * Null until onCreateOptionsMenu has inflated the menu.
     */
    var confirmItem: MenuItem? = null

    /**
     * Request code for the options screen; onActivityResult acts only on results carrying this
     * code.
     */
    val EDITOR_OPTIONS = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)

        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val b = intent.extras

        // The launching intent must carry extras with "commandType", or the !! or the cast throws.
        val type = b!!.getSerializable("commandType") as RenraRenApplication.pendingCommandType
        val controller = (application as RenraRenApplication).currentUnit as PivotController

        var tableName = ""
        // The three angle commands edit no table, so tableName stays empty and no table is set on
        // the fragment.
        if (type != RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ANGLE && type != RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ANGLE && type != RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE) {

            val tableType = intent.getSerializableExtra("tableType") as RenraRenApplication.pivotTableType
            // Defaults to 1 when the extra is absent.
            val tableNum = intent.getIntExtra("tableNum", 1)

            val t: PivotTable

            // Auxiliary tables are looked up by title, chosen by direction: DIRECTION_REVERSE
            // selects the reverse auxiliary title, and any other direction selects the forward
            // one.
            if (tableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                val direction = intent.getSerializableExtra("direction") as directionStatus
                t = if (direction == directionStatus.DIRECTION_REVERSE) {
                    controller.getTableOfTypeByName(tableType, getString(R.string.rev_aux_table_title))
                } else {
                    controller.getTableOfTypeByName(tableType, getString(R.string.fwd_aux_table_title))
                }
            }
            else if (tableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
                // VFD tables are also keyed by the "cropLinkSerial" extra, which is passed as null
                // when not sent.
                t = controller.getTableOfTypeByIndex(tableType, tableNum, intent.getStringExtra("cropLinkSerial"))
            }
            else {
                t = controller.getTableOfTypeByIndex(tableType, tableNum)
            }
            editorFragment.table = t

            tableName = t.name
        }
        editorFragment.type = type

        val actionBar = supportActionBar!!
        // Angle commands get fixed titles, and table commands show the table's name.
        when (type) {
            RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ANGLE -> actionBar.title = getString(R.string.sis_title)
            RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ANGLE     -> actionBar.title = getString(R.string.dual_sis_title)
            RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE       -> actionBar.title = getString(R.string.auto_reverse_title)
            else                                                       -> actionBar.title = tableName
        }

        // The subtitle shows the controller's alias in white, built as an HTML span.
        val span = "<font color=\"#ffffff\">" + controller.alias + "</font>"
        actionBar.subtitle = Html.fromHtml(span)

        actionBar.setDisplayHomeAsUpEnabled(true)
        // The up button shows a clear icon and acts as cancel, because onOptionsItemSelected
        // finishes on it without setting a result.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp)
        actionBar.setHomeButtonEnabled(true)
        actionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))
        actionBar.setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))

        // Fine location is requested only when not yet granted; the request uses code 0, and no
        // result handler for it appears here.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 0)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_editor, menu)
        confirmItem = menu.findItem(R.id.menu_editor_confirm)
        return true
    }

    /**
     * Both branches stop the fragment's location updates before leaving or confirming. Outside
     * table mode, confirming finishes at once with a result. The call always falls through to
     * super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            editorFragment.stopLocationManager()
            finish()
        }
        else if (item.itemId == R.id.menu_editor_confirm) {
            editorFragment.stopLocationManager()

            if (editorFragment.isInTableMode) {
                editorFragment.showConfirmationAlert()
            }
            else {
                finishWithResult()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After an OK from the options screen, the fragment's type is reset from its commandType.
        // If the options screen left an edited table in the application, that table replaces the
        // fragment's table and the title.
        if (requestCode == EDITOR_OPTIONS && resultCode == Activity.RESULT_OK) {
            editorFragment.type = editorFragment.commandType

            val app = application as RenraRenApplication
            val t = app.editedTable
            if (t != null) {
                editorFragment.table = t
                val actionBar = supportActionBar!!
                actionBar.title = t.name
            }
        }
    }

    fun presentEditorOptionsActivity() {
        val app = application as RenraRenApplication
        // The options screen receives a copy of tempTable, so its edits stay off the fragment
        // until onActivityResult takes them back. If no table is initialized, editedTable keeps
        // whatever it already held.
        if (editorFragment.tableIsInitialized()) {
            app.editedTable = editorFragment.tempTable.copy()
        }

        val i = Intent(this, EditorOptionsActivity::class.java)
        startActivityForResult(i, EDITOR_OPTIONS)
    }

    fun updatePendingCommands() {
        val app = application as RenraRenApplication

        // Nothing is updated unless the application holds a pending-command adapter.
        val pca = app.currentPendingCmdAdapter

        if (pca != null) {
            val controller = app.currentUnit as PivotController

            // Each branch first writes the fragment's tempAngle and tempAngle2 onto tempUnit, and
            // all of these must be non-null. It then builds widget views that are never added to a
            // layout, only to call their update methods against the adapter.
            if (editorFragment.commandType == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ANGLE) {
                editorFragment.tempUnit!!.stopAtAngle = editorFragment.tempAngle!!
                editorFragment.tempUnit!!.stopAngleEnabled = true

                var duals = false
                // For FieldCommander and IconLink units, dual stop-in-slot is switched off. The
                // dual view is then refreshed too, with false as its first argument, while the
                // single view gets true.
                if (editorFragment.tempUnit!!.isFieldCommander) {
                    (editorFragment.tempUnit as FieldCommander).dualSISEnabled = false
                    duals = true
                } else if (editorFragment.tempUnit!!.isIconLink) {
                    (editorFragment.tempUnit as IconLink).dualSISEnabled = false
                    duals = true
                }

                val view = SISWidgetView(this)
                view.setUnitandTempUnit(controller, editorFragment.tempUnit!!, pca)
                view.updateCommands(true, false)

                if (duals) {
                    val dualView = DualSISWidgetView(this)
                    dualView.setUnitandTempUnit(controller, editorFragment.tempUnit!!, pca)
                    dualView.updateCommands(false, false)
                }
            } else if (editorFragment.commandType == RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ANGLE) {

                // The single stop is disabled first. Only FieldCommander and IconLink units take
                // both dual angles, but both views are refreshed for every unit, with the
                // true/false arguments swapped from the branch above.
                editorFragment.tempUnit!!.stopAngleEnabled = false

                if (editorFragment.tempUnit!!.isFieldCommander) {
                    (editorFragment.tempUnit as FieldCommander).dualSISAngle = editorFragment.tempAngle!!
                    (editorFragment.tempUnit as FieldCommander).dualSISAngle2 = editorFragment.tempAngle2!!
                    (editorFragment.tempUnit as FieldCommander).dualSISEnabled = true
                }
                else if (editorFragment.tempUnit!!.isIconLink) {
                    (editorFragment.tempUnit as IconLink).dualSISAngle = editorFragment.tempAngle!!
                    (editorFragment.tempUnit as IconLink).dualSISAngle2 = editorFragment.tempAngle2!!
                    (editorFragment.tempUnit as IconLink).dualSISEnabled = true
                }

                val view = SISWidgetView(this)
                view.setUnitandTempUnit(controller, editorFragment.tempUnit!!, pca)
                view.updateCommands(false, false)

                val dualView = DualSISWidgetView(this)
                dualView.setUnitandTempUnit(controller, editorFragment.tempUnit!!, pca)
                dualView.updateCommands(true, false)
            }
            else if (editorFragment.commandType === RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE) {
                // tempAngle becomes the forward angle and tempAngle2 the reverse angle; units of
                // other kinds keep their angles, yet both commands are still refreshed.
                if (editorFragment.tempUnit!!.isFieldCommander) {
                    (editorFragment.tempUnit as FieldCommander).fwdAngle = editorFragment.tempAngle!!
                    (editorFragment.tempUnit as FieldCommander).revAngle = editorFragment.tempAngle2!!
                } else if (editorFragment.tempUnit!!.isIconLink) {
                    (editorFragment.tempUnit as IconLink).fwdAngle = editorFragment.tempAngle!!
                    (editorFragment.tempUnit as IconLink).revAngle = editorFragment.tempAngle2!!
                }

                val autoReverseWidgetView = AutoReverseWidgetView(this)
                autoReverseWidgetView.setUnitandTempUnit(controller, editorFragment.tempUnit!!, pca)
                autoReverseWidgetView.updateCommandForForwardAngle()
                autoReverseWidgetView.updateCommandForReverseAngle()
            }
        }
    }

    fun finishWithResult() {
        // Table mode skips the pending-command update, and the result is always OK with an intent
        // naming GlanceActivity.
        if (!editorFragment.isInTableMode) {

            updatePendingCommands()
        }
        val returnIntent = Intent(this, GlanceActivity::class.java)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    // Touches on the visible map, outside its buttons, are also passed to the editor fragment
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        // When the fragment has no map view, mapBox stays null and no touch is forwarded.
        val m = editorFragment.mapView
        var mapBox: Rect? = null

        if (m != null) {
            mapBox = Rect()
            m.getGlobalVisibleRect(mapBox)
        }

        val myLocationBox = Rect()
        editorFragment.myLocationButton.getGlobalVisibleRect(myLocationBox)
        // Touches on the my-location or options button are kept from the map handler, though super
        // still delivers them to the buttons.
        var controlBox = myLocationBox.contains(event.rawX.toInt(), event.rawY.toInt())

        val optionsBox = Rect()
        editorFragment.optionsButton.getGlobalVisibleRect(optionsBox)
        controlBox = controlBox or optionsBox.contains(event.rawX.toInt(), event.rawY.toInt())

        // A touch is forwarded only when it lies inside the map's visible rectangle, the map
        // layout is visible and it is not on either button. For example, a touch inside the map
        // but also inside the options button's rectangle sets controlBox and is not forwarded.
        // mapLayout is read only after the rectangle test passes, and it must then be non-null.
        val mEvent = mapBox != null && mapBox.contains(event.rawX.toInt(), event.rawY.toInt()) && editorFragment.mapLayout!!.visibility == View.VISIBLE && !controlBox

        // Masking drops the pointer-index bits, so secondary-pointer actions match neither case
        // and are not forwarded.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE ->

                if (mEvent) {
                    editorFragment.handleTouch(event)
                }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->

                if (mEvent) {
                    // Passing true marks the end of the gesture to the fragment, both on release
                    // and on cancel.
                    editorFragment.handleTouch(event, true)
                }

        }
        // Every event still goes through normal dispatch, whether or not the fragment saw it.
        return super.dispatchTouchEvent(event)
    }
}
