package net.renraren.wagnetmobile.adapters.archived;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.autoStopRevOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.commandFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.startDirectionOption;

/**
 * Expandable list adapter whose public fields hold the command being built: start, stop and
 * stop-at-angle options, a direction, per-unit option lists and the unit they apply to. The
 * dialogs in SelectionListener write back into these fields and then refresh the list.
 */
public class CommandAdapter extends BaseExpandableListAdapter {

    // ====================== members ==================================
    public ArrayList<Object> FCStartOptions;
    /**
     * Slot 0 holds a startDirectionOption, which is read and replaced by table type 7.
     */
    public ArrayList<Object> TKRStartOptions;
    public RenraRenApplication.startDirectionOption directionOption;
    public RenraRenApplication.startCommandOption startCommand;
    public RenraRenApplication.stopCommandOption stopAngleCommand;
    public RenraRenApplication.stopCommandOption stopCommand;
    public Activity thisActivity;
    /**
     * Every table type casts this to PivotController before the switch, so it must be one. Types 4
     * and 5 also require a PrecisionLink. Type 2 requires a PrecisionLink, or a TrackerSP when
     * isTrackerSP() or isCommanderVP() is true.
     */
    public Unit tempUnit;

    /**
     * Shows a single-choice dialog for the option selected by _tableType.
     */
    private class SelectionListener implements View.OnClickListener {
        /**
         * Selects the dialog: 0 to 14 each build one list. Any other value shows a dialog with no
         * title or rows, only Cancel, because the switch has no default.
         */
        public int _tableType;
        /**
         * Must be set before a click with table type 13 or 14. Those dialogs read its alias and
         * commandType, and write the chosen commandType back to it.
         */
        public Relay _lastSelectedRelay;



        /**
         * Builds and shows a single-choice dialog, then applies the checked row only when OK is
         * pressed. The OK handlers read fields such as tempUnit and startCommand at click time,
         * not at build time.
         */
        public void onClick(View v)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // tableData and nameArray are filled in the same order, so a row position indexes
            // both. The OK handlers map the checked position back through tableData, not through
            // fixed indexes, because some rows are added conditionally.
            final ArrayList tableData = new ArrayList<Object>();
            final ArrayList nameArray = new ArrayList<Object>();
            // This cast runs for every table type, so a unit that is not a PivotController fails
            // here even for the relay dialogs.
            PivotController tempPivotController = (PivotController) tempUnit;

