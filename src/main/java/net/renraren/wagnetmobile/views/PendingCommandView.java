/*
 * Shows the queue of pending commands for a unit and sends them. Neither constructor inflates
 * anything, so initView must run before use: it inflates the layout, wires the buttons, and hands
 * the header views to a shared PendingCommandAdapter that holds the queue and the waiting flag.
 * The send and single-command buttons both call sendPendingCommands. That method turns each queued
 * command into reply value names, starts a background SendPendingCommandsTask for tempUnit with
 * them, and marks the adapter as waiting. The clear button empties the queue and sends a local
 * broadcast.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class PendingCommandView extends LinearLayout {


	/**
	 * Created only by the first initView call; later calls reuse it together with its queue.
	 */
	public PendingCommandAdapter pendingCommandAdapter;

	public FrameLayout titleLayout;	
	public ProgressBar progressBar;
	public TextView singleCommandLabel;
	public Button singleCommandButton;
	public TextView titleLabel;
	public Button sendButton;
	public Button clearButton;
	public Activity thisActivity;
	public ListView commandList;
	public Context mContext;
	public ImageView arrowImage;
	/**
	 * tempUnit drives the per-type name choices and is handed to the send task, while thisUnit is
	 * read only for its hasStartDir flag; after a send, both get checkForNewReading set.
	 */
	public Unit tempUnit;
	public Unit thisUnit;


	
	/**
	 * Leaves every field null; initView must be called before the view is shown or any button can
	 * fire.
	 */
	public PendingCommandView(Context context) {
		super(context);		
	}

	public PendingCommandView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView(Context context, Unit _thisUnit, Unit _tempUnit) {
		mContext = context;
		// Inflating with this as the root attaches the layout to this view and returns this view,
		// so thisView.findViewById searches the new children.
		View thisView = View.inflate(context, R.layout.view_pending_commands, this);		
		thisUnit = _thisUnit;
		tempUnit = _tempUnit;
		
		arrowImage = (ImageView) thisView.findViewById(R.id.arrow_image);
		titleLayout = (FrameLayout) thisView.findViewById(R.id.title_layout);
		progressBar = (ProgressBar) thisView.findViewById(R.id.progressBar);
		singleCommandLabel = (TextView) thisView.findViewById(R.id.single_command_label);
		singleCommandButton = (Button) thisView.findViewById(R.id.single_command_button);
		titleLabel = (TextView) thisView.findViewById(R.id.title_label);
		clearButton = (Button) thisView.findViewById(R.id.clear_button);


		sendButton = (Button) thisView.findViewById(R.id.send_button);

		//do not allow any click interaction to fall through this view to the map.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Buttons inside still get their clicks, because children are offered a touch
				// before this listener runs; only touches they don't take end here.
				return true;
			}
		});	

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPendingCommands();
			}
		});

		// Sends exactly as the send button does; the queue alone decides what goes out.
		singleCommandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPendingCommands();
			}
		});		

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The queue is replaced with a new empty list rather than cleared in place, and
				// then the list is told to redraw.
				pendingCommandAdapter.pendingCmdArray = new ArrayList<HashMap<String, Object>>();
				pendingCommandAdapter.notifyDataSetChanged();
				
				// The action name comes from a string resource, and LocalBroadcastManager delivers
				// it only to receivers in this app registered for that action.
				Intent i = new Intent(mContext.getString(R.string.kPendingCommandsClearedBroadcast));
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
			}
		});			

		commandList = (ListView) thisView.findViewById(R.id.pending_command_list);

		// On a second initView the old adapter is kept, along with its queue and the tempUnit and
		// header views it got the first time; only the new list view is pointed at it.
		if(pendingCommandAdapter == null){
			pendingCommandAdapter = new PendingCommandAdapter(mContext, android.R.id.text1);
			pendingCommandAdapter.tempUnit = tempUnit;
			pendingCommandAdapter.titleLayout = titleLayout;
			pendingCommandAdapter.progressBar = progressBar;
			pendingCommandAdapter.singleCommandLabel = singleCommandLabel;
			pendingCommandAdapter.singleCommandButton = singleCommandButton;
			pendingCommandAdapter.titleLabel = titleLabel;
			pendingCommandAdapter.sendButton = sendButton;
			pendingCommandAdapter.clearButton = clearButton;
			commandList.setAdapter(pendingCommandAdapter);
		}
		else{
			commandList.setAdapter(pendingCommandAdapter);
		}
		
		// Refreshes the list from the adapter's current queue on every initView call.
		pendingCommandAdapter.notifyDataSetChanged();

	}
	
	
	/**
	 * Walks the queue in order and appends reply value names to a list. Most command types add one
	 * name; some add none or several, and names repeat when related commands are queued together.
	 * Returns at once while a previous send still awaits its response, and sends nothing when no
	 * name was produced.
	 */
	public void sendPendingCommands(){
		//can't send a command while still waiting for a command response
		if(pendingCommandAdapter.waitingForCommandResponse){
			return;
		}
		ArrayList<String> selectedReplyValuesArray = new ArrayList<String>();
		for(int i = 0; i < pendingCommandAdapter.pendingCmdArray.size(); i++){			
			HashMap<String,Object> thisPendingCommand = pendingCommandAdapter.pendingCmdArray.get(i);
			// Each queued entry is a map whose "commandType" key holds the enum value; a null
			// there makes the switch throw NullPointerException, and types with no case below add
			// nothing.
			RenraRenApplication.pendingCommandType cmdType = (RenraRenApplication.pendingCommandType)thisPendingCommand.get("commandType");

			switch(cmdType){

			    case PC_RELAY_OFF:
				case PC_RELAY_ON:{

					// relayNum must be present, since unboxing a missing value throws;
					// relayControlType is optional and defaults to NONE.
					int thisRelayNum = (Integer)thisPendingCommand.get("relayNum");
					RenraRenApplication.relayControlType thisRelayControlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;
					if(thisPendingCommand.containsKey("relayControlType")){
						thisRelayControlType = (RenraRenApplication.relayControlType) thisPendingCommand.get("relayControlType");
					}
					//for valley pump controllers check the relay control type.
					if(tempUnit.isValleyPumpController() && thisRelayControlType == RenraRenApplication.relayControlType.RELAY_CONTROL_DISCRETE_OUTPUT){
						selectedReplyValuesArray.add(mContext.getString(R.string.kOutput) + thisRelayNum);
						continue;
					}
					else if(tempUnit instanceof SerialUnit || tempUnit.isPrecisionLink()){
						//SerialUnits and PrecisionLinks name their relays differently
						if(thisRelayNum == 1){
							selectedReplyValuesArray.add(mContext.getString(R.string.kPCRelay1));
						}
						else if(thisRelayNum == 2){
							selectedReplyValuesArray.add(mContext.getString(R.string.kPCRelay2));
						}
						else if (thisRelayNum == 3){
							selectedReplyValuesArray.add(mContext.getString(R.string.kPCRelay3));
						}
						else if(thisRelayNum == 4){
							selectedReplyValuesArray.add(mContext.getString(R.string.kPCRelay4));
						}					
					}
					//all other controllers use aux1State and aux2State; except for
					//fieldcommanders who use pump state
					else if(thisRelayNum == 2){
						if(tempUnit.isFieldCommander()){
							selectedReplyValuesArray.add(mContext.getString(R.string.kPCPumpState));
						}
						else{
							selectedReplyValuesArray.add(mContext.getString(R.string.kPCAux2State));
						}
					}
					else{
						selectedReplyValuesArray.add(mContext.getString(R.string.kPCAux1State));
					}
					break;

				}
			    case PC_LINKED_RELAY_MANUAL:
				case PC_LINKED_RELAY_AUTO_OFF:
				case PC_LINKED_RELAY_FULL_AUTO:{
					// The index is appended as digits, so index 2 gives the linked-relays string
					// followed by "2".
					int cropLinkIndex = (Integer)thisPendingCommand.get("cropLinkIndex");
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCLinkedRelays)+cropLinkIndex);
					break;
				}
				case PC_STOP_IN_SLOT_ANGLE:
				case PC_STOP_IN_SLOT_ON:
				case PC_STOP_IN_SLOT_OFF:{	
					if(tempUnit.isFieldCommander() || tempUnit.isIconLink()){
						selectedReplyValuesArray.add(mContext.getResources().getString(R.string.kPCSISSingle));	
					}
					else{
						selectedReplyValuesArray.add(mContext.getString(R.string.kPCStopInSlot));
					}
					break;

				}
				case PC_STOP_IN_SLOT_FREQUENCY_ONCE:
				case PC_STOP_IN_SLOT_FREQUENCY_ALWAYS:{	
					// Frequency changes add a name only when isFieldCommander or isIconLink holds
					// and stopAngleEnabled is set; otherwise the command adds nothing. The
					// PivotController cast runs only after the first check passes.
					if((tempUnit.isFieldCommander() || tempUnit.isIconLink()) && ((PivotController)tempUnit).stopAngleEnabled){
						selectedReplyValuesArray.add(mContext.getString(R.string.kPCSISSingle));	
					}
					break;

				}				
				case PC_DUAL_SIS_ANGLE_2:
				case PC_DUAL_SIS_ANGLE:
				case PC_DUAL_SIS_ON:
				case PC_DUAL_SIS_OFF:{
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCSISDual));

					break;

				}
		        case PC_AUTO_RESTART_ON:
				case PC_AUTO_RESTART_OFF:{	

					selectedReplyValuesArray.add(mContext.getString(R.string.kPCAutoRestart));
					break;
				}
				case PC_ARAS_ON:
				case PC_ARAS_OFF:	
				case PC_ARAS_REVERSE:
				case PC_ARAS_STOP:		
				case PC_FORWARD_ARAS_STOP:
				case PC_FORWARD_ARAS_REVERSE:
				case PC_FORWARD_ARAS_BY_SWITCH:
				case PC_FORWARD_ARAS_BY_ANGLE:
				case PC_FORWARD_ARAS_ANGLE:
				case PC_REVERSE_ARAS_STOP:
				case PC_REVERSE_ARAS_REVERSE:
				case PC_REVERSE_ARAS_BY_SWITCH:
				case PC_REVERSE_ARAS_BY_ANGLE:
				case PC_REVERSE_ARAS_ANGLE:{
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCAutoRevAutoStop));

					break;
				}				
				case PC_PUMP_WET:
				case PC_PUMP_DRY:{	
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCPumpState));
					break;
				}
				case PC_DIRECTION_CHANGE:{	
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCDirection));	
					break;
				}
				case PC_DIRECTION_REVERSE:{	
					// When thisUnit has a start direction and a start-now command is also queued
					// (matched by a map holding only its commandType), the enum's own name
					// "PC_DIRECTION_REVERSE" is added instead of the direction name.
					if(((PivotController)thisUnit).hasStartDir){
						HashMap<String,Object> startPendingCommand = new HashMap<String,Object>();
						startPendingCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
						if(pendingCommandAdapter.cmdExists(startPendingCommand)){
							selectedReplyValuesArray.add((RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE).toString());
						}
						else{
							selectedReplyValuesArray.add(mContext.getString(R.string.kPCDirection));
						}
					}
					else{
						selectedReplyValuesArray.add(mContext.getString(R.string.kPCDirection));
					}
					break;
				}
				case PC_DIRECTION_FORWARD:{	
					// Same choice as the reverse case, with the enum name "PC_DIRECTION_FORWARD".
					if(((PivotController)thisUnit).hasStartDir){
						HashMap<String,Object> startPendingCommand = new HashMap<String,Object>();
						startPendingCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
						if(pendingCommandAdapter.cmdExists(startPendingCommand)){
							selectedReplyValuesArray.add((RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD).toString());
						}
						else{
							selectedReplyValuesArray.add(mContext.getString(R.string.kPCDirection));
						}
					}
					else{
						selectedReplyValuesArray.add(mContext.getString(R.string.kPCDirection));
					}
					break;
				}

				case PC_STOP_AT_DIR_OFF:
				case PC_STOP_AT_DIR_ONCE:
				case PC_STOP_AT_DIR_ALWAYS:{
					
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCStopAtDirChange));
					break;

				}
				case PC_AUTO_REVERSE:{	

					// A full auto-reverse change covers three values, so three names are added.
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCDirAngleType));
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCDirFwdAngle));
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCDirRevAngle));
					break;
				}
				case PC_FORWARD_ANGLE:{
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCDirFwdAngle));
					break;

				}
				case PC_REVERSE_ANGLE:{

					selectedReplyValuesArray.add(mContext.getString(R.string.kPCDirRevAngle));
					break;
				}
		        case PC_CRUISE_CONTROL_OFF:
		        case PC_CRUISE_CONTROL_ON:
		        case PC_CRUISE_CONTROL_HOURS:{
		        	selectedReplyValuesArray.add(mContext.getString(R.string.kPCCruiseControl));
		        	break;
		        }				
				case PC_SPEED_PANEL:case PC_FLAT_RATE:case PC_FLAT_SPEED:
				case PC_FLAT_RATE_FWD:case PC_FLAT_RATE_REV:case PC_FLAT_SPEED_FWD:
				case PC_FLAT_SPEED_REV:case PC_SPEED_TABLE:{	

					selectedReplyValuesArray.add(mContext.getString(R.string.kPCSpeed));
					break;

				}
				case PC_VRI_IS_SEND_THEN_ENABLE:{
					int thisTable = (Integer)thisPendingCommand.get("tableIndex");
					// For tableIndex 2 this adds three entries: the table name with "=2", the VRI
					// name with "=1", and the enable name with "=2", so the table is sent and then
					// switched on in one batch.
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCVRIISTable)+"="+thisTable);
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCVRIIS) + "="+1);
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCVRIISEnable) + "="+thisTable);
					break;				
				}
				case PC_VRI_IS_DELETE:{
					int thisTable = (Integer)thisPendingCommand.get("tableIndex");				
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCVRIISDelete)+"="+thisTable);
					break;				
				}
				case PC_VRI_IS_SEND:{
					int thisTable = (Integer)thisPendingCommand.get("tableIndex");
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCVRIISTable)+"="+thisTable);
					break;				
				}
				case PC_VRI_IS_ENABLE:{
					int thisTable = (Integer)thisPendingCommand.get("tableIndex");
					// Enable repeats the last two entries of send-then-enable without sending the
					// table; disable below sets the same name to 0.
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCVRIIS) + "="+1);
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCVRIISEnable) + "="+thisTable);
					break;				
				}
				case PC_VRI_IS_DISABLE:{
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCVRIIS) + "=0");
					break;				
				}
		        case PC_SET_POINT_PRESSURE:{
		        	selectedReplyValuesArray.add(mContext.getString(R.string.kPCSetPointPressure));
		        	break;
		        }
				case PC_FORWARD_AUX_ON:
				case PC_FORWARD_AUX_OFF:{
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCFwdAux));
					break;

				}
				case PC_REVERSE_AUX_ON:
				case PC_REVERSE_AUX_OFF:{
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCRevAux));
					break;
				}
				case PC_ENDGUN_ON:
				case PC_ENDGUN_OFF:
				case PC_ENDGUN_TABLE:{
				    selectedReplyValuesArray.add(mContext.getString(R.string.kPCEndgun));
				    break;
				}				
				case PC_ENDGUN_2_ON:
				case PC_ENDGUN_2_OFF:
				case PC_ENDGUN_2_TABLE:{
				    selectedReplyValuesArray.add(mContext.getString(R.string.kPCEndgun2));
				    break;
				}
				case PC_ENDGUN_3_ON:
				case PC_ENDGUN_3_OFF:
				case PC_ENDGUN_3_TABLE:{
				    selectedReplyValuesArray.add(mContext.getString(R.string.kPCEndgun3));
				    break;
				}
				case PC_ENDGUN_4_ON:
				case PC_ENDGUN_4_OFF:
				case PC_ENDGUN_4_TABLE:{
				    selectedReplyValuesArray.add(mContext.getString(R.string.kPCEndgun4));
				    break;
				}
				case PC_AUX_RELAY_2_TABLE:
				case PC_AUX_RELAY_2_TABLE_ON:
				case PC_AUX_RELAY_2_TABLE_OFF:{
				    selectedReplyValuesArray.add(mContext.getString(R.string.kPCAuxRelay2Table));
					break;
				}
				case PC_AUX_RELAY_1_TABLE:
				case PC_AUX_RELAY_1_TABLE_ON:
				case PC_AUX_RELAY_1_TABLE_OFF:{
					selectedReplyValuesArray.add(mContext.getString(R.string.kPCAuxRelay1Table));
					break;
				}
		        case PC_VFD_FREQUENCY:{
		        	selectedReplyValuesArray.add(mContext.getString(R.string.kPCVFDFrequency));
		        	break;
		        }
		        case PC_VFD_FLOW_RATE:{
		        	selectedReplyValuesArray.add(mContext.getString(R.string.kPCVFDFlowRate));
		        	break;
		        }
		        case PC_VFD_TABLE:{
		        	selectedReplyValuesArray.add(mContext.getString(R.string.kPCVFDTable));
		        	break;
		        }
		        case PC_START_NOW:{
		        	selectedReplyValuesArray.add(mContext.getString(R.string.kPCStart));
		        	break;
		        }
		        case PC_STOP_NOW:{
		        	selectedReplyValuesArray.add(mContext.getString(R.string.kPCStop));
		        	break;
		        }
		        case PC_WAIT_FOR_PRESSURE_ON:
				case PC_WAIT_FOR_PRESSURE_OFF:{
		        	selectedReplyValuesArray.add(mContext.getString(R.string.kPCWaitForPressure));
		        	break;
		        }
				case PC_AUTO_RESTART_WFP_ON:
				case PC_AUTO_RESTART_WFP_OFF:{
		        	selectedReplyValuesArray.add(mContext.getString(R.string.kPCAutoRestartWFP));
		        	break;
		        }
				case PC_SYSTEM_MODE_AUTOMATIC:
				case PC_SYSTEM_MODE_MANUAL:{
		        	selectedReplyValuesArray.add(mContext.getString(R.string.kPCSystemMode));
		        	break;
		        }

		    }

		}

		// Nothing is sent and the waiting flag stays clear when no name was produced, for example
		// with an empty queue or only frequency commands on a unit without stop angle.
		if(selectedReplyValuesArray.size() > 0){
			
			
			
			// Both flags are set before the thread starts, so they are in place by the time the
			// task can run.
			tempUnit.checkForNewReading = true;
			thisUnit.checkForNewReading = true;
			// The task gets tempUnit and the name list and runs on a new plain thread, off the UI
			// thread; this method returns at once.
			RenraRenApplication.SendPendingCommandsTask thisTask = new RenraRenApplication.SendPendingCommandsTask(tempUnit, selectedReplyValuesArray);
			(new Thread(thisTask)).start();			

			// While this flag is set, further sends return early until it is cleared; the notify
			// lets the list redraw for the waiting state.
			pendingCommandAdapter.waitingForCommandResponse = true;
			pendingCommandAdapter.notifyDataSetChanged();

		}	




	}

}
