/*
 * Shows a unit's first two relays as ListView rows and turns a tap on a relay into a confirmation
 * dialog that sends a relay command on a background thread. createSensorArrays fills the relays
 * list from thisUnit.relay1 and relay2, and getCount and getView both read that list. Momentary
 * relays get a plain row; persistent relays also get a checkbox showing their stored state. A row
 * click or a checkbox toggle checks thisUnit.allowsControl(): when it is false a permission-denied
 * dialog appears, otherwise showConfirmRelayDialog asks before starting the send task.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class RelayAdapter extends ArrayAdapter<Object> {

	/**
	 * Used for inflating rows, resolving strings and building both dialogs, so it must be a
	 * context that can show an AlertDialog.
	 */
	public Context mContext;
	/**
	 * Source of the relays and the unit passed to the send task; it is read again at click time
	 * for allowsControl().
	 */
	public Unit thisUnit;
    public ArrayList<Relay> relays = new ArrayList<Relay>(  );

	public RelayAdapter(Context context, int textviewResourceId, Unit unit) {
        super(context, textviewResourceId);

		mContext = context;
		thisUnit = unit;
		
		// Filled here because the superclass is given no items, so the count comes only from this
		// list through getCount.
		createSensorArrays();
		
	}

	public void createSensorArrays()
	{
        //Arrays to hold what we need to know for our ListView
        relays = new ArrayList<>(  );

        //Create the relays array, skipping disabled relays and end gun relays
        if(!thisUnit.relay1.disabledFlag && thisUnit.relay1.controlType!= RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN && thisUnit.relay1.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2)
        {
            // relay1 is added before relay2, so position 0 is relay1 when both pass the filter; if
            // relay1 is disabled or an end gun, relay2 moves to position 0.
            relays.add(thisUnit.relay1.copy());
        }
        if(!thisUnit.relay2.disabledFlag&& thisUnit.relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN && thisUnit.relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2)
        {
            relays.add(thisUnit.relay2.copy());
        }
	}
	
	@Override
	public int getCount()
	{
        // Rebuilds the list if it was cleared to null, so size() below does not fail.
        if (relays== null)
        {
            createSensorArrays();
        }
        int count = relays.size();

		return count;
	}

	@Override
  public View getView(int position, View convertView, final ViewGroup parent)
  {
		final LayoutInflater inflater = LayoutInflater.from(mContext);
	    View sensorView = inflater.inflate(R.layout.list_item_persistent_relay, parent, false);
	    

	    // The position indexes the filtered relays list, not the relay number; the relay number is
	    // shown through relayNum in the type label.
	    final Relay thisRelay = relays.get(position);
	    View row = null;

	        // Momentary rows have no switch, so they can be triggered only through the row click
	        // listener set further down.
	        if(thisRelay.momentaryFlag)
            {
                row = inflater.inflate(R.layout.list_item_momentary_relay, parent, false);
                TextView titleTextView = (TextView) row.findViewById(R.id.relay_alias);
                titleTextView.setText(thisRelay.alias);

                TextView typeTextView = (TextView) row.findViewById(R.id.relay_type);
                typeTextView.setText(mContext.getString(R.string.relay_momentary_title, thisRelay.relayNum));

                titleTextView.setBackgroundColor(0xFF555555);
                typeTextView.setBackgroundColor(0xFF555555);
                row.setBackgroundColor(0xFF555555);

                titleTextView.setTextColor(Color.WHITE);
                typeTextView.setTextColor(Color.GRAY);
            }else
            {
                //Persistent w/switch
                row = inflater.inflate(R.layout.list_item_persistent_relay, parent, false);
                TextView titleTextView = (TextView) row.findViewById(R.id.relay_alias);
                titleTextView.setText(thisRelay.alias);

                TextView typeTextView = (TextView) row.findViewById(R.id.relay_type);
                typeTextView.setText(mContext.getString(R.string.relay_persistent_title, thisRelay.relayNum));

                CheckBox relaySwitch = (CheckBox) row.findViewById(R.id.relay_switch);
                // The box shows the state held by the listed relay object, so it changes only when
                // createSensorArrays runs again and the view is rebuilt.
                relaySwitch.setChecked(thisRelay.state);
                relaySwitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean newState) {
                        //Revert the switch; the state only changes once the command is sent
                        cb.setOnCheckedChangeListener(null);
                        cb.setChecked(!newState);
                        cb.setOnCheckedChangeListener(this);
                        if(!thisUnit.allowsControl())
                        {
                            showSharedDialog();
                        }else {
                            showConfirmRelayDialog(thisRelay);
                        }
                    }
                });

                titleTextView.setBackgroundColor(0xFF555555);
                typeTextView.setBackgroundColor(0xFF555555);
                row.setBackgroundColor(0xFF555555);

                titleTextView.setTextColor(Color.WHITE);
                typeTextView.setTextColor(Color.GRAY);
            }

	    // Set for both row kinds, so tapping anywhere on a persistent row opens the same dialogs
	    // as the checkbox.
	    row.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v)
		    {
				if(!thisUnit.allowsControl())
				{
					showSharedDialog();
				}else
				{
					showConfirmRelayDialog(thisRelay);
				}
		    }
	    });
	  
		return row; 
	}

	public void showSharedDialog()
	{
			// The dialog only informs; its OK button has no action beyond closing the dialog.
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext,R.style.agsense_alert_dialog_style);
			alert.setInverseBackgroundForced(true);
			alert.setTitle(mContext.getString(R.string.permission_denied_title));
			alert.setMessage(mContext.getString(R.string.permission_denied_message));
			alert.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener(){
				    public void onClick(DialogInterface dialog, int whichButton) {
					}
			});

			AlertDialog theAlertDialog = alert.create();
			theAlertDialog.show();	
			
	}
public void showConfirmRelayDialog(final Relay thisRelay)
{
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext,R.style.agsense_alert_dialog_style);
            alert.setTitle(mContext.getString(R.string.send_relay_command_title));
            // A persistent relay's message names the opposite of its current state. For example, a
            // relay whose state is true is offered OFF, and one whose state is false is offered
            // ON.
            if(!thisRelay.momentaryFlag)
            {
                if (thisRelay.state == true) {
                    alert.setMessage(mContext.getString(R.string.send_relay_command_message, thisRelay.alias, mContext.getString(R.string.off).toUpperCase()));
                } else {
                    alert.setMessage(mContext.getString(R.string.send_relay_command_message, thisRelay.alias, mContext.getString(R.string.on).toUpperCase()));
                }
            }else
            {
                // Momentary relays have no on or off target, so the message only names the relay
                // alias to activate.
                alert.setMessage(mContext.getString(R.string.activate_relay_message, thisRelay.alias));
            }
            alert.setPositiveButton(mContext.getString(R.string.send_command_title), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Each confirmation starts a new thread running the send task, so the
                        // network work stays off the UI thread; nothing here waits for or reports
                        // its result.
                        Runnable sendRelayCommandRunnable = new RenraRenApplication.SendRelayCommandTask(thisUnit, thisRelay);
                        Thread thread = new Thread(sendRelayCommandRunnable);
                        thread.start();
                    }
            });

            // Cancelling sends nothing and leaves the relay and its checkbox unchanged.
            alert.setNegativeButton(mContext.getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            AlertDialog theAlertDialog = alert.create();
            theAlertDialog.show();

    }
	
}
