package net.renraren.wagnetmobile.adapters.archived;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Expandable list adapter whose SendStartListener checks the chosen start command against
 * tempUnit, then confirms and sends it. startCommand, the formatters and waitForPressure are read
 * when a click happens, not when the listener is built.
 */
public class CommandAdapter extends BaseExpandableListAdapter {
	public SimpleDateFormat datetimeFormatter;
	public RenraRenApplication.startCommandOption startCommand;
	public SimpleDateFormat timeFormatter;
	public boolean waitForPressure;
	public Activity thisActivity;
	public Unit thisUnit;
	public Unit tempUnit;

	/*
	 * Validates the selected start command and shows either an error dialog
	 * or a confirmation dialog that sends the start command.
	 */
	private class SendStartListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			builder.setInverseBackgroundForced(true);
			
			// The cast runs before any check on every click, so tempUnit must always be a
			// PivotController here, even when the send branch later treats it as a PrecisionLink
			// or TrackerSP.
			final PivotController tempPController = (PivotController)tempUnit;
			if (startCommand==RenraRenApplication.startCommandOption.START_NONE){
				builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					// The OK button needs no action because AlertDialog dismisses itself after a
					// button press.
					public void onClick(DialogInterface dialog, int id) {}});
				final AlertDialog startAlert = builder.create();
				startAlert.setTitle(thisActivity.getResources().getString(R.string.command_unavailable_title));
				startAlert.setMessage(thisActivity.getResources().getString(R.string.command_unavailable_message));
				startAlert.show();
			}
			else if ((startCommand==RenraRenApplication.startCommandOption.START_ONCE || startCommand==RenraRenApplication.startCommandOption.START_ALWAYS) && (tempPController.startDate==null)){
				builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}});
				final AlertDialog startAlert = builder.create();
				startAlert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
				startAlert.setMessage(thisActivity.getResources().getString(R.string.select_time_message));
				startAlert.show();
			}
			else if (startCommand==RenraRenApplication.startCommandOption.START_ONCE && new Date().after(tempPController.startDate)){
				builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}});
				final AlertDialog startAlert = builder.create();
				startAlert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
				startAlert.setMessage(thisActivity.getResources().getString(R.string.select_future_time_message));
				startAlert.show();
			}
			else {
				builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (tempUnit.isPrecisionLink()){
							final PrecisionLink tempLink = (PrecisionLink)tempUnit;
							// Each send runs on its own new thread, so the dialog callback returns
							// at once without waiting for the command.
							RenraRenApplication.SendStartCommandTask sendCommandRun = new RenraRenApplication.SendStartCommandTask(tempLink, startCommand, tempLink.startSide, tempLink.startDate);
							(new Thread(sendCommandRun)).start();
						}
						else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()){
							final TrackerSP tempSP = (TrackerSP)tempUnit;
							RenraRenApplication.SendStartCommandTask sendCommandRun = new RenraRenApplication.SendStartCommandTask(tempSP, startCommand, tempSP.startSide, tempSP.startDate);
							(new Thread(sendCommandRun)).start();
						}
						else {
							final PivotController tempPivot = (PivotController)tempUnit;
							if (tempUnit.isFieldCommander()){
								FieldCommander tempCommander = (FieldCommander)tempPivot;
								// Copied onto the unit before the task is built, so the value
								// chosen in this adapter goes out with the command.
								tempCommander.waitForPressure = waitForPressure;
							}
							// Plain pivots pass no side; their direction follows from
							// START_FORWARD or START_REVERSE, as the message text for those cases
							// shows.
							RenraRenApplication.SendStartCommandTask sendCommandRun = new RenraRenApplication.SendStartCommandTask(tempPivot, startCommand, null, tempPivot.startDate);
							(new Thread(sendCommandRun)).start();
						}
					}});
				builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}});
				AlertDialog startConfirmAlert = builder.create();
					
				startConfirmAlert.setTitle(thisActivity.getString(R.string.confirm_command_title,thisActivity.getString(R.string.start).toUpperCase()));
				String tempMsg = thisActivity.getString(R.string.send_command_params_title, thisActivity.getString(R.string.start).toUpperCase(), tempUnit.alias);
				tempMsg+="\n\n";
				// START_NONE cannot reach this switch. Any value without a case leaves only the
				// header line in the message.
				switch (startCommand){
				case START_NOW:
					// START_NOW, START_FORWARD and START_REVERSE all show the start time as "now".
					// Plain pivots get a fixed direction line only for forward and reverse.
					tempMsg+= thisActivity.getString(R.string.start_time_title)+": " + RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity);
					tempMsg+="\n";
					if (tempUnit.isPrecisionLink()) {
						final PrecisionLink tempLink = (PrecisionLink)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempLink.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
						final TrackerSP tempSP = (TrackerSP)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempSP.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					break;
				case START_FORWARD:
					tempMsg+= thisActivity.getString(R.string.start_time_title)+": " + RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity);
					tempMsg+="\n";
					if (tempUnit.isPrecisionLink()) {
						final PrecisionLink tempLink = (PrecisionLink)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempLink.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
						final TrackerSP tempSP = (TrackerSP)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempSP.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else {
						tempMsg+= thisActivity.getString(R.string.direction)+": " + RenraRenApplication.startDirectionOption.OPTION_FORWARD.toString(thisActivity);
						tempMsg+="\n";
					}
					break;
				case START_REVERSE:
					tempMsg+= thisActivity.getString(R.string.start_time_title)+": " + RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity);
					tempMsg+="\n";
					if (tempUnit.isPrecisionLink()) {
						final PrecisionLink tempLink = (PrecisionLink)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempLink.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
						final TrackerSP tempSP = (TrackerSP)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempSP.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else {
						tempMsg+= thisActivity.getString(R.string.direction)+": " + RenraRenApplication.startDirectionOption.OPTION_REVERSE.toString(thisActivity);
						tempMsg+="\n";
					}
					break;
				case START_ONCE:
					tempMsg+= thisActivity.getString(R.string.frequency)+": " + RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity);
					tempMsg+="\n";
					// START_ONCE shows the full date and time, while START_ALWAYS uses
					// timeFormatter because it repeats daily.
					tempMsg+= thisActivity.getString(R.string.start_time_title)+": " + datetimeFormatter.format(tempPController.startDate);
					tempMsg+="\n";
					if (tempUnit.isPrecisionLink()) {
						final PrecisionLink tempLink = (PrecisionLink)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempLink.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
						final TrackerSP tempSP = (TrackerSP)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempSP.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					break;
				case START_ALWAYS:
					tempMsg+= thisActivity.getString(R.string.frequency)+": " + RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity);
					tempMsg+="\n";
					tempMsg+= thisActivity.getString(R.string.start_time_title)+": " + timeFormatter.format(tempPController.startDate);
					tempMsg+="\n";
					if (tempUnit.isPrecisionLink()) {
						final PrecisionLink tempLink = (PrecisionLink)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempLink.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
						final TrackerSP tempSP = (TrackerSP)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempSP.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					break;
				}
				startConfirmAlert.setMessage(tempMsg);
						
				// thisUnit decides this branch but tempUnit is cast, so both must be
				// FieldCommander units when the version is 38 or higher.
				if (thisUnit.isFieldCommander() && thisUnit.version>=38){
					FieldCommander tempCommander = (FieldCommander)tempUnit;
					if (tempCommander.w2cp){
						// The confirmation dialog is handed on here instead of being shown
						// directly.
						showWaitForPressureAlert(startConfirmAlert);
					}
					else startConfirmAlert.show();
				}
				else startConfirmAlert.show();
				
			}
		}
	}
}
