package net.renraren.wagnetmobile.adapters.archived;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class CommandAdapter extends BaseExpandableListAdapter
{
	
	
	public Activity thisActivity;
	
	/**
	 * This must be set before a click, because both the sent command and the summary are built
	 * from it.
	 */
	public Unit tempUnit;
	
	/**
	 * START_NONE makes a click show the unavailable message instead of a confirmation.
	 */
	public RenraRenApplication.startCommandOption startCommand;
	public ArrayList<Object> FCStartOptions;
	public ArrayList<Object> TKRStartOptions;
	
	/**
	 * Shows a confirmation dialog summarising the chosen start options for tempUnit. The command
	 * is sent only from the positive button.
	 */
	private class SendCustomStartListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			
			// This is read only for the metric-units setting used in the application depth line.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(thisActivity);

			
	        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
	        confirmationDialogBuilder.setInverseBackgroundForced(true);
	        
	        // When no start command is available, only an informational dialog with an OK button
	        // is shown, and nothing is sent.
	        if (startCommand == RenraRenApplication.startCommandOption.START_NONE)
	        {
				// display not available dialog
		        confirmationDialogBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {		            	
		            }
		        });	        
				
		        AlertDialog confirmationDialog = confirmationDialogBuilder.create();
		        confirmationDialog.setTitle(thisActivity.getResources().getString(R.string.command_unavailable_title));        
		        confirmationDialog.setMessage(thisActivity.getResources().getString(R.string.command_unavailable_message));
		        confirmationDialog.show();	
	        }
	        else
	        {	        
		        confirmationDialogBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), 
		        new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {           		          	
		            	
		            	// The tracker and VP check comes first, and both are cast to TrackerSP and
		            	// sent with the tracker option list.
		            	if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP())
		            	{
		            		TrackerSP supportedTKR = (TrackerSP)tempUnit;
		            		RenraRenApplication.SendCustomStartCommandTask sendCustomStartTask = 
		            				new RenraRenApplication.SendCustomStartCommandTask(supportedTKR, TKRStartOptions);
		            		// The send runs on its own thread so the dialog's click handler does
		            		// not block the UI thread.
		            		new Thread(sendCustomStartTask).start();	            		            		
		            	}
		            	else if (tempUnit.isFieldCommander())
		            	{
		            		FieldCommander fc = (FieldCommander)tempUnit;
		            		RenraRenApplication.SendCustomStartCommandTask sendCustomStartTask = 
		            				new RenraRenApplication.SendCustomStartCommandTask(fc, FCStartOptions);
		            		new Thread(sendCustomStartTask).start();	            		            		
		            	}
		            }
		        });
		        
		        confirmationDialogBuilder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), 
		        new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {
		            }
		        });
		        
		        AlertDialog confirmationDialog = confirmationDialogBuilder.create();
		        // The title embeds the custom start title in upper case.
		        confirmationDialog.setTitle(thisActivity.getString(R.string.confirm_command_title, thisActivity.getString(R.string.custom_start_title).toUpperCase()));
		        
		        String confirmationMessage = "";
		        
		        // The header names the command and the unit alias, and each option line is
		        // appended after the blank line.
		        confirmationMessage = thisActivity.getString(R.string.send_command_params_title, thisActivity.getString(R.string.custom_start_title).toUpperCase(), tempUnit.alias) 
		        		+ "\n\n";
		        
            	if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP())
            	{
            		// TKRStartOptions is read by position: 0 direction, 1 pump, 2 relay 1, 3 relay
            		// 2, 4 use-depth flag, 5 speed percent, 6 application depth as a Double, 7
            		// stop in slot, 8 stop angle as a Double. The flags are compared with ==
            		// against the Boolean.TRUE and Boolean.FALSE constants, so they must hold
            		// those autoboxed instances to be read correctly.
            		TrackerSP supportedTKR = (TrackerSP)tempUnit;
            		
            		// direction
            		
            		RenraRenApplication.startDirectionOption startDirectionOption = (RenraRenApplication.startDirectionOption) TKRStartOptions.get(0);
            		
            		confirmationMessage += 
            				thisActivity.getString(R.string.direction) + ": " + startDirectionOption.toString(thisActivity) + "\n";
            		
            		// sprinkler, f1, f2, speed (or application depth), and/or stop in slot
                	
                	// sprinkler
                	
                	confirmationMessage += 
                			thisActivity.getString(R.string.pump_state) + ": " + ((TKRStartOptions.get(1) == Boolean.TRUE) ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off)) + "\n";
                	
                	// f1
                	
                	confirmationMessage += 
                			thisActivity.getString(R.string.relay_title) + " 1: " + ((TKRStartOptions.get(2) == Boolean.TRUE) ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off)) + "\n";
                	
                	// f2
                	
                	confirmationMessage += 
                			thisActivity.getString(R.string.relay_title) + " 2: " + ((TKRStartOptions.get(3) == Boolean.TRUE) ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off)) + "\n";
                	
                	// use application depth
                	
                	if (TKRStartOptions.get(4) == Boolean.FALSE) 
                		// speed
                		confirmationMessage += 
                			thisActivity.getString(R.string.speed) + ": " + TKRStartOptions.get(5).toString() + "%" + "\n";   
                	else
                	{
                		// This branch runs whenever slot 4 is not the Boolean.FALSE constant. A
                		// missing preference means inches.
                		boolean metricUnits = prefs.getBoolean("usesMetricUnits", false);
                		
                		double pivotAppDepth = (Double) TKRStartOptions.get(6);
                		String appDepthStr;                		
                		String appDepthUnits;
                		
                		if (metricUnits)
                		{
                			appDepthUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();
    						DecimalFormat millimeterAppDepthFormat = new DecimalFormat("#,##0");
    						DecimalFormat centimeterAppDepthFormat = new DecimalFormat("#,##0.0");
    						// Depths of 100 or more show whole numbers and smaller ones keep one
    						// decimal, so 1234.6 shows as "1,235" and 25.46 as "25.5".
    						appDepthStr = (pivotAppDepth >= 100.0) ? millimeterAppDepthFormat.format(pivotAppDepth) : centimeterAppDepthFormat.format(pivotAppDepth);
                		}
                		else 
                		{
                			appDepthUnits = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
    						DecimalFormat inchAppDepthFormat = new DecimalFormat("#,##0.00");
    						// Inches always show two decimals, so 0.756 shows as "0.76".
    						appDepthStr = inchAppDepthFormat.format(pivotAppDepth);
                		}
                			
                		confirmationMessage += 
                			thisActivity.getResources().getString(R.string.application_depth)  + ": " + appDepthStr + " (" + appDepthUnits + ")\n";
                			
                	}
                	
                	// stop in slot
                	
            		confirmationMessage += 
            				thisActivity.getResources().getString(R.string.stop_in_slot_title) + ": " + ((TKRStartOptions.get(7) == Boolean.TRUE) ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off)) + "\n";
                	
                	if (TKRStartOptions.get(7) == Boolean.TRUE)
                	{
                		// intValue truncates and negatives clamp to 0, so 45.9 shows as 45 and
                		// -3.0 shows as 0.
                		int stopAngle = Math.max(((Double)TKRStartOptions.get(8)).intValue(), 0);
                		
                    	// stop angle
                    	
                		confirmationMessage += 
                				thisActivity.getResources().getString(R.string.stop_angle) + ": " + String.valueOf(stopAngle) + "\u00B0\n";                		
                	}          		            		
            	}
            	else if (tempUnit.isFieldCommander())
            	{
            		// FCStartOptions is read by position: 0 speed table index (6 means fixed
            		// speed), 1 fixed speed percent, 2 endgun table index, 3 endgun 2 table index,
            		// 4 direction, 5 stop-at-angle flag, 6 stop angle frequency, 7 stop angle as a
            		// Double, 8 wait-for-pressure flag.
            		FieldCommander fc = (FieldCommander)tempUnit;

            		if (fc.hasSpeedControl)
            		{            			
		       
            			int speedTableOrPercent = (Integer) FCStartOptions.get(0);
            			
    	                PivotTable speedTable = fc.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, speedTableOrPercent);   	            	                
    	                
    	                String templateTitle = thisActivity.getString(R.string.speed);
    	                String castTitle = thisActivity.getString(R.string.panel_speed_title);
    	                
    	                if (speedTable != null)
    	                {
    	                	// The fixed-speed percent is only shown when the lookup for index 6
    	                	// returns a table. With no table, the line keeps the generic speed
    	                	// labels.
    	                	if (speedTableOrPercent == 6) // fixed speed
    	                	{
                				DecimalFormat fixedSpeedFormat = new DecimalFormat("#,##0");

                				Object fixedSpeed = FCStartOptions.get(1);

                				// format(Object) needs a Number in slot 1, so 87.6 shows as "88%".
                				castTitle = fixedSpeedFormat.format(fixedSpeed) + "%";
    	                	}
    	                	else
    	                	{
    	                		templateTitle = thisActivity.getString(R.string.speed_table_title);
    	                		castTitle = speedTable.name;
    	                	}
    	                }
    	                
    	                confirmationMessage += 
    	                		templateTitle + ": " + castTitle + "\n";
            			
            		}
            		
            		if (fc.hasEndgunControl)
            		{
	            		int endgunTableIndex = (Integer) FCStartOptions.get(2);
	            		
		                PivotTable endgunTable = fc.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, endgunTableIndex);   
		                
		                // This label is used when the index has no matching endgun table.
		                String templateTitle = thisActivity.getString(R.string.always_off_title);
		            	
		                if (endgunTable != null) templateTitle = endgunTable.name;
	            		                
	            		confirmationMessage += 
	            				thisActivity.getString(R.string.endgun_table_title) + ": " + templateTitle + "\n";    
            		}
            		
            		if (fc.hasEndgun2Control)
            		{
	            		int endgunTableIndex = (Integer) FCStartOptions.get(3);
	            		
		                PivotTable endgunTable = fc.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, endgunTableIndex);   
		                
		                String templateTitle = thisActivity.getString(R.string.always_off_title);
		            	
		                if (endgunTable != null) templateTitle = endgunTable.name;
	            		                
	            		confirmationMessage += 
	            				thisActivity.getString(R.string.endgun_2_table_title) + ": " + templateTitle + "\n";    
            		}
            		
            		// direction
            		
            		RenraRenApplication.startDirectionOption startDirectionOption = (RenraRenApplication.startDirectionOption) FCStartOptions.get(4);
            		
            		confirmationMessage += 
            				thisActivity.getString(R.string.direction) + ": " + startDirectionOption.toString(thisActivity) + "\n";
            			            		            		            		
            		// stop at angle
            		
            		confirmationMessage += 
            				thisActivity.getString(R.string.stop_at_angle_title) + ": ";
            		
        			if ( FCStartOptions.get(5) == Boolean.TRUE ) 
        			{
        				confirmationMessage += 
        						thisActivity.getString(R.string.on) + "\n";
        						
            			// stop angle frequency
            			
        				RenraRenApplication.commandFrequency stopAngleFrequency = (RenraRenApplication.commandFrequency) FCStartOptions.get(6);
                		
                		confirmationMessage += 
                				thisActivity.getString(R.string.stop_angle_frequency_title) + ": " + stopAngleFrequency.toString(thisActivity) + "\n";
        				
            			// stop angle
            			
                		double stopAngle = Math.max(((Double)FCStartOptions.get(7)).doubleValue(), 0.0);
                		
                		// The angle is clamped at 0, then rounded to whole degrees by the format
                		// rather than truncated, so 45.6 shows as "46".
                		DecimalFormat stopAngleFormat = new DecimalFormat("#,##0");
                		
                		confirmationMessage += 
                				thisActivity.getString(R.string.stop_angle) + ": " + stopAngleFormat.format(stopAngle) + "\u00B0" + "\n"; 
        				
        			}
        			else
        			{
        				confirmationMessage += 
        						thisActivity.getString(R.string.off) + "\n";            				
        			}      
	            		
            		// wait for pressure
            		
            		if (fc.version >= 38 && fc.w2cp)
            		{
	            		// The wait-for-pressure line, and the read of slot 8, happen only for
	            		// version 38 or later with w2cp set.
	            		confirmationMessage += 
	            				thisActivity.getString(R.string.wait_for_pressure_title) + ": ";
	            		
	        			if ( FCStartOptions.get(8) == Boolean.TRUE )
	        				confirmationMessage += 
	        						thisActivity.getString(R.string.on) + "\n";
	        			else
	        				confirmationMessage += 
	        						thisActivity.getString(R.string.off) + "\n";            		
            		}
            		
            		// relays
            		
            		ArrayList<Object> relayArguments = new ArrayList<Object>();
            		
            		for (int i=0; i < fc.linkedCLs.size(); i++)
            		{
            			String serialNumber = (String) fc.linkedCLs.keySet().toArray()[i];
            			
            			String clTitle = (String) relayArguments.get(0);
            			Relay firstRelay = (Relay) relayArguments.get(1);
            			
            			confirmationMessage += 
            					clTitle + " - " + firstRelay.alias + ": " + firstRelay.commandType.toString(thisActivity) + "\n";

            			if (relayArguments.size() >= 3)
            			{
                			Relay secondRelay = (Relay) relayArguments.get(2);
                			
                			confirmationMessage += 
                					clTitle + " - " + secondRelay.alias + ": " + secondRelay.commandType.toString(thisActivity) + "\n";    
            			}            			
            		}
            		
            	}
            	
            	// The message is set on the created dialog before show, since it is only complete
            	// after all option lines are appended.
            	confirmationDialog.setMessage(confirmationMessage);
            	
                confirmationDialog.show();
	        }
		}	
    }	
}
