/*
 * Shows a unit's travel direction and lets the user queue direction commands. initView inflates
 * the layout and chooses between a forward/reverse switch and a single change-direction button,
 * using a field commander's rndir flag. It then calls setupView, which compares tempUnit's
 * direction with thisUnit's to pick the switch state. setupView also enables or grays out both
 * buttons. Clicks change tempUnit or changeDirSelected, add or remove entries through
 * pendingCommandAdapter, and redraw the widget.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class DirectionWidgetView extends WidgetView {

    public DirectionWidgetView(Context context) {
        super(context);
    }

    public DirectionWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView titleLabel;
    public LinearLayout switchLayout;
    public Button switchButton1;
    public TextView switchLabel1;
    public TextView switchLabel2;
    public Button changeDirButton;
    public FrameLayout changeDirLayout;
    public boolean hasChangeDirButton;
    public boolean changeDirSelected;

    @Override
    public void initView(Context context) {
        super.initView(context);

        layoutResourceID = R.layout.view_direction_widget;

        if (layoutResourceID != -1) {
            View viewShadow = View.inflate(context, layoutResourceID, this);
            this.titleLabel = viewShadow.findViewById(R.id.title_label);
            this.switchLayout = viewShadow.findViewById(R.id.switch_layout);
            this.switchButton1 = viewShadow.findViewById(R.id.switch_button_1);
            this.switchLabel1 = viewShadow.findViewById(R.id.switch_label_1);
            this.switchLabel2 = viewShadow.findViewById(R.id.switch_label_2);
            this.changeDirButton = viewShadow.findViewById(R.id.change_dir_button);
            this.changeDirLayout = viewShadow.findViewById(R.id.change_dir_layout);

            // Reset first so that any unit that is not a field commander always gets the
            // forward/reverse switch.
            hasChangeDirButton = false;

            // The cast is only valid inside this check; rndir decides whether the change-direction
            // layout replaces the switch.
            if (thisUnit.isFieldCommander()) {
                hasChangeDirButton = ((FieldCommander) thisUnit).rndir;
            }

            // Exactly one of the two layouts stays visible; the other is GONE so it takes no
            // space.
            if (hasChangeDirButton) {
                this.switchLayout.setVisibility(View.GONE);
                this.changeDirLayout.setVisibility(View.VISIBLE);
            } else {
                this.switchLayout.setVisibility(View.VISIBLE);
                this.changeDirLayout.setVisibility(View.GONE);
            }

            setupView();

        }

    }

    public void setupView() {
        this.titleLabel.setText(mContext.getString(R.string.direction_short_title));

        if (hasChangeDirButton) {
            // Repainting from changeDirSelected keeps the hatched look after a redraw that follows
            // a click.
            setChangeDirButtonState(this.changeDirSelected ? 1 : 0);
        }

        this.switchLabel1.setText(mContext.getString(R.string.reverse));   // reverse
        this.switchLabel2.setText(mContext.getString(R.string.forward));  // forward

        // 0 = forward unchanged, 1 = reverse unchanged, 2 = forward changed, 3 = reverse changed
        int directionStatus = -1;
        // With no tempUnit the status stays -1 and is passed on as is. For example, if tempUnit is
        // reverse and thisUnit is forward, the directions differ, so the status is 3 (reverse
        // changed).
        if (tempUnit != null) {
            if (tempUnit.getDirectionForDisplay() != RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                // reverse
                if (thisUnit.getDirectionForDisplay() == tempUnit.getDirectionForDisplay()) {
                    directionStatus = 1;
                } else {
                    directionStatus = 3;
                }
            } else {
                // forward
                if (thisUnit.getDirectionForDisplay() == tempUnit.getDirectionForDisplay()) {
                    directionStatus = 0;
                } else {
                    directionStatus = 2;
                }
            }
        }

        setSwitchButtonState(switchButton1, directionStatus);

        // On the new API path, permission comes from the unit's available commands. Both buttons
        // are disabled only when none of the forward, reverse or change-direction abilities is
        // available.
        if (((RenraRenApplication) mContext.getApplicationContext()).useNewAPI(thisUnit.unitType, -1)) {
            if (!thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kFwdCmdAbility), null) &&
                    !thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kRevCmdAbility), null) &&
                    !thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kChangeDirCmdAbility), null)) {
                setViewOpacity(switchButton1, 0.5f);
                setViewOpacity(changeDirButton, 0.5f);
                // Removing the listeners makes the half-transparent buttons ignore taps, not just
                // look disabled.
                switchButton1.setOnClickListener(null);
                changeDirButton.setOnClickListener(null);
            } else {
                setViewOpacity(switchButton1, 1.0f);
                setViewOpacity(changeDirButton, 1.0f);
                switchButton1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchButton1Action();
                    }
                });

                changeDirButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeDirButtonAction();
                    }
                });
            }

        } else {
            // On the older path, the buttons are disabled when control is not allowed, when power
            // is off, or when a field commander is idle.
            if (!thisUnit.allowsControl() ||
                    (thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF ||
                            (thisUnit.isFieldCommander() && thisUnit.status == RenraRenApplication.pivotStatus.IDLE))) {
                // No control, or pivot OFF/IDLE - so gray out!
                setViewOpacity(switchButton1, 0.5f);
                setViewOpacity(changeDirButton, 0.5f);
                switchButton1.setOnClickListener(null);
                changeDirButton.setOnClickListener(null);

            } else {
                setViewOpacity(switchButton1, 1.0f);
                setViewOpacity(changeDirButton, 1.0f);
                switchButton1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchButton1Action();
                    }
                });
                changeDirButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeDirButtonAction();
                    }
                });

            }
        }
    }


    /**
     * Any state other than 0 or 1 leaves the current background untouched.
     */
    public void setChangeDirButtonState(int state) {
        // state 0 : solid green
        // state 1 : green hatched (change of direction selected)

        switch (state) {
            case 0:
                // Fully opaque green is used for the unselected state.
                changeDirButton.setBackgroundColor(Color.argb(255, 60, 142, 12));
                break;
            case 1:
                RenraRenApplication.setViewBackgroundDrawable(changeDirButton, ContextCompat.getDrawable(mContext, R.drawable.green_hatch_background));
                break;
        }
    }

    // user actions
    public void switchButton1Action() {
        // change to opposite of current value
        if (tempUnit.getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
            // Flips the direction using the display value, but writes it to dir. The comparison
            // below reads dir directly.
            tempUnit.dir = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
        } else {
            tempUnit.dir = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
        }

        // Each map carries only a commandType entry. The adapter receives them either to add a new
        // pending command or to remove a matching one.
        HashMap<String, Object> cmdDicForward = new HashMap<>();
        HashMap<String, Object> cmdDicReverse = new HashMap<>();

        cmdDicForward.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
        cmdDicReverse.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);

        // If the new direction differs from thisUnit's, the matching command is queued. If the
        // user has toggled back to thisUnit's direction, the opposite command queued by the
        // earlier click is removed instead. For example, with thisUnit forward, the first click
        // adds PC_DIRECTION_REVERSE and the second click removes it.
        if (thisUnit.getDirectionForDisplay() != tempUnit.dir) {
            if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                pendingCommandAdapter.pendingCommandAdded(cmdDicForward);
            } else {
                pendingCommandAdapter.pendingCommandAdded(cmdDicReverse);
            }
        } else {
            if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                pendingCommandAdapter.removeCmdIfExists(cmdDicReverse);
            } else {
                pendingCommandAdapter.removeCmdIfExists(cmdDicForward);
            }
            pendingCommandAdapter.notifyDataSetChanged();
        }

        pendingCommandAdapter.notifyDataSetChanged();

        // Redrawing recomputes the switch state from the updated tempUnit and rebinds the
        // listeners.
        setupView();
    }

    public void changeDirButtonAction() {
        HashMap<String, Object> cmdDicChangeDir = new HashMap<>();
        cmdDicChangeDir.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_CHANGE);
        // Every click queues a change-direction command. The flag then flips and the button is
        // repainted hatched (1) or solid (0).
        pendingCommandAdapter.pendingCommandAdded(cmdDicChangeDir);

        this.changeDirSelected = !this.changeDirSelected;
        setChangeDirButtonState(this.changeDirSelected ? 1 : 0);
    }

}
