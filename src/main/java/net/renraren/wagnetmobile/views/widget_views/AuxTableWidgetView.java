/*
 * Shows whether the auxiliary speed table of a PrecisionLink unit is enabled for one direction,
 * and lets the user change it. thisTable.direction picks forward or reverse. initView inflates the
 * layout and calls setupView. setupView compares tempUnit, which the selection actions change,
 * with thisUnit to set the Enabled and Disabled button states and to choose between the table
 * graphic and an open-editor label. Each selection action changes only tempUnit and queues or
 * drops the matching aux on or off command in pendingCommandAdapter, then calls setupView to
 * redraw. The table button stores tempUnit on the application and broadcasts a request for the
 * table list.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.TableGraphicButton;

public class AuxTableWidgetView extends WidgetView {

    /**
     * Table shown by this widget. Its direction picks the forward or reverse aux flags and
     * commands, and its type and direction go out with the table-list broadcast. It must be
     * non-null whenever setupView or an action runs, since both read it without checks.
     */
    public SpeedTable thisTable;
    public TextView titleLabel;
    public TableGraphicButton tableButton;
    public TextView tableButtonLabel;

    public TextView tableLabel;

    public Button selection1Button;
    public Button selection2Button;

    public AuxTableWidgetView(Context context) {
        super(context);
    }

    public AuxTableWidgetView (Context context, AttributeSet atts) {
        super (context, atts);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        layoutResourceID = R.layout.view_aux_table_widget;

        if (layoutResourceID != -1) {
            // Inflating with this as root attaches the layout's views as children of the widget,
            // so the lookups below find them.
            View thisView = View.inflate(context, layoutResourceID, this);

            titleLabel = (TextView) thisView.findViewById(R.id.title_label);
            tableButton = (TableGraphicButton) thisView.findViewById(R.id.table_button);
            tableButtonLabel = (TextView) thisView.findViewById(R.id.table_button_label);
            tableLabel = (TextView) thisView.findViewById(R.id.table_label);
            selection1Button = (Button) thisView.findViewById(R.id.selection_1_button);
            selection2Button = (Button) thisView.findViewById(R.id.selection_2_button);

            setupView();
        }
    }

    /**
     * Redraws the whole widget from thisUnit and tempUnit. Both must be PrecisionLink instances or
     * the casts throw ClassCastException. It runs from initView and again after each selection
     * action.
     */
    public void setupView() {
        PrecisionLink thisPrecision = (PrecisionLink) thisUnit;
        PrecisionLink tempPrecision = (PrecisionLink) tempUnit;

        // A null direction gets the forward title here, and the comparison below also treats it as
        // forward, so the forward flags are used.
        if (thisTable.direction != null && thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            titleLabel.setText(mContext.getString(R.string.rev_aux_table_title));
        }
        else {
            titleLabel.setText(mContext.getString(R.string.fwd_aux_table_title));
        }

        selection1Button.setText(mContext.getString(R.string.enabled));
        selection2Button.setText(mContext.getString(R.string.disabled));

        // The graphic button draws from tempUnit and this table; invalidate makes it redraw with
        // them.
        tableButton.thisUnit = tempUnit;
        tableButton.thisTable = thisTable;
        tableButton.invalidate();

        // Set the state of the switch buttons
        int state1 = 2;
        int state2 = 2;

        boolean thisAuxEnabled = false;
        boolean tempAuxEnabled = false;

        if (thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            thisAuxEnabled = thisPrecision.revAuxEnabled;
            tempAuxEnabled = tempPrecision.revAuxEnabled;
        }
        else {
            thisAuxEnabled = thisPrecision.fwdAuxEnabled;
            tempAuxEnabled = tempPrecision.fwdAuxEnabled;
        }

        // The button matching tempUnit's choice gets 1 when it agrees with thisUnit and keeps 2
        // when the choice is still pending; the other button gets 0. For example, temp enabled and
        // unit disabled gives state1 2 and state2 0, while temp disabled and unit disabled gives
        // state1 0 and state2 1.
        if (tempAuxEnabled) {
            state2 = 0;
            if (tempAuxEnabled == thisAuxEnabled) {
                state1 = 1;
            }
        }
        else {
            state1 = 0;
            if (tempAuxEnabled == thisAuxEnabled) {
                state2 = 1;
            }
        }

        setSelectionButtonState(selection1Button, state1);
        setSelectionButtonState(selection2Button, state2);

        // With aux disabled in tempUnit, the graphic is not drawn and the button shows the
        // upper-cased open-editor text. With it enabled, the label shows the table's name and the
        // table is drawn.
        if (!tempAuxEnabled) {

            String labelText = mContext.getResources().getString(R.string.open_editor_title);
            tableButtonLabel.setText(labelText.toUpperCase());
            tableButtonLabel.setVisibility(VISIBLE);
            tableLabel.setText("");

            tableButton.shouldDrawTable = false;

        }
        else {

            tableButtonLabel.setText("");
            tableButtonLabel.setVisibility(GONE);
            tableLabel.setText(tableButton.thisTable.name);

            tableButton.shouldDrawTable = true;
        }


        // ensure the user is in control before you let them enable the switches

        boolean hasControl;

        // Newer units count as controllable when either of two commands under the speed key is
        // available. Older units need allowsControl and power not off.
        if (((RenraRenApplication) mContext.getApplicationContext()).useNewAPI(thisUnit.unitType, -1)) {
            hasControl = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kSpeed),
                    mContext.getString(R.string.kAppDepthCmdAbility))
                    || thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kSpeed),
                    mContext.getString(R.string.kVRI));
        }
        else {
            hasControl = thisUnit.allowsControl() && thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF;
        }

        // Without control, both buttons are dimmed to half opacity and lose their listeners, so
        // taps do nothing until setupView runs again with control.
        if (hasControl) {

            setViewOpacity(selection1Button, 1);
            setViewOpacity(selection2Button, 1);

            selection1Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selection1ButtonAction();
                }
            });

            selection2Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selection2ButtonAction();
                }
            });
        }
        else {
            setViewOpacity(selection1Button, 0.5f);
            setViewOpacity(selection2Button, 0.5f);

            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
        }

        // The table button stays clickable whether or not the user has control.
        tableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tableButtonAction();
            }
        });
    }

    /**
     * Chooses Enabled by setting tempUnit's flag to true. If the unit reports aux off, an aux-on
     * command is queued. If it already reports aux on, any queued aux-off command is removed,
     * since no change is left to send.
     */
    public void selection1ButtonAction () {

        PrecisionLink thisPrecision = (PrecisionLink) thisUnit;
        PrecisionLink tempPrecision = (PrecisionLink) tempUnit;

        if (thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {

            tempPrecision.revAuxEnabled = true;

            HashMap<String, Object> turnAuxOnCmdDetails = new HashMap<>();
            turnAuxOnCmdDetails.put("commandType",  RenraRenApplication.pendingCommandType.PC_REVERSE_AUX_ON);

            HashMap<String, Object> turnAuxOffCmdDetails = new HashMap<>();
            turnAuxOffCmdDetails.put("commandType",  RenraRenApplication.pendingCommandType.PC_REVERSE_AUX_OFF);

            if (!thisPrecision.revAuxEnabled) {
                pendingCommandAdapter.pendingCommandAdded(turnAuxOnCmdDetails);
            }
            else {
                pendingCommandAdapter.removeCmdIfExists(turnAuxOffCmdDetails);
            }
        }
        else {
            tempPrecision.fwdAuxEnabled = true;

            HashMap<String, Object> turnAuxOnCmdDetails = new HashMap<>();
            turnAuxOnCmdDetails.put("commandType",  RenraRenApplication.pendingCommandType.PC_FORWARD_AUX_ON);

            HashMap<String, Object> turnAuxOffCmdDetails = new HashMap<>();
            turnAuxOffCmdDetails.put("commandType",  RenraRenApplication.pendingCommandType.PC_FORWARD_AUX_OFF);

            if  (!thisPrecision.fwdAuxEnabled) {
                pendingCommandAdapter.pendingCommandAdded(turnAuxOnCmdDetails);
            }
            else {
                pendingCommandAdapter.removeCmdIfExists(turnAuxOffCmdDetails);
            }
        }

        // notifyDataSetChanged lets the pending command list show the change, and setupView
        // redraws the buttons for the new tempUnit flag.
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Chooses Disabled, mirroring selection1ButtonAction: it queues aux-off when the unit reports
     * aux on, and otherwise drops any queued aux-on.
     */
    public void selection2ButtonAction () {

        PrecisionLink thisPrecision = (PrecisionLink) thisUnit;
        PrecisionLink tempPrecision = (PrecisionLink) tempUnit;

        if (thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {

            tempPrecision.revAuxEnabled = false;

            HashMap<String, Object> turnAuxOnCmdDetails = new HashMap<>();
            turnAuxOnCmdDetails.put("commandType",  RenraRenApplication.pendingCommandType.PC_REVERSE_AUX_ON);

            HashMap<String, Object> turnAuxOffCmdDetails = new HashMap<>();
            turnAuxOffCmdDetails.put("commandType",  RenraRenApplication.pendingCommandType.PC_REVERSE_AUX_OFF);

            if (thisPrecision.revAuxEnabled) {
                pendingCommandAdapter.pendingCommandAdded(turnAuxOffCmdDetails);
            }
            else {
                pendingCommandAdapter.removeCmdIfExists(turnAuxOnCmdDetails);
            }

        }
        else {
            tempPrecision.fwdAuxEnabled = false;

            HashMap<String, Object> turnAuxOnCmdDetails = new HashMap<>();
            turnAuxOnCmdDetails.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_AUX_ON);

            HashMap<String, Object> turnAuxOffCmdDetails = new HashMap<>();
            turnAuxOffCmdDetails.put("commandType",  RenraRenApplication.pendingCommandType.PC_FORWARD_AUX_OFF);

            if (thisPrecision.fwdAuxEnabled) {
                pendingCommandAdapter.pendingCommandAdded(turnAuxOffCmdDetails);
            }
            else {
                pendingCommandAdapter.removeCmdIfExists(turnAuxOnCmdDetails);
            }
        }

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Stores tempUnit on the application before broadcasting, so the receiver of the table-list
     * request can read the same edited unit. The intent carries the table type and direction as
     * extras, and LocalBroadcastManager delivers it only to receivers registered within this app.
     */
    public void tableButtonAction () {

        RenraRenApplication thisApp = (RenraRenApplication) thisActivity.getApplication();
        thisApp.tempUnit = tempUnit;

        // broadcast a request to show the table list
        Intent intent = new Intent(thisActivity.getString(R.string.kTableListBroadcast));
        intent.putExtra("tableType", thisTable.type);
        intent.putExtra("direction", thisTable.direction);

        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
    }

}
