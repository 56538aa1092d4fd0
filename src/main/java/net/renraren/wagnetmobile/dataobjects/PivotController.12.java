package net.renraren.wagnetmobile.dataobjects;
import android.location.Location;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

//region - Pivot Controller
public abstract class PivotController extends Unit {

    // region - PROPERTIES
    public int				fullHr;                 // Pivot full rotation duration (hr)
    public int				fullMin;                // Pivot full rotation duration (min)
    public double           flowRate;               // GPM

    public boolean			hasSpeedControl;		// Does this pivot have speed control
    public boolean			hasEndgunControl;		// Does this pivot have endgun control
    public boolean			hasEndgun2Control;		// Does this pivot have endgun2 control
    public boolean			hasEndgun3Control;		// Does this pivot have endgun3 control
    public boolean			hasEndgun4Control;		// Does this pivot have endgun4 control

    public boolean			hasDirectionalSpeedControl; // Control different speeds for clockwise and counter-clockwise

    public boolean			hasStart;				// Does this pivot allow starts
    public boolean          hasStartTime;           // Does this pivot allow start times
    public boolean          hasStartDir;            // Does this pivot allow start directions
    public boolean			hasStop;				// Does this pivot allow stops
    public boolean          hasStopTime;            // Does this pivot allow stop times
    public boolean			hasStopAngle;			// Does this pivot allow stop angles
    public boolean			hasChangeDir;			// Does this pivot allow all directional changes

    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    public double			travelDistance;					// travel distance for laterals

