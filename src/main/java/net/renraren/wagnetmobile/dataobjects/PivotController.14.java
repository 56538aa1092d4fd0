package net.renraren.wagnetmobile.dataobjects;
import android.location.Location;
import com.google.android.gms.maps.model.Marker;
import java.util.ArrayList;
import net.renraren.wagnetmobile.utilities.Vector;

/**
 * An individual pivot within a pivot system
 */
public abstract class PivotController extends Unit
{
	public static double ENDGUN_STROKE_WIDTH = 0.3;

	//Lateral Position Driver Settings
	public double pivotLength;
	public double endgunLength = 0.0;
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
	public int activeEndgun2Table = 0x00;
	public int activeEndgun3Table = 0x00;
	public int activeEndgun4Table = 0x00;
	/**
	 * Indexes 0 to 3 are read as NW, NE, SE, SW; a new Location holds 0 latitude and longitude
	 * until set.
	 */
	public Location[] cornerCoords = new Location[] { new Location("NW"), new Location("NE"),new Location("SE"),new Location("SW") };
	
	public boolean lateralInverseFlag;
	public boolean hasEndgun2Control;
	public boolean hasEndgun3Control;
	public boolean hasEndgun4Control;
	
	public double last_lat;
	public double last_lng;
	
	//Calculated fields
	public double travelDistance;
	
	public double currDistance;
	
	/**
	 * Requires at least four markers; CIRCLE pivots get an empty list, and each lateral
	 * orientation rotates the same order, e.g. an inverse north-south run starts at the third
	 * marker.
	 */
	public ArrayList<Marker> getOrderedCoordsForSetCornersGraphic(ArrayList<Marker> markers)
	{
		ArrayList<Marker> orderedMarkers = new ArrayList<Marker>();
		if(lateral == RenraRenApplication.lateralType.LATERAL_NS)
		{
			if(lateralInverseFlag)
			{
				orderedMarkers.add(markers.get(2));
				orderedMarkers.add(markers.get(3));
				orderedMarkers.add(markers.get(0));
				orderedMarkers.add(markers.get(1));
			}
			else
			{
				orderedMarkers.add(markers.get(0));
				orderedMarkers.add(markers.get(1));
				orderedMarkers.add(markers.get(2));
				orderedMarkers.add(markers.get(3));
			}
		}
		else if(lateral == RenraRenApplication.lateralType.LATERAL_EW)
		{
			if(lateralInverseFlag)
			{
				orderedMarkers.add(markers.get(1));
	            orderedMarkers.add(markers.get(2));
	            orderedMarkers.add(markers.get(3));
	            orderedMarkers.add(markers.get(0));
			}
			else
			{
				orderedMarkers.add(markers.get(3));
				orderedMarkers.add(markers.get(0));
				orderedMarkers.add(markers.get(1));
				orderedMarkers.add(markers.get(2));
			}
		}
		return orderedMarkers;
	}
	
