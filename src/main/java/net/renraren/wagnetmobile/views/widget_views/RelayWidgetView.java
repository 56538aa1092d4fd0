/*
 * Renders one relay of a unit as a control widget and turns taps into queued relay commands. Every
 * render and every tap first resolves a pair of relays by thisRelayNum: one from thisUnit, used as
 * the reference state, and the matching one from tempUnit, which taps flip. setupView picks one of
 * three modes from them: a momentary button, a read-only monitor for relay 5, or an on/off switch.
 * It draws the difference between the pair and enables or dims the control. Both tap handlers
 * change the temp relay, add or remove a matching command in pendingCommandAdapter, then call
 * setupView again.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class RelayWidgetView extends WidgetView {

    public TextView titleLabel;
    public Button switchButton1;
    public TextView switchLabel1;
    public TextView switchLabel2;
    public FrameLayout momentaryButtonLayout;
    public FrameLayout monitorLayout;

    public ImageButton momentaryButton1;

    public TextView monitorLabel1;

    /**
     * Selects the relay shown. 1 and 2 are read from the unit directly. 3, 4 and 5 cast both
     * thisUnit and tempUnit to PrecisionLink, so they need that type. Any other value, including
     * 0, falls back to relay 1.
     */
    public int thisRelayNum = 1;

    public RelayWidgetView(Context context) {
        super(context);
    }

    public RelayWidgetView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void initView(Context context) {
        // Base initialization runs before inflation, and layoutResourceID is then overwritten, so
        // whatever the base assigned to it is not used by this widget.
        super.initView(context);
        layoutResourceID = R.layout.view_relay_widget;

        if (layoutResourceID != -1) {
            View view = View.inflate(context, layoutResourceID, this);

            titleLabel = view.findViewById(R.id.title_label);
            switchButton1 = view.findViewById(R.id.switch_button_1);
            switchLabel1 = view.findViewById(R.id.switch_label_1);
            switchLabel2 = view.findViewById(R.id.switch_label_2);

            momentaryButtonLayout = view.findViewById(R.id.momentary_button_layout);
            monitorLayout = view.findViewById(R.id.monitor_layout);

            momentaryButton1 = view.findViewById(R.id.momentary_button_1);

            monitorLabel1 = view.findViewById(R.id.monitor_label_1);

            // setupView writes to every field looked up above, so it has to run after all the
            // lookups.
            setupView();
        }
    }

    public void setupView() {
        // Needs thisUnit and its context to be set. The application object supplies the API check
        // that decides how control permission is computed.
        final RenraRenApplication appContext = ((RenraRenApplication)thisUnit.context.getApplicationContext());
        Relay relay, tempRelay;
        // The same relay-pair lookup is repeated in both tap handlers and must stay identical to
        // this one, or a tap would toggle a different relay than the one drawn.
        if (thisRelayNum == 3 || thisRelayNum == 4 ||thisRelayNum == 5) {
            PrecisionLink thisPrecisionLink, tempPrecisionLink;
            thisPrecisionLink = (PrecisionLink)thisUnit;
            tempPrecisionLink = (PrecisionLink)tempUnit;
            if (thisRelayNum == 3) {
                relay = thisPrecisionLink.relay3;
                tempRelay = tempPrecisionLink.relay3;
            } else if (thisRelayNum == 4) {
                relay = thisPrecisionLink.relay4;
                tempRelay = tempPrecisionLink.relay4;
            } else {
                relay = thisPrecisionLink.relay5;
                tempRelay = tempPrecisionLink.relay5;
            }
        } else {
            if (thisRelayNum == 2) {
                relay = this.thisUnit.relay2;
                tempRelay = this.tempUnit.relay2;
            } else {
                relay = this.thisUnit.relay1;
                tempRelay = this.tempUnit.relay1;
            }
        }

        titleLabel.setText(relay.alias);

        switchLabel1.setText(mContext.getString(R.string.off));
        switchLabel2.setText(mContext.getString(R.string.on));

        // Ends up true only when the unit lets the user control this relay, and it decides whether
        // the visible control gets a click listener.
        boolean retVal=false;

        if (relay.momentaryFlag) {
            enableMomentaryRelay();
            // Equal states mean nothing is pending, so the button is solid green. A differing temp
            // state means an on command is queued, so the hatched background is shown.
            if (relay.state == tempRelay.state) {
                momentaryButton1.setBackgroundColor(Color.argb(255, 60, 142, 12));
            } else {
                RenraRenApplication.setViewBackgroundDrawable(momentaryButton1, ContextCompat.getDrawable(mContext, R.drawable.green_hatch_background));
            }

            // Units on the newer API answer per relay. Older ones allow control when the unit
            // allows control at all and its power is not POWER_OFF.
            if (appContext.useNewAPI(thisUnit.unitType, -1)) {
                retVal = thisUnit.allowsControlOfRelay(thisRelayNum);
            } else {
                if (!thisUnit.allowsControl()) {
                    retVal = false;
                } else {
                    if (thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF) {
                        retVal = false;
                    } else {
                        retVal = true;
                    }
                }
            }

            if (retVal) {
                setViewOpacity(momentaryButton1, 1);

                momentaryButton1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        momentaryButton1Action();
                    }
                });

                // The switch is hidden in this mode, so its listener is cleared and only the
                // momentary button reacts.
                switchButton1.setOnClickListener(null);
            } else {
                setViewOpacity(momentaryButton1, (float).5);

                momentaryButton1.setOnClickListener(null);

                switchButton1.setOnClickListener(null);
            }
        } else {
            // A non-momentary relay 5 is display-only. No listener is attached, and
            // enableMonitorRelay disables both buttons.
            if (thisRelayNum == 5) {
                enableMonitorRelay();

                // Colour follows the actual relay, not tempRelay, so a pending change never shows
                // in monitor mode.
                if (relay.state == true) {
                    monitorLabel1.setText(thisActivity.getString(R.string.on).toUpperCase());
                    monitorLabel1.setBackgroundColor(Color.argb(255, 60, 142, 12));
                } else {
                    monitorLabel1.setText(thisActivity.getString(R.string.off).toUpperCase());
                    monitorLabel1.setBackgroundColor(Color.RED);
                }
            } else {
                enableSwitchRelay();

                int relayState = 0;

                // Encodes the pair as a code for setSwitchButtonState. Temp off and unchanged
                // gives 1, temp off but changed gives 3. Temp on and unchanged gives 0, temp on
                // but changed gives 2. For example, relay on with temp flipped off gives 3.
                if (!tempRelay.state) {
                    if (relay.state == tempRelay.state) {
                        relayState = 1;
                    } else {
                        relayState = 3;
                    }
                } else {
                    if (relay.state == tempRelay.state) {
                        relayState = 0;
                    } else {
                        relayState = 2;
                    }
                }


                if (appContext.useNewAPI(thisUnit.unitType, -1)) {
                    retVal = thisUnit.allowsControlOfRelay(thisRelayNum);
                } else {
                    if (!thisUnit.allowsControl()) {
                        retVal = false;
                    } else {
                        if (thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF) {
                            retVal = false;
                        } else {
                            retVal = true;
                        }
                    }
                }

                if (retVal) {
                    setViewOpacity(switchButton1, 1);

                    switchButton1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchButton1Action();
                        }
                    });

                    momentaryButton1.setOnClickListener(null);
                } else {
                    setViewOpacity(switchButton1, (float).5);

                    switchButton1.setOnClickListener(null);

                    momentaryButton1.setOnClickListener(null);
                }

                // Applied on every pass, including when control is not allowed, so a dimmed switch
                // still shows the current pair.
                setSwitchButtonState(switchButton1, relayState);
            }
        }
    }

    /**
     * Each of the three mode methods sets visibility and enabled flags on all controls, so
     * whichever one was called last fully decides what is on screen.
     */
    protected void enableSwitchRelay() {
        switchLabel1.setVisibility(VISIBLE);
        switchLabel2.setVisibility(VISIBLE);

        switchButton1.setVisibility(VISIBLE);
        switchButton1.setEnabled(true);

        monitorLayout.setVisibility(GONE);

        momentaryButtonLayout.setVisibility(GONE);
        momentaryButton1.setEnabled(false);
    }

    protected void enableMomentaryRelay() {
        switchLabel1.setVisibility(GONE);
        switchLabel2.setVisibility(GONE);

        switchButton1.setVisibility(GONE);
        switchButton1.setEnabled(false);

        monitorLayout.setVisibility(GONE);

        momentaryButtonLayout.setVisibility(VISIBLE);
        momentaryButton1.setEnabled(true);
    }

    protected void enableMonitorRelay() {
        switchLabel1.setVisibility(GONE);
        switchLabel2.setVisibility(GONE);

        switchButton1.setVisibility(GONE);
        switchButton1.setEnabled(false);

        monitorLayout.setVisibility(VISIBLE);

        momentaryButtonLayout.setVisibility(GONE);
        momentaryButton1.setEnabled(false);
    }

    /**
     * Toggles the pending state of the chosen relay and keeps the queue holding at most the one
     * command that matches the change.
     */
    public void switchButton1Action() {
        Relay relay, tempRelay;
        if (thisRelayNum == 3 || thisRelayNum == 4 ||thisRelayNum == 5) {
            PrecisionLink thisPrecisionLink, tempPrecisionLink;
            thisPrecisionLink = (PrecisionLink)thisUnit;
            tempPrecisionLink = (PrecisionLink)tempUnit;
            if (thisRelayNum == 3) {
                relay = thisPrecisionLink.relay3;
                tempRelay = tempPrecisionLink.relay3;
            } else if (thisRelayNum == 4) {
                relay = thisPrecisionLink.relay4;
                tempRelay = tempPrecisionLink.relay4;
            } else {
                relay = thisPrecisionLink.relay5;
                tempRelay = tempPrecisionLink.relay5;
            }
        } else {
            if (thisRelayNum == 2) {
                relay = this.thisUnit.relay2;
                tempRelay = this.tempUnit.relay2;
            } else {
                relay = this.thisUnit.relay1;
                tempRelay = this.tempUnit.relay1;
            }
        }

        // Flipping tempRelay first is what makes the comparison below mean "a change is now
        // pending".
        tempRelay.state = !tempRelay.state;

        HashMap<String, Object> onCmdMap = new HashMap<>();
        onCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_RELAY_ON);
        onCmdMap.put("relayAlias", tempRelay.alias);
        onCmdMap.put("relayNum", thisRelayNum);

        HashMap<String, Object> offCmdMap = new HashMap<>();
        offCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_RELAY_OFF);
        offCmdMap.put("relayAlias", tempRelay.alias);
        offCmdMap.put("relayNum", thisRelayNum);

        // Trace with the relay on. The first tap sets temp off, which differs, so the off command
        // is added. A second tap sets temp back on, which matches, so the off command is removed.
        // The removal targets the opposite of the new temp state because that is the command the
        // previous tap added.
        if (tempRelay.state != relay.state) {
            if (tempRelay.state) {
                pendingCommandAdapter.pendingCommandAdded(onCmdMap);
            } else {
                pendingCommandAdapter.pendingCommandAdded(offCmdMap);
            }
        } else {
            if (tempRelay.state) {
                pendingCommandAdapter.removeCmdIfExists(offCmdMap);
            } else {
                pendingCommandAdapter.removeCmdIfExists(onCmdMap);
            }
            // The adapter is notified explicitly only on the removal path.
            pendingCommandAdapter.notifyDataSetChanged();
        }

        // Redraw so the switch code and listeners reflect the new temp state.
        setupView();
    }

    /**
     * Momentary relays only ever queue the on command. With the relay off, a tap sets temp on and
     * adds it. A second tap restores temp off, matching again, so the command is removed.
     */
    public void momentaryButton1Action() {
        Relay relay, tempRelay;
        if (thisRelayNum == 3 || thisRelayNum == 4 ||thisRelayNum == 5) {
            PrecisionLink thisPrecisionLink, tempPrecisionLink;
            thisPrecisionLink = (PrecisionLink)thisUnit;
            tempPrecisionLink = (PrecisionLink)tempUnit;
            if (thisRelayNum == 3) {
                relay = thisPrecisionLink.relay3;
                tempRelay = tempPrecisionLink.relay3;
            } else if (thisRelayNum == 4) {
                relay = thisPrecisionLink.relay4;
                tempRelay = tempPrecisionLink.relay4;
            } else {
                relay = thisPrecisionLink.relay5;
                tempRelay = tempPrecisionLink.relay5;
            }
        } else {
            if (thisRelayNum == 2) {
                relay = this.thisUnit.relay2;
                tempRelay = this.tempUnit.relay2;
            } else {
                relay = this.thisUnit.relay1;
                tempRelay = this.tempUnit.relay1;
            }
        }

        tempRelay.state = !tempRelay.state;

        HashMap<String, Object> onCmdMap = new HashMap<>();
        onCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_RELAY_ON);
        onCmdMap.put("relayAlias", tempRelay.alias);
        onCmdMap.put("relayNum", thisRelayNum);

        if (tempRelay.state != relay.state) {
            pendingCommandAdapter.pendingCommandAdded(onCmdMap);
        } else {
            pendingCommandAdapter.removeCmdIfExists(onCmdMap);
        }

        // Notified on both paths here, unlike the switch handler.
        pendingCommandAdapter.notifyDataSetChanged();

        setupView();
    }

}
