package net.renraren.wagnetmobile.dataobjects;
import android.location.Location;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.renraren.wagnetmobile.R;

public abstract class PivotController extends Unit {
	// publics
	public int fullHr;
	public int fullMin;
	public int activeSpeedTable;
	public boolean hasSpeedControl;
	public boolean hasDirectionalSpeedControl;
	public boolean stopAngleEnabled;
	public String lastWheelTrack;
	public String maxSpeed;
	/**
	 * -1 means no speed is known; time calculations without speed control then return 0.
	 */
	public double pivotSpeed = -1;
	public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
	public RenraRenApplication.directionStatus lastDir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
	/**
	 * Index order is NW, NE, SE, SW, and sendLateralCoords relies on it.
	 */
	public Location[] cornerCoords = {new Location("NW"),new Location("NE"),new Location("SE"),new Location("SW")};

	
	public void sendBigSpeedTable(SpeedTable sTable,boolean noGo)
	{
		String comm = context.getString(R.string.sendBigSpeedTableURL) + serial;
		switch (unitType)
		{
			case PIVOT_POINT_UNIT_TYPE:
				comm += "&fc=0";
				break;
			case FIELD_COMMANDER_UNIT_TYPE:
				comm += "&fc=1";
				// Field commanders only get dir from the switch when version is 35 or later.
				if (version >= 35)
				{
					comm += "&dir="+sTable.direction.toInt();
				}
				break;
			case PRECISION_LINK_UNIT_TYPE:
				comm += "&fc=2";
				comm += "&dir="+sTable.direction.toInt();
				break;
			default:
				break;
		}
		
		// Idle or unknown directions, and units without directional control, are sent as dir=0.
		if (hasDirectionalSpeedControl) {
			if (sTable.direction == RenraRenApplication.directionStatus.DIRECTION_IDLE || sTable.direction == RenraRenApplication.directionStatus.DIRECTION_UNKNOWN) {
				comm += "&dir=0";
			} else {
				comm += "&dir="+sTable.direction.toInt();
			}
		} else {
			comm += "&dir=0";
		}
		
		// US symbols keep '.' as the decimal separator whatever the device locale. A ',' would
		// split values inside the comma-separated table.
		DecimalFormat decimalf2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decimalf1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decimalf0 = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		if (sTable.hasBaseRate) {
			comm += "&base=1&baseinches="+decimalf2.format(sTable.currentBaseRate);
		}
		comm += "&sel="+sTable.index;		
		if (!noGo)
			comm += "&send=1";
		// tbltry is a flat comma list of start,stop,value per entry, with no trailing comma.
		// Example: "0,90,50,90,180,100".
		comm += "&tbltry="; 
		
		DecimalFormat decimalStart = decimalf0;
		// Without fractional angles, values print with no decimals and DecimalFormat rounds
		// half-even, so 12.5 is sent as "12".
		if (sTable.hasFractionalAngles)
			decimalStart = decimalf1;
		
		DecimalFormat decimalSpeed = decimalf0;
		if (sTable.hasFractionalSpeeds)
			decimalSpeed = decimalf1;
		
		for(int i = 0; i < sTable.numEntries; i++)
		{
			comm += decimalStart.format(sTable.starts[i])+",";
			comm += decimalStart.format(sTable.stops[i])+",";
			// PrecisionLink units send each entry's rate with two decimals instead of its speed.
			if (isPrecisionLink()) {
				double thisRate = sTable.rates[i];
				if(i != sTable.numEntries - 1)
				{
					comm += decimalf2.format(thisRate)+",";
				}
				else
				{
					comm += decimalf2.format(thisRate);
				}				
			} else {
				double thisSpeed = sTable.speeds[i];
				if(i != sTable.numEntries - 1)
				{
					comm += decimalSpeed.format(thisSpeed)+",";
				}
				else
				{
					comm += decimalSpeed.format(thisSpeed);
				}
			}
		}
		
		comm += "&os=droid&v=1.25.41";
		
		this.assignParametersFromRequest(comm, RenraRenApplication.requestType.SEND_TABLE_REQUEST);
		
	}
	
