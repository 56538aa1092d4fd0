package net.renraren.wagnetmobile.adapters.archived;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import java.text.DecimalFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Each listener opens a confirmation dialog for tempUnit, and a command task starts only from the
 * positive button.
 */
public class CommandAdapter extends BaseExpandableListAdapter {

    /**
     * This must be set before any listener fires, because every dialog is built from it and its
     * resources.
     */
    public Activity thisActivity;
    /**
     * Every listener acts on this unit. The clear dialogs read it again when confirmed, while the
     * others capture it when the dialog opens.
     */
    public Unit tempUnit;

    /**
     * Asks for confirmation, then clears the start setting on a PivotController.
     */
    private class ClearStartListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The cast happens only when the user confirms, so it uses whatever tempUnit
                    // holds at that moment, not when the dialog opened. A unit that is not a
                    // PivotController throws ClassCastException here.
                    PivotController tempPivotController = (PivotController) tempUnit;

                    // The task runs on a new plain thread, not the main thread. Every confirmation
                    // starts its own thread, so confirming twice sends the command twice.
                    RenraRenApplication.ClearStartCommandTask clearStartCommandTask = new RenraRenApplication.ClearStartCommandTask(tempPivotController);
                    (new Thread(clearStartCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Declining only dismisses the dialog; no task is created.
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getString(R.string.confirm_clear_title, thisActivity.getString(R.string.start).toUpperCase()));
            // The alias is read when the dialog opens, while the cast in the positive button reads
            // tempUnit later.
            dialog.setMessage(thisActivity.getString(R.string.confirm_clear_message, thisActivity.getString(R.string.start).toUpperCase(), tempUnit.alias));
            dialog.show();
        }
    }

    /**
     * Asks for confirmation, then clears the stop setting on a PivotController.
     */
    private class ClearStopListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The cast runs at confirm time against the current tempUnit, as in the
                    // clear-start dialog, and needs a PivotController.
                    PivotController tempPivotController = (PivotController) tempUnit;

                    RenraRenApplication.ClearStopCommandTask clearStopCommandTask = new RenraRenApplication.ClearStopCommandTask(tempPivotController);
                    (new Thread(clearStopCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getString(R.string.confirm_clear_title, thisActivity.getString(R.string.stop).toUpperCase()));
            dialog.setMessage(thisActivity.getString(R.string.confirm_clear_message, thisActivity.getString(R.string.stop).toUpperCase(), tempUnit.alias));
            dialog.show();
        }
    }

    /**
     * Asks for confirmation, then clears the stop angle on a PivotController.
     */
    private class ClearStopAngleListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The cast runs at confirm time against the current tempUnit and needs a
                    // PivotController.
                    PivotController tempPivotController = (PivotController) tempUnit;

                    RenraRenApplication.ClearStopAngleCommandTask clearStopAngleCommandTask = new RenraRenApplication.ClearStopAngleCommandTask(tempPivotController);
                    (new Thread(clearStopAngleCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getString(R.string.confirm_clear_title, thisActivity.getString(R.string.stop_angle).toUpperCase()));
            dialog.setMessage(thisActivity.getString(R.string.confirm_clear_message, thisActivity.getString(R.string.stop_angle).toUpperCase(), tempUnit.alias));
            dialog.show();
        }
    }

    private class ClearStopDistanceListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PivotController tempPivotController = (PivotController) tempUnit;

                    RenraRenApplication.ClearStopAngleCommandTask clearStopAngleCommandTask = new RenraRenApplication.ClearStopAngleCommandTask(tempPivotController);
                    (new Thread(clearStopAngleCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getString(R.string.confirm_clear_title, thisActivity.getString(R.string.stop_distance).toUpperCase()));
            dialog.setMessage(thisActivity.getString(R.string.confirm_clear_message, thisActivity.getString(R.string.stop_distance).toUpperCase(), tempUnit.alias));
            dialog.show();
        }
    }

    /**
     * Confirms the auto-restart command for a PrecisionLink, using wording chosen from its current
     * flag.
     */
    private class AutoRestartListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // The unit is captured here when the dialog opens, so a later change to tempUnit does
            // not redirect the command. A unit that is not a PrecisionLink throws
            // ClassCastException before any dialog appears.
            PrecisionLink tempPrecisionLink = (PrecisionLink) tempUnit;

            String positiveResponse;
            String negativeResponse;

            String title;
            String message;

            // The wording follows the current autoRestartFlag. True gives the enable wording plus
            // the warning block, and false gives the disable wording. The task receives the whole
            // unit, not a chosen value.
            if (tempPrecisionLink.autoRestartFlag == true) {
                positiveResponse = thisActivity.getString(R.string.enable_title);
                negativeResponse = thisActivity.getString(R.string.dont_enable_title);

                title = thisActivity.getString(R.string.confirm_auto_restart_title);
                message = thisActivity.getString(R.string.enable_auto_restart_message, tempPrecisionLink.alias) + "\n\n";
                message += thisActivity.getString(R.string.warning_title).toUpperCase() + "\n\n";

                message += thisActivity.getString(R.string.auto_restart_message);
            } else {
                positiveResponse = thisActivity.getString(R.string.disable_title);
                negativeResponse = thisActivity.getString(R.string.dont_disable_title);

                title = thisActivity.getString(R.string.confirm_auto_restart_title);
                message = thisActivity.getString(R.string.disable_auto_restart_message, tempPrecisionLink.alias);
            }

            builder.setPositiveButton(positiveResponse, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RenraRenApplication.AutoRestartCommandTask autoRestartCommandTask = new RenraRenApplication.AutoRestartCommandTask(tempPrecisionLink);
                    (new Thread(autoRestartCommandTask)).start();
                }
            });

            builder.setNegativeButton(negativeResponse, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.show();
        }
    }

    /**
     * Confirms a rate change for a PL, or a depth change for an SP or VP, and shows the current
     * value in the preferred units.
     */
    private class ChangeRateListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(thisActivity);
            // A missing preference counts as non-metric.
            boolean isMetric = settings.getBoolean("usesMetricUnits", false);

            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // Units that are neither PL nor SP/VP fall through both branches, so the click shows
            // nothing and sends nothing.
            if (tempUnit.isPrecisionLink()) { // PL
                final PrecisionLink tempPrecisionLink = (PrecisionLink) tempUnit;

                builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RenraRenApplication.ChangeRateCommandTask changeRateCommandTask = new RenraRenApplication.ChangeRateCommandTask(tempPrecisionLink);
                        (new Thread(changeRateCommandTask)).start();
                    }
                });

                builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        return;
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setTitle(thisActivity.getResources().getString(R.string.change_app_rate_title));

                DecimalFormat mmDecimalFormat = new DecimalFormat("#,##0");
                DecimalFormat inchesDecimalFormat = new DecimalFormat("#,##0.0");
                DecimalFormat twoDigitDecimalFormat = new DecimalFormat("#,##0.00");

                String unitString = "\"";
                // The imperial default shows two decimals followed by an inch mark, for example
                // 1.5 becomes "1.50\"".
                String formattedRate = twoDigitDecimalFormat.format(tempPrecisionLink.getCurrRate());

                if (isMetric) {
                    unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity);

                    double currRate = tempPrecisionLink.getCurrRate();
                    // Only the formatting changes in metric mode; the value itself is not
                    // converted. 100 and above drops decimals, for example 1234.6 becomes "1,235",
                    // and below 100 keeps one, for example 12.7 stays "12.7".
                    formattedRate = currRate >= 100 ? mmDecimalFormat.format(currRate) : inchesDecimalFormat.format(currRate);
                }

                dialog.setMessage(thisActivity.getString(R.string.change_application_rate_message, tempPrecisionLink.alias, formattedRate, unitString));
                dialog.show();
            } else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) { // SP or VP
                // Both SP and VP units are cast to TrackerSP, so a VP unit that is not a TrackerSP
                // throws ClassCastException.
                final TrackerSP tempTrackerSP = (TrackerSP)tempUnit;

                builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RenraRenApplication.ChangeRateCommandTask changeRateCommandTask = new RenraRenApplication.ChangeRateCommandTask(tempTrackerSP);
                        (new Thread(changeRateCommandTask)).start();
                    }
                });

                builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        return;
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setTitle(thisActivity.getResources().getString(R.string.change_app_depth_title));

                DecimalFormat mmDecimalFormat = new DecimalFormat("#,##0");
                DecimalFormat inchesDecimalFormat = new DecimalFormat("#,##0.0");
                DecimalFormat twoDigitDecimalFormat = new DecimalFormat("#,##0.00");

                String unitString = "\"";
                String formattedRate = twoDigitDecimalFormat.format(tempTrackerSP.getAcreInches());

                if (isMetric) {
                    unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity);

                    double currRate = tempTrackerSP.getAcreInches();
                    // The same threshold applies to depth as to rate: 100 and above prints no
                    // decimals, and below 100 prints one.
                    formattedRate = currRate >= 100 ? mmDecimalFormat.format(currRate) : inchesDecimalFormat.format(currRate);
                }

                dialog.setMessage(thisActivity.getString(R.string.change_application_depth_message, tempTrackerSP.alias, formattedRate, unitString));
                dialog.show();
            }
        }
    }

    /**
     * Summarises the forward and reverse auto-stop/reverse options of a PrecisionLink before
     * sending them.
     */
    private class AutoStopRevListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // The unit is captured when the dialog opens and must be a PrecisionLink.
            final PrecisionLink tempPrecisionLink = (PrecisionLink) tempUnit;

            String msg;
            // Both directions must be disabled to get the short disable message. If either one is
            // set, the full per-direction summary is shown.
            if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED && tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED)
                msg = thisActivity.getString(R.string.disable_auto_stop_title, tempPrecisionLink.alias);
            else {
                // show what the options will be and an 'are you sure you would like to do this?
                DecimalFormat angleDecimalFormat = new DecimalFormat("#,##0.0");

                // The heading reuses the auto-restart enable message with the unit alias.
                msg = thisActivity.getString(R.string.enable_auto_restart_message, tempPrecisionLink.alias) + "\n\n";

                // add forward options first
                msg += thisActivity.getString(R.string.forward) + ": " + tempPrecisionLink.fwdOption.toString(thisActivity);

                // Only the two by-angle options carry a location. Every other option ends its line
                // with just a newline.
                if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE || tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) {
                    // modify the 'Auto <FWD><REV> STOP by ANGLE' to now just add the location
                    double fwdStopAngle = tempPrecisionLink.fwdAutoStopLocation >= 0 && tempPrecisionLink.fwdAutoStopLocation <= 360 ? tempPrecisionLink.fwdAutoStopLocation : 0;

                    msg += " - " + angleDecimalFormat.format(fwdStopAngle) + "\u00b0\n";
                } else
                    msg += "\n";

                // then add reverse options
                msg += thisActivity.getString(R.string.reverse) + ": " + tempPrecisionLink.revOption.toString(thisActivity);

                if (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE || tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) {
                    // modify the 'Auto STOP {FWD | REV} by ANGLE' to now just add the location
                    double revStopAngle = tempPrecisionLink.revAutoStopLocation >= 0 && tempPrecisionLink.revAutoStopLocation <= 360 ? tempPrecisionLink.revAutoStopLocation : 0;

                    msg += " - " + angleDecimalFormat.format(revStopAngle) + "\u00b0\n";
                } else
                    msg += "\n";
            }

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RenraRenApplication.AutoStopRevCommandTask autoStopRevCommandTask = new RenraRenApplication.AutoStopRevCommandTask(tempPrecisionLink);
                    (new Thread(autoStopRevCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getString(R.string.confirm_auto_stop_title));
            dialog.setMessage(msg);
            dialog.show();
        }
    }

    /**
     * Confirms a pump command for a TrackerSP and shows its pump state.
     */
    private class SendWaterListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // The unit is captured at open time and must be a TrackerSP.
            final TrackerSP tempTrackerSP = (TrackerSP) tempUnit;

            // The pump state is read once when the dialog opens, and the message shows that state
            // in upper case.
            final String stateText = (tempTrackerSP.pumpState ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off)).toUpperCase();

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RenraRenApplication.SendWaterCommandTask sendWaterCommandTask = new RenraRenApplication.SendWaterCommandTask(tempTrackerSP);
                    (new Thread(sendWaterCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getResources().getString(R.string.water_on_title));
            dialog.setMessage(thisActivity.getString(R.string.confirm_pump_message, stateText, tempTrackerSP.alias));
            dialog.show();
        }
    }

    /**
     * Confirms a duty-cycle command for a TrackerSP and shows its whole-number speed.
     */
    private class SendDutyCycleListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // The unit is captured at open time and must be a TrackerSP.
            final TrackerSP tempTrackerSP = (TrackerSP) tempUnit;

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RenraRenApplication.SendDutyCycleCommandTask sendDutyCycleCommandTask = new RenraRenApplication.SendDutyCycleCommandTask(tempTrackerSP);
                    (new Thread(sendDutyCycleCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getResources().getString(R.string.speed));
            // The (int) cast truncates the speed, so 72.9 is shown as "72".
            dialog.setMessage(thisActivity.getString(R.string.confirm_duty_cycle_message, tempTrackerSP.alias, String.valueOf((int) tempTrackerSP.pivotSpeed)));
            dialog.show();
        }
    }
}
