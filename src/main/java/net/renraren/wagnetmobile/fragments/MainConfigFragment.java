/*
 * Shows and edits a unit's main configuration in an expandable list whose groups are kept
 * permanently expanded, and sends the edited copy back when the user confirms. The adapter type is
 * chosen once, on first view creation, from whether the current unit is a PivotController.
 * updateUnit reloads the unit from the application, starts any missing data requests on background
 * threads and refreshes the adapter. While resumed, two local broadcasts drive updates: a data
 * refresh updates the action bar and may refresh the adapter, and a unit-update broadcast reruns
 * updateUnit. Resuming stops the application's long refresh timer and detaching starts it again.
 */
package net.renraren.wagnetmobile.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.MainConfigActivity;
import net.renraren.wagnetmobile.adapters.MainConfigArrayAdapter;
import net.renraren.wagnetmobile.adapters.SerialMainConfigArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class MainConfigFragment extends Fragment {

	/**
	 * Held by the fragment instance, so it outlives view recreation and is reattached to each new
	 * list instead of being rebuilt.
	 */
	public MainConfigArrayAdapter configAdapter;

	public ExpandableListView configList;

	public boolean didChangeCoords = false;

	/**
	 * Reloaded from the application on every updateUnit; tempUnit is reset from thisUnit.copy() at
	 * the same time.
	 */
	public Unit thisUnit;
	public Unit tempUnit;

	/**
	 * Rewrites the action bar title and subtitle on every data-refresh broadcast, but refreshes
	 * the adapter only once the data for the current unit has settled.
	 */
	private BroadcastReceiver readingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(getActivity().getResources().getString(R.string.kDataRefreshedBroadcast))) {

				RenraRenApplication app = (RenraRenApplication) getActivity().getApplicationContext();
				Unit thisUnit = app.getCurrentUnit();

				ActionBar actionBar = ((MainConfigActivity)getActivity()).getSupportActionBar();
				actionBar.setTitle(getString(R.string.kMainConfigSection));
				actionBar.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">" + thisUnit.alias + "</font>"));
				// The adapter is refreshed and the application's tempUnit cleared when the unit
				// reports a new reading or no refresh is pending for it; otherwise the stale edit
				// copy is kept until a later broadcast.
				if (thisUnit.hasNewReading || (!app.refreshManager.hasPendingRefresh(thisUnit))) {

					app.tempUnit = null;
					configAdapter.notifyUnitChanged();
				}
			}
		}		
	};

	private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			updateUnit();
		}		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View mainView = inflater.inflate(R.layout.fragment_main_config, container, false);

		if (getActivity().getResources().getBoolean(R.bool.isTablet)) {

			mainView.setBackgroundColor(0xffffffff);

		} else {

			mainView.setBackgroundColor(getActivity().getResources().getColor(R.color.light_gray_background));
		}

		RenraRenApplication app = (RenraRenApplication) getActivity().getApplicationContext();
		// Without a current unit the list is never set up, leaving configList and configAdapter
		// null; onResume's null check covers this.
		if (app.getCurrentUnit() == null) {

			return mainView;
		}

		configList = (ExpandableListView) mainView.findViewById(R.id.main_config_list);
		configList.setGroupIndicator(null);
		configList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
	    {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// Returning true consumes the click, so tapping a group header never collapses it;
				// expandGroups opens every group instead.
				return true;
			}
	    });
		if (configAdapter == null) {
			
			if (app.getCurrentUnit() instanceof PivotController) {
				
				configAdapter = new MainConfigArrayAdapter(getActivity());
				
			} else {
				
				// Only units handled by the serial adapter get the long-press context menu whose
				// delete item onContextItemSelected acts on.
				configAdapter = new SerialMainConfigArrayAdapter(getActivity());
				registerForContextMenu(configList);
				
			}
			configList.setAdapter(configAdapter);
			// Called only on first creation; later view recreations reuse the adapter's existing
			// data.
			updateUnit();
			
		} else {
			
			configList.setAdapter(configAdapter);
		}
		if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
			
			configList.setDivider(null);
		}

		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Receivers are registered here, so broadcasts sent while the fragment is paused are not seen
	 * by it.
	 */
	@Override
	public final void onResume() {

		super.onResume();

		// These receivers are registered on each resume and unregistered in onPause.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unitSelectedReceiver, new IntentFilter(getString(R.string.kUpdateUnitBroadcast)));
		
		if (configAdapter != null) {

			configAdapter.notifyDataSetChanged();
		}

		RenraRenApplication app = (RenraRenApplication) getActivity().getApplicationContext();
		// The long refresh timer stays stopped through onPause and is only restarted in onDetach.
		app.stopLongRefreshTimer();
	}

	@Override
	public void onPause() {

		super.onPause();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);
	}

	@Override
	public final void onDetach() {

		super.onDetach();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);

		RenraRenApplication app = (RenraRenApplication) getActivity().getApplicationContext();
		app.startLongRefreshTimer();
	}	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.table_row_delete, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The delete item is consumed even when the adapter is not a serial one, in which case
		// nothing is removed.
		if (item.getItemId() == R.id.menu_table_row_delete) {

			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
			long packedPos = info.packedPosition;
			int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
			// For a long-pressed group header the packed child position is -1, which deleteItem
			// receives unchanged.
			int childPos = ExpandableListView.getPackedPositionChild(packedPos);

			if (configAdapter instanceof SerialMainConfigArrayAdapter) {

				SerialMainConfigArrayAdapter serialAdapter = (SerialMainConfigArrayAdapter) configAdapter;
				serialAdapter.deleteItem(groupPos, childPos);
			}

			return true;

		} else {

			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Requires a current unit, since copy() is called on it without a null check.
	 */
	public void updateUnit(){

		RenraRenApplication app = (RenraRenApplication) getActivity().getApplication();
		thisUnit = app.getCurrentUnit();
		tempUnit = thisUnit.copy(); 
		executeDataRequests();

		if (configAdapter != null) {

			configAdapter.notifyUnitChanged();
			expandGroups();
		}
	}

	public void executeDataRequests(){

		RenraRenApplication app = (RenraRenApplication) getActivity().getApplication();	
		// Requests are started here only when the application reports the old API for this unit
		// type.
		if (!app.useNewAPI(thisUnit.unitType, -1)) {

			switch (thisUnit.unitType) {

			case COMMANDER_VP_UNIT_TYPE:
			case FIELD_COMMANDER_UNIT_TYPE:
			case ICON_LINK_UNIT_TYPE:
			case PIVOT_POINT_UNIT_TYPE:
			case PRECISION_LINK_UNIT_TYPE:
			case TRACKER_SP_UNIT_TYPE:

				// Each request runs on its own new thread, and is skipped if the unit reports it
				// as already executed, so repeated updateUnit calls do not repeat it.
				if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.LONG_READING_REQUEST)) {

					RenraRenApplication.LongReadingRequestTask requestTask = new RenraRenApplication.LongReadingRequestTask(thisUnit);
					new Thread(requestTask).start();
				}

				if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.MAIN_CONFIG_REQUEST)) {

					RenraRenApplication.MainConfigRequestTask requestTask = new RenraRenApplication.MainConfigRequestTask((PivotController) thisUnit);
					new Thread(requestTask).start();
				}

				break;

			default:

				break;
			}
		}
	}

	public void expandGroups() {

		// Needs configList to be set, which happens only when onCreateView found a current unit.
		for (int i = 0; i < configAdapter.getGroupCount(); i++) {

			configList.expandGroup(i);
		}
	}

	/**
	 * The edits sent are the adapter's own tempUnit and thisUnit, not this fragment's fields of
	 * the same names.
	 */
	public void showConfirmConfigDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.agsense_alert_dialog_style);
		builder.setTitle(getActivity().getString(R.string.save_config_title));
		builder.setMessage(getActivity().getString(R.string.send_config_message, thisUnit.alias));
		builder.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				if (thisUnit instanceof SerialUnit && configAdapter instanceof SerialMainConfigArrayAdapter) {

					SerialMainConfigArrayAdapter serialAdapter = (SerialMainConfigArrayAdapter) configAdapter;	
					for (int i = 0; i < serialAdapter.analogSensors.size(); i++) {

						AnalogSensor sensor = serialAdapter.analogSensors.get(i);
						// inputNum is one-based, so a sensor with inputNum 3 replaces slot 2 of
						// the unit's analogSensors array.
						configAdapter.tempUnit.analogSensors[sensor.inputNum - 1] = sensor;
					}

					for (int i = 0; i < serialAdapter.digitalSensors.size(); i++) {

						DigitalSensor sensor = serialAdapter.digitalSensors.get(i);
						configAdapter.tempUnit.digitalSensors[sensor.inputNum - 1] = sensor;
					}
				} 

				// Flags the unit to watch for a new reading before the send thread starts.
				configAdapter.thisUnit.checkForNewReading = true;
				RenraRenApplication.SendMainConfigTask sendTask = new RenraRenApplication.SendMainConfigTask(configAdapter.tempUnit);
				new Thread(sendTask).start();
			}
		});

		builder.setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