	/**
	 * Uses the table type to determine which API to use to send its name to the server
	 * 
	 * @param pt the table to send
	 */
	public void sendTableName(PivotTable pt) {
		// which API do we use?
		switch (pt.type) {
		// All four endgun table types share one request path. Table types not listed send nothing.
		case PIVOT_TABLE_ENDGUN:
		case PIVOT_TABLE_ENDGUN_2:
		case PIVOT_TABLE_ENDGUN_3:
		case PIVOT_TABLE_ENDGUN_4:
			sendNewAPIEndgunTableName((EndgunTable)pt);
			break;
		case PIVOT_TABLE_SPEED:
		case PIVOT_TABLE_BASE_RATE:
		case PIVOT_TABLE_RATE:
		case PIVOT_TABLE_SPEED_RATE:
			sendNewAPISpeedTableName((SpeedTable)pt);
			break;
		default:
			break;
		}
		
	}
	
	public void sendSpeedTableName(SpeedTable sTable)
	{
		String comm = "";
		switch (unitType)
		{
			case PIVOT_POINT_UNIT_TYPE:
				// Pivot point units are addressed by handle, the others by serial. Any other unit
				// type leaves the prefix empty.
				comm = context.getString(R.string.sendSpeedNameURL) + handle + "&fc=0";
				break;
			case FIELD_COMMANDER_UNIT_TYPE:
				comm = context.getString(R.string.sendSpeedNameURL) + serial + "&fc=1";
				break;
			case PRECISION_LINK_UNIT_TYPE:
				comm = context.getString(R.string.sendSpeedNameURL) + serial + "&fc=2";
				break;
		}
		
		comm += "&spnum="+sTable.index;

		String value = sTable.name;
		
		// Apply Base64 encoding to the table name
		byte[] bytes = value.getBytes();
		// Base64 output can contain '+', '/', '=' and, with DEFAULT, a trailing newline. These
		// must be percent-encoded before going into the query.
		value = android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
		// Apply URL encoding to the encoded name
		
		
		try {
			// ISO-8859-1 is a charset every Java runtime must support, and Base64 text is ASCII,
			// so the charset does not change the result.
			value = URLEncoder.encode(value, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		comm += "&n="+value;
		
		comm += "&d="+RenraRenApplication.getUNIXTimeString();
		comm += "&os=droid&v=1.25.41";
		
		this.assignParametersFromRequest(comm, RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST);
	}
	
	
	
	
	
	
	public void sendEndgunTableName(EndgunTable sTable)
	{
		String comm = "";
		switch (unitType)
		{
			case PIVOT_POINT_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgunNameURL) + handle + "&fc=0";
				break;
			case FIELD_COMMANDER_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgunNameURL) + serial + "&fc=1";
				break;
			case PRECISION_LINK_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgunNameURL) + serial + "&fc=2";
				break;
		}
		
		// Endgun names use egnum where speed tables use spnum.
		comm += "&egnum="+sTable.index;
		
		String value = sTable.name;
		
		// Apply Base64 encoding to the table name
		byte[] bytes = value.getBytes();
		value = android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
		// Apply URL encoding to the encoded name
		
