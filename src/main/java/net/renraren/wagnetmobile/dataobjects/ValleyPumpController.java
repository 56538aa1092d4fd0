/*
 * Models a pump-station controller unit. It parses the server's last-reading and main-config JSON
 * into pump, pressure, relay, output, volume, fault and alarm fields. It draws a three-section
 * pressure dial with a needle, and it builds command URLs from pending-command keys and the
 * current field values. Parsing fills the fields that the drawing, glance-list and command methods
 * later read, so the object's shared state links input to output. For enhanced or pro units, each
 * parsed reading also starts a background fetch of PLC info into systemInfo, which the paired
 * title and value row methods turn into labelled, unit-converted text. The setters convert metric
 * input to psi, and the getters convert stored English values to metric for display.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValleyPumpController extends SerialUnit {

    /**
     * Degrees above the horizontal at which the dial's section boundaries sit, which splits the
     * half ring into a 45° low section, a 90° middle section and a 45° high section.
     */
    public final static double PUMP_GRAPHIC_SECTION_ANGLE = 45.0;

    /**
     * Raw operation state from the last reading. getNominalStatus compares it whole and ignoring
     * case with "off", "low" and "high", and treats any other text, including this empty default,
     * as nominal.
     */
    public String operationStateString = "";
    /**
     * Replaced as a whole by each reading that carries a pump list; a reading without one leaves
     * the previous pumps in place.
     */
    public ArrayList<Pump> pumps = new ArrayList<Pump>();
    /**
     * Sent back by sendPendingCommands with one decimal; setSetPointPressure stores it in psi even
     * when the user enters bar.
     */
    public double setPointPressure;
    public double setPointSpeed;
    public double dischargePressure;
    public double suctionPressure;
    public double temperature;
    public double flowRate;
    public double waterLevel;
    /**
     * Set to 4.0 by initWithDictionary, and by assignNewAPIMainConfig when the config has no
     * value; setVariance stores it in psi.
     */
    public double variance;
    /**
     * Each map holds a single entry from a volume label to its value, in the order of the
     * reading's values array.
     */
    public ArrayList<HashMap<String, Double>> volumes = new ArrayList<HashMap<String, Double>>();
    /**
     * initDiscreteOutputs rebuilds this as four outputs numbered 1 to 4, so index i holds output i
     * + 1 and sendPendingCommands reads indexes 0 to 3.
     */
    public ArrayList<Relay> discreteOutputs = new ArrayList<Relay>();
    /**
     * Each map carries the keys index, serial, pressure_type, set_point, center_set_point,
     * end_set_point and suction_set_point; addIrrigationLink keeps the list ordered by index when
     * it already is.
     */
    public ArrayList<HashMap<String, Object>> irrigationLinks = new ArrayList<HashMap<String, Object>>();
    /**
     * Gates the parsing of relays 3 and 4, the extra relay items in the glance list and the
     * five-relay count in getNumEnabledRelays.
     */
    public boolean hasExtraRelays;
    public Relay relay3;
    public Relay relay4;
    /**
     * Configured from the monitor-relays section rather than the relays section, and never
     * included by sendPendingCommands.
     */
    public Relay relay5;
    /**
     * Replaced on each reading from the system-mode text and sent to the server through toInt()
     * when a system-mode command is pending.
     */
    public RenraRenApplication.pumpSystemMode systemMode;
    public double systemAmps;
    /**
     * Updated only for enhanced or pro units whose device object carries a PLC config section.
     */
    public String systemType = "";
    public boolean waterInputSwitchState = false;
    /**
     * Parsed fault count; the faults entries are collected only when this is above zero.
     */
    public int numFaults = 0;
    public ArrayList<String> faults = new ArrayList<String>();
    public ArrayList<String> activeAlarms = new ArrayList<String>();
    /**
     * PLC info stored by assignPLCInfo; the value-for-row methods look up its system, fill_mode,
     * operation, scaling and alarms objects.
     */
    public JSONObject systemInfo;
    public boolean remoteLockoutFlag;

    /**
     * Used by copy() to get a blank instance that copyPropertiesToUnit then fills.
     */
    public ValleyPumpController() {
        super();
    }

    public ValleyPumpController(Context _context, JSONObject thisJSONObject) {
        super(_context, thisJSONObject);
    }

    /**
     * Runs after the base class has read the dictionary and sets this unit's fixed shape: the unit
     * type, a default variance of 4.0, fresh analog and digital sensor arrays sized by the
     * application constants, five relays and four discrete outputs. Every relay gets an alias
     * built from the relay_title string and its number, the other-control type and the disabled
     * flag. Only relays that a later reading's config turns on are then counted or listed. The
     * relay fields are replaced, so anything still holding the old relay objects keeps their
     * state.
     */
    @Override
    public void initWithDictionary(JSONObject thisJSONObject) {
        super.initWithDictionary(thisJSONObject);

        unitType = RenraRenApplication.unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE;
        variance = 4.0;
        numAnalogInputs = RenraRenApplication.CROP_LINK_ANALOG_INPUT_SIZE;
        numDigitalInputs = RenraRenApplication.CROP_LINK_DIGITAL_INPUT_SIZE;

        // One sensor per input index, each created with the unit's context, so valid indexes run
        // from 0 to numAnalogInputs - 1.
        analogSensors = new AnalogSensor[numAnalogInputs];
        for (int i = 0; i < numAnalogInputs; i++) {
            analogSensors[i] = new AnalogSensor(context, i);
        }

        digitalSensors = new DigitalSensor[numDigitalInputs];
        for (int i = 0; i < numDigitalInputs; i++) {
            digitalSensors[i] = new DigitalSensor(context, i);
        }

        relay1 = new Relay();
        relay2 = new Relay();
        relay3 = new Relay();
        relay4 = new Relay();
        relay5 = new Relay();

        relay1.alias = context.getResources().getString(R.string.relay_title) + " 1";
        relay2.alias = context.getResources().getString(R.string.relay_title) + " 2";
        relay3.alias = context.getResources().getString(R.string.relay_title) + " 3";
        relay4.alias = context.getResources().getString(R.string.relay_title) + " 4";
        relay5.alias = context.getResources().getString(R.string.relay_title) + " 5";

        relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
        relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
        relay3.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
        relay4.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
        relay5.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;

        // These numbers match the cases in getRelayByNumber and the relay keys used in command
        // URLs.
        relay1.relayNum = 1;
        relay2.relayNum = 2;
        relay3.relayNum = 3;
        relay4.relayNum = 4;
        relay5.relayNum = 5;

        // assignNewAPILastReading overwrites each flag from that relay's config entry when the
        // entry is present; relays without an entry stay disabled.
        relay1.disabledFlag = true;
        relay2.disabledFlag = true;
        relay3.disabledFlag = true;
        relay4.disabledFlag = true;
        relay5.disabledFlag = true;

        // Outputs are created here too, so the list holds its four entries before any reading
        // arrives.
        initDiscreteOutputs();
    }

    /**
     * Replaces discreteOutputs with a new list of four new relays numbered 1 to 4, each with the
     * discrete-output control type and an alias from the output_title string. Because the list
     * itself is replaced, code holding the old list or its relays does not see states set later.
     * assignNewAPILastReading calls this before applying each reading, so an output that is
     * missing from a reading keeps a new relay's default state.
     */
    public void initDiscreteOutputs() {
        discreteOutputs = new ArrayList<Relay>();
        Relay discreteOutput1 = new Relay();
        Relay discreteOutput2 = new Relay();
        Relay discreteOutput3 = new Relay();
        Relay discreteOutput4 = new Relay();

        discreteOutput1.alias = context.getString(R.string.output_title) + " 1";
        discreteOutput2.alias = context.getString(R.string.output_title) + " 2";
        discreteOutput3.alias = context.getString(R.string.output_title) + " 3";
        discreteOutput4.alias = context.getString(R.string.output_title) + " 4";

        discreteOutput1.relayNum = 1;
        discreteOutput2.relayNum = 2;
        discreteOutput3.relayNum = 3;
        discreteOutput4.relayNum = 4;

        discreteOutput1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_DISCRETE_OUTPUT;
        discreteOutput2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_DISCRETE_OUTPUT;
        discreteOutput3.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_DISCRETE_OUTPUT;
        discreteOutput4.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_DISCRETE_OUTPUT;

        discreteOutputs.add(discreteOutput1);
        discreteOutputs.add(discreteOutput2);
        discreteOutputs.add(discreteOutput3);
        discreteOutputs.add(discreteOutput4);
    }

    /**
     * Fills newUnit with this unit's fields on top of what the base class copies; newUnit must be
     * a ValleyPumpController, or the cast throws ClassCastException. Pumps, discrete outputs and
     * irrigation links go through the copy helpers into new lists, and relays 3 to 5 through
     * Relay.copy(). volumes, faults and activeAlarms are assigned by reference, so the copy and
     * the original hold the same list objects for those three.
     */
    @Override
    public ValleyPumpController copyPropertiesToUnit(Unit newUnit) {
        ValleyPumpController theCopy = (ValleyPumpController) super.copyPropertiesToUnit(newUnit);

        theCopy.SMFlag = SMFlag;
        theCopy.analogProbeFlag = analogProbeFlag;
        theCopy.WMFlag = WMFlag;
        theCopy.BTFlag = BTFlag;
        theCopy.tankFlag = tankFlag;
        theCopy.tankOrientation = tankOrientation;
        theCopy.soilProbe = soilProbe;
        theCopy.grainBin = grainBin;

        theCopy.hasExtraRelays = hasExtraRelays;
        theCopy.relay3 = relay3.copy();
        theCopy.relay4 = relay4.copy();
        theCopy.relay5 = relay5.copy();

        theCopy.operationStateString = operationStateString;
        theCopy.pumps = copyPumps();
        theCopy.setPointPressure = setPointPressure;
        theCopy.setPointSpeed = setPointSpeed;
        theCopy.dischargePressure = dischargePressure;
        theCopy.suctionPressure = suctionPressure;
        theCopy.temperature = temperature;
        theCopy.flowRate = flowRate;
        theCopy.waterLevel = waterLevel;
        theCopy.variance = variance;
        theCopy.volumes = volumes;
        theCopy.discreteOutputs = copyDiscreteOutputs();
        theCopy.irrigationLinks = copyIrrigationLinks();
        theCopy.systemMode = systemMode;
        theCopy.systemAmps = systemAmps;
        theCopy.systemType = systemType;
        theCopy.waterInputSwitchState = waterInputSwitchState;
        theCopy.numFaults = numFaults;
        theCopy.faults = faults;
        theCopy.activeAlarms = activeAlarms;

        theCopy.remoteLockoutFlag = remoteLockoutFlag;
        return theCopy;
    }

    /**
     * Builds a blank instance through the no-argument constructor and lets copyPropertiesToUnit
     * fill every field.
     */
    @Override
    public ValleyPumpController copy() {
        ValleyPumpController copy = new ValleyPumpController();
        return copyPropertiesToUnit(copy);
    }

    /**
     * Relays 3 to 5 exist only in this class; every other number, including 1 and 2, is resolved
     * by the base class.
     */
    @Override
    public Relay getRelayByNumber(int number) {
        switch (number) {
            case 3:
                return relay3;
            case 4:
                return relay4;
            case 5:
                return relay5;
        }
        return super.getRelayByNumber(number);
    }

    /**
     * Applies one last-reading response. hasNewReading is set first, so it is true even when an
     * error object leads handleNewAPIError to report the error as handled. In that case the method
     * returns before the base class or any field below sees the response. Otherwise the base class
     * parses first. The device object's config then updates relay settings, its first reading
     * updates states and measurements, and enhanced or pro units start a PLC info fetch.
     */
    @Override
    public void assignNewAPILastReading(JSONObject dict) {
        hasNewReading = true;
        JSONObject errorDict = ParseTool.parseJSONObject(dict, context.getString(R.string.kError));
        if (errorDict != null) {
            int code = ParseTool.parseInt(errorDict, context.getString(R.string.kCode));
            boolean handled = handleNewAPIError(code);
            if (handled) return;
        }
        super.assignNewAPILastReading(dict);

        // Without a device object nothing below runs, and every field keeps its previous value.
        JSONObject deviceDict = ParseTool.parseJSONObject(dict, context.getString(R.string.kDevice));
        if (deviceDict != null) {

            // isNull is true for both a missing key and a JSON null, so either one skips all relay
            // configuration.
            if (!deviceDict.isNull(context.getString(R.string.kConfig))) {
                // A JSONException from the config lookup is swallowed, and every relay keeps its
                // current settings.
                try {
                    JSONObject configDict = deviceDict.getJSONObject(context.getString(R.string.kConfig));

                    // hasExtraRelays is read before the relays so that relays 3 and 4 are
                    // configured, and later read, only for units that report the extra relays.
                    hasExtraRelays = ParseTool.parseBoolean(configDict,
                            context.getString(R.string.kHasExtraRelays));

                    // The load-control prefixes are read from the device object, not from config.
                    // Relay n's load-control flag comes from key "n" of the relay object inside
                    // them and is left unchanged when that object is absent.
                    JSONObject prefixes = ParseTool.parseJSONObject(deviceDict,
                            context.getString(R.string.kLoadControlPrefix));
                    JSONObject control = null;
                    if (prefixes != null) {
                        control = ParseTool.parseJSONObject(prefixes,
                                context.getString(R.string.kLoadControlRelay));
                    }

                    JSONObject relaysDict = ParseTool.parseJSONObject(configDict,
                            context.getString(R.string.kRelays));

                    if (relaysDict != null) {
                        JSONObject relayDict1 = ParseTool.parseJSONObject(relaysDict, "1");
                        JSONObject relayDict2 = ParseTool.parseJSONObject(relaysDict, "2");
                        // The current alias is passed as the default for the alias lookup, while
                        // the momentary and disabled flags are overwritten whenever the relay's
                        // entry is present.
                        if (relayDict1 != null) {
                            relay1.alias = ParseTool.parseString(relayDict1,
                                    context.getString(R.string.kAlias), relay1.alias);
                            relay1.momentaryFlag = ParseTool.parseBoolean(relayDict1,
                                    context.getString(R.string.kRelayMomentary));
                            relay1.disabledFlag = ParseTool.parseBoolean(relayDict1,
                                    context.getString(R.string.kRelayDis));

                            if (control != null) {
                                relay1.loadControlEnabledFlag = ParseTool.parseBoolean(control,"1");
                            }
                        }

                        if (relayDict2 != null) {
                            relay2.alias = ParseTool.parseString(relayDict2,
                                    context.getString(R.string.kAlias), relay2.alias);
                            relay2.momentaryFlag = ParseTool.parseBoolean(relayDict2,
                                    context.getString(R.string.kRelayMomentary));
                            relay2.disabledFlag = ParseTool.parseBoolean(relayDict2,
                                    context.getString(R.string.kRelayDis));

                            if (control != null) {
                                relay2.loadControlEnabledFlag = ParseTool.parseBoolean(control,"2");
                            }
                        }

                        if (hasExtraRelays) {
                            JSONObject relayDict3 = ParseTool.parseJSONObject(relaysDict, "3");
                            JSONObject relayDict4 = ParseTool.parseJSONObject(relaysDict, "4");
                            if (relayDict3 != null) {
                                relay3.alias = ParseTool.parseString(relayDict3,
                                        context.getString(R.string.kAlias), relay3.alias);
                                relay3.momentaryFlag = ParseTool.parseBoolean(relayDict3,
                                        context.getString(R.string.kRelayMomentary));
                                relay3.disabledFlag = ParseTool.parseBoolean(relayDict3,
                                        context.getString(R.string.kRelayDis));

                                if (control != null) {
                                    relay3.loadControlEnabledFlag = ParseTool.parseBoolean(control,"3");
                                }
                            }
                            if (relayDict4 != null) {
                                relay4.alias = ParseTool.parseString(relayDict4,
                                        context.getString(R.string.kAlias), relay4.alias);
                                relay4.momentaryFlag = ParseTool.parseBoolean(relayDict4,
                                        context.getString(R.string.kRelayMomentary));
                                relay4.disabledFlag = ParseTool.parseBoolean(relayDict4,
                                        context.getString(R.string.kRelayDis));

                                if (control != null) {
                                    relay4.loadControlEnabledFlag = ParseTool.parseBoolean(control,"4");
                                }
                            }
                        }

                        // Relay 5 is configured from the monitor-relays object whatever
                        // hasExtraRelays says, but only inside the relays branch, so a config with
                        // no relays object leaves relay 5 untouched. It is always set to
                        // non-momentary.
                        JSONObject monitorRelaysDict = ParseTool.parseJSONObject(configDict,
                                context.getString(R.string.kMonitorRelays));
                        if (monitorRelaysDict != null) {
                            relay5.alias = ParseTool.parseString(monitorRelaysDict,
                                    context.getString(R.string.kAlias), relay5.alias);
                            relay5.momentaryFlag = false;
                            relay5.disabledFlag = ParseTool.parseBoolean(monitorRelaysDict,
                                    context.getString(R.string.kRelayDis));
                        }
                    }
                } catch (JSONException e) {

                }
            }

            // Only the first element of the reading array is used. An empty array makes
            // getJSONObject(0) throw; the exception is caught and leaves readingsDict null, so no
            // reading field changes.
            JSONArray readingsArray = ParseTool.parseJSONArray(deviceDict,
                    context.getString(R.string.kReading));
            JSONObject readingsDict = null;
            try {
                if (readingsArray != null) {
                    readingsDict = readingsArray.getJSONObject(0);
                }
            } catch (JSONException e) {

            }

            if (readingsDict != null) {
                JSONObject relaysReadingDict = ParseTool.parseJSONObject(readingsDict,
                        context.getString(R.string.kRelays));
                if (relaysReadingDict != null) {
                    // A relay is on only when its state text equals "on" ignoring case; any other
                    // text turns it off. Relays 3 and 4 are read only when hasExtraRelays is set.
                    String theRelayState1 =
                            ParseTool.parseString(relaysReadingDict, String.valueOf(1)).toLowerCase();
                    relay1.state = theRelayState1.equals("on");

                    String theRelayState2 =
                            ParseTool.parseString(relaysReadingDict, String.valueOf(2)).toLowerCase();
                    relay2.state = theRelayState2.equals("on");

                    if (hasExtraRelays) {
                        String theRelayState3 =
                                ParseTool.parseString(relaysReadingDict, String.valueOf(3)).toLowerCase();
                        relay3.state = theRelayState3.equals("on");

                        String theRelayState4 =
                                ParseTool.parseString(relaysReadingDict, String.valueOf(4)).toLowerCase();
                        relay4.state = theRelayState4.equals("on");
                    }
                }

                // Relay 5's state is key "1" of the monitor-relays reading object, separate from
                // the relays object above.
                JSONObject monitorRelaysReadingDict = ParseTool.parseJSONObject(readingsDict, context.getString(R.string.kMonitorRelays));
                if (monitorRelaysReadingDict != null) {
                    String theRelayState5 =
                            ParseTool.parseString(monitorRelaysReadingDict, String.valueOf(1)).toLowerCase();
                    relay5.state = theRelayState5.equals("on");
                }

                operationStateString = ParseTool.parseString(readingsDict,
                        context.getString(R.string.kOpState));

                // The pump list is built into a new list. An entry that throws is logged and
                // dropped, so pumps can be shorter than the array. If the list key is missing,
                // pumps keeps its old contents.
                JSONObject pumpsDict = ParseTool.parseJSONObject(readingsDict,
                        context.getString(R.string.kPumps));
                if (pumpsDict != null) {
                    JSONArray pumpListArray = ParseTool.parseJSONArray(pumpsDict,
                            context.getString(R.string.kList));
                    if (pumpListArray != null) {
                        ArrayList<Pump> pumpList = new ArrayList<Pump>();
                        for (int i = 0; i < pumpListArray.length(); i++) {
                            try {
                                JSONObject temp = pumpListArray.getJSONObject(i);
                                int theId = ParseTool.parseInt(temp, context.getString(R.string.kId));
                                Pump tempPump = new Pump(theId);
                                // Both the enabled text and the lockout text are compared with the
                                // word "enabled", ignoring case, and any other value clears the
                                // flag; the start type falls back to "N/A".
                                String enabledString = ParseTool.parseString(temp,
                                        context.getString(R.string.kEnabled));
                                tempPump.setEnabled(enabledString.toLowerCase().equals("enabled"));
                                String lockoutString = ParseTool.parseString(temp,
                                        context.getString(R.string.kLockout));
                                tempPump.setLocked(lockoutString.toLowerCase().equals("enabled"));
                                tempPump.setRunning(ParseTool.parseBoolean(temp,
                                        context.getString(R.string.kRunningFlag)));
                                tempPump.setTempSwitchFlag(ParseTool.parseBoolean(temp,
                                        context.getString(R.string.kTempSwitch)));
                                tempPump.setSpeed(ParseTool.parseDouble(temp,
                                        context.getString(R.string.kVFDSpeed)));
                                tempPump.setRuntimeHrs(ParseTool.parseDouble(temp,
                                        context.getString(R.string.kRuntimeHrs)));
                                tempPump.setMotorAmps(ParseTool.parseDouble(temp,
                                        context.getString(R.string.kMotorAmps)));
                                tempPump.setStartType(ParseTool.parseString(temp,
                                        context.getString(R.string.kStartType), "N/A"));
                                pumpList.add(tempPump);
                            } catch (JSONException e) {
                                Log.d("VPC", "pumpList JSE");
                            }
                        }
                        pumps = pumpList;
                    }
                }

                // Pressures, temperature, flow and level are stored as received; getTemperature,
                // getFlowRate, getWaterLevel and getGlanceViewSensorData convert them for metric
                // display.
                setPointPressure = ParseTool.parseDouble(readingsDict,
                        context.getString(R.string.kDischargeSetPoint));
                dischargePressure = ParseTool.parseDouble(readingsDict,
                        context.getString(R.string.kDischargePressure));
                suctionPressure = ParseTool.parseDouble(readingsDict,
                        context.getString(R.string.kSuctionPressure));
                temperature = ParseTool.parseDouble(readingsDict,
                        context.getString(R.string.kTemperature));
                flowRate = ParseTool.parseDouble(readingsDict,
                        context.getString(R.string.kFlow));
                waterLevel = ParseTool.parseDouble(readingsDict,
                        context.getString(R.string.kWaterLevel));
                // The number of volumes comes from the kNumVolumes key, not from the array
                // lengths. A value index beyond the values array throws a JSONException that drops
                // that one volume, and a missing label leaves the label empty.
                JSONObject volumesDict = ParseTool.parseJSONObject(readingsDict,
                        context.getString(R.string.kVolumes));
                JSONArray volumeLabels = ParseTool.parseJSONArray(volumesDict,
                        context.getString(R.string.kLabels));
                JSONArray volumeValues = ParseTool.parseJSONArray(volumesDict,
                        context.getString(R.string.kValues));
                int numVolumes = ParseTool.parseInt(readingsDict,
                        context.getString(R.string.kNumVolumes));
                volumes = new ArrayList<HashMap<String, Double>>();
                for (int i = 0; i < numVolumes; i++) {
                    try {
                        Double newValue = volumeValues.getDouble(i);
                        String newLabel = "";
                        if (i < volumeLabels.length()) {
                            newLabel = volumeLabels.getString(i);
                        }

                        // Labels that contain today, season or total, tested in that order and
                        // ignoring case, are swapped for the localized titles, and other labels
                        // are kept as sent. For example "Total Today" becomes the today title,
                        // because the today test runs first.
                        if (newLabel.toLowerCase(Locale.US).contains("today")) {
                            newLabel = context.getString(R.string.today_title);
                        } else if (newLabel.toLowerCase(Locale.US).contains("season")) {
                            newLabel = context.getString(R.string.season_title);
                        } else if (newLabel.toLowerCase(Locale.US).contains("total")) {
                            newLabel = context.getString(R.string.total_title);
                        }

                        HashMap<String, Double> tempVolume = new HashMap<String, Double>();
                        tempVolume.put(newLabel, newValue);
                        volumes.add(tempVolume);
                    } catch (JSONException e) {
                        Log.d("VPC", "volumes JSE");
                    }
                }

                String theSystemModeString = ParseTool.parseString(readingsDict,
                        context.getString(R.string.kSystemMode));
                systemMode = RenraRenApplication.pumpSystemMode.assignPumpSystemMode(theSystemModeString);

                systemAmps = ParseTool.parseDouble(readingsDict,
                        context.getString(R.string.kAmps));

                // True when the switch text contains "open" ignoring case; getInputSwitchString
                // shows true as the open title and false as the closed title.
                waterInputSwitchState = ParseTool.parseString(readingsDict,
                        context.getString(R.string.kWaterInputSwitch)).toLowerCase(Locale.US).
                        contains("open");

                // A fault count that fails to parse as a number is treated as zero, which also
                // keeps the faults array from being read.
                try {
                    numFaults = ParseTool.parseInt(readingsDict,
                            context.getString(R.string.kNumFaults));
                } catch (NumberFormatException e) {
                    numFaults = 0;
                }
                // faults is cleared on each reading. The number of entries collected is the array
                // length, not numFaults: with numFaults 1 and three strings in the array, all
                // three are added. getDisplayStatus shows a fault whenever this list is non-empty.
                faults = new ArrayList<String>();
                JSONArray faultsArray = ParseTool.parseJSONArray(readingsDict,
                        context.getString(R.string.kFaults));
                if (numFaults > 0 && faultsArray != null) {
                    for (int i = 0; i < faultsArray.length(); i++) {
                        try {
                            String newFault = faultsArray.getString(i);
                            faults.add(newFault);
                        } catch (JSONException e) {
                            Log.d("VPC", "faults JSE");
                        }
                    }
                }

                // Alarms are rebuilt on each reading with no count gate, and entries whose
                // getString throws are logged and skipped.
                activeAlarms = new ArrayList<String>();
                JSONArray alarmsArray = ParseTool.parseJSONArray(readingsDict,
                        context.getString(R.string.kAlarms));
                if (alarmsArray != null) {
                    for (int i = 0; i < alarmsArray.length(); i++) {
                        try {
                            String newAlarm = alarmsArray.getString(i);
                            activeAlarms.add(newAlarm);
                        } catch (JSONException e) {
                            Log.d("VPC", "alarms JSE");
                        }
                    }
                }

                // The outputs are reset before their states are read, so each reading sets them
                // afresh. The first four array entries map to outputs 1 to 4, and any further
                // entries are ignored. A state is on when its text contains "on" ignoring case, so
                // "ON" sets it and "off" does not. One JSONException ends the block, and the
                // remaining outputs keep their reset state.
                initDiscreteOutputs();
                JSONArray discreteOutputsArray = ParseTool.parseJSONArray(readingsDict, context.getString(R.string.kDiscreteOutput));
                if (discreteOutputsArray != null) {
                    try {
                        if (discreteOutputsArray.length() > 0) {
                            if (discreteOutputsArray.get(0) != null) {
                                String newOutputString = discreteOutputsArray.getString(0);
                                boolean newOutputState = newOutputString != null && newOutputString.toLowerCase(Locale.US).contains("on");
                                discreteOutputs.get(0).state = newOutputState;
                            }
                        }

                        if (discreteOutputsArray.length() > 1) {
                            if (discreteOutputsArray.get(1) != null) {
                                String newOutputString = discreteOutputsArray.getString(1);
                                boolean newOutputState = newOutputString != null && newOutputString.toLowerCase(Locale.US).contains("on");
                                discreteOutputs.get(1).state = newOutputState;
                            }
                        }

                        if (discreteOutputsArray.length() > 2) {
                            if (discreteOutputsArray.get(2) != null) {
                                String newOutputString = discreteOutputsArray.getString(2);
                                boolean newOutputState = newOutputString != null && newOutputString.toLowerCase(Locale.US).contains("on");
                                discreteOutputs.get(2).state = newOutputState;
                            }
                        }

                        if (discreteOutputsArray.length() > 3) {
                            if (discreteOutputsArray.get(3) != null) {
                                String newOutputString = discreteOutputsArray.getString(3);
                                boolean newOutputState = newOutputString != null && newOutputString.toLowerCase(Locale.US).contains("on");
                                discreteOutputs.get(3).state = newOutputState;
                            }
                        }
                    } catch (JSONException e) {
                        Log.d("VPC", "discrete outputs JSE");
                    }
                }

                remoteLockoutFlag = ParseTool.parseBoolean(readingsDict,
                        context.getString(R.string.kRemoteLock));
            }

            // Runs for enhanced or pro units on every response with a device object, even one
            // without a reading. A new thread is started each time because requestPLCInfo makes
            // its request on the thread that calls it; systemInfo is written from that thread once
            // the response arrives.
            if (isEnhanced() || isPro()) {
                JSONObject plcDict = ParseTool.parseJSONObject(deviceDict, context.getString(R.string.kPLCConfig));
                if (plcDict != null) {
                    systemType = ParseTool.parseString(plcDict, context.getString(R.string.kSystemType));
                }
                Thread thread = new Thread(this::requestPLCInfo);
                thread.start();
            }
        }
    }

    /**
     * Applies the main config after the base class: the variance with a 4.0 fallback, and a new
     * irrigationLinks list built from the pivot-links object. Each key of that object becomes the
     * link's index and must be an integer string, or Integer.valueOf throws NumberFormatException.
     * The serial is stored as the decimal text of the parsed integer. The pressure type and four
     * set points fill the same seven keys that copyIrrigationLinks and getNextIrrigationLink use.
     * This method does not sort the list.
     */
    @Override
    public void assignNewAPIMainConfig(JSONObject dict) {
        super.assignNewAPIMainConfig(dict);

        variance = ParseTool.parseDouble(dict, context.getString(R.string.kVariance), 4.0);
        irrigationLinks = new ArrayList<HashMap<String, Object>>();

        JSONObject pivotLinksDict = ParseTool.parseJSONObject(dict,
                context.getString(R.string.kPivotLinks));
        if (pivotLinksDict != null) {
            Iterator<String> keys = pivotLinksDict.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject thePivotLink = ParseTool.parseJSONObject(pivotLinksDict, key);

                int index = Integer.valueOf(key);
                String serialNumber = String.valueOf(ParseTool.parseInt(thePivotLink,
                        context.getString(R.string.kPivotSerial)));
                int pressureType = ParseTool.parseInt(thePivotLink,
                        context.getString(R.string.kPivotPressureType));
                double defaultSetPoint = ParseTool.parseDouble(thePivotLink,
                        context.getString(R.string.kPivotSetPoint));
                double centerSetPoint = ParseTool.parseDouble(thePivotLink,
                        context.getString(R.string.kPivotCenterSetPoint));
                double endSetPoint = ParseTool.parseDouble(thePivotLink,
                        context.getString(R.string.kPivotEndSetPoint));
                double suctionSetPoint = ParseTool.parseDouble(thePivotLink,
                        context.getString(R.string.kPivotSuctionSetPoint));

                HashMap<String,Object> tempIrrigationLink = new HashMap<String,Object>();
                tempIrrigationLink.put("index",index);
                tempIrrigationLink.put("serial",serialNumber);
                tempIrrigationLink.put("pressure_type",pressureType);
                tempIrrigationLink.put("set_point",defaultSetPoint);
                tempIrrigationLink.put("center_set_point",centerSetPoint);
                tempIrrigationLink.put("end_set_point",endSetPoint);
                tempIrrigationLink.put("suction_set_point",suctionSetPoint);
                irrigationLinks.add(tempIrrigationLink);
            }
        }
    }

    /**
     * Stores the response object as is; the row lookups read it through systemInfo.
     */
    public void assignPLCInfo(JSONObject theJSONArray) {
        systemInfo = theJSONArray;
    }

    /**
     * PLC info requests are fetched through JSONParser on the calling thread and stored through
     * assignPLCInfo; every other request type goes to the base class.
     */
    @Override
    public void assignJSONParametersFromRequest(String url, RenraRenApplication.requestType theRequestType) {
        switch (theRequestType) {
            case NEW_API_PLC_INFO_REQUEST:
                JSONObject tempJSONArray = JSONParser.getJSONFromUrl(url, context);
                assignPLCInfo(tempJSONArray);
                break;
            default:
                super.assignJSONParametersFromRequest(url,theRequestType);
                break;
        }
    }

    /**
     * A fast reading is requested only when the application reports that this unit type uses the
     * new API; otherwise the call does nothing.
     */
    @Override
    public void requestFastReading() {
        RenraRenApplication application = ((RenraRenApplication) context.getApplicationContext());
        if (application.useNewAPI(unitType,-1)) {
            requestNewAPILastReading();
        }
    }

    /**
     * Builds the PLC info URL from the API path, the serial, the URL-encoded user name and the
     * token. It then hands the URL to assignJSONParametersFromRequest, which fetches and stores
     * the result on the calling thread.
     */
    public void requestPLCInfo() {
        RenraRenApplication currentApp = (RenraRenApplication) context.getApplicationContext();

        String newAPIPLCInfoURLString = context.getString(R.string.apiPath) +
                context.getString(R.string.getNewAPIPLCInfoURL) + serial;
        newAPIPLCInfoURLString = newAPIPLCInfoURLString + "&username=" + Uri.encode(currentApp.name);
        String newAPIPLCInfoURL = newAPIPLCInfoURLString + "&token=" + currentApp.token;

        assignJSONParametersFromRequest(newAPIPLCInfoURL, RenraRenApplication.requestType.NEW_API_PLC_INFO_REQUEST);
    }

    /**
     * Draws the dial with its status text under the ring.
     */
    public void drawGlanceGraphic(Canvas canv, float width, float height, float xMargin, float yMargin) {
        drawGlanceGraphic(canv,width,height,xMargin,yMargin,false);
    }

    /**
     * Draws a half ring of three filled sections, a black needle, a fault icon when faulted and,
     * optionally, a status label. The outer radius is half the width, the inner radius 0.6 of it
     * and the gap 0.05 of it, so a width of 200 gives 100, 60 and 5. The centre sits half the
     * width below the top margin, so with yMargin 0 the ring's top touches the top edge.
     * lowerStatusLabel moves the centre down by half the outer radius (50 here) and hides the text
     * label.
     */
    public void drawGlanceGraphic(Canvas canv, float width, float height, float xMargin, float yMargin, boolean lowerStatusLabel) {
        float rads = (float) (RenraRenApplication.DEG2RAD * PUMP_GRAPHIC_SECTION_ANGLE);
        float outerRadius = width / 2.0f;
        float innerRadius = 0.6f * outerRadius;
        float sectionGap = 0.05f * outerRadius;

        // the dial is a half circle centered at half the width below the top margin
        double halfWidth = width / 2.0;
        int centerX = (int) (xMargin + halfWidth);
        double centerY = halfWidth + yMargin;
        Point centerPoint = new Point(centerX, (int) centerY);
        if (lowerStatusLabel) {
            centerPoint = new Point(centerX, (int) (centerY + outerRadius / 2.0));
        }

        RectF outerRect = new RectF(centerPoint.x - outerRadius, centerPoint.y - outerRadius,
                centerPoint.x + outerRadius, centerPoint.y + outerRadius);
        RectF innerRect = new RectF(centerPoint.x - innerRadius, centerPoint.y - innerRadius,
                centerPoint.x + innerRadius, centerPoint.y + innerRadius);

        // cos and sin of 45° are both about 0.707. Each boundary point below is shifted by
        // sectionGap at right angles to its boundary line, so neighbouring sections are split by a
        // strip of constant width rather than a wedge.
        double cos = Math.cos(rads);
        double sin = Math.sin(rads);

        // left (low) section
        Point section0OuterStart = new Point((int) (centerPoint.x - outerRadius), centerPoint.y);
        // With width 200 this outer end lies about 42° above the left horizontal rather than 45°,
        // because the gap shift lowers it. atan2 of the centre-relative offsets gives that angle
        // in radians, and dividing by DEG2RAD turns it into the degrees that arcTo expects.
        Point section0OuterEnd = new Point((int) (centerPoint.x - cos * outerRadius - sin * sectionGap),
                (int) (centerPoint.y - sin * outerRadius + cos * sectionGap));
        Point section0InnerEnd = new Point((int) (centerPoint.x - cos * innerRadius - sin * sectionGap),
                (int) (centerPoint.y - sin * innerRadius + cos * sectionGap));

        Path section0 = new Path();
        section0.moveTo(section0OuterStart.x, section0OuterStart.y);
        // Android measures arc angles clockwise from the positive x axis with y pointing down, so
        // starting at 180° (the left end of the ring) and sweeping about +42° climbs up the left
        // side.
        section0.arcTo(outerRect, 180.0f, (float) (Math.atan2(centerPoint.y - section0OuterEnd.y,
                centerPoint.x - section0OuterEnd.x) / RenraRenApplication.DEG2RAD));
        section0.lineTo(section0InnerEnd.x, section0InnerEnd.y);
        double section0InnerAngle = Math.atan2(centerPoint.y - section0InnerEnd.y,
                centerPoint.x - section0InnerEnd.x) / RenraRenApplication.DEG2RAD;
        // The inner arc runs back from about 180° + 40° to 180°. The smaller angle comes from the
        // same 5-unit gap taking up more of the 60-unit radius, and the closing line then returns
        // to the left end.
        section0.arcTo(innerRect, (float) (180.0 + section0InnerAngle), -(float) section0InnerAngle);
        section0.lineTo(section0OuterStart.x, section0OuterStart.y);
        section0.close();

        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(getMeterSectionColor(0));
        canv.drawPath(section0, paint);

        // middle (nominal) section
        Point section1OuterStart = new Point((int) (centerPoint.x - cos * outerRadius + sin * sectionGap),
                (int) (centerPoint.y - sin * outerRadius - cos * sectionGap));
        // The middle section's corners sit on the other side of each gap. With width 200 its outer
        // start is about 47.8° and its outer end about 132.2°, both measured from the left
        // horizontal.
        Point section1OuterEnd = new Point((int) (centerPoint.x + cos * outerRadius - sin * sectionGap),
                (int) (centerPoint.y - sin * outerRadius - cos * sectionGap));
        Point section1InnerStart = new Point((int) (centerPoint.x + cos * innerRadius - sin * sectionGap),
                (int) (centerPoint.y - sin * innerRadius - cos * sectionGap));
        Point section1InnerEnd = new Point((int) (centerPoint.x - cos * innerRadius + sin * sectionGap),
                (int) (centerPoint.y - sin * innerRadius - cos * sectionGap));

        Path section1 = new Path();
        section1.moveTo(section1OuterStart.x, section1OuterStart.y);
        double outerStartAngle = Math.atan2(centerPoint.y - section1OuterStart.y,
                centerPoint.x - section1OuterStart.x) / RenraRenApplication.DEG2RAD;
        double outerEndAngle = Math.atan2(centerPoint.y - section1OuterEnd.y,
                centerPoint.x - section1OuterEnd.x) / RenraRenApplication.DEG2RAD;
        // arcTo starts at −132.2°, the same as 227.8°, and sweeps 132.2 − 47.8 = 84.4° clockwise
        // to about 312.2°, across the top of the ring from the upper left to the upper right.
        section1.arcTo(outerRect, -(float) outerEndAngle, (float) (outerEndAngle - outerStartAngle));
        section1.lineTo(section1InnerStart.x, section1InnerStart.y);
        // The inner angles are measured from the right horizontal, using x minus the centre x. The
        // inner arc therefore starts near −49.8° at the upper right and sweeps back about 80.4° to
        // the upper left.
        double innerStartAngle = Math.atan2(centerPoint.y - section1InnerStart.y,
                section1InnerStart.x - centerPoint.x) / RenraRenApplication.DEG2RAD;
        section1.arcTo(innerRect, -(float) innerStartAngle,
                -(float) (Math.atan2(centerPoint.y - section1InnerEnd.y, section1InnerEnd.x - centerPoint.x)
                        / RenraRenApplication.DEG2RAD - innerStartAngle));
        section1.lineTo(section1OuterStart.x, section1OuterStart.y);
        section1.close();

        paint.setColor(getMeterSectionColor(1));
        canv.drawPath(section1, paint);

        // right (high) section
        Point section2OuterStart = new Point((int) (centerPoint.x + outerRadius), centerPoint.y);
        // The high section mirrors the low one: its outer arc starts at 0°, the right end, and
        // sweeps about −42° up the right side, and its inner arc returns from about −40° to 0°.
        Point section2OuterEnd = new Point((int) (centerPoint.x + cos * outerRadius + sin * sectionGap),
                (int) (centerPoint.y - sin * outerRadius + cos * sectionGap));
        Point section2InnerEnd = new Point((int) (centerPoint.x + cos * innerRadius + sin * sectionGap),
                (int) (centerPoint.y - sin * innerRadius + cos * sectionGap));

        Path section2 = new Path();
        section2.moveTo(section2OuterStart.x, section2OuterStart.y);
        section2.arcTo(outerRect, 0.0f, -(float) (Math.atan2(centerPoint.y - section2OuterEnd.y,
                section2OuterEnd.x - centerPoint.x) / RenraRenApplication.DEG2RAD));
        section2.lineTo(section2InnerEnd.x, section2InnerEnd.y);
        float section2InnerAngle = (float) (Math.atan2(centerPoint.y - section2InnerEnd.y,
                section2InnerEnd.x - centerPoint.x) / RenraRenApplication.DEG2RAD);
        section2.arcTo(innerRect, -section2InnerAngle, section2InnerAngle);
        section2.lineTo(section2OuterStart.x, section2OuterStart.y);
        section2.close();

        paint.setColor(getMeterSectionColor(2));
        canv.drawPath(section2, paint);

        // needle pointing straight up, then rotated to the status angle
        float needleTipRadius = sectionGap / 4.0f;
        // The needle is built pointing straight up from the centre, with a half-circle base of
        // radius sectionGap below the centre and a rounded tip of radius sectionGap / 4 whose top
        // touches the outer radius. With width 200 these radii are 5 and 1.25.
        Path needlePath = new Path();
        RectF needleBaseRect = new RectF(centerPoint.x - sectionGap, centerPoint.y - sectionGap,
                centerPoint.x + sectionGap, centerPoint.y + sectionGap);
        RectF needleTipRect = new RectF(centerPoint.x - needleTipRadius, centerPoint.y - outerRadius,
                centerPoint.x + needleTipRadius, centerPoint.y - outerRadius + needleTipRadius * 2.0f);
        needlePath.moveTo(centerPoint.x - sectionGap, centerPoint.y);
        needlePath.lineTo(centerPoint.x - needleTipRadius, centerPoint.y - outerRadius + needleTipRadius);
        needlePath.arcTo(needleTipRect, 180.0f, 180.0f);
        needlePath.lineTo(centerPoint.x + sectionGap, centerPoint.y);
        needlePath.arcTo(needleBaseRect, 0.0f, 180.0f);
        needlePath.lineTo(centerPoint.x - sectionGap, centerPoint.y);

        Matrix matrix = new Matrix();
        // The angle is truncated to whole degrees and applied about the centre after the path is
        // complete, so the angles from getMeterNeedleAngle are measured clockwise from the upward
        // needle built above.
        matrix.postRotate((int) getMeterNeedleAngle(), centerPoint.x, centerPoint.y);
        needlePath.transform(matrix);
        needlePath.close();

        Paint needlePaint = new Paint();
        needlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setStyle(Paint.Style.FILL);
        needlePaint.setColor(Color.BLACK);
        canv.drawPath(needlePath, needlePaint);

        // The icon follows the display status, so any stored fault shows it even though the
        // sections are coloured from the operation state. It is scaled to 0.3 of the width, or 0.2
        // with the lower label, and centred half the outer radius above the centre. With width 200
        // that is a 60-pixel square whose top left is at centre x − 30, centre y − 80.
        if (getDisplayStatus() == RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_FAULT) {
            float imageScale = 0.3f;
            if (lowerStatusLabel) {
                imageScale = 0.2f;
            }
            Bitmap warningImage =
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.fault);
            int scaledImageSize = (int) (imageScale * width);
            warningImage = Bitmap.createScaledBitmap(warningImage, scaledImageSize, scaledImageSize, true);
            float halfImageSize = imageScale * 0.5f * width;
            canv.drawBitmap(warningImage, (int) (centerPoint.x - halfImageSize),
                    (int) (centerPoint.y - 0.5f * outerRadius - halfImageSize), null);
        }

        // The text size is 0.2 of the width. The text is centred on its measured width, and its
        // baseline sits half a text size plus the measured text height below the centre, under the
        // ring's flat edge.
        if (!lowerStatusLabel) {
            Paint painter = new Paint();
            painter.setFlags(Paint.ANTI_ALIAS_FLAG);
            painter.setStyle(Paint.Style.FILL);
            painter.setColor(context.getResources().getColor(R.color.agsense_dark_text_color));
            float textSize = width * 0.2f;
            painter.setTextSize(textSize);
            String statusString = getPumpPressureStatusString(getDisplayStatus());
            Rect textBounds = new Rect();
            painter.getTextBounds(statusString, 0, statusString.length(), textBounds);
            int maxHeight = textBounds.height();
            int maxWidth = textBounds.width();
            canv.drawText(statusString, centerPoint.x - maxWidth / 2.0f,
                    centerPoint.y + textSize / 2.0f + maxHeight, painter);
        }
    }

    /**
     * Uses the view's own size with zero margins, so the dial's width matches the view's width.
     */
    @Override
    public void drawGlanceGraphic(View view, Canvas canvas) {
        drawGlanceGraphic(view, canvas, false);
    }

    public void drawGlanceGraphic(View view, Canvas canvas, boolean lowerStatusLabel) {
        drawGlanceGraphic(canvas, view.getWidth(), view.getHeight(), 0, 0, lowerStatusLabel);
    }

    /**
     * Colours at most one section: the middle one green when the operation state is nominal, the
     * left one red when low, the right one red when high. Every other section stays gray, and all
     * three are gray while the display status is off. Faults do not change the colouring, so a
     * faulted unit whose state is "low" still shows the left section red.
     */
    public int getMeterSectionColor(int sectionNumber) {
        RenraRenApplication.pumpPressureStatus status = getNominalStatus();
        RenraRenApplication.pumpPressureStatus displayStatus = getDisplayStatus();
        int tempColor = context.getResources().getColor(R.color.widget_background_gray);
        if (displayStatus == RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_OFF) {
            tempColor = context.getResources().getColor(R.color.widget_background_gray);
        } else if (status == RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_NOMINAL && sectionNumber == 1) {
            tempColor = context.getResources().getColor(R.color.agsense_on_green);
        } else if ((status == RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_LOW && sectionNumber == 0)
                    || (status == RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_HIGH && sectionNumber == 2)) {
            tempColor = context.getResources().getColor(R.color.agsense_off_red);
        }
        return tempColor;
    }

    /**
     * Picks one of the application's fixed needle angles: the off angle while the display status
     * is off, otherwise the angle for the nominal, low or high operation state. getNominalStatus
     * never returns the fault status, so a fault alone does not move the needle.
     */
    public double getMeterNeedleAngle() {
        RenraRenApplication.pumpPressureStatus status = getNominalStatus();
        RenraRenApplication.pumpPressureStatus displayStatus = getDisplayStatus();
        double angle = RenraRenApplication.pumpNeedleAngle.pumpNeedleAngleOff.toDouble();
        if (displayStatus == RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_OFF) {
            angle = RenraRenApplication.pumpNeedleAngle.pumpNeedleAngleOff.toDouble();
        } else if (status == RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_NOMINAL) {
            angle = RenraRenApplication.pumpNeedleAngle.pumpNeedleAngleNominalOk.toDouble();
        } else if (status == RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_LOW) {
            angle = RenraRenApplication.pumpNeedleAngle.pumpNeedleAngleLow.toDouble();
        } else if (status == RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_HIGH) {
            angle = RenraRenApplication.pumpNeedleAngle.pumpNeedleAngleHigh.toDouble();
        }
        return angle;
    }

    /**
     * Sends every pending command in one request, with one query parameter per pending key. The
     * values sent are this object's current fields, so callers must set systemMode,
     * setPointPressure and the relay and output states before calling. Relay 5 and keys not
     * handled below are not sent. The URL goes through assignJSONParametersFromRequest with the
     * send-command request type.
     */
    @Override
    public void sendPendingCommands(ArrayList<String> pendingCommands) {
        // Fixed US symbols keep the decimal point a period in any locale, so a set point of 57.36
        // is sent as 57.4 and one of 60 as 60.0.
        DecimalFormat commandFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

        RenraRenApplication currentApp = (RenraRenApplication) context.getApplicationContext();

        String newAPICommandString = context.getString(R.string.apiPath) +
                context.getString(R.string.sendNewAPICommandURL) + serial;
        newAPICommandString = newAPICommandString + "&username=" + Uri.encode(currentApp.name);

        // When both start and stop are pending, only start is sent.
        if (pendingCommands.contains(context.getString(R.string.kPCStart))) {
            newAPICommandString += "&" + context.getString(R.string.kPCStart) + "=1";
        } else if (pendingCommands.contains(context.getString(R.string.kPCStop))) {
            newAPICommandString += "&" + context.getString(R.string.kPCStop) + "=1";
        }

        if (pendingCommands.contains(context.getString(R.string.kPCSystemMode))) {
            int newAPISystemMode = systemMode.toInt();
            newAPICommandString += "&" + context.getString(R.string.kPCSystemMode) + "=" +
                    newAPISystemMode;
        }

        if (pendingCommands.contains(context.getString(R.string.kPCSetPointPressure))) {
            newAPICommandString += "&" + context.getString(R.string.kPCSetPointPressure) + "=" +
                    commandFormat.format(setPointPressure);
        }

        // Each pending relay sends its current state as 1 for on and 0 for off.
        if (pendingCommands.contains(context.getString(R.string.kPCRelay1))) {
            if (relay1.state) {
                newAPICommandString += "&" + context.getString(R.string.kPCRelay1) + "=1";
            } else {
                newAPICommandString += "&" + context.getString(R.string.kPCRelay1) + "=0";
            }
        }

        if (pendingCommands.contains(context.getString(R.string.kPCRelay2))) {
            if (relay2.state) {
                newAPICommandString += "&" + context.getString(R.string.kPCRelay2) + "=1";
            } else {
                newAPICommandString += "&" + context.getString(R.string.kPCRelay2) + "=0";
            }
        }

        if (pendingCommands.contains(context.getString(R.string.kPCRelay3))) {
            if (relay3.state) {
                newAPICommandString += "&" + context.getString(R.string.kPCRelay3) + "=1";
            } else {
                newAPICommandString += "&" + context.getString(R.string.kPCRelay3) + "=0";
            }
        }

        if (pendingCommands.contains(context.getString(R.string.kPCRelay4))) {
            if (relay4.state) {
                newAPICommandString += "&" + context.getString(R.string.kPCRelay4) + "=1";
            } else {
                newAPICommandString += "&" + context.getString(R.string.kPCRelay4) + "=0";
            }
        }

        // Output keys are the output prefix plus the output number 1 to 4, and they map to
        // discreteOutputs indexes 0 to 3.
        if (pendingCommands.contains(context.getString(R.string.kOutput) + "1")) {
            if (discreteOutputs.get(0).state) {
                newAPICommandString += "&" + context.getString(R.string.kOutput) + "1=1";
            } else {
                newAPICommandString += "&" + context.getString(R.string.kOutput) + "1=0";
            }
        }
        if (pendingCommands.contains(context.getString(R.string.kOutput) + "2")) {
            if (discreteOutputs.get(1).state) {
                newAPICommandString += "&" + context.getString(R.string.kOutput) + "2=1";
            } else {
                newAPICommandString += "&" + context.getString(R.string.kOutput) + "2=0";
            }
        }
        if (pendingCommands.contains(context.getString(R.string.kOutput) + "3")) {
            if (discreteOutputs.get(2).state) {
                newAPICommandString += "&" + context.getString(R.string.kOutput) + "3=1";
            } else {
                newAPICommandString += "&" + context.getString(R.string.kOutput) + "3=0";
            }
        }
        if (pendingCommands.contains(context.getString(R.string.kOutput) + "4")) {
            if (discreteOutputs.get(3).state) {
                newAPICommandString += "&" + context.getString(R.string.kOutput) + "4=1";
            } else {
                newAPICommandString += "&" + context.getString(R.string.kOutput) + "4=0";
            }
        }

        // Pump enable and disable commands are pending as complete key=value strings. Each entry
        // that starts with either prefix is appended unchanged, so one request can change several
        // pumps.
        String pumpEnableString = context.getString(R.string.kPCPumpEnable) + "=";
        String pumpDisableString = context.getString(R.string.kPCPumpDisable) + "=";

        for (int i = 0; i < pendingCommands.size(); i++) {
            String cmd = pendingCommands.get(i);
            if (cmd.startsWith(pumpEnableString) || cmd.startsWith(pumpDisableString)) {
                newAPICommandString += "&" + cmd;
            }
        }

        if (pendingCommands.contains(context.getString(R.string.kPCResetAlarms))) {
            newAPICommandString += "&" + context.getString(R.string.kPCResetAlarms) + "=1";
        }

        // The os and v parameters are fixed, and the token always comes last.
        newAPICommandString = newAPICommandString + "&os=droid&v=1.25.41";
        newAPICommandString = newAPICommandString + "&token=" + currentApp.token;

        assignJSONParametersFromRequest(newAPICommandString,RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    /**
     * Sends a start or stop schedule for one relay; any command type other than PC_START_NOW is
     * sent as a stop. With deleteCommandFlag the timing is 3, and the command's identifier names
     * the schedule to remove. Otherwise a one-time command sends timing 1 with month, day, hour
     * and minute, and any other frequency sends timing 2 with hour, minute and the days value.
     */
    @Override
    public void sendTimedCommand(TimedCommand thisCommand, boolean deleteCommandFlag) {
        RenraRenApplication currentApp = (RenraRenApplication) context.getApplicationContext();

        String newAPICommandString = context.getString(R.string.apiPath) +
                context.getString(R.string.sendNewAPICommandURL) + serial;
        newAPICommandString = newAPICommandString + "&username=" + Uri.encode(currentApp.name);

        if (thisCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
            newAPICommandString += "&start=1";

            if (deleteCommandFlag) {
                newAPICommandString += "&start_timing=3&start_id=" + thisCommand.identifier;
            } else {
                // Calendar fields are read in the unit's time zone, and a null time leaves the
                // calendar at the current moment. A time of 14:05 in that zone sends start_hr=14
                // and start_min=5.
                Calendar calendar = Calendar.getInstance(timezone);
                if (thisCommand.time != null) {
                    calendar.setTime(thisCommand.time);
                }

                if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    newAPICommandString += "&start_timing=1";

                    // Calendar.MONTH counts from 0, so January is sent as 1.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);

                    newAPICommandString += "&start_m=" + month + "&start_d=" +
                                           day + "&start_hr=" + hour + "&start_min=" + minute;
                } else {
                    newAPICommandString += "&start_timing=2";

                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);

                    newAPICommandString += "&start_hr=" + hour + "&start_min=" + minute;

                    newAPICommandString += "&start_days=" + thisCommand.days;
                }
            }

            // The relay parameter is added in every case, deletions included, with 1 for a start.
            newAPICommandString += "&rly" + thisCommand.relayNum + "=1";
        } else {
            newAPICommandString += "&stop=1";

            if (deleteCommandFlag) {
                newAPICommandString += "&stop_timing=3&stop_id=" + thisCommand.identifier;
            } else {
                Calendar calendar = Calendar.getInstance(timezone);
                if (thisCommand.time != null) {
                    calendar.setTime(thisCommand.time);
                }

                if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    newAPICommandString += "&stop_timing=1";

                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);

                    newAPICommandString += "&stop_m=" + month + "&stop_d=" +
                            day + "&stop_hr=" + hour + "&stop_min=" + minute;
                } else {
                    newAPICommandString += "&stop_timing=2";

                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);

                    newAPICommandString += "&stop_hr=" + hour + "&stop_min=" + minute;

                    newAPICommandString += "&stop_days=" + thisCommand.days;
                }
            }

            // A stop, including a stop deletion, always sends 0 for the relay.
            newAPICommandString += "&rly" + thisCommand.relayNum + "=0";
        }

        newAPICommandString = newAPICommandString + "&os=droid&v=1.25.41";
        newAPICommandString = newAPICommandString + "&token=" + currentApp.token;

        assignJSONParametersFromRequest(newAPICommandString,RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    /**
     * Without extra relays the base class count is returned. With them, each of relays 1 to 5 that
     * is not disabled adds one, giving 0 to 5. Relays start disabled and are turned on only by
     * their config entries.
     */
    @Override
    public int getNumEnabledRelays() {
        if(!hasExtraRelays) return super.getNumEnabledRelays();

        int result = 0;
        if (!relay1.disabledFlag) {
            result++;
        }
        if (!relay2.disabledFlag) {
            result++;
        }
        if (!relay3.disabledFlag) {
            result++;
        }
        if (!relay4.disabledFlag) {
            result++;
        }
        if (!relay5.disabledFlag) {
            result++;
        }
        return result;
    }

    /**
     * Counts relays 1 to 4 for which any of the on, off or mo commands is available, giving 0 to
     * 4; relay 5 is not checked.
     */
    public int getNumAvailableRelays() {
        //function to get the number of relays this model actually supports

        int result = 0;
        if (hasAvailableCommandForKey("relays", "1", "on") || hasAvailableCommandForKey("relays", "1", "off") || hasAvailableCommandForKey("relays", "1", "mo")) {
            //relay1 available
            result += 1;
        }
        if (hasAvailableCommandForKey("relays", "2", "on") || hasAvailableCommandForKey("relays", "2", "off") || hasAvailableCommandForKey("relays", "2", "mo")) {
            //relay2 available
            result += 1;
        }
        if (hasAvailableCommandForKey("relays", "3", "on") || hasAvailableCommandForKey("relays", "3", "off") || hasAvailableCommandForKey("relays", "3", "mo")) {
            //relay3 available
            result += 1;
        }
        if (hasAvailableCommandForKey("relays", "4", "on") || hasAvailableCommandForKey("relays", "4", "off") || hasAvailableCommandForKey("relays", "4", "mo")) {
            //relay4 available
            result += 1;
        }

        return result;
    }

    /**
     * Builds a new list holding each pump's copy() in the same order.
     */
    public ArrayList<Pump> copyPumps() {
        ArrayList<Pump> result = new ArrayList<Pump>();

        for (int i = 0; i < pumps.size(); i++) {
            Pump temp = pumps.get(i);
            result.add(temp.copy());
        }

        return result;
    }

    /**
     * Builds a new list holding each output's copy() in the same order.
     */
    public ArrayList<Relay> copyDiscreteOutputs() {
        ArrayList<Relay> result = new ArrayList<Relay>();

        for (int i = 0; i < discreteOutputs.size(); i++) {
            Relay temp = discreteOutputs.get(i);
            result.add(temp.copy());
        }

        return result;
    }

    /**
     * Builds a new map for each link with the seven known keys and the same value objects; any
     * other key in a link is not carried over. The values stored by assignNewAPIMainConfig and
     * getNextIrrigationLink are boxed numbers and strings.
     */
    public ArrayList<HashMap<String,Object>> copyIrrigationLinks() {
        ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < irrigationLinks.size(); i++) {
            HashMap<String, Object> temp = irrigationLinks.get(i);

            HashMap<String, Object> newLink = new HashMap<String, Object>();
            newLink.put("index", temp.get("index"));
            newLink.put("serial", temp.get("serial"));
            newLink.put("pressure_type", temp.get("pressure_type"));
            newLink.put("set_point", temp.get("set_point"));
            newLink.put("center_set_point", temp.get("center_set_point"));
            newLink.put("end_set_point", temp.get("end_set_point"));
            newLink.put("suction_set_point", temp.get("suction_set_point"));

            result.add(newLink);
        }

        return result;
    }

    /**
     * Inserts or replaces a link by its index key, which must hold an Integer or the cast throws.
     * Every existing link with the same index is replaced. A new index is placed before the first
     * link with a larger index: adding 4 to indexes 1, 3 and 5 gives 1, 3, 4, 5, and adding 7
     * appends it at the end.
     */
    public void addIrrigationLink(HashMap<String,Object> tempIrrigationLink) {
        int theIndex = (Integer) tempIrrigationLink.get("index");
        boolean replaced = false;
        for (int i = 0; i < irrigationLinks.size(); i++) {
            int testIndex = (Integer) irrigationLinks.get(i).get("index");
            if (testIndex == theIndex) {
                irrigationLinks.set(i, tempIrrigationLink);
                replaced = true;
            }
        }

        if (!replaced) {
            for (int i = 0; i < irrigationLinks.size(); i++) {
                int testIndex = (Integer) irrigationLinks.get(i).get("index");
                if (testIndex > theIndex) {
                    irrigationLinks.add(i, tempIrrigationLink);
                    return;
                }
            }

            irrigationLinks.add(tempIrrigationLink);
        }
    }

    /**
     * Maps the operation state text, compared whole and ignoring case, to off, low or high;
     * anything else, including an empty string, is nominal.
     */
    public RenraRenApplication.pumpPressureStatus getNominalStatus() {
        RenraRenApplication.pumpPressureStatus result = RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_NOMINAL;

        if (operationStateString.toLowerCase().equals("off")) {
            result = RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_OFF;
        } else if (operationStateString.toLowerCase().equals("low")) {
            result = RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_LOW;
        } else if (operationStateString.toLowerCase().equals("high")) {
            result = RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_HIGH;
        }

        return result;
    }

    /**
     * Starts from the nominal status and overrides it. Any entry in faults gives the fault status;
     * otherwise, state text that merely contains "off" gives off. So "Off" with one fault shows
     * fault, and a longer state containing "off" shows off although getNominalStatus calls it
     * nominal.
     */
    public RenraRenApplication.pumpPressureStatus getDisplayStatus() {
        RenraRenApplication.pumpPressureStatus result = getNominalStatus();

        if (faults.size() > 0) {
            result = RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_FAULT;
        } else if (operationStateString.toLowerCase(Locale.US).contains("off")) {
            result = RenraRenApplication.pumpPressureStatus.PUMP_PRESSURE_OFF;
        }

        return result;
    }

    /**
     * Returns the localized label for each status, falling back to the ok text.
     */
    public String getPumpPressureStatusString(RenraRenApplication.pumpPressureStatus status) {
        String result = context.getString(R.string.ok);
        switch (status) {
            case PUMP_PRESSURE_NOMINAL:
                result = context.getString(R.string.ok);
                break;
            case PUMP_PRESSURE_LOW:
                result = context.getString(R.string.low_title);
                break;
            case PUMP_PRESSURE_HIGH:
                result = context.getString(R.string.high_title);
                break;
            case PUMP_PRESSURE_OFF:
                result = context.getString(R.string.off);
                break;
            case PUMP_PRESSURE_FAULT:
                result = context.getString(R.string.fault);
                break;
        }
        return result;
    }

    /**
     * Builds the glance list in a fixed order: discharge pressure, set point, one speed item per
     * pump, then enabled relays 3 to 5 when the unit has extra relays, then the base class items.
     * Image entries carry drawable resource ids written as decimal text. Relay items use a color
     * key, green for on and red for off, instead of an image.
     */
    @Override
    public ArrayList<HashMap<String,String>> getGlanceViewSensorData() {
        ArrayList<HashMap<String,String>> result = new ArrayList<HashMap<String,String>>();

        //discharge pressure
        String dischargePressureString = getPressureString(RenraRenApplication.convertPressureForCurrentUnitSystem(dischargePressure, shouldDisplayMetricUnits()));
        String pressureImageName = String.valueOf(R.drawable.pressure);

        HashMap<String,String> dischargePressureItem = new HashMap<String,String>();
        dischargePressureItem.put("image",pressureImageName);
        dischargePressureItem.put("text",dischargePressureString);
        result.add(dischargePressureItem);

        //set point
        String setPointString = getPressureString(RenraRenApplication.convertPressureForCurrentUnitSystem(setPointPressure, shouldDisplayMetricUnits()));
        String setPointImageName = String.valueOf(R.drawable.setpoint);

        HashMap<String,String> setPointItem = new HashMap<String,String>();
        setPointItem.put("image",setPointImageName);
        setPointItem.put("text",setPointString);
        result.add(setPointItem);

        //pump speed
        for (int i=0;i<pumps.size();i++) {
            Pump pump = pumps.get(i);

            // Speed is truncated toward zero, so 72.9 shows as 72%.
            String pumpSpeedString = String.valueOf((int)(pump.getSpeed())) + "%";
            String pumpRunningImageName = String.valueOf(pump.getRunning()?
                    R.drawable.pump_on_small : R.drawable.pump_off_small);

            HashMap<String,String> pumpSpeedItem = new HashMap<String,String>();
            pumpSpeedItem.put("image",pumpRunningImageName);
            pumpSpeedItem.put("text",pumpSpeedString);
            result.add(pumpSpeedItem);
        }

        //relays 3, 4 and 5 (if applicable)
        if (hasExtraRelays) {
            if (!relay3.disabledFlag) {
                String relay3Color = relay3.state?"green":"red";

                HashMap<String,String> relay3Item = new HashMap<String,String>();
                relay3Item.put("color", relay3Color);
                relay3Item.put("text", relay3.alias);
                result.add(relay3Item);
            }
            if (!relay4.disabledFlag) {
                String relay4Color = relay4.state?"green":"red";

                HashMap<String,String> relay4Item = new HashMap<String,String>();
                relay4Item.put("color", relay4Color);
                relay4Item.put("text", relay4.alias);
                result.add(relay4Item);
            }
            if (!relay5.disabledFlag) {
                String relay5Color = relay5.state?"green":"red";

                HashMap<String,String> relay5Item = new HashMap<String,String>();
                relay5Item.put("color", relay5Color);
                relay5Item.put("text", relay5.alias);
                result.add(relay5Item);
            }
        }

        ArrayList<HashMap<String,String>> superMetrics = super.getGlanceViewSensorData();
        for (int i=0;i<superMetrics.size();i++) {
            result.add(superMetrics.get(i));
        }

        return result;
    }

    /**
     * Maps the water input switch flag to text: true is the open title and false the closed title.
     */
    public String getInputSwitchString(boolean input) {
        String titleString = "";
        if(input) titleString = context.getString(R.string.open_title);
        else titleString = context.getString(R.string.closed_title);
        return titleString;
    }

    @Override
    public String getServiceLevelString() {
        return service.toString(context);
    }

    /**
     * Returns a blank link with the lowest free index, starting at 1. The highest index is found
     * first, then the numbers below it are checked in order. With indexes 1, 2 and 4 the result is
     * 3; with 1, 2 and 3 it is 4; with no links it is 1. The link is not added to the list;
     * addIrrigationLink does that.
     */
    public HashMap<String,Object> getNextIrrigationLink() {
        int maxIndex = 0;
        for (int i=0;i<irrigationLinks.size();i++) {
            HashMap<String,Object> tempIrrigationLink = irrigationLinks.get(i);
            int index = (Integer)(tempIrrigationLink.get("index"));
            maxIndex = Math.max(index, maxIndex);
        }
        int theIndex = maxIndex+1;
        for (int possibleIndex=1;possibleIndex<maxIndex;possibleIndex++) {
            boolean testPositionFlag = false;
            for (int i=0;i<irrigationLinks.size();i++) {
                HashMap<String,Object> tempIrrigationLink = irrigationLinks.get(i);
                int index = (Integer)(tempIrrigationLink.get("index"));
                if (index == possibleIndex) testPositionFlag = true;
            }
            if (!testPositionFlag) {
                theIndex = possibleIndex;
                break;
            }
        }

        HashMap<String,Object> tempIrrigationLink = new HashMap<String, Object>();
        tempIrrigationLink.put("index",theIndex);
        tempIrrigationLink.put("serial","");
        tempIrrigationLink.put("pressure_type",0);
        tempIrrigationLink.put("center_set_point", 0.0);
        tempIrrigationLink.put("end_set_point", 0.0);
        tempIrrigationLink.put("suction_set_point", 0.0);
        tempIrrigationLink.put("set_point", 0.0);

        return tempIrrigationLink;
    }

    /**
     * Input in bar is converted to psi when metric display is on, so variance is always stored in
     * psi.
     */
    public void setVariance(double newValue) {
        if (shouldDisplayMetricUnits()) {
            newValue = RenraRenApplication.convertValue(newValue,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_BAR,RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI);
        }
        variance = newValue;
    }

    /**
     * Converts bar input to psi under metric display, so sendPendingCommands always sends the set
     * point in psi.
     */
    public void setSetPointPressure(double newValue) {
        if (shouldDisplayMetricUnits()) {
            newValue = RenraRenApplication.convertValue(newValue,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_BAR,RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI);
        }
        setPointPressure = newValue;
    }

    /**
     * Returns the stored Fahrenheit reading, converted to Celsius for metric display.
     */
    public double getTemperature() {
        double newValue = temperature;
        if (shouldDisplayMetricUnits()) {
            newValue = RenraRenApplication.convertValue(newValue,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT,RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS);
        }
        return newValue;
    }

    /**
     * Returns the stored gallons-per-minute flow, converted to cubic metres per hour for metric
     * display.
     */
    public double getFlowRate() {
        double newValue = flowRate;
        if (shouldDisplayMetricUnits()) {
            newValue = RenraRenApplication.convertValue(newValue,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM,RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
        }
        return newValue;
    }

    /**
     * Returns the stored level in inches, converted to centimetres for metric display.
     */
    public double getWaterLevel() {
        double newValue = waterLevel;
        if (shouldDisplayMetricUnits()) {
            newValue = RenraRenApplication.convertValue(newValue,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH,RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
        }
        return newValue;
    }

    /**
     * Title and value methods pair by row: row n here labels what getSystemValueForRow returns for
     * row n. Only row 0 exists, and any other row gives an empty string.
     */
    public String getSystemTitle(int row) {
        String result = "";
        switch (row) {
            case 0:
                result = context.getString(R.string.plc_ver_major);
                break;
        }
        return result;
    }

    /**
     * Rows 0 to 4 label the values returned by getFillModeValueForRow for the same rows; other
     * rows give an empty string.
     */
    public String getFillModeTitle(int row) {
        String result = "";
        switch (row) {
            case 0:
                result = context.getString(R.string.target);
                break;
            case 1:
                result = context.getString(R.string.max);
                break;
            case 2:
                result = context.getString(R.string.fill_mode_ramp_speed);
                break;
            case 3:
                result = context.getString(R.string.alarm_delay);
                break;
            case 4:
                result = context.getString(R.string.max_pumps);
                break;
        }
        return result;
    }

    /**
     * Rows 0 to 11 label the values returned by getOperationValueForRow for the same rows; other
     * rows give an empty string.
     */
    public String getOperationTitle(int row) {
        String result = "";
        switch (row) {
            case 0:
                result = context.getString(R.string.set_point_deadband);
                break;
            case 1:
                result = context.getString(R.string.set_point_shutdown_delay);
                break;
            case 2:
                result = context.getString(R.string.primary_pump_start_delay);
                break;
            case 3:
                result = context.getString(R.string.ramp_speed);
                break;
            case 4:
                result = context.getString(R.string.pid_gain);
                break;
            case 5:
                result = context.getString(R.string.start_deadband);
                break;
            case 6:
                result = context.getString(R.string.stop_deadband);
                break;
            case 7:
                result = context.getString(R.string.lag_pump_start_delay);
                break;
            case 8:
                result = context.getString(R.string.stop_delay);
                break;
            case 9:
                result = context.getString(R.string.vfd_start_delay);
                break;
            case 10:
                result = context.getString(R.string.vfd_min_speed);
                break;
            case 11:
                result = context.getString(R.string.vfd_decal_lag_start);
                break;
        }
        return result;
    }

    /**
     * Rows 0 to 11 label the values returned by getScalingValueForRow for the same rows; other
     * rows give an empty string.
     */
    public String getScalingTitle(int row) {
        String result = "";
        switch (row) {
            case 0:
                result = context.getString(R.string.max_supply);
                break;
            case 1:
                result = context.getString(R.string.min_supply);
                break;
            case 2:
                result = context.getString(R.string.max_discharge_pressure);
                break;
            case 3:
                result = context.getString(R.string.min_discharge_pressure);
                break;
            case 4:
                result = context.getString(R.string.max_water_level);
                break;
            case 5:
                result = context.getString(R.string.min_water_level);
                break;
            case 6:
                result = context.getString(R.string.max_flow_pvc);
                break;
            case 7:
                result = context.getString(R.string.min_flow_pvc);
                break;
            case 8:
                result = context.getString(R.string.max_temp);
                break;
            case 9:
                result = context.getString(R.string.min_temp);
                break;
            case 10:
                result = context.getString(R.string.max_station_draw);
                break;
            case 11:
                result = context.getString(R.string.min_station_draw);
                break;
        }
        return result;
    }

    /**
     * Rows 0 to 14 label the values returned by getAlarmParametersValueForRow for the same rows;
     * other rows give an empty string.
     */
    public String getAlarmParametersTitle(int row) {
        String result = "";
        switch (row) {
            case 0:
                result = context.getString(R.string.hihi_discharge_alarm);
                break;
            case 1:
                result = context.getString(R.string.hihi_discharge_delay);
                break;
            case 2:
                result = context.getString(R.string.hi_discharge_alarm);
                break;
            case 3:
                result = context.getString(R.string.hi_discharge_delay);
                break;
            case 4:
                result = context.getString(R.string.low_discharge_alarm);
                break;
            case 5:
                result = context.getString(R.string.low_discharge_delay);
                break;
            case 6:
                result = context.getString(R.string.low_discharge_start_delay);
                break;
            case 7:
                result = context.getString(R.string.low_supply_alarm);
                break;
            case 8:
                result = context.getString(R.string.low_supply_delay);
                break;
            case 9:
                result = context.getString(R.string.low_level);
                break;
            case 10:
                result = context.getString(R.string.low_level_delay);
                break;
            case 11:
                result = context.getString(R.string.over_temp_delay);
                break;
            case 12:
                result = context.getString(R.string.high_flow);
                break;
            case 13:
                result = context.getString(R.string.vfd_speed_deadband);
                break;
            case 14:
                result = context.getString(R.string.vfd_speed_delay);
                break;
        }
        return result;
    }

    /**
     * Joins the major and minor PLC version texts with a period, each defaulting to "0", and
     * formats the result as a one-decimal number, so major 3 and minor 2 give "3.2". Rows other
     * than 0 leave the second key name null.
     */
    public String getSystemValueForRow(int row) {
        String keyName1 = "";
        String keyName2 = null;

        boolean isNumber = false;
        boolean isInt = true;

        RenraRenApplication.englishUnitType eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
        RenraRenApplication.metricUnitType mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;

        switch (row) {
            case 0:
                keyName1 = "plc_ver_major";
                keyName2 = "plc_ver_minor";

                isNumber = true;
                isInt = false;
                break;
        }

        JSONObject systemInfoGroup = ParseTool.parseJSONObject(systemInfo,"system");

        String valueString = ParseTool.parseString(systemInfoGroup,keyName1,"0") + "." +
                ParseTool.parseString(systemInfoGroup,keyName2,"0");
        return getUnitInfoValueString(valueString,eUnit,mUnit,isNumber,isInt);
    }

    /**
     * Reads the fill_mode group. Rows 1 to 3 are parsed and rounded to whole numbers with hertz or
     * minute labels. Rows 0 and 4 keep the raw text, and row 0 is followed by the psi label with
     * no metric conversion.
     */
    public String getFillModeValueForRow(int row) {
        String keyName = "";

        boolean isNumber = false;
        boolean isInt = true;

        RenraRenApplication.englishUnitType eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
        RenraRenApplication.metricUnitType mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;

        switch (row) {
            case 0:
                keyName = "target";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 1:
                keyName = "max";
                isNumber = true;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_HERTZ;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_HERTZ;
                break;
            case 2:
                keyName = "ramp_speed";
                isNumber = true;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_HERTZ;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_HERTZ;
                break;
            case 3:
                keyName = "alarm_delay";
                isNumber = true;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_MINUTE;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_MINUTE;
                break;
            case 4:
                keyName = "max_pumps";
                break;
        }

        JSONObject systemInfoGroup = ParseTool.parseJSONObject(systemInfo,"fill_mode");

        String valueString = ParseTool.parseString(systemInfoGroup,keyName);
        return getUnitInfoValueString(valueString,eUnit,mUnit,isNumber,isInt);
    }


    /**
     * Reads the operation group, with a default of "0" for a missing key. Every listed row except
     * 4 is parsed and rounded to a whole number, and psi rows switch to bar for metric display.
     * Row 4 and any unknown row keep the raw text. A psi row holding 12.6 shows as 13 followed by
     * the psi label when metric display is off.
     */
    public String getOperationValueForRow(int row) {
        String keyName = "";

        boolean isNumber = true;
        boolean isInt = true;

        RenraRenApplication.englishUnitType eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
        RenraRenApplication.metricUnitType mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;

        switch (row) {
            case 0:
                keyName = "set_point_deadband";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 1:
                keyName = "set_point_shutdown_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_MINUTE;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_MINUTE;
                break;
            case 2:
                keyName = "primary_pump_start_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_SECOND;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_SECOND;
                break;
            case 3:
                keyName = "ramp_speed";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 4:
                keyName = "pid_gain";
                isNumber = false;
                break;
            case 5:
                keyName = "start_deadband";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 6:
                keyName = "stop_deadband";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 7:
                keyName = "lag_pump_start_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_SECOND;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_SECOND;
                break;
            case 8:
                keyName = "stop_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_SECOND;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_SECOND;
                break;
            case 9:
                keyName = "vfd_start_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_MINUTE;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_MINUTE;
                break;
            case 10:
                keyName = "vfd_min_speed";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_HERTZ;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_HERTZ;
                break;
            case 11:
                keyName = "vfd_decal_lag_start";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_SECOND;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_SECOND;
                break;
            default:
                isNumber = false;
                break;
        }

        JSONObject systemInfoGroup = ParseTool.parseJSONObject(systemInfo,"operation");

        String valueString = ParseTool.parseString(systemInfoGroup,keyName,"0");
        return getUnitInfoValueString(valueString,eUnit,mUnit,isNumber,isInt);
    }

    /**
     * Reads the scaling group. Pressure rows 0 to 3 round to whole numbers. Level, temperature and
     * station-draw rows keep one decimal, so 1234.56 shows as "1,234.6" in a US locale. Flow rows
     * 6 and 7 keep the raw text with the gallons-per-minute label.
     */
    public String getScalingValueForRow(int row) {
        String keyName = "";

        boolean isNumber = true;
        boolean isInt = true;

        RenraRenApplication.englishUnitType eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
        RenraRenApplication.metricUnitType mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;

        switch (row) {
            case 0:
                keyName = "max_supply";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 1:
                keyName = "min_supply";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 2:
                keyName = "max_discharge_pressure";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 3:
                keyName = "min_discharge_pressure";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 4:
                keyName = "max_water_level";
                isInt = false;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER;
                break;
            case 5:
                keyName = "min_water_level";
                isInt = false;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER;
                break;
            case 6:
                keyName = "max_flow";
                isNumber = false;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE;
                break;
            case 7:
                keyName = "min_flow";
                isNumber = false;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE;
                break;
            case 8:
                keyName = "max_temp";
                isInt = false;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS;
                break;
            case 9:
                keyName = "min_temp";
                isInt = false;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS;
                break;
            case 10:
                keyName = "max_station_draw";
                isInt = false;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_AMPERE;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_AMPERE;
                break;
            case 11:
                keyName = "min_station_draw";
                isInt = false;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_AMPERE;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_AMPERE;
                break;
            default:
                isNumber = false;
                break;
        }

        JSONObject systemInfoGroup = ParseTool.parseJSONObject(systemInfo,"scaling");

        String valueString = ParseTool.parseString(systemInfoGroup,keyName);
        return getUnitInfoValueString(valueString,eUnit,mUnit,isNumber,isInt);
    }

    /**
     * Reads the alarms group. Only row 9, the level row, is parsed, shown with one decimal and
     * switched to millimetres for metric display. Every other row keeps the server text followed
     * by its English unit label, whatever the display setting.
     */
    public String getAlarmParametersValueForRow(int row) {
        String keyName = "";

        boolean isNumber = false;
        boolean isInt = true;

        RenraRenApplication.englishUnitType eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
        RenraRenApplication.metricUnitType mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;

        switch (row) {
            case 0:
                keyName = "hihi_discharge_alarm";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 1:
                keyName = "hihi_discharge_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_SECOND;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_SECOND;
                break;
            case 2:
                keyName = "hi_discharge_alarm";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 3:
                keyName = "hi_discharge_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_SECOND;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_SECOND;
                break;
            case 4:
                keyName = "low_discharge_alarm";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 5:
                keyName = "low_discharge_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_SECOND;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_SECOND;
                break;
            case 6:
                keyName = "low_discharge_start_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_MINUTE;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_MINUTE;
                break;
            case 7:
                keyName = "low_supply_alarm";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
                break;
            case 8:
                keyName = "low_supply_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_SECOND;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_SECOND;
                break;
            case 9:
                keyName = "low_level";
                isNumber = true;
                isInt = false;

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER;
                break;
            case 10:
                keyName = "low_level_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_SECOND;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_SECOND;
                break;
            case 11:
                keyName = "over_temp_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_SECOND;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_SECOND;
                break;
            case 12:
                keyName = "high_flow";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE;
                break;
            case 13:
                keyName = "vfd_speed_deadband";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_HERTZ;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_HERTZ;
                break;
            case 14:
                keyName = "vfd_speed_delay";

                eUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_SECOND;
                mUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_SECOND;
                break;
        }

        JSONObject systemInfoGroup = ParseTool.parseJSONObject(systemInfo,"alarms");

        String valueString = ParseTool.parseString(systemInfoGroup,keyName);
        return getUnitInfoValueString(valueString,eUnit,mUnit,isNumber,isInt);
    }

    /**
     * Turns raw text into display text followed by a unit label. When isNumber is false, the text
     * is kept as is and the English label is used. When it is true, the text is parsed, converted
     * to the metric unit if eUnit is not NONE and metric display is on, then rounded or formatted.
     * With isInt, 12.6 gives "13"; without it, 1234.56 gives "1,234.6" in a US locale.
     */
    public String getUnitInfoValueString(
            String valueString, RenraRenApplication.englishUnitType eUnit,
            RenraRenApplication.metricUnitType mUnit, boolean isNumber, boolean isInt) {
        // Built without explicit symbols, so the grouping and decimal separators follow the
        // default locale, unlike the US-fixed command format in sendPendingCommands.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");

        String result = eUnit.toString(context);
        if (isNumber) {
            // Text that is not a number, such as a value missing or asked for before the PLC info
            // has arrived, shows as 0.
            double value = 0;
            try {
                value = Double.parseDouble(valueString);
            } catch (NumberFormatException | NullPointerException e) {
            }
            // A value with no English unit is never converted, even for metric display, and keeps
            // the English label.
            if (eUnit != RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE &&
                    shouldDisplayMetricUnits()) {
                result = mUnit.toString(context);
                value = RenraRenApplication.convertValue(value, eUnit, mUnit);
            }
            if (isInt) {
                // Math.round rounds halves up, so 2.5 shows as 3.
                valueString = Integer.toString((int)Math.round(value));
            } else {
                valueString = decimalFormat.format(value);
            }
        }

        result = valueString + result;

        return result;
    }

}
