package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import net.renraren.wagnetmobile.utilities.Vector;

/**
 * Base for pivot controllers whose field may be a lateral quadrilateral. cornerCoords holds four
 * corners in NW, NE, SE, SW order.
 */
public abstract class PivotController extends Unit {
	public boolean lateralInverseFlag;
	public double travelDistance;
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
	public Location[] cornerCoords = new Location[]{new Location("NW"),new Location("NE"),new Location("SE"),new Location("SW")};

  /**
   * Paints one filled band per speed-table row across a lateral field on a 1024 px canvas. Circle
   * fields draw nothing.
   */
  public void drawLateralSpeedTableOverlayBitmap(Canvas canvas, int overlayColor, SpeedTable table, boolean includeBackground)
    {
    	if (this.lateral == RenraRenApplication.lateralType.CIRCLE)
    		return;
    	// Base-rate tables have their speed-to-color mapping inverted.
    	boolean invertTable = (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE);
    	double minLatitude = getMinLatitude();
    	double maxLatitude = getMaxLatitude();
    	double minLongitude = getMinLongitude();
    	double maxLongitude = getMaxLongitude();
        double screenHeight = Math.abs(((double) (getMaxLatitude()-getMinLatitude())) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        double screenWidth = Math.abs(((double) (getMaxLongitude()-getMinLongitude())) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	
    	Location corner0 = cornerCoords[0];
    	Location corner1 = cornerCoords[1];
    	Location corner2 = cornerCoords[2];
    	Location corner3 = cornerCoords[3];
    	float x0 = (float) ((corner0.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	// Negated so y grows southward, matching canvas coordinates. Every longitude uses the
    	// meters-per-degree at maxLatitude.
    	float y0 = (float) (-(corner0.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x1 = (float) ((corner1.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y1 = (float) (-(corner1.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x2 = (float) ((corner2.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y2 = (float) (-(corner2.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x3 = (float) ((corner3.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y3 = (float) (-(corner3.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

    	float scale;
        if (screenHeight > screenWidth) {
        	// The longer field dimension maps to 512 px, half the 1024 px canvas. For a field 400
        	// m tall and 300 m wide, scale = 512/400 = 1.28 px/m, so the width spans 384 px.
        	scale = (float) (1024 / 2.0f / screenHeight);
        } else {
        	scale = (float) (1024 / 2.0f / screenWidth);
        }    	
    	x0 *= scale;
    	y0 *= scale;
    	x1 *= scale;
    	y1 *= scale;
    	x2 *= scale;
    	y2 *= scale;
    	x3 *= scale;
    	y3 *= scale;

    	Path path = new Path();
    	path.moveTo(x0,y0);
    	path.lineTo(x1,y1);
    	path.lineTo(x2,y2);
    	path.lineTo(x3,y3);
    	path.close();
    	RectF boundingRect = new RectF();
    	path.computeBounds(boundingRect, true);
    	// Centers the field's bounding box at (512, 512). Band paths get the same offset because
    	// their points are computed uncentered.
    	path.offset(1024 / 2.0f - boundingRect.centerX(), 1024 / 2.0f - boundingRect.centerY());

    	Paint pointPaint = new Paint();
    	pointPaint.setStyle(Paint.Style.FILL);
    	pointPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    	pointPaint.setColor(Color.argb( 128, 230, 230, 230));
    	if (includeBackground) {
    		canvas.drawPath(path, pointPaint);
    	}
    	
    	// Bands are drawn beyond the field sides too, so this clip trims them to the field
    	// outline.
    	canvas.clipPath(path); // create a mask for the lateral being drawn

    	if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
        	/*
        	 * Algorithm: for each start, stop, and speed:
        	 * 	determine intersection between left side and start, right side and start
        	 *  determine intersection between left side and stop, right side and stop
        	 */
        	
        	float ax0 = (y0+y1) / 2.0f;		// middle of requested boundary 1
        	// Each "a" point is stored as (y, x): ax0 averages y values and ay0 averages x values.
        	// The intersection formulas below rely on this swap.
        	float ay0 = (x0+x1) / 2.0f;
        	float ax1 = (y3+y2) / 2.0f;		// middle of requested boundary 2
        	float ay1 = (x3+x2) / 2.0f;

        	// Sides with equal x would divide by zero here. The wrapper keeps the slopes finite.
        	float dy0 = RenraRenApplication.eliminateInfinities((y3-y0) / (x3-x0));	// Avoid /by 0 issues, these are slopes
        	float dy1 = RenraRenApplication.eliminateInfinities((y2-y1) / (x2-x1));
        	float dx = RenraRenApplication.eliminateInfinities((y1-y0) / (x1-x0));
        	
        	canvas.save();
    		for (int i = 0; i < table.starts.length; i++) {
    			float start = (float) table.starts[i];
    			float stop = (float) table.stops[i];
    			double speed = table.speeds[i];
    			
    			// Skips zero-length ranges.
    			if (start == stop) continue;
    			
    			// A position value of 25 gives 0.25, a quarter of the way from boundary 1 to
    			// boundary 2.
    			float startPercent = (float) (getLateralPositionValue(start) / 100.0);		// percent along the line from 0 to 1
    			float bx0 = ax0 + (ax1 - ax0) * startPercent;	// line b is parallel to line a, but at position start
    			float by0 = ay0 + (ay1 - ay0) * startPercent;

    			float m0 = 1.0f / (dy0 - dx);
    			float xp0,yp0;
    			// Solves for where the line through b with slope dx (parallel to side 0-1) meets
    			// side 0-3, y = y0 + dy0*(x - x0). Note that b is stored as (y, x), so by0 is the
    			// x coordinate.
    			xp0 = m0 * (bx0 - dx * by0 + dy0 * x0 - y0);
    			yp0 = (xp0 - x0) * dy0 + y0;
    			
    			float m1 = (bx0 - yp0) / (by0 - xp0);
    			float xp1,yp1;
    			float q = dy1 * x1 - y1;
    			// Meets side 1-2, written as y = dy1*x - q, along the line from (xp0, yp0) back
    			// through b. This gives the far end of the band's start edge.
    			xp1 = 1.0f / (dy1 - m1) * (q - m1 * xp0 + yp0);
    			yp1 = yp0 + m1 * (xp1 - xp0);
    			
    			float stopPercent = (float) (getLateralPositionValue(stop) / 100.0);
    			float bx1 = ax0 + (ax1 - ax0) * stopPercent;
    			float by1 = ay0 + (ay1 - ay0) * stopPercent;
    			
    			float m2 = m0;
    			float xp2,yp2;
    			xp2 = m2 * (bx1 - dx * by1 + dy0 * x0 - y0);
    			yp2 = (xp2 - x0) * dy0 + y0;
    			
    			float m3 = (bx1 - yp2) / (by1 - xp2);
    			float xp3, yp3;
    			xp3 = 1.0f / (dy1 - m3) * (q - m3 * xp2 + yp2);
    			yp3 = yp2 + m3 * (xp3 - xp2);
    			
    			// -1 means color by speed. Because Color.WHITE is also -1, an opaque white overlay
    			// takes the speed-color path.
    			if (overlayColor != -1) {
    				pointPaint.setColor(overlayColor);
    			} else {
    				pointPaint.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), invertTable));
    			}
    			Path p = new Path();
    	    	// The corners go start-left, start-right, stop-right, stop-left. Swapping the last
    	    	// two would make the quad cross itself.
    	    	p.moveTo(xp0,yp0);
    	    	p.lineTo(xp1,yp1);
    	    	p.lineTo(xp3,yp3);
    	    	p.lineTo(xp2,yp2);
    	    	p.close();
    	    	p.offset(1024 / 2.0f - boundingRect.centerX(), 1024 / 2.0f - boundingRect.centerY());
    			canvas.drawPath(p, pointPaint);
    		}
        } else {
        	float ax0 = (y0+y3) / 2.0f;		// middle of requested boundary 1
        	float ay0 = (x0+x3) / 2.0f;
        	float ax1 = (y1+y2) / 2.0f;		// middle of requested boundary 2
        	float ay1 = (x1+x2) / 2.0f;

        	float dy0 = RenraRenApplication.eliminateInfinities((y2-y3) / (x2-x3));	// Avoid /by 0 issues, these are slopes
        	float dy1 = RenraRenApplication.eliminateInfinities((y1-y0) / (x1-x0));
        	// Negated so the formulas below add dx where the north-south branch subtracts it.
        	float dx = RenraRenApplication.eliminateInfinities(-(y3-y0) / (x3-x0));
        	
        	canvas.save();
    		for (int i = 0; i < table.starts.length; i++) {
    			float start = (float) table.starts[i];
    			float stop = (float) table.stops[i];
    			double speed = table.speeds[i];
    			
    			if (start == stop) continue;
    			
    			float startPercent = (float) (getLateralPositionValue(start) / 100.0);		// percent along the line from 0 to 1
    			float bx0 = ax0 + (ax1 - ax0) * startPercent;	// line b is parallel to line a, but at position start
    			float by0 = ay0 + (ay1 - ay0) * startPercent;

    			// Here dx is the negated slope of side 0-3, so the band edge runs parallel to side
    			// 0-3. The sign flips to dy0 + dx and + dx * by0 follow from that.
    			float m0 = 1.0f / (dy0 + dx);
    			float xp0,yp0;
    			xp0 = m0 * (bx0 + dx * by0 + dy0 * x3 - y3);
    			yp0 = (xp0 - x3) * dy0 + y3;
    			
    			float m1 = (bx0 - yp0) / (by0 - xp0);
    			float xp1,yp1;
    			float q = dy1 * x0 - y0;
    			xp1 = 1.0f / (dy1 - m1) * (q - m1 * xp0 + yp0);
    			yp1 = yp0 + m1 * (xp1 - xp0);
    			
    			float stopPercent = (float) (getLateralPositionValue(stop) / 100.0);
    			float bx1 = ax0 + (ax1 - ax0) * stopPercent;
    			float by1 = ay0 + (ay1 - ay0) * stopPercent;
    			
    			float m2 = m0;
    			float xp2,yp2;
    			xp2 = m2 * (bx1 + dx * by1 + dy0 * x3 - y3);
    			yp2 = (xp2 - x3) * dy0 + y3;
    			
    			float m3 = (bx1 - yp2) / (by1 - xp2);
    			float xp3, yp3;
    			xp3 = 1.0f / (dy1 - m3) * (q - m3 * xp2 + yp2);
    			yp3 = yp2 + m3 * (xp3 - xp2);
    			
    			if (overlayColor != -1) {
    				pointPaint.setColor(overlayColor);
    			} else {
    				pointPaint.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), invertTable));
    			}
    			Path p = new Path();
    	    	p.moveTo(xp0,yp0);
    	    	p.lineTo(xp1,yp1);
    	    	p.lineTo(xp3,yp3);
    	    	p.lineTo(xp2,yp2);
    	    	p.close();
    	    	p.offset(1024 / 2.0f - boundingRect.centerX(), 1024 / 2.0f - boundingRect.centerY());
    			canvas.drawPath(p, pointPaint);
    		}
    	}
    }
    
    /**
     * Draws one stroked line per end-gun range along one side of a lateral field. numVFDs selects
     * how far out from the side the line is placed.
     */
    public void drawLateralEndgunTableOverlayBitmap(Canvas canvas, int overlayColor, EndgunTable origTable, int numVFDs) {

    	EndgunTable table = origTable;
    	if (this.lateral == RenraRenApplication.lateralType.CIRCLE)
    		return;
    	// For indexes 4 and 5, the starts and stops of origTable are ignored. A fresh table is
    	// built with only the type copied, and for index 4 the first stop is set to
    	// travelDistance.
    	if (origTable.index == 4) {
    		// copy the table type into a new table before fetching the corners
    		table = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4); 
    		table.stops[0] = travelDistance;
    		table.type = origTable.type;
    	} else if (origTable.index == 5) { 
    		table = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5); 
    		table.type = origTable.type;
    	}
    	Location[] coords = copyCornerCoords();
    	reorderCornerCoords(coords);
    	double minLatitude = getMinLatitude();
    	double maxLatitude = getMaxLatitude();
    	double minLongitude = getMinLongitude();
    	double maxLongitude = getMaxLongitude();
        double screenHeight = Math.abs(((double) (getMaxLatitude()-getMinLatitude())) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        double screenWidth = Math.abs(((double) (getMaxLongitude()-getMinLongitude())) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

    	Location corner0 = coords[0];
    	Location corner1 = coords[1];
    	Location corner2 = coords[2];
    	Location corner3 = coords[3];
    	float x0 = (float) ((corner0.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y0 = (float) (-(corner0.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x1 = (float) ((corner1.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y1 = (float) (-(corner1.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x2 = (float) ((corner2.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y2 = (float) (-(corner2.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x3 = (float) ((corner3.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y3 = (float) (-(corner3.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

    	float transform;
        if (screenHeight > screenWidth) {
        	transform = (float) (1024 / 2.0f / screenHeight);
        } else {
        	transform = (float) (1024 / 2.0f / screenWidth);
        }

    	x0 *= transform;
    	y0 *= transform;
    	x1 *= transform;
    	y1 *= transform;
    	x2 *= transform;
    	y2 *= transform;
    	x3 *= transform;
    	y3 *= transform;


    	Path path = new Path();
    	path.moveTo(x0,y0);
    	path.lineTo(x1,y1);
    	path.lineTo(x2,y2);
    	path.lineTo(x3,y3);
    	path.close();
    	RectF boundingRect = new RectF();
    	path.computeBounds(boundingRect, true);
    	Vector offset = new Vector(1024 / 2.0f - boundingRect.centerX(),1024 / 2.0f - boundingRect.centerY());

    	// anchor the corners provided 
    	Vector anchor1, anchor2;
    	// Picks the field side the end-gun lines run along. It depends on orientation, the inverse
    	// flag and which side the table covers. anchor1 is where position 0 lies.
    	if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
    		if (lateralInverseFlag) {
        		if (table.lateralSide == 1) {
        			anchor1 = new Vector(x2,y2);
        			anchor2 = new Vector(x1,y1);
        		} else {
        			anchor1 = new Vector(x3,y3);
        			anchor2 = new Vector(x0,y0);
        		}
        	} else {
        		if (table.lateralSide == 1) {
        			anchor1 = new Vector(x0,y0);
        			anchor2 = new Vector(x3,y3);
        		} else {
        			anchor1 = new Vector(x1,y1);
        			anchor2 = new Vector(x2,y2);
        		}
        	}
    	} else {
    		if (lateralInverseFlag) {
    			if (table.lateralSide == 1) {
    				anchor1 = new Vector(x1,y1);
    				anchor2 = new Vector(x0,y0);
    			} else {
    				anchor1 = new Vector(x2,y2);
    				anchor2 = new Vector(x3,y3);
    			}
    		} else {
    			if (table.lateralSide == 1) {
    				anchor1 = new Vector(x3,y3);
    				anchor2 = new Vector(x2,y2);
    			} else {
    				anchor1 = new Vector(x0,y0);
    				anchor2 = new Vector(x1,y1);
    			}
    		}
    	}
    	Vector parallel = anchor2.subtract(anchor1);
    	// Unit normal whose direction is chosen by lateralSide, so the lines sit off the chosen
    	// side.
    	Vector normal = parallel.get2DNormal(table.lateralSide!=0).normalize();
    	
    	// offset the line outward by its position
    	Vector perp = normal.scale(25 * (numVFDs + 0.5));

    	Paint linePaint = new Paint();
    	linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    	linePaint.setStyle(Paint.Style.STROKE);
    	linePaint.setColor(overlayColor);
    	linePaint.setStrokeWidth(25);
    	linePaint.setStrokeCap(Paint.Cap.ROUND);
    	
    	for (int i = 0; i < table.starts.length; i++) {
    		double start = table.starts[i];
    		double stop = table.stops[i];
    		
    		if (start == stop) continue;
    		
    		// The position value divided by 100 is the fraction along the side from anchor1 toward
    		// anchor2.
    		Vector firstPoint = anchor1.add(parallel.scale(getLateralPositionValue(start, false) / 100.0)).add(perp);
    		Vector lastPoint = anchor1.add(parallel.scale(getLateralPositionValue(stop, false) / 100.0)).add(perp);
    		
    		// Same centering as the field outline, applied per point because these are vectors,
    		// not a path.
    		Vector first = firstPoint.add(offset);
    		Vector last = lastPoint.add(offset);
    		
    		canvas.drawLine((float)first.x, (float)first.y, (float)last.x, (float)last.y, linePaint);
    	}
    }

    public Bitmap drawVFDTableOverlayBitmap(VFDTable table) {
    	return drawVFDTableOverlayBitmap(table, true);
    }
}
