package net.renraren.wagnetmobile.adapters.archived;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Expandable-list adapter that owns the command-confirmation dialogs for one unit. The listeners
 * read the public fields when they are clicked, not when they are created, so those fields must be
 * set before any click.
 */
public class CommandAdapter extends BaseExpandableListAdapter {

    public Activity thisActivity;
    public Unit thisUnit;
    public Unit tempUnit;
    public RenraRenApplication.startDirectionOption directionOption;
    public RenraRenApplication.stopCommandOption stopAngleCommand;
    public RenraRenApplication.stopCommandOption stopCommand;
    public SimpleDateFormat timeFormatter;
    public SimpleDateFormat datetimeFormatter;

    /**
     * Confirms a stop-distance command. It only offers Send when the stop distance lies between 0
     * and the machine's travel distance; otherwise it shows a missing-data notice and returns.
     */
    private class SendStopDistanceListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The preference defaults to false, so distances are labelled in feet unless metric
            // units have been turned on.
            boolean usesMetricUnsits = PreferenceManager.getDefaultSharedPreferences(thisActivity)
                    .getBoolean("usesMetricUnits", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    R.style.agsense_alert_dialog_style);
            // The cast below has no type check, so tempUnit must be a PivotController or this
            // click throws ClassCastException.
            builder.setInverseBackgroundForced(true);