	@Override
	public double getMaxLatitude()
	{
		double maxlat;
		if(this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			double radius,extended_radius;
			// A length of zero or less falls back to 1300 feet.
			if((this.pivotLength) > 0)
				extended_radius = radius = this.pivotLength * RenraRenApplication.FEET2METERS;
			else
				extended_radius = radius = (1300 * RenraRenApplication.FEET2METERS);
			//Add Pivot End to Radius
			maxlat = this.latitude + (radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			
			//Add endgun length to meters
			if(this.hasEndgun4Control)
			{
				extended_radius+=radius * 3.0 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlat = this.latitude + (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
			}
			else if(this.hasEndgun3Control)
			{
				extended_radius+=radius * 2.0 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlat = this.latitude + (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
				
			}
			else if(this.hasEndgun2Control)
			{
				extended_radius+=radius * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlat = this.latitude + (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
			}
		}
		else
		{
			maxlat = cornerCoords[0].getLatitude();
			for(int i = 1; i < cornerCoords.length; ++i)
				maxlat = Math.max(maxlat,cornerCoords[i].getLatitude());
			
			// An exact 0 is taken as corners never set, falling back to the last reported position
			// and then the pivot center.
			if(maxlat == 0)
			{
				if(last_lat != 0)
					maxlat = last_lat;
				else if(latitude != 0)
					maxlat = latitude; //Fall back to the center of the pivot.
			}
		}
			
		return maxlat;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public double getMaxLongitude()
	{
		double maxlon;
		if(this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			double radius,extended_radius;
			if((this.pivotLength) > 0)
				extended_radius = radius = this.pivotLength * RenraRenApplication.FEET2METERS;
			else
				extended_radius = radius= 1300 * RenraRenApplication.FEET2METERS;
			//Add Pivot End to Radius
			maxlon = this.longitude + (radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(this.latitude));
			
			//Add endgun length to meters
			if(this.hasEndgun4Control)
			{
				extended_radius+=radius * 3 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlon = this.longitude + (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
			else if(this.hasEndgun3Control)
			{
				extended_radius+=radius * 2 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlon = this.longitude + (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
			else if(this.hasEndgun2Control)
			{
				extended_radius+=radius * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlon = this.longitude + (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
		}
		else
		{
			maxlon = cornerCoords[0].getLongitude();
			for(int i = 1; i < cornerCoords.length; ++i)
				maxlon = Math.max(maxlon,cornerCoords[i].getLongitude());
			if(maxlon == 0)
			{
				if(last_lng != 0)
					maxlon = last_lng;
				else if(longitude != 0)
					maxlon = longitude; //Fall back to the center of the pivot.
			}
		}
		return maxlon;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public double getMinLatitude()
	{
		double minlat;
		if(this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			double radius,extended_radius;
			if((this.pivotLength) > 0)
				extended_radius = radius = this.pivotLength * RenraRenApplication.FEET2METERS;
			else
				extended_radius = radius = 1300 * RenraRenApplication.FEET2METERS;
			//Add Pivot End to Radius
			minlat = this.latitude - (radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			
			//Add endgun length to meters
			if(this.hasEndgun4Control)
			{
				extended_radius+=radius * 3 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlat =  this.latitude - (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
			}
			else if(this.hasEndgun3Control)
			{
				extended_radius+=radius * 2 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlat = this.latitude - (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
				 
			}
			else if(this.hasEndgun2Control)
			{
				extended_radius+=radius * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlat = this.latitude - (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
			}
		}
		else
		{
			minlat = cornerCoords[0].getLatitude();
			for(int i = 1; i < cornerCoords.length; ++i)
				minlat = Math.min(minlat,cornerCoords[i].getLatitude());
			
			if(minlat == 0)
			{
				if(last_lat != 0)
					minlat = last_lat;
				else if(latitude != 0)
					minlat = latitude;//Center of pivot..
			}
		}
		return minlat;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public double getMinLongitude()
	{
		double minlon;
		if(this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			double radius,extended_radius;
			if((this.pivotLength) > 0)
				extended_radius = radius = this.pivotLength * RenraRenApplication.FEET2METERS;
			else
				extended_radius = radius = 1300 * RenraRenApplication.FEET2METERS;
			//Add Pivot End to Radius
			minlon = this.longitude - (radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(this.latitude));
			
			//Add endgun length to meters
			if(this.hasEndgun4Control)
			{
				extended_radius+=radius * 3 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlon = this.longitude - (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
			else if(this.hasEndgun3Control)
			{
				extended_radius+=radius * 2 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlon = this.longitude - (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
			else if(this.hasEndgun2Control)
			{
				extended_radius+=radius * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlon = this.longitude - (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
		}
		else
		{
			 minlon = cornerCoords[0].getLongitude();
			for(int i = 1; i < cornerCoords.length; ++i)
				minlon = Math.min(minlon,cornerCoords[i].getLongitude());
			
			if(minlon == 0)
				{
					if(last_lng != 0)
						minlon = last_lng;
					else if(longitude != 0)
						minlon = longitude; //Center of pivot
				}
		}
		
		return minlon;
	}
	
	@Override
	public Location getPinLocation()
	{
		Location ret = new Location(alias);
		double mnlat = getMinLatitude();
		double mxlat = getMaxLatitude();
		double mnlng = getMinLongitude();
		double mxlng = getMaxLongitude();
		switch(lateral)
		{
			case LATERAL_NS:
				// Zero percent sits at the maximum latitude and 100 at the minimum, e.g. max
				// 41.000, min 40.990 and 25 percent give 40.9975.
				ret.setLatitude(mxlat - (this.getLateralPositionValue(currDistance) / 100) * (mxlat - mnlat));
				ret.setLongitude((mxlng + mnlng) / 2);
				break;
			case LATERAL_EW:
				double l = this.getLateralPositionValue(currDistance) / 100;
				ret.setLatitude((mxlat + mnlat) / 2);
				// Unlike the north-south case, zero percent sits at the minimum longitude and
				// grows toward the maximum.
				ret.setLongitude(mnlng + (l * (mxlng - mnlng)));
				break;
			default:
				ret = super.getPinLocation();
			
		}
		return ret;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public Location getAccessoryLocation(RenraRenApplication.cardinalDirection dir)
	{
		Location ret = new Location(alias);
		Location center = getOverlayLocation();
		double lat,lng,degree_radius,radiusMultiplier = 1,meter_radius = RenraRenApplication.FEET2METERS * 1300;
		
		// Only exactly zero falls back to 1300 feet here, while the bounds methods also fall back
		// for negative lengths.
		if(pivotLength != 0)
			meter_radius = pivotLength * RenraRenApplication.FEET2METERS;
		
		if(dir == RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NORTH
				|| dir == RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_SOUTH)
			radiusMultiplier = .75;
		
		// Only the highest endgun flag counts, and a table value of 0x05 skips that endgun;
		// radiusMultiplier only takes effect through one of these branches.
		if(hasEndgun4Control && activeEndgun4Table != 0x05)
			meter_radius *= radiusMultiplier+.375;
		else if(hasEndgun3Control && activeEndgun3Table != 0x05)
			meter_radius *= radiusMultiplier+.25;
		else if(hasEndgun2Control && activeEndgun2Table != 0x05)
			meter_radius *= radiusMultiplier+.125;
		
		// The longitude scale at the center latitude converts the radius for both axes.
		degree_radius = meter_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(center.getLatitude());
		
		if(dir != RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NONE)
		{
			// Angles are in degrees; sine drives latitude and cosine drives longitude, so an angle
			// of zero points along increasing longitude.
			lat = center.getLatitude() + degree_radius * Math.sin(RenraRenApplication.DEG2RAD * dir.toInt());
			lng = center.getLongitude() + degree_radius * Math.cos(RenraRenApplication.DEG2RAD * dir.toInt());
		}
		else
		{
			lat = center.getLatitude();
			lng = center.getLongitude();
		}
		
		ret.setLatitude(lat);
		ret.setLongitude(lng);
		
		return ret;
	}
	
	@Override
	public Location getOverlayLocation()
	{
		Location ret = new Location(alias);
		double mnlat = getMinLatitude();
		double mxlat = getMaxLatitude();
		double mnlng = getMinLongitude();
		double mxlng = getMaxLongitude();
		// A circle centers its overlay on the pin; laterals use the middle of their corner bounds.
		if(this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			ret = getPinLocation();
		}
		else
		{
			ret.setLatitude((mxlat + mnlat) / 2);
			ret.setLongitude((mxlng + mnlng) / 2);
		}
		return ret;
	}
	
	public boolean hasCornerCoordsDefined()
	{
		boolean ret = false;
		if(this.lateral != RenraRenApplication.lateralType.CIRCLE)
		{
			ret = true;
			// Any corner that is null or has an exactly zero latitude or longitude counts as
			// undefined; CIRCLE always reports false.
			for(int i = 0; i < 4; ++i)
			{
				Location location = cornerCoords[i];
				
				if(location == null ||
						(location != null && (location.getLatitude() == 0 || location.getLongitude() == 0)))
					ret=false;				
			}
		}
		return(ret);
	}
	public double getLateralPositionValue(double distance)
	{
		return getLateralPositionValue(distance,true);
	}
	public double getLateralPositionValue(double distance,boolean inverseFlag)
	{
		// Percent of travelDistance covered, clamped to 0..100; a zero travelDistance always gives
		// 0 rather than dividing by zero.
		double pct_distance = travelDistance == 0 ? 0 : (distance / travelDistance) * 100.0;
		pct_distance = Math.min(100,Math.max(0,pct_distance));
		
		// Both the unit's inverse flag and the caller's flag must be set; the sum reduces to 100
		// minus the percentage, so 30 becomes 70.
		if(lateralInverseFlag && inverseFlag)
			pct_distance = pct_distance + ((50.0 - pct_distance) * 2.0);
		
		return pct_distance;
	}
	public void calculateTravelDistance()
	{
		if (this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			return;
		}

		Location loc1 = cornerCoords[0];
		Location loc2 = cornerCoords[1];
		Location loc3 = cornerCoords[2];
		Location loc4 = cornerCoords[3];
		Location mid1 = new Location("");
		Location mid2 = new Location("");

		// North-south travel runs between the midpoint of corners 0 and 1 and the midpoint of
		// corners 3 and 2; otherwise between the 0-3 and 1-2 edges.
		if (lateral == RenraRenApplication.lateralType.LATERAL_NS)
		{
			mid1.setLatitude((loc1.getLatitude() + loc2.getLatitude()) / 2.0);
			mid1.setLongitude((loc1.getLongitude() + loc2.getLongitude()) / 2.0);

			mid2.setLatitude((loc4.getLatitude() + loc3.getLatitude()) / 2.0);
			mid2.setLongitude((loc4.getLongitude() + loc3.getLongitude()) / 2.0);
		}
		else
		{
			mid1.setLatitude((loc1.getLatitude() + loc4.getLatitude()) / 2.0);
			mid1.setLongitude((loc1.getLongitude() + loc4.getLongitude()) / 2.0);

			mid2.setLatitude((loc2.getLatitude() + loc3.getLatitude()) / 2.0);
			mid2.setLongitude((loc2.getLongitude() + loc3.getLongitude()) / 2.0);
		}

		double hdiff = (mid2.getLatitude() - mid1.getLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
		// Flat approximation using the longitude scale at the first midpoint; the result is stored
		// in whole feet.
		double wdiff = (mid2.getLongitude() - mid1.getLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(mid1.getLatitude());
		travelDistance = Math.round(RenraRenApplication.convertValue(
				Math.sqrt((hdiff * hdiff) + (wdiff * wdiff)),
				RenraRenApplication.metricUnitType.METRIC_UNIT_METER,
				RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET));
	}
	public double getWateredArea()
	{
		double area = 0;
		if(lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			// Lengths are in feet, e.g. 1300 feet with no endgun gives about 5,309,292 square
			// feet, or 121.9 acres.
			area = Math.PI * (pivotLength + endgunLength) * (pivotLength + endgunLength);
			area = area / 43560.0; //Square feet to acres.
		}
		else
		{
			Location loc1 = cornerCoords[0];
			Location loc2 = cornerCoords[1];
			Location loc3 = cornerCoords[2];
			Location loc4 = cornerCoords[3];
			
			Vector vec1 = getRelativeVectorBetweenLocations(loc1,loc2);
			Vector vec2 = getRelativeVectorBetweenLocations(loc1,loc4);
			Vector vec3 = getRelativeVectorBetweenLocations(loc3,loc2);
			Vector vec4 = getRelativeVectorBetweenLocations(loc3,loc4);
			// Splits the quadrilateral along the diagonal between corners 1 and 3 into two
			// triangles, each half its cross-product parallelogram; corners must run in order
			// around the perimeter.
			area = (vec2.cross(vec1).magnitude() + vec3.cross(vec4).magnitude()) / 2;
			area = area * 2.3e-05; //Square feet to acres
		}
		return(area);
	}
	public Vector getRelativeVectorBetweenLocations(Location loc1,Location loc2)
	{
		// Returns east and north offsets in feet, scaling longitude at loc1's latitude.
		double hdiff = (loc2.getLongitude() - loc1.getLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(loc1.getLatitude());
		double vdiff = (loc2.getLatitude() - loc1.getLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
		double h_relative = RenraRenApplication.convertValue(hdiff, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
		double v_relative = RenraRenApplication.convertValue(vdiff, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
		return new Vector(h_relative,v_relative);
	}
}
