package net.renraren.wagnetmobile.dataobjects;

import android.util.Base64;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;

/**
 * Loads pivot tables from a flat map of settings keyed by string. Each assign method builds a
 * fresh table and stores it in its own array. With updatingPreference true it records the table's
 * ID as the active one. Otherwise it makes that table the application's current table.
 */
public class CommanderVP extends TrackerSP {

    public int activeAuxRelay1Table;
    public int activeAuxRelay2Table;
    public int activeWideBoundaryTable;

	/**
	 * Reads, in order, the selection ID, the entry count, the direction, the base-rate flag and
	 * value, the per-entry values, and the name. The entry count must be settled before the table
	 * is built, because the loop indexes every array up to numEntries - 1.
	 */
	public void assignSpeedTable(HashMap<String, String> theXMLTree, boolean updatingPreference) {
		int i;
		SpeedTable tempTable;	// This is the table we're going to fill.

		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedSel));
        int theID = 0;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for bad text, so a
            // missing selection key also falls back to ID 0.
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        int numEntries = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;

		// now let's check if we have a standardized length.

        String theSize = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedSize));

        if (theSize != null) {
            try {
                numEntries = Integer.parseInt(theSize);
            } catch (NumberFormatException e) {
                numEntries = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
            }
        }
        // verify that what we got is between the allowable extremes
        if((numEntries < RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE) ||   (numEntries > RenraRenApplication.COMMANDER_VP_MAX_BIG_SPEED_TABLE_SIZE)) {
            numEntries = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
        }

        // The table is built with the final count so that starts, stops, bases, rates and speeds
        // can all be indexed by i below.
        tempTable = new SpeedTable(context, numEntries, theID);
		// And grab the optional stuff.


        String theDirection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedDir));
        int tempDirection;

        // A missing or non-numeric direction reaches setStatus as -1.
        tempDirection = -1;
        try {
            tempDirection = Integer.parseInt(theDirection);
        } catch (NumberFormatException e) {
            tempDirection = -1;
        }



        tempTable.direction = RenraRenApplication.directionStatus.setStatus(tempDirection);

        if (updatingPreference) {
            activeSpeedTable = theID;
            // Only forward and reverse tables update their own active slot. Any other direction
            // updates activeSpeedTable alone.
            if(tempTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                activeFwdSpeedTable = theID;
            } else if(tempTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                activeRevSpeedTable = theID;
            }
        }

		// Some tables have base rates, some don't.
		String theBaseBoolean = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedBase));
		// Only the exact string "1" turns the base rate on. Any other value, or a missing key,
		// turns it off.
		if ((theBaseBoolean != null) && (theBaseBoolean.equals("1"))) {
			tempTable.hasBaseRate = true;
		}
		else {
			tempTable.hasBaseRate = false;
		}

		// But if it's true, let's get the base rate itself.
		if (tempTable.hasBaseRate) {
			String baseRateToParse = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedBaserate));
			try {
				Double tempDouble = Double.parseDouble(baseRateToParse);
				tempTable.currentBaseRate = tempDouble;
			}
			catch (NumberFormatException e) {
				// Text that cannot be parsed as a base rate leaves the table with a base rate of
				// 0.0 instead of failing the whole load.
				tempTable.currentBaseRate = 0.0;
			}
		}

		// The table type follows the flag, not the parsed value, so a flagged table with a rate of
		// 0.0 is still PIVOT_TABLE_BASE_RATE.
		if (tempTable.hasBaseRate) {
			tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
		}
		else {
			tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
		}

		// Now we grab all the meat of the table itself.
		for (i = 0; i < numEntries; i++) {

			String startSuffixedKey = this.getContext().getString(R.string.kSpdTable)+":start:"+i;
			String stopSuffixedKey = this.getContext().getString(R.string.kSpdTable)+":stop:"+i;
			String baseSuffixedKey = this.getContext().getString(R.string.kSpdTable)+":base:"+i;
			// The depth column is keyed with the kDepth string in place of a fixed word. For i = 3
			// the keys take the form "<kSpdTable>:start:3" and "<kSpdTable>:<kDepth>:3".
			String rateSuffixedKey = this.getContext().getString(R.string.kSpdTable)+":"+ this.getContext().getString(R.string.kDepth)+":"+i;


			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);
			String theBaseStringToParse = this.getValueForSubstringKey(theXMLTree, baseSuffixedKey);
			String theRateStringToParse = this.getValueForSubstringKey(theXMLTree, rateSuffixedKey);
            // Missing entries are replaced with "0", so every null check below always passes. Each
            // array slot is therefore always written, either with the parsed value or with 0.0.
            String theTmpVal = "0";

			// Missing values count as zero.
			if (theStartStringToParse == null) {
                theStartStringToParse = theTmpVal;
            }
			if (theStopStringToParse == null) {
                theStopStringToParse = theTmpVal;
            }
			if (theBaseStringToParse == null) {
                theBaseStringToParse = theTmpVal;
            }
			if (theRateStringToParse == null) {
                theRateStringToParse = theTmpVal;
            }

			if (theStartStringToParse != null) {
				try {
                    tempTable.starts[i] = Double.parseDouble(theStartStringToParse);
                }
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
				try {
                 	tempTable.stops[i] = Double.parseDouble(theStopStringToParse);
				}
				catch (NumberFormatException e) {
					tempTable.stops[i] = 0.0;
				}
			}
			if (theBaseStringToParse != null) {
				try {
					Double tempDouble = Double.parseDouble(theBaseStringToParse);
					tempTable.bases[i] = tempDouble;
				}
				catch (NumberFormatException e) {
					tempTable.bases[i] = 0.0;
				}
			}
			if (theRateStringToParse != null) {
				try {
                    // Table 7 holds speeds; the others hold rates.
                    if(theID == 7) {
                        tempTable.speeds[i] = Double.parseDouble(theRateStringToParse);
                        tempTable.rates[i] = getRateForSpeed(tempTable.speeds[i]);
                    } else {
                        tempTable.rates[i] = Double.parseDouble(theRateStringToParse);
                        tempTable.speeds[i] = getSpeedForRate(tempTable.rates[i]);
                    }
				}
				catch (NumberFormatException e) {
					// If the column cannot be parsed, both rate and speed are zeroed so the pair
					// stays consistent.
					tempTable.rates[i] = 0.0;
                    tempTable.speeds[i] = 0.0;
				}
			}
		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		String theTableName = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedName)+":"+ theID);
		// The name key carries the table ID. A missing or empty name keeps whatever name the table
		// was built with.
		if ((theTableName != null) && (!theTableName.equals(""))) {
			// The decoded bytes are turned into a String with the platform default charset.
			tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
		}

		// Store it in the master array.
        this.updateSpeedTableArray(tempTable);
        if(!updatingPreference) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = tempTable;
        }
	}


	/**
	 * Endgun tables have a fixed size and no size key. Unlike the speed table, a missing start or
	 * stop leaves that slot as the constructor set it rather than forcing 0.0.
	 */
	public void assignEndgunTable(HashMap<String, String> theXMLTree, boolean updatingPreference) {
		int i;
		EndgunTable tempTable;	// This is the table we're going to fill.


		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEgSelection));
        int theID = 0;
        try {
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

        int numEntries = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        tempTable = new EndgunTable(context, numEntries, theID);

        // The active ID is recorded before the entries are parsed, so it is set even if the
        // table's data is partly bad.
        if (updatingPreference) {activeEndgunTable=theID;}

        tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;

		// Now we grab all the meat of the table itself.
		for (i = 0; i < numEntries; i++) {

			String startSuffixedKey = this.getContext().getString(R.string.kEgTable)+":start:"+i;
			String stopSuffixedKey = this.getContext().getString(R.string.kEgTable)+":stop:"+i;



			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);


			if (theStartStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStartStringToParse);
                    tempTable.starts[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
                try {
                    Double dblTemp=Double.parseDouble(theStopStringToParse);
                    tempTable.stops[i] = dblTemp;
                }
                catch (NumberFormatException e) {
                    tempTable.stops[i] = 0.0;
                }
			}

		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		if (tempTable.canEditName()) {
			String theTableName = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEgName)+":"+ theID);
			if ((theTableName != null) && (!theTableName.equals(""))) {
				tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
			}
		}

		// Store it in the master array.
		this.updateEndgunTableArray(tempTable);
        if(!updatingPreference)
            ((RenraRenApplication)(context.getApplicationContext())).currentTable=tempTable;


	}


	/**
	 * The wide boundary table is stored as an endgun table with type PIVOT_TABLE_ENDGUN_2. It is
	 * read from the kWb keys.
	 */
	public void assignWideBoundaryTable(HashMap<String, String> theXMLTree, boolean updatingPreference) {
		int i;
		EndgunTable tempTable;	// This is the table we're going to fill.


		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kWbSelection));
        int theID = 0;
        try {
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

        int numEntries = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        tempTable = new EndgunTable(context, numEntries, theID);

        if (updatingPreference) {
            activeWideBoundaryTable = theID;
            // On a CommanderVP the wide boundary also counts as the second endgun, so both active
            // IDs get the same value.
            if(isCommanderVP()) {
                activeEndgun2Table = theID;
            }
        }

        tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;

        // Now we grab all the meat of the table itself.
		for (i = 0; i < numEntries; i++) {

			String startSuffixedKey = this.getContext().getString(R.string.kWbTable)+":start:"+i;
			String stopSuffixedKey = this.getContext().getString(R.string.kWbTable)+":stop:"+i;



			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);


			if (theStartStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStartStringToParse);
                    tempTable.starts[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
                try {
                    Double dblTemp=Double.parseDouble(theStopStringToParse);
                    tempTable.stops[i] = dblTemp;
                }
                catch (NumberFormatException e) {
                    tempTable.stops[i] = 0.0;
                }
			}

		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		if (tempTable.canEditName()) {
			String theTableName = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kWbName)+":"+ theID);
			if ((theTableName != null) && (!theTableName.equals(""))) {
				tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
			}
		}

		// Store it in the master array.
		this.updateWideBoundaryTableArray(tempTable);
        if(!updatingPreference) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = tempTable;
        }

	}

	public void assignEndgun2Table(HashMap<String, String> theXMLTree, boolean updatingPreference) {

        // Endgun 2 has no keys of its own. It is loaded through the wide boundary keys and array.
        assignWideBoundaryTable(theXMLTree, updatingPreference);
	}

	/**
	 * Same pattern as the first endgun table, using the kEg3 keys, type PIVOT_TABLE_ENDGUN_3 and
	 * the endgun 3 array.
	 */
	public void assignEndgun3Table(HashMap<String, String> theXMLTree, boolean updatingPreference) {
		int i;
		EndgunTable tempTable;	// This is the table we're going to fill.


		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEg3Selection));
        int theID = 0;
        try {
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

        int numEntries = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        tempTable = new EndgunTable(context, numEntries, theID);

        if (updatingPreference) {
            activeEndgun3Table = theID;
        }

        tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;

		// Now we grab all the meat of the table itself.
		for (i = 0; i < numEntries; i++) {

			String startSuffixedKey = this.getContext().getString(R.string.kEg3Table)+":start:"+i;
			String stopSuffixedKey = this.getContext().getString(R.string.kEg3Table)+":stop:"+i;



			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);


			if (theStartStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStartStringToParse);
                    tempTable.starts[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStopStringToParse);
                    tempTable.stops[i] = dblTemp;
                }
                catch (NumberFormatException e) {
                    tempTable.stops[i] = 0.0;
                }
			}

		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		if (tempTable.canEditName()) {
			String theTableName = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEg3Name)+":"+ theID);
			if ((theTableName != null) && (!theTableName.equals(""))) {
				tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
			}
		}

		// Store it in the master array.
		this.updateEndgun3TableArray(tempTable);
        if(!updatingPreference) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = tempTable;
        }

	}


	/**
	 * Same pattern as the first endgun table, using the kEg4 keys, type PIVOT_TABLE_ENDGUN_4 and
	 * the endgun 4 array.
	 */
	public void assignEndgun4Table(HashMap<String, String> theXMLTree, boolean updatingPreference) {
		int i;
		EndgunTable tempTable;	// This is the table we're going to fill.

		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEg4Selection));
        int theID = 0;
        try {
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

        int numEntries = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        tempTable = new EndgunTable(context, numEntries, theID);

        if (updatingPreference) {
            activeEndgun4Table = theID;
        }

        tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;

		// Now we grab all the meat of the table itself.
        for (i = 0; i < numEntries; i++) {

			String startSuffixedKey = this.getContext().getString(R.string.kEg4Table)+":start:"+i;
			String stopSuffixedKey = this.getContext().getString(R.string.kEg4Table)+":stop:"+i;


			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);


			if (theStartStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStartStringToParse);
                    tempTable.starts[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStopStringToParse);
                    tempTable.stops[i] = dblTemp;
                }
                catch (NumberFormatException e) {
                    tempTable.stops[i] = 0.0;
                }
			}

		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		if (tempTable.canEditName()) {
			String theTableName = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEg4Name)+":"+ theID);
			if ((theTableName != null) && (!theTableName.equals(""))) {
				tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
			}
		}

		// Store it in the master array.
		this.updateEndgun4TableArray(tempTable);
        if(!updatingPreference) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = tempTable;
        }

	}


	/**
	 * With legacy true, the resource-string keys are used and auxID only chooses where the table
	 * is stored. With legacy false, the keys are built from auxID.
	 */
	public void assignAuxTable(HashMap<String, String> theXMLTree, boolean updatingPreference, int auxID, boolean legacy) {
		int i;
		AuxRelayTable tempTable;	// This is the table we're going to fill.

        String stringAuxSelKey = this.getContext().getString(R.string.kAuxSelection);
        String stringAuxTblKey = this.getContext().getString(R.string.kAuxTable);
        String stringAuxNameKey = this.getContext().getString(R.string.kAuxName);
        if(!legacy) {
            // For auxID 2 the keys are "aux2_table_sel" and "aux2_table". The name key is
            // "aux2name", which has no underscore, and ":<id>" is appended to it below.
            stringAuxSelKey = "aux" + auxID + "_table_sel";
            stringAuxTblKey = "aux" + auxID + "_table";
            stringAuxNameKey = "aux" + auxID + "name";
        }

		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, stringAuxSelKey);
        int theID = 0;
        try {
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

        int numEntries = RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE;

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        tempTable = new AuxRelayTable(context, numEntries, theID);

		// Circle laterals get fractional angles. Any other lateral keeps the constructor's
		// setting.
		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			tempTable.hasFractionalAngles = true;
		}


		// Now we grab all the meat of the table itself.
		for (i = 0; i < numEntries; i++) {

			String startSuffixedKey = stringAuxTblKey+":start:"+i;
			String stopSuffixedKey = stringAuxTblKey+":stop:"+i;


			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);


			if (theStartStringToParse != null) {
				try {
					Double dblTemp=Double.parseDouble(theStartStringToParse);
					tempTable.starts[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
				try {
					Double dblTemp=Double.parseDouble(theStopStringToParse);
					tempTable.stops[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.stops[i] = 0.0;
				}
			}

		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		if (tempTable.canEditName()) {
			String theTableName = this.getValueForSubstringKey(theXMLTree, stringAuxNameKey+":"+ theID);
			if ((theTableName != null) && (!theTableName.equals(""))) {
				tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
			}
		}

		// Store it in the master array for its relay.
        switch (auxID) {
            case 1:
                if (updatingPreference) {
                    activeAuxRelay1Table = theID;
                }
                tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
                this.updateAuxRelay1Tables(tempTable);
                break;
            case 2:
                if (updatingPreference) {
                    activeAuxRelay2Table = theID;
                }
                tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
                this.updateAuxRelay2Tables(tempTable);

                break;
        }
        if(!updatingPreference) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = tempTable;
        }

	}

}
