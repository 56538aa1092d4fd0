package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import org.w3c.dom.Element;

/**
 * Shared base for pivot units. The command, table and sensor hooks below are no-ops here, so a
 * subclass overrides only the ones its hardware supports, and a call on an unsupported feature
 * silently does nothing.
 */
public abstract class PivotController extends Unit {
    
    public double currDistance; // stored in feet, getCurrDistance converts it for display
    public double travelDistance;
    public double stopAtAngle; // degrees for a circle pivot, a distance in feet for a lateral
    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;

    public double getCurrDistance() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(this.currDistance, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET,
                                                  RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
        } 
        return this.currDistance;
    }
    
    /**
     * Each margin is added after conversion, so it is in the returned units: 20 is meters and 50
     * is feet, and the two are not equal (20 m is about 65.6 ft). With travelDistance 1000 in
     * English units, withMargin returns 1050.
     */
    public double getTravelDistance(boolean withMargin) {
        if (shouldDisplayMetricUnits()) {
            // if you want to include the 20 m margin AND convert
            if (withMargin) {
                return RenraRenApplication.convertValue(this.travelDistance,
                                                      RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET,
                                                      RenraRenApplication.metricUnitType.METRIC_UNIT_METER) + 20.0;
            } else {
                // just convert
                return RenraRenApplication.convertValue(this.travelDistance,
                                                      RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET,
                                                      RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
            }
        }
        else { // nothing to convert, just return travel distance possibly with a 50 ft. margin
            if (withMargin) {
                return this.travelDistance + 50.0;
            } else {
                return this.travelDistance;
            }
        }
    }
    
    public double getStopDistance() {
        // For a circle, stopAtAngle is in degrees, so it is returned without unit conversion
        // whatever the display setting. Only a lateral's feet value gets converted.
        if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
            return this.stopAtAngle;
        }
        else { // we need to convert the distance to metric if metric unit type and not circle
            if (shouldDisplayMetricUnits()) {
                return RenraRenApplication.convertValue(this.stopAtAngle, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, 
                                                      RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
            }
            else return this.stopAtAngle;
        }
    }
    
    /* this version allows you to supply the distance (may have different margins than current stop at) */
    public double getStopDistance(double distanceToConvert) {
        // Same rule as getStopDistance(): a circle passes the value through as degrees, and a
        // lateral treats it as feet and converts it only for metric display.
        if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
            return distanceToConvert;
        }
        else { // we need to convert the distance to metric if metric unit type and not circle
            if (shouldDisplayMetricUnits()) {
                return RenraRenApplication.convertValue(distanceToConvert, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, 
                                                      RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
            }
            else return distanceToConvert;
            
        }
    }
    
    public void sendStartCommand(RenraRenApplication.startCommandOption startsNow, RenraRenApplication.startSideType startInDir, Date startTimeIfTimed) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendCustomStartCommand(ArrayList<Object> options) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendStopCommand(RenraRenApplication.stopCommandOption stopsNow, Date stopTimeIfTimed, int stopDegrees) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendClearStop() {
        // default nothing, to be overridden by subclass
    }
    
    public void sendClearStart() {
        // default nothing, to be overridden by subclass
    }
    
    public void sendChangeDirCommand(boolean direction) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendImmediateTimedCommand(TimedCommand theTimedCommand) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendClearStopAngle() {
        // default nothing, to be overridden by subclass
    }
    
    public void assignMainConfig() {
        // default nothing, implement in subclass to save changed fields
    }
    
    public void assignMainConfig(Element xmlRoot) {
        // default nothing, implement in subclass to set xml objects to our objects for users main configs changeable
    }
    
    
    
    // table related methods
    public void requestEndgun3Table(int tableNum) {
        // default nothing
    }
    
    public void requestEndgun4Table(int tableNum) {
        // default nothing
    }
    
    public void requestActiveEndgun3Table() {
        // default nothing
    }
    
    public void requestActiveEndgun4Table() {
        // default nothing
    }

    
    public void sendEndgun2Table(EndgunTable theTable) {
        // default nothing
    }
    
    public void initEndgun2Tables(Element xmlRoot) {
        // default nothing, subclasses setup end tables if used from xmlRoot
    }
    
    public void initSpeedTables(Element xmlRoot) {
        // default nothing, subclasses setup speed tables if used from xmlRoot
    }
        
    public void initNewAPISpeedTables() {
        // default nothing, subclasses setup new API speed tables
    }
    
    public void sendSpeedTable(SpeedTable tableToSend, boolean saveOnly) {
        // default nothing, subclasses send the speed table if used
    }
    
    public void initEndgunTables(Element xmlRoot) {
        // default nothing, subclasses setup end tables if used from xmlRoot
    }
    
    public void sendEndgunTable(EndgunTable theTable) {
        // default nothing
    }
    
    public void sendEndgun3Table(EndgunTable theTable) {
        // default nothing, subclasses send end gun 3 if used
    }
    
    public void sendEndgun3TableName(EndgunTable theTable) {
        // default nothing
    }  
    
    public void sendEndgun4Table(EndgunTable theTable) {
        // default nothing, subclasses send end gun 4 if used
    }
    
    public void sendEndgun4TableName(EndgunTable theTable) {
        // default nothing
    }

    
    public void assignEndgun3Table(Element theXMLSetTable, boolean isActive) {
        // default nothing, subclass can decide what to do
    }
    
    public void assignEndgun4Table(Element theXMLSetTable, boolean isActive) {
        // default nothing, subclass can decide what to do
    }
    /* end table related methods */

    
    
    public void sendLateralCoordinate(double lat, double lng) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendClearLateralCoordinates() {
        // default nothing, to be overridden by subclass
    }
    
    public void assignDigitalSensors() {
        // default nothing, subclass can override method
    }
    
    public void assignAnalogSensors() {
        // default nothing, subclass can override method
    }
    
    /**
     * The inset grows with stroke width, e.g. baseRadius 100 and strokeWidth 4 give 100 - 12 = 88.
     * The int product is widened to float before the subtraction.
     */
    public float getPivotGraphicRadius(float baseRadius, int strokeWidth) {
        // default behavior, can be overridden by subclasses
        return baseRadius - (strokeWidth * 3);
    }
    
    /**
     * The order items are added is the order shown. The tables and sensor sections appear only
     * when the unit uses tables or has at least one attached sensor.
     */
    @Override
    public ArrayList<Integer> getNavigationItems(boolean forSmallScreen) {
        // default case put main items that are on every pivot
        ArrayList<Integer> interfaceItems = new ArrayList<Integer>();
        
        // The phone layout leads with at-a-glance, unit info and pivot data sections that the
        // tablet layout does not add.
        if (forSmallScreen) {
            // add the phone at a glance first
            interfaceItems.add(R.string.kAtAGlanceSection);
            
            // phone gets unit data section
            interfaceItems.add(R.string.kUnitInfoSection);
            interfaceItems.add(R.string.kPivotDataSection);
            interfaceItems.add(R.string.kCommandSection);
            
            if (this.usesTables()) {
                interfaceItems.add(R.string.kTablesSection);
            }
            if (this.getNumAttachedSensors() > 0) {
                interfaceItems.add(R.string.kSensorSection);
            }
            interfaceItems.add(R.string.kGraphsSection);
            interfaceItems.add(R.string.kMainConfigSection);
            
        }
        else { // tablet or tablet portrait
            // The tablet layout starts with the group map instead and has no pivot data entry.
            interfaceItems.add(R.string.kGroupMapSection);
            interfaceItems.add(R.string.kCommandSection);
            if (this.usesTables()) {
                interfaceItems.add(R.string.kTablesSection);
            }
            if (this.getNumAttachedSensors() > 0) {
                interfaceItems.add(R.string.kSensorSection);
            }
            interfaceItems.add(R.string.kGraphsSection);          
            interfaceItems.add(R.string.kMainConfigSection);    
        }
        return interfaceItems;
    }
    
    @Override
    public int getDefaultNavigationItem(boolean onPhoneOrPhonePortrait) {
        return R.string.kPivotDataSection;
    }
    
    /**
     * The base returns null rather than an empty list, so callers must handle null when a subclass
     * offers no sensor options.
     */
    public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int inputNum) {
        return null;
    }
    
    /**
     * Returns null by default, like the digital variant; callers must check before iterating.
     */
    public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNum) {
        return null;
    }
    
    /**
     * Null means no overlay for this unit type; subclasses that draw one override this.
     */
    public Bitmap drawDualSISOverlayBitmap() {
       return null;
    }
    
    /**
     * Null by default, meaning no direction table overlay to draw.
     */
    public Bitmap drawDirectionTableOverlayBitmap() {
        return null;
    }
    
    
}