            // //// Only allow this command for Pivots!
            final PivotController tempPivot = (PivotController) tempUnit;
            // If the stored distance has a fraction, the cast to int drops it before the range
            // check, so 12.9 is checked as 12.
            int stopDistance = (int) tempPivot.getStopDistance();
            double machineDistance = tempPivot.getTravelDistance(true);
            // Both bounds are inclusive: 0 and a value equal to the travel distance are accepted.
            if (stopDistance < 0 || stopDistance > machineDistance) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
                alert.setMessage(thisActivity.getString(R.string.define_distance_message));
                alert.show();
                // Returning here stops the Send button and confirmation text from being added.
                return;
            }
            builder.setPositiveButton(
                    thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // tempUnit is read again when Send is pressed, so the command targets
                            // whatever unit the field holds at that moment.
                            PivotController pivot = (PivotController) tempUnit;
                            RenraRenApplication.SendStopCommandTask stopCommand = new RenraRenApplication.SendStopCommandTask(pivot,
                                    stopAngleCommand, null, (int) pivot.stopAtAngle);
                            // The task runs on its own thread to keep the UI thread free. Nothing
                            // here waits for it or reports whether it succeeded.
                            Thread stopThread = new Thread(stopCommand);
                            stopThread.start();
                        }
                    });
            builder.setNegativeButton(
                    thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(thisActivity.getString(R.string.confirm_command_title, thisActivity.getString(R.string.stop_distance)
                    .toUpperCase()));
            String message = thisActivity.getString(R.string.send_command_params_title,
                    thisActivity.getString(R.string.stop_distance).toUpperCase(), tempUnit.alias) + "\n\n";
            // The unit label is trimmed and appended directly after the number, with no space
            // between them.
            String distUnits = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
            if (usesMetricUnsits)
                distUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
            message += thisActivity.getString(R.string.stop_distance) + ": "
                    + String.valueOf((int) tempPivot.getStopDistance()) + distUnits + "\n";
            alert.setMessage(message);
            alert.show();
        }
    }

    /**
     * Confirms a stop-at-angle command. It accepts angles from 0.0 to 360.0 inclusive.
     */
    private class SendStopAngleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // //// Only allow this command for Pivots!
            final PivotController tempPivot = (PivotController) tempUnit;
            // The angle is checked as a double but shown and sent as an int, so 359.7 is checked
            // as 359.7 and sent as 359.
            double stopAngle = tempPivot.stopAtAngle;
            if (stopAngle < 0.0 || stopAngle > 360.0) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
                alert.setMessage(thisActivity.getString(R.string.define_angle_message));
                alert.show();
                return;
            }
            builder.setPositiveButton(
                    thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PivotController pivot = (PivotController) tempUnit;
                            RenraRenApplication.SendStopCommandTask stopCommand = new RenraRenApplication.SendStopCommandTask(pivot,
                                    stopAngleCommand, null, (int) pivot.stopAtAngle);
                            Thread stopThread = new Thread(stopCommand);
                            stopThread.start();
                        }
                    });
            builder.setNegativeButton(
                    thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(thisActivity.getString(R.string.confirm_command_title, thisActivity.getString(R.string.stop_angle)
                    .toUpperCase()));
            String message = thisActivity.getString(R.string.send_command_params_title,
                    thisActivity.getString(R.string.stop_angle).toUpperCase(), tempUnit.alias) + "\n\n";
            message += thisActivity.getString(R.string.stop_angle) + ": "
                    + String.valueOf((int) tempPivot.stopAtAngle) + "°\n";
            // A frequency line is added only for field-commander units. Any stopAngleCommand other
            // than the two listed adds nothing.
            if (thisUnit.isFieldCommander()) {
                switch (stopAngleCommand) {
                case STOP_AT_ANGLE:
                    message += thisActivity.getString(R.string.frequency) + ": "
                            + RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity) + "\n";
                    break;
                case STOP_AT_ANGLE_ALWAYS:
                    message += thisActivity.getString(R.string.frequency) + ": "
                            + RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity) + "\n";
                    break;
                default:
                    break;
                }
            }
            alert.setMessage(message);
            alert.show();
        }
    }

    /**
     * Confirms a time-based stop. The checks run in a fixed order: STOP_NONE is refused, then ONCE
     * or ALWAYS without a stopDate, then a ONCE date that has already passed.
     */
    private class SendStopListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // //// Only allow this command for Pivots!
            final PivotController tempPivot = (PivotController) tempUnit;
            if (stopCommand == RenraRenApplication.stopCommandOption.STOP_NONE) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.command_unavailable_title));
                alert.setMessage(thisActivity.getResources().getString(R.string.command_unavailable_message));
                alert.show();
                return;
            }
            // This null check must stay ahead of the past-date check, because Date.after(null)
            // throws NullPointerException.
            if ((stopCommand == RenraRenApplication.stopCommandOption.STOP_ONCE || stopCommand == RenraRenApplication.stopCommandOption.STOP_ALWAYS) && tempPivot.stopDate == null) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
                alert.setMessage(thisActivity.getResources().getString(R.string.select_time_message));
                alert.show();
                return;
            }
            // Only STOP_ONCE must lie in the future. STOP_ALWAYS is not compared with the current
            // time; its confirmation shows only the time of day.
            if (stopCommand == RenraRenApplication.stopCommandOption.STOP_ONCE && new Date().after(tempPivot.stopDate)) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
                alert.setMessage(thisActivity.getResources().getString(R.string.select_future_time_message));
                alert.show();
                return;
            }
            builder.setPositiveButton(
                    thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PivotController pivot = (PivotController) tempUnit;
                            // The local variable named stopCommand hides the field, so the field
                            // is reached through CommandAdapter.this. The angle argument is 0 for
                            // a time-based stop.
                            RenraRenApplication.SendStopCommandTask stopCommand = new RenraRenApplication.SendStopCommandTask(pivot,
                                    CommandAdapter.this.stopCommand, pivot.stopDate, 0);
                            Thread stopThread = new Thread(stopCommand);
                            stopThread.start();
                        }
                    });
            builder.setNegativeButton(
                    thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(thisActivity.getString(R.string.confirm_command_title, thisActivity.getString(R.string.stop)
                    .toUpperCase()));
            String message = thisActivity.getString(R.string.send_command_params_title,
                    thisActivity.getString(R.string.stop).toUpperCase(), tempUnit.alias) + "\n\n";
            // STOP_NOW shows no date. STOP_ONCE shows the full date and time, and STOP_ALWAYS
            // shows only the time. Any other option adds no detail lines.
            switch (stopCommand) {
            case STOP_NOW:
                message += thisActivity.getString(R.string.stop_time_title) + ": "
                        + RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity) + "\n";
                break;
            case STOP_ONCE:
                message += thisActivity.getString(R.string.frequency) + ": "
                        + RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity) + "\n";
                message += thisActivity.getString(R.string.stop_time_title) + ": "
                        + datetimeFormatter.format(tempPivot.stopDate) + "\n";
                break;
            case STOP_ALWAYS:
                message += thisActivity.getString(R.string.frequency) + ": "
                        + RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity) + "\n";
                message += thisActivity.getString(R.string.stop_time_title) + ": "
                        + timeFormatter.format(tempPivot.stopDate) + "\n";
                break;
            default:
                break;
            }
            alert.setMessage(message);
            alert.show();
        }
    }

    /**
     * Confirms a change-direction command. OPTION_NONE means the command is unavailable.
     * OPTION_UNDEFINED and OPTION_LAST ask the user to pick a direction first.
     */
    private class SendChangeDirListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            if (directionOption == RenraRenApplication.startDirectionOption.OPTION_NONE) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.command_unavailable_title));
                alert.setMessage(thisActivity.getResources().getString(R.string.command_unavailable_message));
                alert.show();
                return;
            }
            if (directionOption == RenraRenApplication.startDirectionOption.OPTION_UNDEFINED || directionOption == RenraRenApplication.startDirectionOption.OPTION_LAST) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
                alert.setMessage(thisActivity.getResources().getString(R.string.select_direction_message));
                alert.show();
                return;
            }
            builder.setPositiveButton(
                    thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            RenraRenApplication.SendChangeDirCommandTask stopCommand = new RenraRenApplication.SendChangeDirCommandTask(
                                    (PivotController) tempUnit,
                                    directionOption == RenraRenApplication.startDirectionOption.OPTION_REVERSE ? false : true);
                            Thread stopThread = new Thread(stopCommand);
                            stopThread.start();
                        }
                    });
            builder.setNegativeButton(
                    thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(thisActivity.getString(R.string.confirm_command_title, thisActivity
                    .getString(R.string.change_direction_title).toUpperCase()));
            String message = thisActivity.getString(R.string.send_command_params_title,
                    thisActivity.getString(R.string.change_direction_title).toUpperCase(), tempUnit.alias) + "\n\n";
            message += thisActivity.getResources().getString(R.string.change_direction_to) + ": "
                    + directionOption.toString(thisActivity) + "\n";
            alert.setMessage(message);
            alert.show();
        }
    }
}