            switch (_tableType) {
                case 0: // start flow
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_start_frequency));
                    // "Now" is offered only while the pivot is IDLE. When it is absent, "Once"
                    // moves to position 0, which is why the position is mapped through tableData.
                    if (tempPivotController.status == RenraRenApplication.pivotStatus.IDLE) {
                        tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_NOW);
                        nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity));
                    }
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS);
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity));
                    final CharSequence items[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items[i] = (CharSequence) nameArray.get(i);
                    }

                    // Stays -1, meaning no row is preselected, when the current start frequency is
                    // not in the list, for example NOW while the pivot is not IDLE. The loop has
                    // no break, so the last match wins.
                    int selectedItem = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (startCommand.getFrequency() == tableData.get(i)) {
                            selectedItem = i;
                        }
                    }

                    // The row listener is empty on purpose. The choice is read from the list
                    // view's checked position when OK is pressed, so Cancel leaves everything
                    // unchanged.
                    builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // Each frequency replaces startCommand as a whole, so a direction set
                            // earlier through table type 2 is overwritten here.
                            if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
                                startCommand = RenraRenApplication.startCommandOption.START_NOW;
                            }
                            else if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                                startCommand = RenraRenApplication.startCommandOption.START_ONCE;
                            }
                            else if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                                startCommand = RenraRenApplication.startCommandOption.START_ALWAYS;
                            }
                            notifyDataSetChanged();

                        }
                    });
                    break;

                case 1: // stop flow
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_stop_frequency));
                    // "Now" is offered for stopping only while the pivot is moving or on (FWD, REV
                    // or ON).
                    if (tempPivotController.status == RenraRenApplication.pivotStatus.FWD ||
                        tempPivotController.status == RenraRenApplication.pivotStatus.REV ||
                        tempPivotController.status == RenraRenApplication.pivotStatus.ON)
                    {
                        tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_NOW);
                        nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity));
                    }
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS);
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity));

                    final CharSequence items1[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items1[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem1 = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (stopCommand.getFrequency() == tableData.get(i)) {
                            selectedItem1 = i;
                        }
                    }

                    builder.setSingleChoiceItems(items1, selectedItem1, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
                                stopCommand = RenraRenApplication.stopCommandOption.STOP_NOW;
                            }
                            else if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                                stopCommand = RenraRenApplication.stopCommandOption.STOP_ONCE;
                            }
                            else if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                                stopCommand = RenraRenApplication.stopCommandOption.STOP_ALWAYS;
                            }
                            notifyDataSetChanged();
                        }
                    });

                    break;//end stop flow

                case  2: //start Direction
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_start_direction));
                    // These unit kinds choose a start side (forward or reverse, dry or wet), which
                    // is stored on the unit rather than in startCommand.
                    if (tempUnit.isPrecisionLink() ||
                            tempUnit.isTrackerSP()  ||
                            tempUnit.isCommanderVP()) {
                        tableData.add(RenraRenApplication.startSideType.FORWARD_DRY);
                        tableData.add(RenraRenApplication.startSideType.REVERSE_DRY);
                        tableData.add(RenraRenApplication.startSideType.FORWARD_WET);
                        tableData.add(RenraRenApplication.startSideType.REVERSE_WET);
                        nameArray.add(RenraRenApplication.startSideType.FORWARD_DRY.toString(thisActivity));
                        nameArray.add(RenraRenApplication.startSideType.REVERSE_DRY.toString(thisActivity));
                        nameArray.add(RenraRenApplication.startSideType.FORWARD_WET.toString(thisActivity));
                        nameArray.add(RenraRenApplication.startSideType.REVERSE_WET.toString(thisActivity));

                    } else {
                        // The rows depend on sim_dir_start and status. With sim_dir_start == 1
                        // only forward and reverse are listed. Otherwise an IDLE pivot gets
                        // forward, reverse and "last", and a non-IDLE pivot gets only "last".
                        if (tempPivotController.status == RenraRenApplication.pivotStatus.IDLE || tempPivotController.sim_dir_start == 1) {
                            tableData.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD); // add all options
                            tableData.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
                            nameArray.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD.toString(thisActivity));
                            nameArray.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE.toString(thisActivity));
                        }
                        if (tempPivotController.sim_dir_start != 1) {
                            tableData.add(RenraRenApplication.startDirectionOption.OPTION_LAST);
                            nameArray.add(RenraRenApplication.startDirectionOption.OPTION_LAST.toString(thisActivity));
                        }
                    }

                    final CharSequence items4[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items4[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem4 = -1;

                    // The preselected row comes from the unit's startSide for side-based units,
                    // and from startCommand's direction for the rest.
                    if (tempUnit.isPrecisionLink()) {
                        PrecisionLink tempUnit1 = (PrecisionLink) tempUnit;
                        for (int i = 0; i < tableData.size(); i++) {
                            if (tempUnit1.startSide == tableData.get(i)) {
                                selectedItem4 = i;
                            }
                        }
                    } else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
                        // CommanderVP units are handled through the TrackerSP cast, so they must
                        // be TrackerSP instances.
                        TrackerSP tempUnit1 = (TrackerSP) tempUnit;
                        for (int i = 0; i < tableData.size(); i++) {
                            if (tempUnit1.startSide == tableData.get(i)) {
                                selectedItem4 = i;
                            }
                        }
                    } else {
                        for (int i = 0; i < tableData.size(); i++) {
                            if (startCommand.getDirection() == tableData.get(i)) {
                                selectedItem4 = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(items4, selectedItem4, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // The same unit-kind checks as when the list was built decide how the
                            // position is read. Here it is read as a startSideType for side-based
                            // units and as a startDirectionOption otherwise.
                            if (tempUnit.isPrecisionLink()) {
                                PrecisionLink tempUnit2 = (PrecisionLink) tempUnit;
                                tempUnit2.startSide = (RenraRenApplication.startSideType) tableData.get(position);
                            } else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
                                TrackerSP tempUnit2 = (TrackerSP) tempUnit;
                                tempUnit2.startSide = (RenraRenApplication.startSideType) tableData.get(position);
                            } else {
                                if ((startDirectionOption)tableData.get(position) == RenraRenApplication.startDirectionOption.OPTION_FORWARD) {
                                    startCommand = RenraRenApplication.startCommandOption.START_FORWARD;
                                }
                                else if ((startDirectionOption)tableData.get(position) == RenraRenApplication.startDirectionOption.OPTION_REVERSE) {
                                    startCommand = RenraRenApplication.startCommandOption.START_REVERSE;
                                }
                                else if ((startDirectionOption) tableData.get(position) == RenraRenApplication.startDirectionOption.OPTION_LAST) {
                                    // Choosing "last" keeps a START_ONCE or START_ALWAYS frequency
                                    // as it is. Any other current command becomes START_NOW.
                                    if (startCommand != RenraRenApplication.startCommandOption.START_ONCE &&
                                            startCommand != RenraRenApplication.startCommandOption.START_ALWAYS) {
                                        startCommand = RenraRenApplication.startCommandOption.START_NOW;
                                    }
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });

                    break; //end start direction

                // A plain forward/reverse choice, stored directly in directionOption without
                // touching startCommand.
                case 3:
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_direction));
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD);
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD.toString(thisActivity));
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE.toString(thisActivity));

                    final CharSequence items3[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items3[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem3 = -1;

                    for (int i = 0; i < tableData.size(); i++) {
                        if (directionOption == tableData.get(i)) {
                            selectedItem3 = i;
                        }

                    }


                    builder.setSingleChoiceItems(items3, selectedItem3, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            directionOption = (startDirectionOption) tableData.get(position);
                            notifyDataSetChanged();
                        }
                    });

                    break;

                case 4: // "forward" auto-stop/auto-reverse option

                    builder.setTitle(thisActivity.getResources().getString(R.string.select_forward_option));
                    // Cast when the dialog is built, so a unit that is not a PrecisionLink fails
                    // before the dialog appears.
                    final PrecisionLink tempUnit4 = (PrecisionLink) tempUnit;

                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE);
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE.toString(thisActivity));

                    final CharSequence items4n[] =
                            new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items4n[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem4n = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (tempUnit4.fwdOption == tableData.get(i)) {
                            selectedItem4n = i;
                        }
                    }

                    builder.setSingleChoiceItems(items4n, selectedItem4n, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }

                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            PrecisionLink tempUnit2 = (PrecisionLink) tempUnit;
                            RenraRenApplication.autoStopRevOption option;
                            // With no row checked, getCheckedItemPosition() returns -1, and then
                            // nothing is changed.
                            if ((position >= 0)  && (position < tableData.size())) {
                                option = (autoStopRevOption) tableData.get(position);
                                // Angle-based options need an angle first. fwdOption is only set
                                // once a valid angle is entered in the second dialog. Switch-based
                                // options are stored at once.
                                if ((option == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) ||
                                        (option == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)) {
                                    final AlertDialog.Builder builder5 = new AlertDialog.Builder(thisActivity,
                                            R.style.agsense_alert_dialog_style);
                                    builder5.setInverseBackgroundForced(true);
                                    final LayoutInflater inflater = thisActivity.getLayoutInflater();
                                    final View theView = inflater.inflate(R.layout.dialog_one_text_input, null);

                                    builder5.setTitle(thisActivity.getResources().getString(R.string.enter_angle_title));
                                    TextView msgView = (TextView) theView.findViewById(R.id.pressureLabel);
                                    TextView unitLabel = (TextView) theView.findViewById(R.id.textView10);
                                    final EditText input0 = (EditText) theView.findViewById(R.id.editText1);
                                    TextView textView12 = (TextView) theView.findViewById(R.id.textVie12);



                                    msgView.setText(thisActivity.getResources().getString(R.string.enter_angle_prompt));
                                    unitLabel.setText(thisActivity.getResources().getString(R.string.angle_title));

                                    // Shows the stored angle as the hint only when it is within 0
                                    // to 360, e.g. 90 formats as "90.0". Otherwise a prompt string
                                    // is shown. The text is cleared so the hint is visible.
                                    DecimalFormat df = new DecimalFormat("#,##0.0");
                                    if (tempUnit2.fwdAutoStopLocation >= 0.0 && tempUnit2.fwdAutoStopLocation <= 360.0) {
                                        input0.setHint(df.format(tempUnit2.fwdAutoStopLocation) + "\u0b00");
                                    } else {
                                        input0.setHint(thisActivity.getResources().getString(R.string.set_angle));
                                    }
                                    input0.setText("");
                                    textView12.setText("");

                                    builder5.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            // Stays -1 when parsing fails, e.g. empty input throws
                                            // ParseException, and -1 then fails the range check
                                            // below.
                                            double value = -1;
                                            try {
                                                // Parsing follows the device locale, so "12,5" reads
                                                // as 12.5 where the comma is the decimal separator.
                                                // NumberFormat.parse also stops at the first
                                                // character it cannot use, so "45abc" gives 45.
                                                NumberFormat nm = NumberFormat.getInstance();
                                                value = nm.parse(input0.getText().toString()).doubleValue();
                                            } catch (final ParseException e) {
                                            }
                                            // Only 0 to 360 inclusive is accepted, e.g. 90 is
                                            // stored and 400 is ignored. On rejection both the
                                            // angle and the option stay as they were, though the
                                            // list is still refreshed.
                                            if ((value >= 0) && (value <= 360.0)) {
                                                PrecisionLink tempUnit3 = (PrecisionLink) tempUnit;
                                                tempUnit3.fwdAutoStopLocation = value;
                                                tempUnit3.fwdOption = option;
                                            }
                                            notifyDataSetChanged();
                                        }

                                    });
                                    // Cancelling the angle dialog also drops the option chosen in
                                    // the first dialog, because fwdOption is only assigned
                                    // together with a valid angle.
                                    builder5.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            // do nothing
                                        }
                                    });
                                    builder5.setView(theView);
                                    final AlertDialog alertDialog = builder5.create();
                                    alertDialog.show();
                                } else {
                                    // Switch-based options carry no angle, so fwdAutoStopLocation
                                    // keeps whatever value it had.
                                    tempUnit2.fwdOption = (RenraRenApplication.autoStopRevOption) tableData.get(position);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    });

                    break;//end auto "forward" stop/reverse

                // Same flow as table type 4, but it reads and writes revOption and
                // revAutoStopLocation.
                case 5: // "reverse" auto-stop/auto-reverse option
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_reverse_option));
                    // Cast when the dialog is built, so the unit must be a PrecisionLink.
                    final PrecisionLink tempUnit5 = (PrecisionLink) tempUnit;

                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE);
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE.toString(thisActivity));

                    final CharSequence items5[] =
                            new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items5[i] = ((String) nameArray.get(i)).toString();
                    }

                    int selectedItem5 = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (tempUnit5.revOption == tableData.get(i)) {
                            selectedItem5 = i;
                        }
                    }

                    builder.setSingleChoiceItems(items5, selectedItem5, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }

                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            PrecisionLink tempUnit2 = (PrecisionLink) tempUnit;
                            RenraRenApplication.autoStopRevOption option;
                            // With no row checked (-1), nothing is changed.
                            if ((position >= 0)  && (position < tableData.size())) {
                                option = (autoStopRevOption) tableData.get(position);
                                // Angle-based options need an angle first. revOption is only set
                                // once a valid angle is entered. Switch-based options are stored
                                // at once.
                                if ((option == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) ||
                                        (option == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)) {
                                    final AlertDialog.Builder builder5 = new AlertDialog.Builder(thisActivity,
                                            R.style.agsense_alert_dialog_style);
                                    builder5.setInverseBackgroundForced(true);
                                    final LayoutInflater inflater = thisActivity.getLayoutInflater();
                                    final View theView = inflater.inflate(R.layout.dialog_one_text_input, null);

                                    builder5.setTitle(thisActivity.getResources().getString(R.string.enter_angle_title));
                                    TextView msgView = (TextView) theView.findViewById(R.id.pressureLabel);
                                    TextView unitLabel = (TextView) theView.findViewById(R.id.textView10);
                                    final EditText input0 = (EditText) theView.findViewById(R.id.editText1);
                                    TextView textView12 = (TextView) theView.findViewById(R.id.textVie12);



                                    msgView.setText(thisActivity.getResources().getString(R.string.enter_angle_prompt));
                                    unitLabel.setText(thisActivity.getResources().getString(R.string.angle_title));

                                    // The hint shows the stored angle only when it is within 0 to
                                    // 360, e.g. 180 formats as "180.0"; otherwise it shows a
                                    // prompt.
                                    DecimalFormat df = new DecimalFormat("#,##0.0");
                                    if (tempUnit2.revAutoStopLocation >= 0.0 && tempUnit2.revAutoStopLocation <= 360.0) {
                                        input0.setHint(df.format(tempUnit2.revAutoStopLocation) + "\u0b00");
                                    } else {
                                        input0.setHint(thisActivity.getResources().getString(R.string.set_angle));
                                    }
                                    input0.setText("");
                                    textView12.setText("");

                                    builder5.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            // Stays -1 when parsing fails, so the range check
                                            // below rejects empty or non-numeric input.
                                            double value = -1;
                                            try {
                                                NumberFormat nm = NumberFormat.getInstance();
                                                value = nm.parse(input0.getText().toString()).doubleValue();
                                            } catch (final ParseException e) {
                                            }
                                            // Only 0 to 360 inclusive is stored. Otherwise both
                                            // the angle and revOption stay as they were.
                                            if ((value >= 0) && (value <= 360.0)) {
                                                PrecisionLink tempUnit3 = (PrecisionLink) tempUnit;
                                                tempUnit3.revAutoStopLocation = value;
                                                tempUnit3.revOption = option;
                                            }
                                            notifyDataSetChanged();
                                        }

                                    });
                                    // Cancelling here also leaves revOption unchanged, since it is
                                    // only assigned together with a valid angle.
                                    builder5.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            // do nothing
                                        }
                                    });
                                    builder5.setView(theView);
                                    final AlertDialog alertDialog = builder5.create();
                                    alertDialog.show();
                                } else {
                                    tempUnit2.revOption = (RenraRenApplication.autoStopRevOption) tableData.get(position);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    });

                    break;//end auto "reverse" stop/reverse

                // Only "once" and "always" are offered for stopping at an angle, with no "now"
                // row.
                case 6: // auto stop at angle once/always
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_stop_angle_frequency));
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS);
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity));

                    final CharSequence itemsF1[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        itemsF1[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItemF1 = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (stopAngleCommand.getFrequency() == tableData.get(i)) {
                            selectedItemF1 = i;
                        }
                    }

                    builder.setSingleChoiceItems(itemsF1, selectedItemF1, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // ONCE maps to STOP_AT_ANGLE and ALWAYS to STOP_AT_ANGLE_ALWAYS. No
                            // other value can reach here, because only those two rows are listed.
                            if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                                stopAngleCommand = RenraRenApplication.stopCommandOption.STOP_AT_ANGLE;
                            }
                            else if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                                stopAngleCommand = RenraRenApplication.stopCommandOption.STOP_AT_ANGLE_ALWAYS;
                            }
                            notifyDataSetChanged();
                        }
                    });
                    break; // end auto stop at angle once/always

                case 7: //TKR start direction
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_direction));
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD);
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD.toString(thisActivity));
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE.toString(thisActivity));

                    final CharSequence itemsF2[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        itemsF2[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItemF2 = -1;

                    for (int i = 0; i < tableData.size(); i++) {
                        // Compared by identity, which works because the slot holds enum constants.
                        if (TKRStartOptions.get(0) == tableData.get(i)) {
                            selectedItemF2 = i;
                        }

                    }


                    builder.setSingleChoiceItems(itemsF2, selectedItemF2, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // Replaces slot 0 in place rather than appending, so the list keeps
                            // its size.
                            TKRStartOptions.set(0, (startDirectionOption) tableData.get(position));
                            notifyDataSetChanged();
                        }
                    });

                    break;
                case 8:  // application speed parameters
                    builder.setTitle(thisActivity.getString(R.string.select_speed_option_title));
                    // Rows come from the controller's speed table names. The stored value is a
                    // table index, not a row position, so the two are matched by name.
                    final ArrayList nameArray1 = tempPivotController.getTableNameArray(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED);

                    final CharSequence items6[] = new CharSequence[nameArray1.size()];
                    for (int i = 0; i < nameArray1.size(); i++) {
                        items6[i] = (CharSequence) nameArray1.get(i);
                    }

                    int selectedItem6 = -1;
                    // Slot 0 must hold an Integer, since the cast unboxes it.
                    int currentSpeedTableIndex = (int) FCStartOptions.get(0);
                    PivotTable currentSpeedTable = tempPivotController.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, currentSpeedTableIndex);
                    // No row is preselected when no speed table has the stored index.
                    if (currentSpeedTable != null) {
                        for (int i = 0; i < nameArray1.size(); i++) {
                            if (currentSpeedTable.name.equals((String) nameArray1.get(i))) {
                                selectedItem6 = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(items6, selectedItem6, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            final int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            final String speedTableName = (String) nameArray1.get(position);
                            // The index is looked up again by name because list positions and
                            // table indexes can differ.
                            final PivotTable table = tempPivotController.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, speedTableName);
                            int selectedSpeedTableIndex;
                            if (table != null) {
                                selectedSpeedTableIndex = table.index;
                            } else {
                                // Falls back to index 4 when no speed table has the chosen name.
                                selectedSpeedTableIndex = 4;
                            }
                            // Index 6 is not stored. showFCFlatRatelert() is called instead, and
                            // slot 0 keeps its previous value.
                            if (selectedSpeedTableIndex == 6) {
                                showFCFlatRatelert();
                            } else {
                                FCStartOptions.set(0, selectedSpeedTableIndex);
                                notifyDataSetChanged();
                            }
                        }
                    });

                    break;
                case 9:  // end gun table
                    // Same flow as table type 8, but for end gun tables in slot 2.
                    builder.setTitle(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN.toString(thisActivity, tempUnit.unitType));
                    final ArrayList nameArray2 = tempPivotController.getTableNameArray(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN);

                    final CharSequence items7[] = new CharSequence[nameArray2.size()];
                    for (int i = 0; i < nameArray2.size(); i++) {
                        items7[i] = (CharSequence) nameArray2.get(i);
                    }

                    int selectedItem7 = -1;
                    // Slot 2 must hold an Integer table index.
                    int currentEndgunTableIndex = (int) FCStartOptions.get(2);
                    PivotTable currentEndgunTable = tempPivotController.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, currentEndgunTableIndex);
                    if (currentEndgunTable != null) {
                        for (int i = 0; i < nameArray2.size(); i++) {
                            if (currentEndgunTable.name.equals((String) nameArray2.get(i))) {
                                selectedItem7 = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(items7, selectedItem7, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            final int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            final String endgunTableName = (String) nameArray2.get(position);
                            final PivotTable table = tempPivotController.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, endgunTableName);
                            final int selectedEndgunTableIndex;
                            if (table != null) {
                                selectedEndgunTableIndex = table.index;
                            } else {
                                // Falls back to index 5 when no end gun table has the chosen name.
                                selectedEndgunTableIndex = 5;
                            }
                            FCStartOptions.set(2, selectedEndgunTableIndex);
                            notifyDataSetChanged();
                        }
                    });

                    break;

                // Same flow as table type 9, but for the second end gun table type in slot 3.
                case 10:  // second end gun table
                    builder.setTitle(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2.toString(thisActivity, tempUnit.unitType));
                    final ArrayList nameArray3 = tempPivotController.getTableNameArray(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2);

                    final CharSequence items9[] = new CharSequence[nameArray3.size()];
                    for (int i = 0; i < nameArray3.size(); i++) {
                        items9[i] = (CharSequence) nameArray3.get(i);
                    }

                    int selectedItem9 = -1;
                    // Slot 3 must hold an Integer table index.
                    int currentEndgun2TableIndex = (int) FCStartOptions.get(3);
                    PivotTable currentEndgun2Table = tempPivotController.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, currentEndgun2TableIndex);
                    if (currentEndgun2Table != null) {
                        for (int i = 0; i < nameArray3.size(); i++) {
                            if (currentEndgun2Table.name.equals((String) nameArray3.get(i))) {
                                selectedItem9 = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(items9, selectedItem9, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            final int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            final String endgun2TableName = (String) nameArray3.get(position);
                            final PivotTable table = tempPivotController.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, endgun2TableName);
                            final int selectedEndgun2TableIndex;
                            if (table != null) {
                                selectedEndgun2TableIndex = table.index;
                            } else {
                                // Falls back to index 5 when no second end gun table has the
                                // chosen name.
                                selectedEndgun2TableIndex = 5;
                            }
                            FCStartOptions.set(3, selectedEndgun2TableIndex);
                            notifyDataSetChanged();
                        }
                    });

                    break;
                case 11:
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_start_direction));
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD);
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD.toString(thisActivity));
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE.toString(thisActivity));

                    final CharSequence itemsF3[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        itemsF3[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItemF3 = -1;

                    // Slot 4 must hold a startDirectionOption, or this cast fails before the
                    // dialog is shown.
                    startDirectionOption thisOption1 = (startDirectionOption) FCStartOptions.get(4);
                    for (int i = 0; i < tableData.size(); i++) {
                        if (thisOption1 == tableData.get(i)) {
                            selectedItemF3 = i;
                        }

                    }


                    builder.setSingleChoiceItems(itemsF3, selectedItemF3, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            startDirectionOption thisOption = (startDirectionOption) tableData.get(position);
                            FCStartOptions.set(4, thisOption);
                            notifyDataSetChanged();
                        }
                    });

                    break;//end start direction option
                case 12:
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_stop_angle_frequency));
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS);
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity));

                    final CharSequence itemsF4[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        itemsF4[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItemF4 = -1;
                    // Slot 6 must hold a commandFrequency. Unlike table type 6, the choice is kept
                    // as a frequency in FCStartOptions and is not turned into a stop command.
                    commandFrequency thisOption2 = (commandFrequency) FCStartOptions.get(6);
                    for (int i = 0; i < tableData.size(); i++) {
                        if (thisOption2 == tableData.get(i)) {
                            selectedItemF4 = i;
                        }
                    }

                    builder.setSingleChoiceItems(itemsF4, selectedItemF4, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            commandFrequency thisOption = (commandFrequency) tableData.get(position);
                            FCStartOptions.set(6, thisOption);
                            notifyDataSetChanged();
                        }
                    });
                    break; // end auto stop at angle once/always

                // Offers all three relay command types.
                case 13:  //relay command type
                    builder.setTitle(_lastSelectedRelay.alias);
                    tableData.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL);
                    tableData.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF);
                    tableData.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO);

                    nameArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(thisActivity));
                    nameArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(thisActivity));
                    nameArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(thisActivity));

                    final CharSequence items8c[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items8c[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem8c = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (_lastSelectedRelay.commandType == tableData.get(i)) {
                            selectedItem8c = i;
                        }
                    }

                    builder.setSingleChoiceItems(items8c, selectedItem8c, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            _lastSelectedRelay.commandType = (relayCommandType)tableData.get(position);
                            notifyDataSetChanged();
                        }
                    });
                    break;
                // Omits FULL_AUTO. A relay currently set to FULL_AUTO therefore has no preselected
                // row, and choosing a row replaces that setting.
                case 14: //command type of auto off
                    builder.setTitle(_lastSelectedRelay.alias);
                    tableData.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL);
                    tableData.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF);


                    nameArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(thisActivity));
                    nameArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(thisActivity));


                    final CharSequence items10c[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items10c[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem10c = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (_lastSelectedRelay.commandType == tableData.get(i)) {
                            selectedItem10c = i;
                        }
                    }

                    builder.setSingleChoiceItems(items10c, selectedItem10c, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            _lastSelectedRelay.commandType = (relayCommandType)tableData.get(position);
                            notifyDataSetChanged();
                        }
                    });
                    break;
            }
            //end switch for the types


            builder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Holds the command number given at construction.
     */
    private class InputTextListener implements View.OnClickListener {
        public int _commandNumber;

        public InputTextListener(final  int commandNumber) {
            _commandNumber = commandNumber;
        }

    }



}