		try {
			value = URLEncoder.encode(value, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		comm += "&n="+value;
		
		comm += "&d="+RenraRenApplication.getUNIXTimeString();
		comm += "&os=droid&v=1.25.41";
		
		this.assignParametersFromRequest(comm, RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST);
	}
	public void sendEndgun2TableName(EndgunTable sTable)
	{
		String comm = "";
		switch (unitType)
		{
			case PIVOT_POINT_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgun2NameURL) + handle + "&fc=0";
				break;
			case FIELD_COMMANDER_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgun2NameURL) + serial + "&fc=1";
				break;
			case PRECISION_LINK_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgun2NameURL) + serial + "&fc=2";
				break;
		}
		
		// This is the same as sendEndgunTableName except for the URL resource.
		comm += "&egnum="+sTable.index;
		
		String value = sTable.name;
		
		// Apply Base64 encoding to the table name
		byte[] bytes = value.getBytes();
		value = android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
		// Apply URL encoding to the encoded name
		
		try {
			value = URLEncoder.encode(value, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		comm += "&n="+value;
		
		comm += "&d="+RenraRenApplication.getUNIXTimeString();
		comm += "&os=droid&v=1.25.41";
		
		this.assignParametersFromRequest(comm, RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST);
	}
	
	public void sendLateralCoords() {
		int pool_size = 10;
		int queue_size = 1000;

		BlockingQueue<Runnable> q = new ArrayBlockingQueue<Runnable>(queue_size, true); //Bounded queue with fair access
		// The pool has 10 core threads, up to 20, and a queue of 1000. The five tasks fit in core
		// threads, so they may run at the same time.
		ThreadPoolExecutor tpe = new ThreadPoolExecutor(pool_size, pool_size * 2, 5, TimeUnit.SECONDS, q);
		
		List<Future<?>> corner_futures = new LinkedList<Future<?>>();
		
		//Clear all Coords first
		corner_futures.add(tpe.submit(new RenraRenApplication.SendClearLateralCoordinatesTask(this)));
        
		//Short pause between submissions
		try {
			// The sleep only spaces submissions; it does not make the clear task finish before the
			// corner tasks start.
			Thread.sleep(1);
		} catch (InterruptedException e1) {
		}
		
		//Send coords for each corner to server
		for (int x = 0; x < 4; x++) {
			// Corners are sent in array order NW, NE, SE, SW.
			corner_futures.add(tpe.submit(new RenraRenApplication.SendLateralCoordinateTask(this, cornerCoords[x].getLatitude(), cornerCoords[x].getLongitude())));
			
			//Short pause between submissions
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
	}
	
	
	/**
	 * Calculate the time to travel between 2 angles
	 * Uses the current direction, or the last direction when idle
	 *
	 * @param beginAngle Starting angle/location 0-360
	 * @param endAngle Ending angle/location 0-360
	 * @return the travel time between beginAngle and endAngle
	 */
	public double calculateTimeBetweenAngles(double beginAngle, double endAngle) {
		// When idle, lastDir is used so a stopped pivot still reports the time for its last travel
		// direction.
		return calculateTimeBetweenAngles(beginAngle, endAngle, dir == RenraRenApplication.directionStatus.DIRECTION_IDLE ? lastDir : dir);
	}
	
	private double calculateTimeBetweenAnglesForPrecisionLink(double beginAngle, double endAngle, RenraRenApplication.directionStatus dir, double ipm) {
		double time = 0.0;
		// assume 360 degrees
		if( lateral == RenraRenApplication.lateralType.CIRCLE ){
			boolean spd_control = true;
			
			// The first space-separated word of lastWheelTrack must parse as a number. Otherwise
			// parseDouble throws.
			String[] words = lastWheelTrack.split(" ");              
			double trackWidthInFeet = Double.parseDouble(words[0]);     // assumes ends in FEET
			// This is the circumference of a circle whose radius is that number, in inches.
			// Example: 100 gives 2 × 100 × π × 12 ≈ 7539.8.
			double trackDiameterInInches = 2 * trackWidthInFeet * Math.PI * 12;
			
			words = maxSpeed.split(" ");     
			// This is the cost of one 0.1-degree step at full output, since a turn has 3600 steps.
			// Example: 7539.8 / 100 / 3600 ≈ 0.0209.
			double minPerRevolution = trackDiameterInInches / Double.parseDouble(words[0])  / 3600.0;
			
			HashMap<Double,Double> outputTimeMultiplier = new HashMap<Double,Double>();
							
			
			SpeedTable sTable = getCurrentSpeedTableForDirection(dir);
			
			if (!hasSpeedControl || activeSpeedTable == 4)
				spd_control = false;
			
			if (sTable != null && sTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
				spd_control = false;
			
			if (spd_control) {
				if (sTable != null) {
					double i = 0;
					
					//Start the outputTimeMultiplier hashmap with 100% speed (1.0 multiplier) for all locations
					while(i < 360) {
						//Put all angles 0 thru 360 with an 100% output into the outputTimeMultiplier hashmap
						outputTimeMultiplier.put((double)(Math.round((i * 10)) / 10.0), 1.0);
						i += 0.1;
					}
					
					//Loop 0 to numEntries
					for (int numEntries = 0; numEntries < sTable.numEntries; numEntries++) {
						double beginAngleOfCurrentOutput = sTable.starts[numEntries];
						double endAngleOfCurrentOutput = sTable.stops[numEntries];
						double currentOutput = sTable.speeds[numEntries];
						
						if (currentOutput == 0)
							continue;
						
						beginAngleOfCurrentOutput = (double)(Math.round((beginAngleOfCurrentOutput * 10)) / 10.0);
						endAngleOfCurrentOutput = (double)(Math.round((endAngleOfCurrentOutput * 10)) / 10.0);
						
						if(endAngleOfCurrentOutput == 359) {
							endAngleOfCurrentOutput = 360;
						}
						
						//Skip all zero settings as there is no valid value that we can default to
						if(beginAngleOfCurrentOutput == 0 && endAngleOfCurrentOutput == 0){
							continue;
						}
						
						if (currentOutput == 0) {
							currentOutput = 100;
						}
						
						// Here bounds are inclusive, so start == stop fills a single position.
						if(beginAngleOfCurrentOutput <= endAngleOfCurrentOutput) {
							//Startangle is less then or equal to Endangle so you do not roll across the 360 boundary for this current output
							double currentLocation = beginAngleOfCurrentOutput;
							while(currentLocation <= endAngleOfCurrentOutput) {
								//from the current location fill in the multiplier
								//Put all angles of this output with $currentOutput% output into the hashmap. Even what is already there, we want to overwrite it.
								outputTimeMultiplier.put((double)(Math.round((currentLocation * 10)) / 10.0), (double)currentOutput / 100);
								currentLocation += 0.1;
							}
						} else {
							//Startangle is greater then Endangle so you DO roll across the 360 boundary for this current output
							
							//Start the currentLocation at the beginAngleOfCurrentOutput and go until the end of the revolution
							double currentLocation = beginAngleOfCurrentOutput;
							while(currentLocation <= 360) {
								//from the current location fill in the multiplier
								//Put all angles with $currentOutput% output into the outputTimeMultiplier hashmap. Even what is already there, we want to overwrite it.
								outputTimeMultiplier.put((double)(Math.round((currentLocation * 10)) / 10.0), (double)currentOutput / 100);
								currentLocation += 0.1;
							}
							
							//Start the currentLocation at 0 and go until you get to the endAngleOfCurrentOutput
							currentLocation = 0.0;
							while(currentLocation <= endAngleOfCurrentOutput) {
								//from the current location fill in the multiplier
								//Put all angles with $currentOutput% output into the outputTimeMultiplier hashmap. Even what is already there, we want to overwrite it.
								outputTimeMultiplier.put((double)(Math.round((currentLocation * 10)) / 10.0), (double)currentOutput / 100);
								currentLocation += 0.1;
							}
							
						}
					}
					
					//Start at beginAngle, work with values until we get to endAngle adding together the time for each step
					if (dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
						if (this.stopAngleEnabled) {
							if(beginAngle < endAngle) {
								double currentLocation = beginAngle;
								while(currentLocation < endAngle) {
									double location = (double)(Math.round((currentLocation * 10)) / 10.0);
									if(outputTimeMultiplier.get(location) != 0) {
										// A step at multiplier m costs minPerRevolution / m. At
										// 0.5 output a step takes twice as long.
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
							} else {
								//Rolls across 0/360 boundary
								
								//Start at beginAngle and go until the end of the revolution
								double currentLocation = beginAngle;
								while((double)(Math.round((currentLocation * 10)) / 10.0) < 360) {
									double location = (double)(Math.round((currentLocation * 10)) / 10.0);
									//Add the time to rotate from $currentLocation to $currentLocation + .1
									if(outputTimeMultiplier.get(location) != null && outputTimeMultiplier.get(location) != 0) {
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
								
								//Start at 0 and go till you get to the $endAngle
								currentLocation = 0;
								while((double)(Math.round((currentLocation * 10)) / 10.0) < endAngle) {
									double location = (double)(Math.round((currentLocation * 10)) / 10.0);
									//Add the time to rotate from $currentLocation to $currentLocation + .1
									if(outputTimeMultiplier.get(location) != null && outputTimeMultiplier.get(location) != 0) {
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
							}
							
							
						}
					} else if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
						if (this.stopAngleEnabled) {
							//If endAngle is less then beginAngle we do not rotate across the 360 boundary
							if(endAngle < beginAngle) {
								//Start at endAngle and go until you get to beginAngle
								double currentLocation = endAngle;
								while(currentLocation < beginAngle) {
									double location = (double)(Math.round((currentLocation * 10)) / 10.0);
									if(outputTimeMultiplier.get(location) != 0) {
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
							} else {
								//Start at endAngle and go until you reach the 360 boundary
								double currentLocation = endAngle;
								while(currentLocation < 360) {
									double location = (double)(Math.round((currentLocation * 10)) / 10.0);
									//Add the time to rotate from $currentLocation to $currentLocation + .1
									if(outputTimeMultiplier.get(location) != 0) {
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
								
								//Start at 0 and go until we get to beginAngle
								currentLocation = 0;
								while(currentLocation < beginAngle) {
									double location = (double)(Math.round((currentLocation * 10)) / 10.0);
									//Add the time to rotate from $currentLocation to $currentLocation + .1
									if(outputTimeMultiplier.get(location) != 0) {
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
							}
						}
					}
				}
			}
			else { // no speed control, or a zone VRI table
				if (this.stopAngleEnabled) {
					if (dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
						// begin >= end wraps forward, so equal angles count a full 360 degrees.
						if(beginAngle >= endAngle) {
							time = (360.0 - beginAngle) + endAngle;
						} else {
							time = endAngle - beginAngle;
						}
					} else if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
						if(beginAngle >= endAngle) {
							time = (beginAngle - endAngle);
						} else {
							time = (360.0 - endAngle) + beginAngle;
						}
					}
					
					//Convert the degrees travelled into the time for that part of the circumference
					time = (int)Math.round(trackDiameterInInches * (time / 360.0) / ipm);
				}
			}
			
			// The result is rounded to a whole number on both paths.
			time = (int)Math.round(time);
			
		}
		return time;
	}	
	
	/**
	 * Calculate the time to travel between 2 angles in a specified direction
	 *
	 * @param beginAngle Starting angle/location 0-360
	 * @param endAngle Ending angle/location 0-360
	 * @param dir movement direction
	 * @return the travel time between beginAngle and endAngle
	 */	
	public double calculateTimeBetweenAngles(double beginAngle, double endAngle, RenraRenApplication.directionStatus dir) {
		// Both idle means no known direction, so there is no travel time.
		if (dir == RenraRenApplication.directionStatus.DIRECTION_IDLE && lastDir == RenraRenApplication.directionStatus.DIRECTION_IDLE)
			return 0;
		if (dir == RenraRenApplication.directionStatus.DIRECTION_IDLE)
			dir = lastDir;
		
		double degp = 0.0;    //minutes per 0.1 degree at 100% speed
		double angle = 0.0;
		double ipm = 0;
		ArrayList<Double> angles = new ArrayList<Double>();
		ArrayList<Double> angle_stops = new ArrayList<Double>();
		
		if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
			ipm = ((PrecisionLink)this).ipm;
			// The PrecisionLink helper returns whole units, and this scales them by 60.
			return 60*calculateTimeBetweenAnglesForPrecisionLink(beginAngle, endAngle, dir, ipm);
		}
		
		HashMap <Double,Double> rateToChangeInDegreesTime = new HashMap<Double,Double>();
		
		// Clamp to 0..360 before rounding, so spans never start outside the map keys.
		beginAngle = Math.max(Math.min(beginAngle, 360), 0);
		endAngle = Math.max(Math.min(endAngle, 360), 0);
		
		// With no full-revolution time configured every step costs 0, so return early.
		if (fullHr == 0 && fullMin == 0)
			return 0D;
		
		// degp is minutes per 0.1-degree step at 100% speed. Example: fullHr=24, fullMin=0 gives
		// 86400 s / 60 = 1440 min per turn, / 3600 steps = 0.4 min per step.
		degp = ((double)fullHr * 3600.0 + (double)fullMin * 60.0) / 60.0 / 3600.0;
	
		beginAngle = (double)(Math.round((beginAngle * 10)) / 10.0);
		endAngle = (double)(Math.round((endAngle * 10)) / 10.0); 
		
		// determine angles array
		if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
			// Reverse travel is summed over the same degrees walked upward from endAngle. Only
			// direction order decides which arc is covered. 0 to 360 is taken as one full turn
			// instead of an empty wrap.
			if (beginAngle == 0 && endAngle == 360) {
				angles.add(beginAngle);
				angle_stops.add(endAngle);
			}
			else if (endAngle >= beginAngle) {
				angles.add(endAngle);
				angle_stops.add(360.0);
				angles.add(0.0);
				angle_stops.add(beginAngle);
			} else {
				angles.add(endAngle);
				angle_stops.add(beginAngle);
			}
		} else {
			// Forward with begin >= end wraps through 360, so equal angles count a full
			// revolution.
			if (beginAngle >= endAngle) {
				angles.add(beginAngle);
				angle_stops.add(360.0);
				angles.add(0.0);
				angle_stops.add(endAngle);
			} else {
				angles.add(beginAngle);
				angle_stops.add(endAngle);
			}
		}
		
		
		SpeedTable sTable = getCurrentSpeedTableForDirection(dir);
		
		boolean spd_control;
		spd_control = true;
		// activeSpeedTable 4 is always treated like having no speed control.
		if (!hasSpeedControl || activeSpeedTable == 4)
			spd_control = false;
		
		if (sTable != null && sTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
			spd_control = false;
		
		if (!spd_control) {
			/* 
			 * flat speed: every location runs at pivotSpeed
			 */
			if (pivotSpeed <= 0)
				return 0;
			
		    // this build a hashmap that allows access to time multiplier by deg/location
			double i = 0;
			while(i < 360) {
				//Put all angles 0 thru 360 with the pivotSpeed output into the rateToChangeInDegreesTime hashmap
				rateToChangeInDegreesTime.put((double)(Math.round((i * 10)) / 10.0), degp * 100.0 / pivotSpeed);
				
				i += 0.1;
			}
		} else if (sTable != null) {
			double i = 0;
			while(i < 360) {
				//Put all angles 0 thru 360 with an 100% output into the rateToChangeInDegreesTime hashmap
				rateToChangeInDegreesTime.put((double)(Math.round((i * 10)) / 10.0), degp);
				
				i += 0.1;
			}

		    // process all events in table
		    for (int numEntries = 0; numEntries < sTable.numEntries; numEntries++) {
				double beginAngleOfCurrentOutput = sTable.starts[numEntries];
				double endAngleOfCurrentOutput = sTable.stops[numEntries];
				double currentOutput = sTable.speeds[numEntries];
				
				beginAngleOfCurrentOutput = (double)(Math.round((beginAngleOfCurrentOutput * 10)) / 10.0);
				endAngleOfCurrentOutput = (double)(Math.round((endAngleOfCurrentOutput * 10)) / 10.0);
				
				// A stop of 359 is widened to 360 so the last degree before the boundary is
				// covered.
				if(endAngleOfCurrentOutput == 359) {
					endAngleOfCurrentOutput = 360;
				}
				
				//Skip all zero settings as there is no valid value that we can default to
				if(currentOutput == 0){
					continue;
				}
				
				//Skip all zero settings as there is no valid value that we can default to
				if(beginAngleOfCurrentOutput == 0 && endAngleOfCurrentOutput == 0){
					continue;
				}
				
				// The test is strict, so a nonzero entry with start == stop takes the wrap branch
				// and covers the whole circle.
				if(endAngleOfCurrentOutput > beginAngleOfCurrentOutput) {
				    // startangle is less then endangle so you do not roll across the 360 boundary for this current output
					double currentLocation = beginAngleOfCurrentOutput;
					// Entries fill [start, stop) and later entries overwrite earlier ones, so
					// overlapping ranges keep the last table value.
					while(currentLocation < endAngleOfCurrentOutput) {
					    // from the current location fill in the multiplier
						
						//Put all angles of this output with $currentOutput% output into the rateToChangeInDegreesTime hashmap. Even what is already there, we want to overwrite it.
						rateToChangeInDegreesTime.put((double)(Math.round((currentLocation * 10)) / 10.0), degp * 100.0 / currentOutput);
						
						currentLocation += 0.1;
					}
				} else {
					// startangle is greater then endangle so you DO roll across the 360 boundary for this current output
				    // start the currentLocation at the beginAngleOfCurrentOutput and go until the end of the revolution
					double currentLocation = beginAngleOfCurrentOutput;
					
					while(currentLocation < 360) {
						//from the current location fill in the multiplier
						//Put all angles with $currentOutput% output into the rateToChangeInDegreesTime hashmap. Even what is already there, we want to overwrite it.
						rateToChangeInDegreesTime.put((double)(Math.round((currentLocation * 10)) / 10.0), degp * 100.0 / currentOutput);
						
						currentLocation += 0.1;
					}
					
				    // start the currentLocation at 0 and go until you get to the endAngleOfCurrentOutput
					currentLocation = 0.0;
					while(currentLocation < endAngleOfCurrentOutput) {
					    // from the current location fill in the multiplier
						
						//Put all angles with $currentOutput% output into the rateToChangeInDegreesTime hashmap. Even what is already there, we want to overwrite it.
						rateToChangeInDegreesTime.put((double)(Math.round((currentLocation * 10)) / 10.0), degp * 100.0 / currentOutput);
						
						currentLocation += 0.1;
					}
				}
		    }
		}
		    
		//Sum the time for each angle section
		double delta = 0;
		for (int j = 0; j < angles.size(); j++)
		{
			angle =  (double)(angles.get(j));
			
			// Adding 0.1 repeatedly drifts (e.g. 0.30000000000000004), so every position is
			// rounded to one decimal before it is compared or used as a map key. Otherwise lookups
			// miss the keys stored by the fill loops.
			while((double)(Math.round((angle * 10)) / 10.0) < angle_stops.get(j))
			{
				double anglecc = (double)(Math.round((angle * 10)) / 10.0);
	        	// When speed control is on but no table is found, the map stays empty and the
	        	// result is 0.
	        	if (rateToChangeInDegreesTime.get(anglecc) != null)	    
	        		delta += rateToChangeInDegreesTime.get(anglecc).doubleValue();
		        
		        angle += 0.1;
			}			
		}
	    // delta is summed in minutes, so this returns seconds. Example: a 90-degree span at 100%
	    // with degp 0.4 gives 900 steps × 0.4 = 360 min, or 21600 s.
	    return delta * 60.0;
	}
}
