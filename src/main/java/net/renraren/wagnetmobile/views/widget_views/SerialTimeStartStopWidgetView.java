/*
 * Start/stop widget for a serial unit that queues start-now and stop-now commands. When the unit
 * has timed commands, it also shows a time button that sends a local broadcast. setUnitandTempUnit
 * must be called first: it stores the units and the pending-command adapter, then builds the view,
 * which reads thisSerialUnit. setupView derives the start and stop selection from commands already
 * in the adapter and enables each button only when the unit has the matching command available.
 * The tap handlers keep start and stop from both being selected.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class SerialTimeStartStopWidgetView extends TimeStartStopWidgetView {

    public SerialUnit thisSerialUnit;
    public SerialUnit tempSerialUnit;

    public SerialTimeStartStopWidgetView(Context context) {
        super(context);
    }

    public SerialTimeStartStopWidgetView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The fields are assigned before initView because initView dereferences thisSerialUnit and
     * setupView uses the adapter.
     */
    public void setUnitandTempUnit(SerialUnit thisSerialUnit, SerialUnit tempSerialUnit, PendingCommandAdapter pendingCommandAdapter) {
        this.thisSerialUnit = thisSerialUnit;
        this.tempSerialUnit = tempSerialUnit;
        this.pendingCommandAdapter = pendingCommandAdapter;

        initView(mContext);
    }

    @Override
    public void initView(Context context) {
        // The layout is chosen with hasCommandForKey, while setupView enables the button with
        // hasAvailableCommandForKey. So the time button can be present yet dimmed.
        if (thisSerialUnit.hasCommandForKey(thisActivity.getString(R.string.kTimedStartCmdAbility), null) || thisSerialUnit.hasCommandForKey(thisActivity.getString(R.string.kTimedStopCmdAbility), null)) {
            layoutResourceID = R.layout.view_time_start_stop_widget;
        } else {
            layoutResourceID = R.layout.view_start_stop_widget;
        }

        if (layoutResourceID != -1) {
            View view = View.inflate(context, layoutResourceID, this);

            // findViewById returns null when an id is not in the inflated layout, which is why
            // setupView null-checks each button.
            timeButton = view.findViewById(R.id.timeButton);
            startButton = view.findViewById(R.id.startButton);
            stopButton = view.findViewById(R.id.stopButton);

            setupView();
        }
    }

    @Override
    public void setupView() {
        // Selection is rebuilt from the adapter's queue, so a redraw agrees with commands already
        // pending. With no adapter, the previous flags are kept.
        HashMap<String,Object> startCmdMap = new HashMap<>();
        startCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);

        if (pendingCommandAdapter != null) {
            this.startSelected = pendingCommandAdapter.cmdExists(startCmdMap);
        }

        HashMap<String,Object> stopCmdMap = new HashMap<>();
        stopCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_NOW);

        if (pendingCommandAdapter != null) {
            this.stopSelected = pendingCommandAdapter.cmdExists(stopCmdMap);
        }

        // Reset to 0 first and raised to 1 only when start is selected.
        if (startButton != null) {
            setStartButtonState(startButton, 0);

            if (startSelected) {
                setStartButtonState(startButton, 1);
            }
        }

        setStopButtonState(0);

        if (stopSelected) {
            setStopButtonState(1);
        }

        if (timeButton != null) {
            // Either timed capability being available is enough to enable the time button.
            // Otherwise it is dimmed to half opacity and loses its listener.
            if (thisSerialUnit.hasAvailableCommandForKey(mContext.getString(R.string.kTimedStartCmdAbility), null)
                    || thisSerialUnit.hasAvailableCommandForKey(mContext.getString(R.string.kTimedStopCmdAbility), null)) {
                setViewOpacity(timeButton, 1);

                timeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeButtonAction();
                    }
                });
            } else {
                setViewOpacity(timeButton, (float).5);

                timeButton.setOnClickListener(null);
            }
        }

        if (startButton != null) {
            if (thisSerialUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStartPrefix), null)) {
                setViewOpacity(startButton, 1);

                startButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startButtonAction();
                    }
                });
            } else {
                setViewOpacity(startButton, (float).5);

                startButton.setOnClickListener(null);
            }
        }

        if (stopButton != null) {
            if (thisSerialUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStopPrefix), null)) {
                setViewOpacity(stopButton, 1);

                stopButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopButtonAction();
                    }
                });
            } else {
                setViewOpacity(stopButton, (float).5);

                stopButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public void timeButtonAction() {
        // The action string comes from a resource, and the broadcast carries no extras.
        Intent unitSegueIntent = new Intent(mContext.getString(R.string.kTimedCmdSegueRequestBroadcast));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(unitSegueIntent);
    }

    @Override
    public void startButtonAction() {
        HashMap<String,Object> startCmdMap = new HashMap<>();
        startCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
        // The command map is passed to the adapter on every tap, whether this tap selects or
        // deselects start.
        pendingCommandAdapter.pendingCommandAdded(startCmdMap);

        // Selecting start clears stop: with stop selected, tapping start gives start 1 and stop 0.
        // Deselecting start leaves stop unchanged.
        startSelected = !startSelected;
        int startSelState = 0;
        if (startSelected) {
            startSelState = 1;
            stopSelected = false;
            setStopButtonState(0);
        }

        setStartButtonState(startButton, startSelState);
    }

    @Override
    public void stopButtonAction() {
        HashMap<String,Object> stopCmdMap = new HashMap<>();
        stopCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_NOW);
        // Like start, the stop command is passed to the adapter on every tap, whatever the
        // resulting selection.
        pendingCommandAdapter.pendingCommandAdded(stopCmdMap);

        stopSelected = !stopSelected;
        int stopSelState = 0;
        if (stopSelected) {
            stopSelState = 1;
            // The start flag and button are cleared only when a start button exists in the
            // inflated layout.
            if (startButton != null) {
                startSelected = false;
                setStartButtonState(startButton, 0);
            }
        }

        setStopButtonState(stopSelState);
    }
}
