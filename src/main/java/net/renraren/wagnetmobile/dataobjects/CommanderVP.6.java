package net.renraren.wagnetmobile.dataobjects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.renraren.wagnetmobile.R;

/**
 * Fills this tracker's sensors, linked CLs and command, fault and note lists from
 * tempFastReadingValues. Each field falls back to a default instead of failing on missing or
 * malformed entries.
 */
public class CommanderVP extends TrackerSP {

    @Override
    public void assignDigitalSensors() {
        // There is one sensor per input, and keys are 1-based, so index 0 reads "dig1sel", "dig1",
        // "dig1alias" and so on.
        digitalSensors = new DigitalSensor[numDigitalInputs];
        for (int i = 0; i < numDigitalInputs; i++) {
            String selectedTypeKey = "dig" + (i + 1) + "sel";
            String selectedTypeStr = getValueForSubstringKey(tempFastReadingValues, selectedTypeKey);
            Integer selectedTypeInt;
            try {
                // A missing or non-numeric selector becomes type 0.
                selectedTypeInt = Integer.parseInt(selectedTypeStr);
            } catch (NumberFormatException nfe) {
                selectedTypeInt = 0;
            }

            RenraRenApplication.digitalSensorType selectedType = assignDigitalSensorType(selectedTypeInt);
            DigitalSensor sensor;
            if (selectedType == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                sensor = new FlowMeter(context, i + 1);
            } else {
                sensor = new DigitalSensor(context, i + 1);
            }
            sensor.setType(selectedType);

            String currentValueKey = "dig" + (i + 1);
            String currentValue = getValueForSubstringKey(tempFastReadingValues, currentValueKey);
            // A missing or empty value becomes "0", so the splits below always have a first token.
            if ((currentValue == null) || (currentValue.equals(""))) {
                currentValue = "0";
            }

            if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_DAVIS_WIND_SPEED) {
                sensor.currentValues = new double[2];
                try {
                    // The wind value is space-separated, with token 3 as the gust and token 1 as
                    // the speed. For example, "x 5.2 y 9.1" gives gust 9.1 in slot 0 and speed 5.2
                    // in slot 1.
                    double currentWindGust = Double.parseDouble(currentValue.split(" ")[3]);
                    double currentWindSpeed= Double.parseDouble(currentValue.split(" ")[1]);
                    sensor.currentValues[0] = currentWindGust;
                    sensor.currentValues[1] = currentWindSpeed;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[0] = 0;
                    sensor.currentValues[1] = 0;
                }
            } else if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET) {
                // The slots are current, today and yesterday, in that order. Each one falls back
                // to 0 on its own.
                sensor.currentValues = new double[3];
                String currentRainKey = context.getString(R.string.kVPCurrRain);
                String currentRainStr = getValueForSubstringKey(tempFastReadingValues, currentRainKey);
                try {
                    double currentRain = Double.parseDouble(currentRainStr);
                    sensor.currentValues[0] = currentRain;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[0] = 0;
                }

                String todayRainKey = context.getString(R.string.kVPDayRain);
                String todayRainStr = getValueForSubstringKey(tempFastReadingValues, todayRainKey);
                try {
                    double todayRain = Double.parseDouble(todayRainStr);
                    sensor.currentValues[1] = todayRain;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[1] = 0;
                }

                String yesterdayRainKey = context.getString(R.string.kVPYtdRain);
                String yesterdayRainStr = getValueForSubstringKey(tempFastReadingValues, yesterdayRainKey);
                try {
                    double yesterdayRain = Double.parseDouble(yesterdayRainStr);
                    sensor.currentValues[2] = yesterdayRain;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[2] = 0;
                }
            } else if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE) {
                // Uses the same slot order as the rain gauge: current, today, yesterday.
                sensor.currentValues = new double[3];
                String currentETKey = context.getString(R.string.kCurrET);
                String currentETStr = getValueForSubstringKey(tempFastReadingValues, currentETKey);
                try {
                    double currentET = Double.parseDouble(currentETStr);
                    sensor.currentValues[0] = currentET;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[0] = 0;
                }

                String todayETKey = context.getString(R.string.kDayET);
                String todayETStr = getValueForSubstringKey(tempFastReadingValues, todayETKey);
                try {
                    double todayET = Double.parseDouble(todayETStr);
                    sensor.currentValues[1] = todayET;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[1] = 0;
                }

                String yesterdayETKey = context.getString(R.string.kYTDET);
                String yesterdayETStr = getValueForSubstringKey(tempFastReadingValues, yesterdayETKey);
                try {
                    double yesterdayET = Double.parseDouble(yesterdayETStr);
                    sensor.currentValues[2] = yesterdayET;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[2] = 0;
                }
            } else if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                FlowMeter meter = (FlowMeter) sensor;
                String currentFlowKey = context.getString(R.string.kVPGpm);
                String currentFlowStr = getValueForSubstringKey(tempFastReadingValues, currentFlowKey);
                try {
                    double currentFlow = Double.parseDouble(currentFlowStr);
                    // This writes into the currentValues array created with the meter; no new
                    // array is made here.
                    sensor.currentValues[0] = currentFlow;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[0] = 0;
                }

                String flowTypeKey = "dig" + (i + 1) + "m";
                String flowTypeStr = getValueForSubstringKey(tempFastReadingValues, flowTypeKey);

                if (flowTypeStr != null) {
                    try {
                        RenraRenApplication.flowMeterType flowType = meter.assignFlowMeterType(Integer.parseInt(flowTypeStr));
                        meter.setFlowMeterType(flowType);
                    } catch (NumberFormatException ignored) { }
                }

                String optionalValueKey = "dig" + (i + 1) + "v";
                String optionalValueStr = getValueForSubstringKey(tempFastReadingValues, optionalValueKey);
                if (optionalValueStr != null) {
                    if (meter.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) {
                        // McCrometer values come as "K,LF". For example, "120,3" stores 120 and 3,
                        // and "120" stores only K. If LF fails to parse, the K already stored
                        // stays.
                        String[] optionalValueSplit = optionalValueStr.split(",");
                        try {
                            int K = Integer.parseInt(optionalValueSplit[0]);
                            meter.optionalValues[0] = K;

                            if (optionalValueSplit.length > 1) {
                                int LF = Integer.parseInt(optionalValueSplit[1]);
                                meter.optionalValues[1] = LF;
                            }
                        } catch (NumberFormatException ignored) { }
                    } else {
                        try {
                            double optionalValueDouble = Double.parseDouble(optionalValueStr);
                            meter.optionalValues[0] = optionalValueDouble;
                        } catch (NumberFormatException ignored) { }
                    }
                }
            } else {
                // Only the first space-separated token is the reading. For example, "12.5 3" gives
                // 12.5.
                String valueNoCpsOrTimestamp = currentValue.split(" ")[0];
                try {
                    double reading = Double.parseDouble(valueNoCpsOrTimestamp);
                    sensor.currentValues[0] = reading;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[0] = 0;
                }
            }

            // The flag is true only for the exact string "1". A missing value or anything else
            // means false.
            boolean useCPSUnits = false;
            String cpsKey = "dig" + (i + 1) + "cps";
            String cpsStr = getValueForSubstringKey(tempFastReadingValues, cpsKey);
            if (cpsStr != null) {
                if (cpsStr.equals("1")) {
                    useCPSUnits = true;
                }
            }

            // The CPS flag always takes the last slot of optionalValues. Any slots written above,
            // such as the flow meter's K and LF at 0 and 1, must stay below this index or this
            // line overwrites them.
            int cpsIndex = sensor.optionalValues.length - 1;
            sensor.optionalValues[cpsIndex] = useCPSUnits;

            String aliasKey = "dig" + (i + 1) + "alias";
            String aliasStr = getValueForSubstringKey(tempFastReadingValues, aliasKey);

            // Without an alias, the sensor is named from the digital_title string plus its 1-based
            // number.
            if ((aliasStr == null) || (aliasStr.equals(""))) {
                aliasStr = context.getResources().getString(R.string.digital_title) + " " + (i + 1);
            }
            sensor.alias = aliasStr;

            digitalSensors[i] = sensor;
        }
    }

    @Override
    public void assignLinkedCLs() {
        String numLinkedCLsKey = context.getString(R.string.kNumLinkedCLs);
        String numLinkedCLsStr = getValueForSubstringKey(tempFastReadingValues, numLinkedCLsKey);
        // A missing or non-numeric count stays 0, so nothing is added.
        int numLinkedCLs = 0;

        try {
            numLinkedCLs = Integer.parseInt(numLinkedCLsStr);
        } catch (NumberFormatException ignored) { }

        for (int i = 0; i < numLinkedCLs; i++) {
            // Linked CL keys are 0-based with a ":i" suffix, unlike the 1-based digital input
            // keys.
            String serialKey = "serial:" + i;
            String serialStr = getValueForSubstringKey(tempFastReadingValues, serialKey);

            if (serialStr != null) {
                String aliasKey = "alias:" + i;
                String aliasStr = getValueForSubstringKey(tempFastReadingValues, aliasKey);

                // Index 0 holds the CL alias, which may be null. Every later element is a Relay.
                ArrayList items = new ArrayList();
                items.add(aliasStr);

                // Each linked CL has relays numbered 1 to 4.
                for (int j = 1; j <= 4; j++) {
                    String relayAliasKey = "r" + j + "alias:" + i;
                    String relayAliasStr = getValueForSubstringKey(tempFastReadingValues, relayAliasKey);

                    // A relay with no alias, or an empty one, is skipped entirely.
                    if (relayAliasStr != null && !relayAliasStr.equals("")) {
                        String relayDisableKey = "r" + j + "disable:" + i;
                        String relayDisableStr = getValueForSubstringKey(tempFastReadingValues, relayDisableKey);

                        String relayMomentaryKey = "r" + j + "mo:" + i;
                        String relayMomentaryStr = getValueForSubstringKey(tempFastReadingValues, relayMomentaryKey);

                        String relayTypeKey = "r" + j + "sel:" + i;
                        String relayTypeStr = getValueForSubstringKey(tempFastReadingValues, relayTypeKey);

                        // A missing or bad relay type becomes 0.
                        int relayType = 0;
                        try {
                            relayType = Integer.parseInt(relayTypeStr);
                        } catch (NumberFormatException | NullPointerException ignored) { }

                        Relay relay = new Relay();
                        relay.alias = relayAliasStr;
                        // Each flag is true only for the exact string "1".
                        relay.disabledFlag = relayDisableStr.equals("1");
                        relay.momentaryFlag = relayMomentaryStr.equals("1");
                        relay.commandType = RenraRenApplication.relayCommandType.assignRelayCommandType(relayType);
                        relay.relayNum = j;
                        relay.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;

                        items.add(relay);
                    }
                }
                // A CL is stored only if it has at least one relay; an alias alone is not enough.
                if (items.size() > 1)  {
                    linkedCLs.put(serialStr, items);
                }
            }
        }
    }

    @Override
    public void assignFiveCmds() {
        // The list is rebuilt on every call and holds at most five commands. Skipped slots close
        // up, so positions do not match the key index.
        fiveCmds = new ArrayList<>();

        // Locale.US keeps parsing independent of the device locale. The pattern uses a two-digit
        // year and a 24-hour clock, interpreted in this tracker's timezone.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        df.setTimeZone(timezone);

        for (int i = 0; i < 5; i++) {
            String commandKey = context.getString(R.string.kLastCmds) + ":" + context.getString(R.string.kCommandPrefix) + ":" + i;
            String timeKey = context.getString(R.string.kLastCmds) + ":time:" + i;
            String statusKey = context.getString(R.string.kLastCmds) + ":ack:" + i;

            String commandString = getValueForSubstringKey(tempFastReadingValues, commandKey);
            String timeString = getValueForSubstringKey(tempFastReadingValues, timeKey);
            String statusString = getValueForSubstringKey(tempFastReadingValues, statusKey);

            // Command, time and ack must all be present and non-empty, or the slot is skipped.
            if ((commandString != null) && (timeString != null) && (statusString != null) &&
                    !commandString.isEmpty() && !timeString.isEmpty() && !statusString.isEmpty()) {
                Command newCommand = new Command();
                newCommand.text = commandString;
                try {
                    // An unparseable time still adds the command, with time left at its default.
                    newCommand.time = df.parse(timeString);
                } catch (ParseException pe) { }
                newCommand.status = getCommandStatus(statusString);

                fiveCmds.add(newCommand);
            }
        }
    }

    public void assignTimedCmds() {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        df.setTimeZone(timezone);

        // The field is replaced before anything is parsed, so earlier timed commands are discarded
        // even when the count is missing.
        ArrayList timedCommandsFromReading = new ArrayList<>();
        timedCommands = timedCommandsFromReading;

        String numTimedCmdsKey = context.getString(R.string.kNumTimedCmds);
        String numTimedCmdsStr = getValueForSubstringKey(tempFastReadingValues, numTimedCmdsKey);
        int numTimedCmds = 0;

        try {
            numTimedCmds = Integer.parseInt(numTimedCmdsStr);
        } catch (NumberFormatException ignored) { }

        for (int i = 0; i < numTimedCmds; i++) {
            String commandKey = context.getString(R.string.kTimedCmds) + ":msg:" + i;
            String commandStr = getValueForSubstringKey(tempFastReadingValues, commandKey);

            if (commandStr != null) {
                TimedCommand timedCommand = new TimedCommand();

                String idKey = context.getString(R.string.kTimedCmds) + ":id:" + i;
                String cmdId = getValueForSubstringKey(tempFastReadingValues, idKey);
                int identifier = 0;
                try {
                    // A missing or non-numeric id becomes 0.
                    identifier = Integer.parseInt(cmdId);
                } catch (NumberFormatException nfe) { }

                String timeKey = context.getString(R.string.kTimedCmds) + ":time:" + i;
                String timeStr = getValueForSubstringKey(tempFastReadingValues, timeKey);

                String typeKey = context.getString(R.string.kTimedCmds) + ":type:" + i;
                String typeStr = getValueForSubstringKey(tempFastReadingValues, typeKey);

                // A non-numeric or missing type leaves frequency at the TimedCommand default. Any
                // number other than FREQUENCY_ALWAYS's value means FREQUENCY_ONCE.
                try {
                    int type = Integer.parseInt(typeStr);
                    if (type == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt()) {
                        timedCommand.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
                    } else {
                        timedCommand.frequency= RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
                    }
                } catch (NumberFormatException nfe) { }

                String daysKey = context.getString(R.string.kTimedCmds) + ":days:" + i;
                String daysStr = getValueForSubstringKey(tempFastReadingValues, daysKey);
                int days = 0;
                try {
                    days = Integer.parseInt(daysStr);
                } catch (NumberFormatException ignored) { }

                timedCommand.days = days;

                // Matching is case-sensitive, so only title case or upper case is seen and "start"
                // is not. Start is tested before Stop, so text holding both counts as a start
                // command. Text with neither adds nothing.
                if (commandStr.contains("Start") || commandStr.contains("START")) {    //can check by all upper and all lower
                    timedCommand.identifier = identifier;
                    timedCommand.type = RenraRenApplication.pendingCommandType.PC_START_NOW;
                    // FORWARD_DRY is the fallback when no direction or wetness word is found.
                    // Forward is tested before reverse, so text with both words counts as forward.
                    timedCommand.startSide = RenraRenApplication.startSideType.FORWARD_DRY;

                    boolean forward = false;
                    if (commandStr.contains("FWD") || commandStr.contains("Fwd") || commandStr.contains("FORWARD") || commandStr.contains("Forward")) {
                        forward = true;
                    }
                    boolean reverse = false;
                    if (commandStr.contains("REV") || commandStr.contains("Rev") || commandStr.contains("REVERSE") || commandStr.contains("Reverse")) {
                        reverse = true;
                    }
                    boolean dry = false;
                    if (commandStr.contains("DRY") || commandStr.contains("Dry")) {
                        dry = true;
                    }
                    boolean wet = false;
                    if (commandStr.contains("WET") || commandStr.contains("Wet")) {
                        wet = true;
                    }
                    if (forward && dry) {
                        timedCommand.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
                    } else if (reverse && dry) {
                        timedCommand.startSide = RenraRenApplication.startSideType.REVERSE_DRY;
                    } else if (forward && wet) {
                        timedCommand.startSide = RenraRenApplication.startSideType.FORWARD_WET;
                    } else if (reverse && wet) {
                        timedCommand.startSide = RenraRenApplication.startSideType.REVERSE_WET;
                    }

                    // A start command without a time is never added.
                    if (timeStr != null) {
                        try {
                            Date time = df.parse(timeStr);
                            timedCommand.time = time;
                            // Future times are kept as they are. A past time is kept only for
                            // FREQUENCY_ALWAYS, moved to its next execution time. A past one-time
                            // command is dropped. The comparison uses the device clock.
                            if (time.after(new Date())) {
                                timedCommands.add(timedCommand);
                            } else {
                                if (timedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                                    Date nextExecution = getNextExecutionTimeForCommand(timedCommand);
                                    timedCommand.time = nextExecution;
                                    timedCommands.add(timedCommand);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (commandStr.contains("Stop") || commandStr.contains("STOP")) {    //can check by all upper and all lower
                    timedCommand.identifier = identifier;
                    timedCommand.type = RenraRenApplication.pendingCommandType.PC_STOP_NOW;

                    // Unlike the start branch, there is no null check on the time here. A missing
                    // or unparseable time falls into a catch below, and the command is not added.
                    try {
                        Date executionTime = df.parse(timeStr);
                        if (executionTime.after(new Date())) {
                            // The time is stored only when it lies in the future. Otherwise the
                            // next execution time computed below is stored.
                            timedCommand.time = executionTime;
                            timedCommands.add(timedCommand);
                        } else {
                            if (timedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                                Date nextExecution = getNextExecutionTimeForCommand(timedCommand);
                                timedCommand.time = nextExecution;
                                timedCommands.add(timedCommand);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void assignActiveCmds() {
        // A missing or non-numeric count leaves the list empty. Entries without text are skipped.
        activeCmds = new ArrayList();
        String numActiveCmdsKey = context.getString(R.string.kNumActiveCmds);
        String numActiveCmdsStr = getValueForSubstringKey(tempFastReadingValues, numActiveCmdsKey);
        if (numActiveCmdsStr != null) {
            try {
                int numActiveCmds = Integer.parseInt(numActiveCmdsStr);
                for (int i = 0; i < numActiveCmds; i++) {

                    String activeCmdKey = context.getString(R.string.kActiveCmdPrefix) + ":" + context.getString(R.string.kCommandPrefix) + ":" + i;
                    String activeCmdStr = getValueForSubstringKey(tempFastReadingValues, activeCmdKey);

                    if (activeCmdStr != null) {
                        Command activeCmd = new Command();
                        activeCmd.text = activeCmdStr;
                        activeCmds.add(activeCmd);
                    }
                }
            } catch (NumberFormatException nfe) { }
        }
    }

    public void assignFaults() {
        // A missing or non-numeric count leaves the list empty. Missing fault entries are skipped.
        faults = new ArrayList<String>();
        String numFaultsKey = context.getString(R.string.kNumFaults);
        String numFaultsStr = getValueForSubstringKey(tempFastReadingValues, numFaultsKey);
        if (numFaultsStr != null) {
            try {
                int numFaults = Integer.parseInt(numFaultsStr);
                for (int i = 0; i < numFaults; i++) {
                    String faultKey = context.getString(R.string.kFault) + ":" + i;
                    String faultStr = getValueForSubstringKey(tempFastReadingValues, faultKey);
                    if (faultStr != null) {
                        faults.add(faultStr);
                    }
                }
            } catch (NumberFormatException nfe) { }
        }
    }

    public void assignNotes() {
        notes = new ArrayList();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        df.setTimeZone(timezone);
        String numNotesKey = context.getString(R.string.kNumNotes);
        String numNotesStr = getValueForSubstringKey(tempFastReadingValues, numNotesKey);
        if (numNotesStr != null) {
            // A non-numeric count stays 0, leaving the list empty.
            int numNotes = 0;
            try {
                numNotes = Integer.parseInt(numNotesStr);
            } catch (NumberFormatException nfe) { }
            for (int i = 0; i < numNotes; i++) {
                String textKey = "notes:" + context.getString(R.string.kBody) + ":" + i;
                String timeKey = "notes:" + context.getString(R.string.kTimestamp) + ":" + i;
                String nameKey = "notes:" + context.getString(R.string.kNoteby) + ":" + i;
                String textStr = getValueForSubstringKey(tempFastReadingValues, textKey);
                String timeStr = getValueForSubstringKey(tempFastReadingValues, timeKey);
                String nameStr = getValueForSubstringKey(tempFastReadingValues, nameKey);
                // A note needs both text and time, while the author name is optional. An
                // unparseable time still adds the note, with time left at its default.
                if ((textStr != null) && (timeStr != null)) {
                    Note note = new Note();
                    note.text = textStr;
                    try {
                        note.time = df.parse(timeStr);
                    } catch (ParseException pe) { }
                    if (nameStr != null) {
                        note.name = nameStr;
                    }
                    notes.add(note);
                }
            }
        }
    }
}