    public Location[]		cornerCoords = {new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW")};	// corner coordinates for field area rectangle
    public ArrayList<Location[]> crashZoneArray = new ArrayList<>();  // contains array containing corner coordinates for crash zones
    public double 			min_angle, max_angle;

    public boolean			endgunState;
    public double			endgunLength;					// endgun length
    public double			endgunFlowRate;					// endgun flow rate (gpm)

    public SpeedTable[]		speedTables;
    public EndgunTable[]	endgunTables;
    public EndgunTable[]	endgun2Tables;
    public EndgunTable[]	endgun3Tables;
    public EndgunTable[]	endgun4Tables;

    public double			minRate;						// Minimum rate in inches
    public double			maxRate;						// Maximum rate in inches
    // endregion

    //region - TABLE FUNCTIONS
		public void updateEndgun2TableArray(EndgunTable thisTable) {

			// Every entry whose index matches is replaced. With no match the array is left
			// unchanged. The array and all its entries must be non-null, because each entry's
			// index is read.
			for (int index=0; index<endgun2Tables.length; index++) {
				if (thisTable.index == endgun2Tables[index].index)
					this.endgun2Tables[index] = thisTable;
			}
		}

		public void updateEndgun3TableArray(EndgunTable thisTable) {

			// This uses the same matching rule as updateEndgun2TableArray. Duplicate indexes are
			// all replaced.
			for (int index=0; index<endgun3Tables.length; index++) {
				if (thisTable.index == endgun3Tables[index].index)
					this.endgun3Tables[index] = thisTable;
			}
		}

		public void updateEndgun4TableArray(EndgunTable thisTable) {

			// This uses the same matching rule as updateEndgun2TableArray. Duplicate indexes are
			// all replaced.
			for (int index=0; index<endgun4Tables.length; index++) {
				if (thisTable.index == endgun4Tables[index].index)
					this.endgun4Tables[index] = thisTable;
			}
		}

		public void updateVFDTableArray(VFDTable[] vfdArray, VFDTable thisTable) {

			// vfdArray is changed in place, so the caller's array holds the replacement.
			for (int index=0; index<vfdArray.length; index++) {
				if (thisTable.index == vfdArray[index].index)
					vfdArray[index] = thisTable;
			}
		}

		public void incrementTableByValue(SpeedTable thisTable, double value) {

			// The percent change is limited to -100..100, so the factor stays within 0..2. For
			// example, 10 gives 1.10, and -100 gives 0, which scales every rate or speed to zero.
			value = Math.min(100.0, Math.max(-100.0, value));
			double adjust = 1.0 + value / 100.0;
			int index = 0;

				if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE || thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
					if (isFieldCommander() || isPivotPoint() || isCommanderVP() || isIconLink()) {
						// Only these unit types fill in missing limits here. Other types use
						// whatever minRate and maxRate already hold.
						if (this.minRate <= 0.0 || this.maxRate <= 0.0)
							calculateMinandMaxRates();
					}
					for (index = 0; index < thisTable.numEntries; index++) {

						// A row whose start and stop are both 0 counts as empty and is skipped.
						if (thisTable.starts[index] != 0.0 || thisTable.stops[index] != 0.0) {
							double newRate = thisTable.rates[index] * adjust;
							// The rate is clamped before the speed is derived, so the stored speed
							// and rate describe the same limited value.
							newRate = Math.max(this.minRate, newRate);
							newRate = Math.min(this.maxRate, newRate);
							if (isPrecisionLink()) {
								newRate = ((PrecisionLink)this).getRoundedRate(newRate);
							}
							double newSpeed = getSpeedForRate(newRate);
							if (thisTable.hasFractionalSpeeds)
								thisTable.speeds[index] = SpeedTable.getRoundedFractionalSpeed(newSpeed);
							else
								thisTable.speeds[index] = Math.round(newSpeed);
							// The unrounded-speed rate is stored, not one recomputed from the
							// rounded speed.
							thisTable.rates[index] = newRate;

							if (thisTable.hasBaseRate) {
								// The base change must follow the final rate, so this step comes
								// after the clamp and rounding.
								thisTable.bases[index] = getBaseChangeForRate(thisTable, newRate);
							}
						}
					}
				}
				else {
					for (index = 0; index < thisTable.numEntries; index++) {

						if (thisTable.starts[index] != 0.0 || thisTable.stops[index] != 0.0) {
							// Speed tables scale the speed and derive the rate from it, which is
							// the reverse of rate tables.
							double newSpeed = thisTable.speeds[index] * adjust;
							newSpeed = Math.min(100.0, Math.max(-100.0, newSpeed));
							if (thisTable.hasFractionalSpeeds)
								newSpeed = SpeedTable.getRoundedFractionalSpeed(newSpeed);
							else
								newSpeed = Math.round(newSpeed);
							thisTable.speeds[index] = newSpeed;
							// The rate is derived from the rounded speed, so it matches the value
							// actually stored.
							double newRate = getRateForSpeed(newSpeed);
							thisTable.rates[index] = newRate;
							if (thisTable.hasBaseRate) {
								double newBase = getBaseChangeForRate(thisTable, newRate);
								thisTable.bases[index] = newBase;
							}
						}
					}
				}
		}

		public void updateBaseRateForTable(SpeedTable thisTable, double newBaseRate) {

			// Zero means no change. The table, including currentBaseRate, is left untouched.
			if (newBaseRate == 0.0)
				return;

			// Negative values become 0 and are then raised to minRate. Each limit applies only
			// once it has been set above 0.
			double newBase = Math.max(newBaseRate, 0.0);
			if (this.minRate > 0.0)
				newBase = Math.max(this.minRate, newBase);
			if (this.maxRate > 0.0)
				newBase = Math.min(this.maxRate, newBase);

			for (int index = 0; index < thisTable.numEntries; index++) {

				if (thisTable.starts[index] != 0.0 || thisTable.stops[index] != 0.0) {

					// bases[] holds each row's percent of the base rate. For example, 80 with a
					// base of 2.0 gives a rate of 1.6.
					double newRate = thisTable.bases[index] / 100.0 * newBase;
					if (isPrecisionLink()) {
						newRate = ((PrecisionLink)this).getRoundedRate(newRate);
					}
					double newSpeed = getSpeedForRate(newRate);
					if (thisTable.hasFractionalSpeeds)
						newSpeed = SpeedTable.getRoundedFractionalSpeed(newSpeed);
					else
						newSpeed = Math.round(newSpeed);

					thisTable.speeds[index] = newSpeed;
					thisTable.rates[index] = newRate;
				}


			}

			// This is set after the loop. The rows are derived from newBase and not from the
			// previous currentBaseRate.
			thisTable.currentBaseRate = newBase;
		}

