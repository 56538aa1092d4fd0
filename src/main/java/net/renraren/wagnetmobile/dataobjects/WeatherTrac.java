/*
 * Represents a Weather Trac serial unit built on SerialUnit. initWithDictionary sets the unit type
 * and creates fresh analog and digital sensor arrays sized by the application's Weather Trac
 * constants. Copies are made by creating an empty WeatherTrac and copying properties into it.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import net.renraren.wagnetmobile.R;

import org.json.JSONObject;

public class WeatherTrac extends SerialUnit{
	
	public WeatherTrac() {
		super();
		numAnalogInputs=RenraRenApplication.WEATHER_TRAC_ANALOG_INPUT_SIZE;
		numDigitalInputs=RenraRenApplication.WEATHER_TRAC_DIGITAL_INPUT_SIZE;
		hasInputNames=true;
	}
	
	public WeatherTrac(Context _context, JSONObject thisJSONObject) {
		super(_context,thisJSONObject);
	}
	
	public void initWithDictionary(JSONObject thisJSONObject){
		super.initWithDictionary(thisJSONObject);
		unitType=RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE;
		BTFlag=false;
		numAnalogInputs=RenraRenApplication.WEATHER_TRAC_ANALOG_INPUT_SIZE;
		numDigitalInputs=RenraRenApplication.WEATHER_TRAC_DIGITAL_INPUT_SIZE;
		// Each sensor gets its index, from 0 to numAnalogInputs-1 for analog and from 0 to
		// numDigitalInputs-1 for digital.
		analogSensors=new AnalogSensor[numAnalogInputs];
		for(int i=0;i<numAnalogInputs;i++)
			analogSensors[i]=new AnalogSensor(context,i);
		digitalSensors=new DigitalSensor[numDigitalInputs];
		for(int i=0;i<numDigitalInputs;i++)
			digitalSensors[i]=new DigitalSensor(context,i);
		hasInputNames=true;
	}
	
	public WeatherTrac copyPropertiesToUnit(Unit newUnit){
		// The cast requires newUnit to be a WeatherTrac. copy guarantees this by passing a new
		// instance.
		WeatherTrac thisUnit=(WeatherTrac)(super.copyPropertiesToUnit(newUnit));
		thisUnit.SMFlag=SMFlag;
		thisUnit.analogProbeFlag=analogProbeFlag;
		thisUnit.WMFlag=WMFlag;
		thisUnit.BTFlag=BTFlag;
		thisUnit.tankFlag=tankFlag;
		thisUnit.tankOrientation=tankOrientation;
		thisUnit.soilProbe=soilProbe;
		thisUnit.grainBin=grainBin;
		return thisUnit;
	}
	
	public WeatherTrac copy(){
		WeatherTrac copy=new WeatherTrac();
		return copyPropertiesToUnit(copy);
	}
	
	public void requestFastReading(){
		// Asks for a reading only when useNewAPI accepts this unit type with -1. Otherwise the
		// method does nothing.
		if(((RenraRenApplication)context.getApplicationContext()).useNewAPI(unitType, -1))
			requestNewAPILastReading();
	}
	
	@Override
	public void drawGlanceGraphic(View view, Canvas canvas){
		float height=view.getHeight();
		Bitmap deviceBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.other_device);
		// The bitmap is scaled to a square whose side is the view height and drawn at the top-left
		// corner.
		deviceBitmap=Bitmap.createScaledBitmap(deviceBitmap, (int)height,(int)height,true);
		canvas.drawBitmap(deviceBitmap, (int)0f,(int)0f,null);
	}
}
