package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Color;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends TrackerSP with two auxiliary relay table sets, their active table numbers, and flags for
 * cruise control and relay control.
 */
public class CommanderVP extends TrackerSP {
    public int activeAuxRelay1Table;
    public int activeAuxRelay2Table;
    public AuxRelayTable[] auxRelay1Tables;
    public AuxRelayTable[] auxRelay2Tables;
    public boolean hasAuxRelay1Control;
    public boolean hasAuxRelay2Control;
    public boolean hasCruiseControl;

    @Override
    public SpeedTable assignNewAPISpeedTable(JSONObject theJSONArray, boolean active) {
        if (speedTables == null) {
            initNewAPISpeedTables();
        }

        int tableNumber = ParseTool.parseInt(theJSONArray, context.getString(R.string.kTableNumber));
        if (! hasVRIisGrid && tableNumber == 0)
            return null;

        int numEntries = ParseTool.parseInt(theJSONArray, context.getString(R.string.kTableSize));
        // A size of 0 means the size was not given. Zone-range tables then try the kSize key, and
        // other tables use the default speed table size.
        if (numEntries == 0) {
            if (((hasZoneVRI || hasVRIis) && tableNumber <= 5) || (hasVRIisGrid && tableNumber <= 9))
                numEntries = ParseTool.parseInt(theJSONArray, context.getString(R.string.kSize), getSpeedTableSize());
            else
                numEntries = getSpeedTableSize();
        }

        SpeedTable currentTable = new SpeedTable(context, numEntries, tableNumber);
        // This zone-range test is repeated at the base-rate and type checks below, and all copies
        // must agree. The range is tables up to 5 for zone VRI or VRIis, and up to 9 for the grid.
        if (((hasZoneVRI || hasVRIis) && tableNumber <= 5) || (hasVRIisGrid && tableNumber <= 9))
            currentTable = new ZoneVRITable(context, numEntries, tableNumber);

        // Plain zone VRI tables do not read panel or command flags, so those keep their
        // ZoneVRITable defaults.
        if ((currentTable instanceof ZoneVRITable) && (hasVRIis || hasVRIisGrid)) {
            ZoneVRITable zoneVRITable = (ZoneVRITable) currentTable;
            zoneVRITable.stateFlag = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kStateFlag));
            zoneVRITable.runningFlag = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kRunningFlag));
            zoneVRITable.panel = ParseTool.parseString(theJSONArray, context.getString(R.string.kPanelID));
            zoneVRITable.canSend = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kSend));
            zoneVRITable.canEnable = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kEnable));
            zoneVRITable.canDisable = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kDisable));
            zoneVRITable.canDelete = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kDelete));
            zoneVRITable.canSendThenEnable = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kSendThenEnable));
        }

        int tempDirection = ParseTool.parseInt(theJSONArray, context.getString(R.string.kDirection));
        currentTable.direction = RenraRenApplication.directionStatus.setStatus(tempDirection);

        if(lateral == RenraRenApplication.lateralType.CIRCLE)
            currentTable.hasFractionalAngles = true;

        // A single-entry grid table 6 is renumbered to 11, which changes the active slot and the
        // later zone checks. It was already created as a ZoneVRITable, but with number 11 it is
        // neither forced to a base rate nor typed as zone VRI.
        if (hasVRIisGrid && (tableNumber == 6 || tableNumber == 12) && numEntries == 1) {
        if (tableNumber == 6) {
            tableNumber = 11;
            currentTable.index = tableNumber;
        } else if (tableNumber == 12) {
            tableNumber = 12;
            currentTable.index = tableNumber;
            }
        }

        if (active) {
            boolean currentTableReset = true;
            if (hasDirectionalSpeedControl) {
                if (currentTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    activeFwdSpeedTable = tableNumber;
                } else if (currentTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    // Without the grid, an active reverse table 6 or 7 is filed as 8, and its
                    // index is changed too. With the grid, reverse table 12 is filed as 13.
                    if (!hasVRIisGrid && (tableNumber == 6 || tableNumber == 7)) {
                        activeRevSpeedTable = 8;
                        currentTable.index = 8;
                    } else if (hasVRIisGrid && tableNumber == 12) {
                        activeRevSpeedTable = 13;
                        currentTable.index = 13;
                    } else {
                        activeRevSpeedTable = tableNumber;
                        currentTable.index = tableNumber;
                    }
                } else if (dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    currentTableReset = (activeFwdSpeedTable == 0);
                    if (!currentTableReset)
                        activeRevSpeedTable = tableNumber;
                } else if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    currentTableReset = (activeRevSpeedTable == 0);
                    if (!currentTableReset)
                        activeFwdSpeedTable = tableNumber;
                }
            }

            // This is skipped only in the no-direction case when the matching slot is already set.
            // Forward and reverse tables also set activeSpeedTable.
            if (currentTableReset)
                activeSpeedTable = tableNumber;
        }

        // Only a kBase value of exactly 1 turns on the base rate. Zone-range tables always have
        // one.
        currentTable.hasBaseRate = (ParseTool.parseInt(theJSONArray, context.getString(R.string.kBase)) == 1)?true:false;
        if (((hasZoneVRI || hasVRIis) && tableNumber <= 5) || (hasVRIisGrid && tableNumber <= 9))
            currentTable.hasBaseRate = true;

        if (currentTable.hasBaseRate) {
            currentTable.currentBaseRate = ParseTool.parseDouble(theJSONArray, context.getString(R.string.kBaseInches));
            if (((hasZoneVRI || hasVRIis) && tableNumber <= 5) || (hasVRIisGrid && tableNumber <= 9))
                currentTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI;
            else
                currentTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
        } else {
            currentTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
        }

        JSONArray speedJSONTable = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kTable));
        // This placeholder keeps zoneVRITable non-null for non-zone tables. The cast holds because
        // renumbering only raises tableNumber, so a table typed zone VRI was also created as a
        // ZoneVRITable.
        ZoneVRITable zoneVRITable = new ZoneVRITable(context, currentTable.numEntries, currentTable.index);
        if (currentTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
            zoneVRITable = (ZoneVRITable) currentTable;
        }

        if (!theJSONArray.isNull(context.getString(R.string.kTable))) {
            // Only the first numEntries JSON entries are read. Array slots beyond the JSON length
            // keep their defaults, and an entry that fails to parse is skipped without affecting
            // the others.
            for (int index = 0; index < numEntries; index++) {
                if (index < speedJSONTable.length()) {
                    try {
                        JSONObject jsonObject = (JSONObject) speedJSONTable.get(index);
                        double start = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStartPrefix));
                        double stop = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStopPrefix));
                        double base = ParseTool.parseDouble(jsonObject, context.getString(R.string.kBase));
                        double value = ParseTool.parseDouble(jsonObject, context.getString(R.string.kDepth));
                        double speed = ParseTool.parseDouble(jsonObject, context.getString(R.string.kSpeed));

                        currentTable.starts[index] = start;
                        currentTable.stops[index] = stop;
                        currentTable.bases[index] = base;

                        if (currentTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
                            double startDistance = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStartDistance));
                            double stopDistance = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStopDistance));

                            zoneVRITable.startDistances[index] = startDistance;
                            zoneVRITable.stopDistances[index] = stopDistance;
                        } else {
                            // For index 7 the depth value is a speed and the rate is derived from
                            // it. The index reflects the reverse remapping above, so an active
                            // reverse table 7 is filed as 8 and read as a rate.
                            if (currentTable.index == 7) {
                                currentTable.speeds[index] = value;
                                currentTable.rates[index] = getRateForSpeed(currentTable.speeds[index]);
                            } else {
                                currentTable.rates[index] = value;

                                // A missing or non-positive speed is derived from the rate.
                                if (speed > 0)
                                    currentTable.speeds[index] = speed;
                                else
                                    currentTable.speeds[index] = getSpeedForRate(currentTable.rates[index]);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            if (currentTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
                if(!theJSONArray.isNull(context.getString(R.string.kColors))) {
                    JSONArray jsonArray = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kColors));
                    if (jsonArray != null) {
                        int[] tempColors = new int[jsonArray.length()];
                        for (int index = 0; index < jsonArray.length(); index++) {
                            try {
                                String temp = jsonArray.getString(index);
                                // A missing color string gets a fixed fallback. A string that
                                // Color.parseColor rejects becomes 0.
                                if (temp == null)
                                    temp = "00000000";
                                temp = "#" + temp;
                                try {
                                    tempColors[index] = Color.parseColor(temp);
                                } catch (IllegalArgumentException impossibleArgument) {
                                    tempColors[index] = 0;
                                }
                            } catch (JSONException e) {
                            }
                        }

                        // Each entry's base value is truncated and used as an index into the
                        // palette. For example, bases[2] = 3.7 with five colors gives colors[2] =
                        // tempColors[3]. Indexes at or past the palette length leave the color
                        // unchanged.
                        for (int colorIndex = 0; colorIndex < zoneVRITable.bases.length; colorIndex++) {
                            int num = (int)zoneVRITable.bases[colorIndex];
                            if (num < tempColors.length)
                                zoneVRITable.colors[colorIndex] = tempColors[num];
                        }
                    }
                }
            }
        }

        currentTable.name = ParseTool.parseString(theJSONArray, context.getString(R.string.kName), currentTable.name);
        // When kName is null, the name is taken from the kTableCmdAbility key instead.
        if (theJSONArray.isNull(context.getString(R.string.kName)))
            currentTable.name = ParseTool.parseString(theJSONArray, context.getString(R.string.kTableCmdAbility), currentTable.name);
        updateSpeedTableArray(currentTable);

        // A table that is not active becomes the application's current table.
        if (!active) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = currentTable;
        }

        return currentTable;
    }

    /**
     * Builds one auxiliary relay table and stores it under its relay number. The relay number
     * defaults to 1.
     */
    public void assignNewAPIAuxTable(JSONObject theJSONArray, boolean active) {
        int auxNumber = ParseTool.parseInt(theJSONArray, context.getString(R.string.kAuxNumber), 1);

        boolean reInit = false;
        // Any relay number other than 2 is treated as relay 1 for initialising, the active slot
        // and the type. At the final store, however, only 1 and 2 are kept.
        switch (auxNumber) {
            case 2:
                reInit = (auxRelay2Tables == null);
                break;
            case 1:
            default:
                reInit = (auxRelay1Tables == null);
        }
        if (reInit) {
            initNewAPIAuxRelayTables(auxNumber);
        }

        int tableNumber = ParseTool.parseInt(theJSONArray, context.getString(R.string.kTableNumber));
        // Table 0 is ignored, just as in speed tables without the grid.
        if (tableNumber == 0)
            return;

        int numEntries = ParseTool.parseInt(theJSONArray, context.getString(R.string.kTableSize));
        if (numEntries == 0)
            numEntries = RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE;

        AuxRelayTable auxRelayTable = new AuxRelayTable(context, numEntries, tableNumber);

        if (active) {
            switch (auxNumber) {
                case 2:
                    activeAuxRelay2Table = tableNumber;
                    break;
                case 1:
                    activeAuxRelay1Table = tableNumber;
                    break;
                default:
                    activeAuxRelay1Table = tableNumber;
                    break;
            }
        }

        switch (auxNumber) {
            case 2:
                auxRelayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
                break;
            case 1:
                auxRelayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
                break;
            default:
                auxRelayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
                break;
        }

        if(lateral == RenraRenApplication.lateralType.CIRCLE)
            auxRelayTable.hasFractionalAngles = true;

        JSONArray auxRelayJSONtable = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kTable));
        // Without a table array the method returns before naming, storing or setting the current
        // table.
        if (auxRelayJSONtable == null)
            return;

        for (int index = 0; index < numEntries; index++) {
            if (index < auxRelayJSONtable.length()) {
                try {
                    JSONObject jsonArray = (JSONObject)auxRelayJSONtable.get(index);
                    double start = ParseTool.parseDouble(jsonArray, context.getString(R.string.kStartPrefix));
                    double stop = ParseTool.parseDouble(jsonArray, context.getString(R.string.kStopPrefix));

                    auxRelayTable.starts[index] = start;
                    auxRelayTable.stops[index] = stop;
                } catch (JSONException e) {
                }
            }
        }

        // The name is applied only when the table reports that its name can be edited.
        if(auxRelayTable.canEditName()) {
            auxRelayTable.name = ParseTool.parseString(theJSONArray, context.getString(R.string.kName), auxRelayTable.name);
        }

        switch (auxNumber) {
            case 2:
                updateAuxRelay2Tables(auxRelayTable);
                break;
            case 1:
                updateAuxRelay1Tables(auxRelayTable);
                break;
            default:
                break;
        }

        if (!active) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = auxRelayTable;
        }
    }

    @Override
    public void assignNewAPIPermissions(JSONObject theJSONArray) {
        super.assignNewAPIPermissions(theJSONArray);
        hasCruiseControl = hasCommandForKey(context.getString(R.string.kCruiseControlCmdAbility), null);

        // Relay control counts as present if any one of always-on, always-off or table commands
        // exists for that relay.
        hasAuxRelay1Control = hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility))
                || hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility))
                || hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kTableCmdAbility));
        hasAuxRelay2Control = hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility))
                || hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility))
                || hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kTableCmdAbility));

        // These are cleared first so that a mode from an earlier permission set cannot carry over.
        hasZoneVRI = false;
        hasVRIis = false;
        hasVRIisGrid = false;

        hasVRIisGrid = hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kVRIisGridCmdAbility));
        if (!hasVRIisGrid) {
            hasVRIis = hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kVRIisCmdAbility));
            if (!hasVRIis) {
                hasZoneVRI = hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kZoneVRICmdAbility));
            }
        }

        // Directional speed control exists only when neither VRIis nor the grid is enabled. It
        // decides whether active tables are tracked per direction.
        hasDirectionalSpeedControl = !hasVRIis && !hasVRIisGrid;
    }

}