        // Validate table data on all tables. Return true for valid, false otherwise
        public boolean validateTable(PivotTable thisTable) {

            boolean valid = true;

            // Circles are checked by the table's own angle check. Laterals need every start and
            // stop within 0..travelDistance.
            if (this.lateral == RenraRenApplication.lateralType.CIRCLE)
                valid = thisTable.checkAngles();
            else { // lateral
                for (int index=0; index < thisTable.numEntries; index++) {
                    double start = thisTable.starts[index];
                    double stop = thisTable.stops[index];
                    if (start < 0 || start > this.travelDistance) {
                        valid = false;
                    }
                    if (stop < 0 || stop > this.travelDistance) {
                        valid = false;
                    }
                }
            }

            boolean isSpeedTable = thisTable instanceof SpeedTable;
            if (isSpeedTable) {
                SpeedTable thisSpeedTable = (SpeedTable)thisTable;
                // Auxiliary, rate and base-rate tables skip the speed check.
                if	(	thisSpeedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY && thisSpeedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE
                        && thisSpeedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE)
                    valid = valid && thisSpeedTable.checkSpeeds();
            }

            if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
                VFDTable thisVFDTable = (VFDTable)thisTable;
                valid = valid && thisVFDTable.checkFrequencies();
            }

            // Auxiliary tables are returned before the reorder step, so their row order is never
            // changed here.
            if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY)
                return valid;

            // Only valid tables are modified. Precision Link speed tables and oversized Pivot
            // Point tables have gaps removed, and all others are sorted by start angle.
            if (valid) {
                if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE && isSpeedTable) {
                    thisTable.removeGapsInAngles(true);
                }
                else if (unitType == RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE && thisTable.numEntries > RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE) {
                    thisTable.removeGapsInAngles(false);
                }
                else
                    thisTable.reorderRowsByStartAngle();
            }

            return valid;
        }
    // endregion

	// region - RATE/SPEED CONVERSION
    public void calculateMinandMaxRates() {
        double rate;		// rate in inches
        // maxRate is the rate at 1% speed, so it is always 100 times minRate.
        double identifier = 0.01;

        // Precision Link and Tracker leave minRate and maxRate as they are.
        if (isPrecisionLink() || isTrackerSP()) {
            // do nothing for Precision Link or Tracker
        }
        else {
            // Regular pivots and Pivot Point use same math
            int fullCircleMin = this.fullHr * 60 + this.fullMin;
            double area = this.getWateredArea();
            double fullAreaInches = area * 27120;
            double fullAreaOneInch = fullAreaInches * (1.0);

            double gallonRate = this.flowRate;
            // Here the endgun flow counts only when endgunLength is also positive. The per-pivot
            // conversions add it whenever endgunFlowRate > 0.
            if ((this.endgunFlowRate > 0) && (this.endgunLength) > 0)
                gallonRate += this.endgunFlowRate;

            rate = fullCircleMin * gallonRate;
            // minRate is the rate at full speed. For example, 20 h 0 min (1200 min) at 800 GPM
            // over a watered area of 100 gives 960000 / 2712000 ≈ 0.354, so maxRate is ≈ 35.4.
            this.minRate = rate / fullAreaOneInch;
            this.maxRate = rate / (fullAreaInches * identifier);
        }
    }

    // Speed is percentage sent in 0-100
    public double getRateForSpeed(double speed) {

        // Speed is limited to 0..100. A speed of 0 returns 0 before the division below, which
        // would otherwise yield infinity.
        speed = Math.min(100.0, Math.max(0.0, speed));
        double decimal_speed = speed / 100;

        // Return early when speed equals 0
        if (decimal_speed == 0.0)
            return 0.0;

        // Calculate minRate and maxRate only when needed
        if (this.minRate <= 0.0 || this.maxRate <= 0.0) {
            // This only fills the limits as a side effect. The returned rate is not clamped to
            // them.
            calculateMinandMaxRates();
        }

        double rate;		// rate in inches

        rate = getRateForSpeedForPivot(decimal_speed);

        return rate;
    }

    // Speed is a fraction 0-1
    public double getRateForSpeedForPivot(double identifier) {
        double rate;		// rate in inches

        int fullCircleMin = this.fullHr * 60 + this.fullMin;
        double area = this.getWateredArea();
        double fullAreaInches = area * 27120;

        double gallonRate = this.flowRate;
        if ((this.endgunFlowRate > 0))
            gallonRate += this.endgunFlowRate;

        rate = fullCircleMin * gallonRate;
        // The rate is inversely proportional to the speed fraction. For example, 0.5 gives twice
        // the full-speed rate. A fraction of 0 divides by zero, so callers must screen it out.
        rate = rate/(fullAreaInches * identifier);

        return rate;
    }

    // Rate is in inches of rain
    public double getSpeedForRate(double rate) {
        if (rate == 0.0)
            return 0.0;

        // Calculate minRate and maxRate only when needed
        if ((this.isFieldCommander() || this.isPivotPoint()) && (this.minRate <= 0.0 || this.maxRate <= 0.0)) {
            // Only Field Commander and Pivot Point refill missing limits here. Other types clamp
            // against the stored values.
            calculateMinandMaxRates();
        }

        double speed;   // actual pivot speed in percent

        // Keep the rate between minRate and maxRate
        rate = Math.max(this.minRate, rate);
        // With limits from calculateMinandMaxRates, this keeps the speed between 1 and 100
        // percent.
        rate = Math.min(this.maxRate, rate);

        speed = getSpeedForRateForPivot(rate);

        // Field Commander speeds snap to half steps. For example, 37.3 → 74.6 → 75 → 37.5.
        if (this.isFieldCommander())
            speed = Math.round(speed * 2) / 2.0;

        // speed is percentage sent in 0-100
        return speed;
    }

    // Rate is in inches of rain, returns speed as percentage
    public double getSpeedForRateForPivot(double rate) {
        double speed;

        int fullCircleMin = this.fullHr * 60 + this.fullMin;
        double area = this.getWateredArea();
        double fullAreaInches = area * 27120;

        double gallonRate = this.flowRate;
        if ((this.endgunFlowRate > 0))
            gallonRate += this.endgunFlowRate;

        speed = fullCircleMin * gallonRate;
        // A rate of 0 would give infinity. getSpeedForRate returns before it gets here.
        speed = speed / (fullAreaInches * rate) * 100.0;

        return speed;
    }

    // Returns hours from speed
    public double getHoursForSpeed(double speed) {
        double decimal_speed = Math.min(100.0, Math.max(0.0, speed)) / 100.0;
        if (decimal_speed == 0)
            return 0.0;
        // Despite the name, this holds hours. For example, 20 h 30 min gives 20.5.
        double full_circle_min = fullHr + fullMin / 60.0;

        if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
            // Angles are truncated to whole degrees, and the arc wraps through 0. For example, min
            // 300 and max 60 give (60 - 300 + 360) % 360 = 120.
            int degrees = ((int)this.max_angle - (int)this.min_angle + 360) % 360;
            // Arcs of 359 or more count as a full circle. Equal angles give 0 degrees, which
            // scales the time to 0.
            if (degrees < 359.0)
                full_circle_min = full_circle_min * degrees / 360;
        }

        // For example, a full circle of 20 h at 50% speed takes 40 h.
        return full_circle_min / decimal_speed;
    }

    // Returns speed from hours
    public double getSpeedForHours(double hours) {
        if (hours == 0.0)
            return 0.0;
        double full_circle_min = fullHr + fullMin / 60.0;

        if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
            int degrees = ((int)this.max_angle - (int)this.min_angle + 360) % 360;
            if (degrees < 359.0)
                full_circle_min = full_circle_min * degrees / 360;
        }

        // For example, a full circle of 20 h in 40 h gives 50%. In 10 h it gives 200%, which is
        // cut to 100.
        double identifer = full_circle_min / hours * 100.0;
        identifer = Math.min(100.0, Math.max(0.0, identifer));
        double half_fixed = identifer;

        if (isFieldCommander()) {
            // Field Commander speeds snap to half steps, the same as in getSpeedForRate.
            half_fixed = Math.round(half_fixed * 2) / 2.0;
        }

        return half_fixed;
    }

    public double getBaseChangeForRate(SpeedTable thisTable, double newRate) {

        if (newRate == 0.0)
            return 0.0;

        // Without a nonzero base rate there is nothing to divide by, so the change is 0.
        if (thisTable.hasBaseRate == false || thisTable.currentBaseRate == 0.0)
            return 0.0;

        // Ensure rate is not above maxRate or below minRate or calculate that new rate is set before calling getBaseChangeForRate
        if (isFieldCommander() || isPivotPoint()) {
            if (this.minRate <= 0.0 || this.maxRate <= 0.0)
                calculateMinandMaxRates();
        }

        // Calculate using minRate and maxRate only when they are set
        if (this.minRate > 0.0 && this.maxRate > 0.0) {
            // The clamp applies only when both limits are set. Otherwise newRate is used as given.
            newRate = Math.max(this.minRate, newRate);
            newRate = Math.min(this.maxRate, newRate);
        }

        // The result is a percent of the current base. For example, a rate of 1.5 on a base of 2.0
        // gives 75.
        double change = newRate / thisTable.currentBaseRate * 100.0;

        return change;
    }

    //endregion

    // region - UTILITY FUNCTIONS
    public boolean hasPressureSensor() {
        boolean found = false;
        // All sensors are scanned. Any single pressure sensor makes the result true.
        for (AnalogSensor sensor : analogSensors) {
            if (sensor.isPressureSensor())
                found = true;
        }
        return found;
    }

    public ArrayList<RenraRenApplication.lateralType> getLateralTypeDisplayArray() {
        ArrayList<RenraRenApplication.lateralType> lateralDisplayArray = new ArrayList<>();
        lateralDisplayArray.add(RenraRenApplication.lateralType.CIRCLE);
        lateralDisplayArray.add(RenraRenApplication.lateralType.LATERAL_NS);
        lateralDisplayArray.add(RenraRenApplication.lateralType.LATERAL_EW);

        return lateralDisplayArray;
    }

    public SpeedTable[] copySpeedTables() {
        if (speedTables == null )
            return null;

        SpeedTable[] copy = new SpeedTable[speedTables.length];
        for (int index=0; index < speedTables.length; index++) {
            // Null slots stay null in the copy. A null array returns null rather than an empty
            // array.
            if (speedTables[index] != null)
                copy[index] = speedTables[index].copy();
        }
        return copy;
    }

    public EndgunTable[] copyEndgunTables() {
        if (endgunTables== null )
            return null;

        EndgunTable[] copy = new EndgunTable[endgunTables.length];
        for (int index=0; index < endgunTables.length; index++) {
            if (endgunTables[index] != null)
                copy[index] = endgunTables[index].copy();
        }
        return copy;
    }

    public EndgunTable[] copyEndgun2Tables() {
        if (endgun2Tables == null )
            return null;

        EndgunTable[] copy = new EndgunTable[endgun2Tables.length];
        for (int index=0; index < endgun2Tables.length; index++) {
            if (endgun2Tables[index] != null)
                copy[index] = endgun2Tables[index].copy();
        }
        return copy;
    }

    public EndgunTable[] copyEndgun3Tables() {
        if (endgun3Tables == null )
            return null;

        EndgunTable[] copy = new EndgunTable[endgun3Tables.length];
        for (int index=0; index < endgun3Tables.length; index++) {
            if (endgun3Tables[index] != null)
                copy[index] = endgun3Tables[index].copy();
        }
        return copy;
    }

    public EndgunTable[] copyEndgun4Tables() {
        if (endgun4Tables== null )
            return null;

        EndgunTable[] copy = new EndgunTable[endgun4Tables.length];
        for (int index=0; index < endgun4Tables.length; index++) {
            if (endgun4Tables[index] != null)
                copy[index] = endgun4Tables[index].copy();
        }
        return copy;
    }

    public VFDTable[] copyVFDTables(VFDTable[] array) {
        if (array == null )
            return null;

        VFDTable[] copy = new VFDTable[array.length];
        for (int index=0; index < array.length; index++) {
            if (array[index] != null)
                copy[index] = array[index].copy();
        }
        return copy;
    }

    public Location[] copyCornerCoords() {
        if (cornerCoords == null )
            return null;

        Location[] copy = new Location[cornerCoords.length];
        for (int index=0; index < cornerCoords.length; index++) {
            // Each Location is rebuilt, so later edits to the copy do not touch cornerCoords.
            copy[index] = new Location(cornerCoords[index]);
        }
        return copy;
    }

    public LinkedHashMap<String, Object> copyLinkedCLs() {
        LinkedHashMap<String, Object> copy = new LinkedHashMap<>();
        // Rows are copied in the key order of linkedCLs into an insertion-ordered map.
        for (int index=0; index < linkedCLs.keySet().toArray().length; index++) {
            String key = (String)linkedCLs.keySet().toArray()[index];
            HashMap dictionary = (HashMap)linkedCLs.get(key);
            HashMap dictionaryCopy = new HashMap();
            // Only alias, relays and vfd are carried over. Any other keys in the dictionary are
            // dropped.
            String alias = (String)dictionary.get("alias");
            dictionaryCopy.put("alias", alias);

            // Sub-map: relays
            ArrayList relayArray = (ArrayList)dictionary.get("relays");
            ArrayList newRelayArray = new ArrayList();
            if (relayArray != null) {
                for (int index2 = 0; index2 < relayArray.size(); index2++) {
                    Relay thisRelay = (Relay) relayArray.get(index2);
                    Relay relayCopy = thisRelay.copy();
                    newRelayArray.add(relayCopy);
                }
                // The relays key is written only when the source has one.
                dictionaryCopy.put("relays", newRelayArray);
            }

            // Sub-map: vfd
            HashMap vfdMap = (HashMap)dictionary.get("vfd");
            HashMap vfdMapCopy = new HashMap();
            if (vfdMap != null) {
                // Casting a missing value to a primitive throws. A vfd map must therefore hold all
                // four numbers and activeVFDTable.
                double vfdFrequencyMin = (double)vfdMap.get("vfdFrequencyMin");
                double vfdFrequencyMax = (double)vfdMap.get("vfdFrequencyMax");
                double vfdFlowRateMin = (double)vfdMap.get("vfdFlowRateMin");
                double vfdFlowRateMax = (double)vfdMap.get("vfdFlowRateMax");
                String vfdUnitString = (String)vfdMap.get("vfdUnitString");
                int activeVFDTable = (int)vfdMap.get("activeVFDTable");

                vfdMapCopy.put("vfdFrequencyMin", vfdFrequencyMin);
                vfdMapCopy.put("vfdFrequencyMax", vfdFrequencyMax);
                vfdMapCopy.put("vfdFlowRateMin", vfdFlowRateMin);
                vfdMapCopy.put("vfdFlowRateMax", vfdFlowRateMax);
                vfdMapCopy.put("vfdUnitString", vfdUnitString);
                vfdMapCopy.put("activeVFDTable", activeVFDTable);

                // Sub-Sub-Map: vfdTables
                VFDTable[] vfdTables = (VFDTable[])vfdMap.get("vfdTables");
                // The VFD tables are deep-copied, so edits to the copy do not reach the source
                // tables.
                if (vfdTables != null)
                    vfdMapCopy.put("vfdTables", copyVFDTables(vfdTables));

                dictionaryCopy.put("vfd", vfdMapCopy);
            }

            copy.put(key, dictionaryCopy);
        }
        return copy;
    }

    public ArrayList<Location[]> copyCrashZoneArray() {
        // Deep copy, so the copied Locations are not shared with crashZoneArray
        ArrayList<Location[]> copy = new ArrayList<>();

        for (int index=0; index < crashZoneArray.size(); index++) {
            Location[] array = crashZoneArray.get(index);
            Location[] arrayCopy = new Location[array.length];
            for (int index2 = 0; index2 < array.length; index2++) {
                arrayCopy[index2] = new Location(array[index2]);
            }
            copy.add(arrayCopy);
        }
        return copy;
    }

    public void setPermissions() {

        // Flags not assigned on a path keep their previous values. For example, hasSpeedControl is
        // left as is below ENHANCED unless shared_ctl is 50.
        if (!this.allowsControl()) {
            this.hasStart 		= false;
            this.hasStartTime   = false;
            this.hasStartDir    = false;
            this.hasStop 		= false;
            this.hasStopTime    = false;
            this.hasStopAngle 	= false;
            this.hasChangeDir  = false ;
            if (this.shared_ctl == 50)
                this.hasSpeedControl = true;
        } else {
            if (this.service == RenraRenApplication.serviceType.PRO) {
                this.hasStart 		= true;
                this.hasStartTime   = true;
                this.hasStartDir    = true;
                this.hasChangeDir  = true ;
            }

            // Any unit that allows control gets stop controls. Start controls need PRO service.
            this.hasStop 		= true;
            this.hasStopTime    = true;
            this.hasStopAngle 	= true;
        }

        if (this.service == RenraRenApplication.serviceType.ENHANCED || this.service == RenraRenApplication.serviceType.PRO) {

            this.hasSpeedControl 	= true;
            this.hasEndgunControl   = true;
            if (this.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
                this.hasDirectionalSpeedControl = true;
            if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE && this.version >= 35)
                this.hasDirectionalSpeedControl = true;

            // Speed-capable services always take relay1 for the endgun and mirror endgunState onto
            // it.
            this.relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN;
            this.relay1.disabledFlag = false;
            this.relay1.state = this.endgunState;

            if (this.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2)
                this.hasEndgun2Control   = true;
        }

        // Endgun 3 and 4 control are never granted by this method.
        this.hasEndgun3Control   = false;
        this.hasEndgun4Control   = false;

        // This runs last so that it overrides the grants above. Laterals, except on Field
        // Commander, lose stop angles, endgun control and both relays.
        if (this.lateral != RenraRenApplication.lateralType.CIRCLE && this.unitType != RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
            this.hasStopAngle = false;
            this.hasEndgunControl   = false;
            this.hasEndgun2Control   = false;
            this.relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;
            this.relay1.disabledFlag = true;
            this.relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;
            this.relay2.disabledFlag = true;
        }
    }

    public boolean usesTables() {
        boolean flag = false;
        // Precision Link always uses tables. Other types need speed, endgun or endgun2 control,
        // and endgun 3 or 4 alone are not enough.
        if (this.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
            flag = true;
        else if (this.hasSpeedControl || this.hasEndgunControl || this.hasEndgun2Control) {
            flag = true;
        }
        return flag;
    }

    // only fieldCommander supports fractional angles.
    public boolean usesFractionalAngles() {
        if (this.isFieldCommander())
            return true;
        else
            return false;
    }

    // endregion

}



//endregion
