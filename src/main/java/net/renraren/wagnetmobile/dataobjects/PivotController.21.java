package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.location.Location;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

/**
 * Base for pivot units. Holds the sweep bounds, status, lateral type and corner coordinates, and
 * draws the arm, lateral line and end gun arcs on a Canvas.
 */
public abstract class PivotController extends Unit {

	/**
	 * Read only by the east-west lateral drawing, which adds 180 degrees to negative rotations
	 * when this is set.
	 */
	public boolean lateralInverseFlag;
	
	/**
	 * Degrees. Equal values mean a full circle, and max below min means the sweep wraps through 0.
	 */
	public double max_angle, min_angle;
	
	public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF;
	
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
	
	//The geographic coordinates of the four corners of this pivot.
	//cornerCoord is an array of [0]:NW, [1]:NE, [2]:SE, [3]:SW
	public Location cornerCoords[] = {new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW")};
	
	/**
	 * Draws the pivot arm line on the passed Canvas, with a direction caret when the pivot is moving.
	 * @param canvas The Canvas on which to draw the line
	 * @param pivotEndAngle The angle, in degrees, of the pivot arm (0 is straight up).
	 * @param pivotEndX The x coordinate, in pixels, of the pivot center
	 * @param pivotEndY The y coordinate, in pixels, of the pivot center
	 * @param radius The radius, in pixels, of the pivot graphic
	 * @param rotationDirection 1.0 or -1.0 to draw a direction caret; any other value draws none.
	 * @param statusColor The color of the line and the caret.
	 */
	public void drawPivotLineAtAngle(Canvas canvas, double pivotEndAngle, 
									 float pivotEndX, float pivotEndY,
									 float radius,
									 double rotationDirection,
									 int statusColor) {
		
		final float lineWidth = radius/4 * .875f;
		
		final float lineShortWidth = radius/4 * .65625f;
		
		final float strokeModifier = (float) 0.5;

		//Only draw a caret if the rotation direction is fwd or rev
		final boolean shouldHaveCaret = (rotationDirection == -1.0) || 
										(rotationDirection == 1.0); 
		
		// Connecting line	//DRAW WHITE LINE
		Paint connectPaint = new Paint();
		connectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		connectPaint.setStyle(Paint.Style.FILL);
		connectPaint.setColor(0xFFFFFFFF);
		connectPaint.setStrokeWidth(lineWidth);
	    connectPaint.setStrokeCap(Paint.Cap.ROUND);
	    
		// Adding 90 degrees and subtracting the cosine and sine makes 0 point up and angles grow
		// clockwise on screen, where y grows downward. At 0, cos is 0 and sin is 1, so the end
		// sits above the center; at 90 it is to the right. The length stops half a line width
		// short of the radius so the round cap stays inside the circle.
		float endPointX = (float) (pivotEndX - (radius - lineWidth / 2) * 
								   	   Math.cos(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up
		float endPointY = (float) (pivotEndY - (radius - lineWidth / 2) *
								   	   Math.sin(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up
		
		// The wide white line is drawn first, then the caret, then the narrower colored line over
		// the white one, so the white shows as an outline.
		canvas.drawLine(pivotEndX, pivotEndY, endPointX, endPointY, connectPaint);
		//END DRAW WHITE LINE

		// Line fornix (arrow head)		//DRAW WHITE ARROW
		if (shouldHaveCaret) {
			// With radius 40 the caret base, tip and back lie 33.84, 37.12 and 17.43 px from the
			// center along the arm. end2 sits 10.5 px to the side, on the side set by the sign of
			// rotationDirection.
			final float caretBase = (radius - lineWidth / 2) * 0.95f;
			final float caretTip = 0.5f * lineShortWidth + caretBase;
			
			float fornixPointX = (float) (pivotEndX - caretTip *
											Math.cos(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up
			float fornixPointY = (float) (pivotEndY - caretTip *
											Math.sin(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up

			// end1
			final double caretBack = caretTip - 3 * lineShortWidth;
			float end1X = (float) (pivotEndX - caretBack *
							Math.cos(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up
			float end1Y = (float) (pivotEndY - caretBack *
							Math.sin(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up
			
			// end2, offset sideways in the direction of rotation
			final double caretSide = (float) -(1.6f * rotationDirection * lineShortWidth);
			final double caretInner = caretBase - lineShortWidth;
			float end2X = (float) (pivotEndX - (caretSide * Math.cos(Math.toRadians(pivotEndAngle)) -
							caretInner * Math.sin(Math.toRadians(pivotEndAngle))));
			float end2Y = (float) (pivotEndY - (caretSide * Math.sin(Math.toRadians(pivotEndAngle)) +
							caretInner * Math.cos(Math.toRadians(pivotEndAngle))));

			// Create path for custom arrow shape
			Path arrowPath = new Path();
			arrowPath.setFillType(Path.FillType.EVEN_ODD);
			arrowPath.moveTo(fornixPointX, fornixPointY);
			arrowPath.lineTo(end1X, end1Y);
			arrowPath.lineTo(end2X, end2Y);
			arrowPath.lineTo(fornixPointX, fornixPointY); 
			arrowPath.close();

			// Color customization
			Paint caretPaint = new Paint();
			caretPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			caretPaint.setStyle(Paint.Style.FILL);
			caretPaint.setColor(statusColor);

			canvas.drawPath(arrowPath, caretPaint);

			// Stroke path
			connectPaint = new Paint();
			connectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			connectPaint.setStyle(Paint.Style.STROKE);
			connectPaint.setColor(0xFFFFFFFF);
			// With radius 40, (8.75 - 6.5625) * 0.5 gives a 1.09 px outline.
			connectPaint.setStrokeWidth((lineWidth - lineShortWidth) * strokeModifier);
			canvas.drawPath(arrowPath, connectPaint);
		}
		//END DRAW WHITE ARROW
		
		// Connecting line	//DRAW COLORED LINE
		connectPaint.setColor(statusColor);
		connectPaint.setStrokeWidth(lineShortWidth);
	    connectPaint.setStrokeCap(Paint.Cap.ROUND);
	    //END DRAW COLORED LINE
	    
	    canvas.drawLine(pivotEndX, pivotEndY, 
	    				endPointX, endPointY, 
	    				connectPaint);
	}


	/**
	 * Draws a lateral line at the specified position within the pivot's corners.
	 * @param canvas The canvas to draw the lateral line on
	 * @param distance The position passed to getLateralPositionValue
	 * @param lateralColor The color of the lateral line
	 */
	public void drawLateralLineAtDistance(Canvas canvas, double distance, int lateralColor) {		
		final int canvasSize = 1024;
		
		//Bounding box corner lat/long
		double minLat = getMaxLatitude();
		// minLat holds the maximum latitude, so y is measured from the north edge and negated
		// below. Southern corners therefore get positive y, downward on the canvas. Every x uses
		// the longitude scale at that northern latitude.
		double minLong = getMinLongitude();
		
		//Lateral width (in meters, as one of the sides of the bounding box)
		double latWidth = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
		double longWidth = Math.abs((getMaxLongitude() - getMinLongitude()) * 
									RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		
		//Corner positions in meters from the bounding box corner
		float xNW = 0f, yNW = 0f, xNE = 0f, yNE = 0f,
			  xSE = 0f, ySE = 0f, xSW = 0f, ySW = 0f;
		
		// Corners are read by index, relying on the NW, NE, SE, SW order of cornerCoords.
		Location cornerNW = cornerCoords[0], cornerNE = cornerCoords[1],
				 cornerSE = cornerCoords[2], cornerSW = cornerCoords[3];
		
		xNW = (float) (RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) *
					   (cornerNW.getLongitude() - minLong));
		yNW = (float) -(RenraRenApplication.METERS_PER_DEGREE_LATITUDE *
						 (cornerNW.getLatitude() - minLat));
		
		xNE = (float) (RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) *
					   (cornerNE.getLongitude() - minLong));
		yNE = (float) -(RenraRenApplication.METERS_PER_DEGREE_LATITUDE *
						 (cornerNE.getLatitude() - minLat));
		
		xSE = (float) (RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) *
					   (cornerSE.getLongitude() - minLong));
		ySE = (float) -(RenraRenApplication.METERS_PER_DEGREE_LATITUDE *
					     (cornerSE.getLatitude() - minLat));
		
		xSW = (float) (RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) *
					   (cornerSW.getLongitude() - minLong));
		ySW = (float) -(RenraRenApplication.METERS_PER_DEGREE_LATITUDE *
					     (cornerSW.getLatitude() - minLat));
		
		// This check runs before scaling, so the nudge is 0.1 m, which becomes 0.1*zoom px. It
		// keeps the two west x values from being equal when the west-side slope is computed.
		if ((xNW == 0f) && (xSW == 0f)) {
			xSW = 0.1f; //Avoid a vertical west side at the origin
		}
		
		//Zoom is half the canvas size divided by the largest lat/long dimension (canvas/meters)
		float zoom;
		// The longer side maps to 512 px. An 800 m by 400 m box gives a zoom of 0.64 px per meter.
		if (latWidth > longWidth) {
			zoom = (float) ((canvasSize / 2) / latWidth);
		} else {
			zoom = (float) ((canvasSize / 2) / longWidth);
		}
		
		//Scale the corners to canvas pixels
		xNW *= zoom; yNW *= zoom;
		xNE *= zoom; yNE *= zoom;
		xSE *= zoom; ySE *= zoom;
		xSW *= zoom; ySW *= zoom;
		
		//Centering the pivot shape on the canvas
		Path shapePath = new Path();
		shapePath.moveTo(xNW, yNW);
		shapePath.lineTo(xNE, yNE);
		shapePath.lineTo(xSE, ySE);
		shapePath.lineTo(xSW, ySW);
		shapePath.close();
		RectF shapeBounds = new RectF();
		// The bounds give the shift that centers the shape on the canvas, and the same shift is
		// applied to the lateral line.
		shapePath.computeBounds(shapeBounds, true);
		shapePath.offset(canvasSize/2 - shapeBounds.centerX(), canvasSize/2 - shapeBounds.centerY());

		
		Paint lateralPaint = new Paint();
		lateralPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		lateralPaint.setStyle(Paint.Style.FILL);
		
		//Stroke widths of the outline and the colored line
		final double lateralStrokeWidth = 25000 / latWidth;
		final double shadowStrokeWidth = lateralStrokeWidth * 0.72;
		
		//Converting the position to a fraction
		float perc = (float) (getLateralPositionValue(distance)/100.0);		
		
		// Any other lateral type, including CIRCLE, draws nothing.
		if (lateral == RenraRenApplication.lateralType.LATERAL_EW) {
			
			//The mid point of the west side
			float leftRightMidX = (xNW + xSW) / 2;
			float leftRightMidY = (yNW + ySW) / 2;
			
			//The mid point of the east side
			float topBottomMidX = (xNE + xSE) / 2;
			float topBottomMidY = (yNE + ySE) / 2;
			
			//Point between the west and east mid points set by the fraction
			float neededPointX = leftRightMidX + perc * (topBottomMidX - leftRightMidX);
			float neededPointY = leftRightMidY + perc * (topBottomMidY - leftRightMidY);
			
			//Slopes of the south and north sides
			float sRL = RenraRenApplication.eliminateInfinities((ySE - ySW) / (xSE - xSW));
			float sBT = RenraRenApplication.eliminateInfinities((yNE - yNW) / (xNE - xNW));

			//Negated slope of the west side
			float nextSlope = RenraRenApplication.eliminateInfinities(-(ySW - yNW) / (xSW - xNW));
			
			//(x,y) is where the lateral line meets the south side
			float a = (nextSlope * neededPointX + neededPointY + (sRL * xSW) - ySW);
			// (x,y) solves the south side's equation against a line through the needed point
			// parallel to the west side. So m below equals the west side's slope, and the lateral
			// line runs parallel to that side.
			float x = (1.0f / (sRL + nextSlope)) * a;
			float y = sRL * (x - xSW) + ySW;
			
			//Our line is now y = m(x - x1) + y1, where x1,y1 is (x,y) just calculated and m is the slope of the lateral line,
			float m = (neededPointY - y) / (neededPointX - x);
			
			//Offset from (x,y) to where the lateral line meets the north side
			float x2 = 0, y2 = 0;
			x2 = (1.0f / (sBT - m)) * ((sBT * xNW) - yNW - (m * x) + y) - x;
			// The y terms cancel, so y2 is m*x2 and (x2,y2) is the vector from the south crossing
			// to the north crossing.
			y2 = (m*x2 + y) - y;
			float lineLength = (float) Math.sqrt(x2*x2 + y2*y2);
			
			// The angle of the rotation necessary to transpose this line onto the pivot.
			float angle = (float) Math.atan2(-x2, y2);
			float rotationDegrees = (float) Math.toDegrees(angle);
			if (rotationDegrees < 0 && lateralInverseFlag) {
				rotationDegrees += 180;
			}
			
			//We draw the line vertically and then rotate it about the origin.
			Matrix rotationMatrix = new Matrix();
			rotationMatrix.postRotate(rotationDegrees,0,0);
			
			lateralPaint.setShader(null);
			lateralPaint.setColor(0xFFFFFFFF);
			lateralPaint.setStrokeWidth((float) lateralStrokeWidth);
			lateralPaint.setStrokeCap(Paint.Cap.ROUND);
			lateralPaint.setStyle(Paint.Style.STROKE);
			
			Path lateralPath = new Path();
			lateralPath.moveTo(0,-lineLength/2);
			lateralPath.lineTo(0,lineLength/2);
			// Rotate before offsetting. The matrix turns about the origin, where the line is
			// centered; offsetting first would swing the line away from its point. The line ends
			// up centered on the needed point.
			lateralPath.transform(rotationMatrix);
			//Move the rotated line onto the centered shape at the needed point
			lateralPath.offset(canvasSize/2 - shapeBounds.centerX(), canvasSize/2 - shapeBounds.centerY());
			lateralPath.offset(neededPointX, neededPointY);
		
			// The wide white stroke goes first, then the narrower colored stroke on the same path,
			// so the white shows as a border.
			canvas.drawPath(lateralPath, lateralPaint);
			lateralPaint.setColor(lateralColor);
			lateralPaint.setStrokeWidth((float) shadowStrokeWidth);
			lateralPaint.setStrokeCap(Paint.Cap.ROUND);
			lateralPaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(lateralPath, lateralPaint);

		} else if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
			
			//The mid point of the south side
			float leftRightMidX = (xSW + xSE) / 2;
			float leftRightMidY = (ySW + ySE) / 2;
			
			//The mid point of the north side
			float topBottomMidX = (xNW + xNE) / 2;
			float topBottomMidY = (yNW + yNE) / 2;
			
			//Keep the fraction far enough from the ends that the rounded stroke stays on the canvas
			double halfStroke = lateralStrokeWidth / 2.0;
			// With a 50 px stroke the fraction is held between about 0.024 and 0.976. Only this
			// branch clamps; the east-west branch uses the raw fraction.
			float lowerBoundedPerc = Math.max((float) halfStroke / canvasSize, perc);
			float clampedPerc = Math.min((float) (canvasSize - halfStroke) / canvasSize, lowerBoundedPerc);
			
			//Point between the north and south mid points set by the fraction
			float neededPointX = topBottomMidX + clampedPerc * (leftRightMidX - topBottomMidX);
			float neededPointY = topBottomMidY + clampedPerc * (leftRightMidY - topBottomMidY);
			
			//Slopes of the east and north sides
			float sRL = RenraRenApplication.eliminateInfinities((ySE - yNE) / (xSE - xNE));
			float sBT = RenraRenApplication.eliminateInfinities((yNE - yNW) / (xNE - xNW));
			
			//Slope of the west side
			float nextSlope = RenraRenApplication.eliminateInfinities((ySW - yNW) / (xSW - xNW));
			
			//(x,y) is where the lateral line meets the west side
			float x = (1.0f / (nextSlope - sBT)) * (neededPointY - (sBT * neededPointX) + nextSlope * xNW - yNW);
			float y = nextSlope * (x - xNW) + yNW;
			
			//Our line is y = m(x - x1) + y1, where x1,y1 is (x,y) just calculated and m is the slope of the lateral line
			float m = (neededPointY - y) / (neededPointX - x);

			//Offset from (x,y) to where the lateral line meets the east side
			float x2 = 0, y2 = 0;
			x2 = (1.0f / (sRL - m)) * ((sRL * xNE) - yNE - (m * x) + y) - x;
			// The same cancellation applies here: (x2,y2) is the vector from the west crossing to
			// the east crossing.
			y2 = (m*x2 + y) - y;
			float lineLength = (float) Math.sqrt(x2*x2 + y2*y2);
			
			// The angle of the rotation necessary to transpose this line onto the pivot.
			float angle = (float) Math.atan2(y2, x2);
			
			//We draw the line horizontally and then rotate it about the origin.
			Matrix rotationMatrix = new Matrix();
			rotationMatrix.postRotate((float) Math.toDegrees(angle),0,0);
			
			lateralPaint.setShader(null);
			lateralPaint.setColor(0xFFFFFFFF);
			lateralPaint.setStrokeWidth((float) lateralStrokeWidth);
			lateralPaint.setStrokeCap(Paint.Cap.ROUND);
			lateralPaint.setStyle(Paint.Style.STROKE);
			
			Path lateralPath = new Path();
			lateralPath.moveTo(-lineLength/2,0);
			lateralPath.lineTo(lineLength/2,0);
			// As in the east-west branch, the line is rotated about the origin before it is moved.
			lateralPath.transform(rotationMatrix);
			//Move the rotated line onto the centered shape at the needed point
			lateralPath.offset(canvasSize/2 - shapeBounds.centerX(), canvasSize/2 - shapeBounds.centerY());
			lateralPath.offset(neededPointX, neededPointY);
		
			canvas.drawPath(lateralPath, lateralPaint);
			lateralPaint.setColor(lateralColor);
			lateralPaint.setStrokeWidth((float) shadowStrokeWidth);
			lateralPaint.setStrokeCap(Paint.Cap.ROUND);
			lateralPaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(lateralPath, lateralPaint);
			
		}
	}

	/**
	 * Draws the endgunTable. 
	 * @param canvas The canvas on which the table is drawn
	 * @param table The table to draw
	 * @param pivotEndX The x point, in pixels, on the canvas of the center of the arcs
	 */
	public void drawEndgunTable(Canvas canvas, EndgunTable table, 
								float pivotEndX, float pivotEndY,
								int endgunRadius, int endgunStrokeWidth,
								int communicationColor) {
		
		//Endgun's rectangle
		RectF endgunBounds = new RectF();
		
		//Table angles start at north; drawArc starts at 3 o'clock
		float rotationNorth = -90;
		
		endgunBounds.set(pivotEndX - endgunRadius, 
						 pivotEndY - endgunRadius, 
						 pivotEndX + endgunRadius, 
						 pivotEndY + endgunRadius);
		
		Paint endgunPaint = new Paint();
	
		endgunPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		endgunPaint.setStyle(Paint.Style.STROKE);
		endgunPaint.setColor(communicationColor);
		
		float endgunStrokeWidthF = (float) endgunStrokeWidth;
		endgunPaint.setStrokeWidth(endgunStrokeWidthF);
        endgunPaint.setStrokeCap(Paint.Cap.ROUND);
        
        int endgunSweep = 0;
        
        // stops is read at every index of starts, so it needs at least as many entries.
        for (int epEntry = 0; epEntry < table.starts.length; epEntry++) {
        	float endgunStart = (float) table.starts[epEntry];
        	float endgunStop = (float) table.stops[epEntry];
        	
        	//Skip empty ranges
        	if (endgunStart == endgunStop) {
        		continue;
        	} 
        	
        	//Drawing the end gun arc
        	endgunSweep = (int) (((endgunStop - endgunStart + 360.0) % 360));
        	// The sweep wraps through north: start 350 and stop 20 give 30 degrees. The int cast
        	// drops fractional degrees. Equal start and stop values are skipped above, so here
        	// they never mean a full circle.
        	canvas.drawArc(endgunBounds, endgunStart + rotationNorth, endgunSweep,
        				   false, endgunPaint);
        }
	}
	
	/**
	 * Given an angle, finds the closest angle (in a circular pivot) to that angle from the pivot's view.
	 * (For lateral type pivots, just returns the angle)
	 * @param angle The angle from which you need the closest angle
	 * @return The angle by which the pivot can rotate and be closest to the angle given.
	 */
	public double getClosestAngleToAngle(double angle) {
		
		//For lateral type pivots the angle is returned unchanged
		if (this.lateral != RenraRenApplication.lateralType.CIRCLE) {
			return angle;
		}	
		
		double min,max;
		
		min = this.min_angle;		
		max = this.max_angle;
		
		//Equal bounds mean a full circle
		if (min == max) {
			min = 0.0;
			max = 360.0;
		} 
		
		boolean insideBounds;
		
		// When max is below min the allowed sweep wraps through 0. With min 300 and max 60, both
		// 350 and 30 are inside.
		insideBounds = max <  min ? (angle >= min || angle <= max) : (angle >= min && angle <= max);
		
		//If it's inside the bounds, then there is no 
		// closest angle, it's just the angle itself.
		if (insideBounds) {
			return angle;
		}
		
		//Distances to each bound, also across the 0/360 wrap
		double lessMin, plusMin, negMin;
		double lessMax, plusMax, negMax;
		double mindifference, maxdifference;
		double finalAngle;
		
		// Each bound is compared directly and also shifted by 360 either way, so a gap across
		// north counts as short. With min 10, max 90 and angle 350, min is 20 away and max is 100
		// away, so 10 is returned.
		lessMin = Math.abs(angle - min);
		plusMin = Math.abs((angle + 360.0) - min);
		negMin = Math.abs(angle - (360.0 + min));
		
		lessMax = Math.abs(angle - max);
		plusMax = Math.abs((angle + 360.0) - max);
		negMax = Math.abs(angle - (360.0 + max));
		
		//The difference between the angle and the closest bound
		mindifference = Math.min(Math.min(lessMin, plusMin), negMin);
		maxdifference = Math.min(Math.min(lessMax, plusMax), negMax);
		
		//The closest angle to the pivot.
		finalAngle = mindifference < maxdifference ? min : max;
		
		return finalAngle;
	}
	
	/**
	 * Gets the color associated with this pivot's status, and whether or not to draw the color transparently.
	 * @param transparent Whether or not the colors should be drawn transparently.
	 * @return The color as int associated with this pivot's status.
	 */
	public int getStatusColor(boolean transparent) {
	
		assignStatus();
		
		//Opaque color for the status
		int staticColor;
		
		//Color to return
		int lightColor;
		
		// behind overrides status entirely, in both opaque and transparent modes.
		if (this.behind) {
			staticColor = 0xFF444444;
			if (transparent) {
				lightColor = Color.argb(153, Color.red(staticColor), Color.green(staticColor), Color.blue(staticColor));
			} else {
				lightColor = staticColor;
			}	
			return lightColor;
		}
		
		switch (this.status) {
		case ON:
		case REV:
		case FWD:
			staticColor = 0xFF00FF00;
			// The alphas work out to 153 for 60%, 51 for 20% and 128 for about 50% opacity.
			if (transparent) {
				lightColor = Color.argb(51, Color.red(staticColor), Color.green(staticColor), Color.blue(staticColor));
			} else {
				lightColor = staticColor; 
			}			
			break;
		case IDLE:
			staticColor = 0xFFFFFFFF;
			if (transparent) {
				lightColor = Color.argb(153, Color.red(staticColor), Color.green(staticColor), Color.blue(staticColor));
			} else {
				lightColor = staticColor;
			}
			break;
		case OFF:
		default:
			staticColor = 0xFFFF0000;
			if (transparent) {
				lightColor = Color.argb(128, Color.red(staticColor), Color.green(staticColor), Color.blue(staticColor));
			} else {
				lightColor = staticColor;
			}
			break;
		}

		return lightColor;
	}
	
	public int getStatusColor(boolean transparency, double zoom) {

		// Below the transparency zoom the color is always opaque. A zoom of 0 skips this check and
		// uses the caller's flag.
		if (zoom < RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM && zoom != 0) {
			return this.getStatusColor(false);
		}
		
		return this.getStatusColor(transparency); 
	}
	
	
	/**
	 * Gets the color shader to be used for drawing the pivot.
	 * @param botY The bottom Y location for the shader.
	 * @return The vertical gradient for the pivot's state.
	 */
	public LinearGradient getStatusShader(float botY) {
		RenraRenApplication renrarenApp = (RenraRenApplication) context.getApplicationContext();
		
		// With no data the shader is a flat grey, chosen before behind or power are checked. After
		// that, behind wins over power.
		if (!dataIsAvailable) 
		{
			if (context.getResources().getBoolean(R.bool.isTablet)) return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFFE2E2E2, 0xFFE2E2E2, Shader.TileMode.MIRROR);
			else return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFFE2E2E2, 0xFFE2E2E2, Shader.TileMode.MIRROR);
		}
		
		if (behind) {
			return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFF262626, 0xFFA6A6A6, Shader.TileMode.MIRROR);
		}
		else if (power == RenraRenApplication.powerStatus.POWER_ON) {
			return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFF00CC00, 0xFF006600, Shader.TileMode.MIRROR);
		}
		else if (power == RenraRenApplication.powerStatus.POWER_IDLE)
		{
			return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFFEEEEEE, 0xFFCCCCCC, Shader.TileMode.MIRROR);
		}
		
		// Default Color is POWER OFF
		return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFFFF0000, 0xFFCC0000, Shader.TileMode.MIRROR);
	}
	
	
	/**
	 * Gets the display speeds of all ranges given a pivot's minimum and maximum angles.
	 * @param originalTable The unmodified speed table to be converted to boundaries by pivot.
	 * @param pivotMin The minimum angle that this pivot can sweep.
	 * @param pivotMax The maximum angle the pivot can sweep.
	 * @return The modified SpeedTable which can be used for drawing.
	 */
	public SpeedTable getSpeedTableForDisplay(SpeedTable originalTable, double pivotMin, double pivotMax) {
		ArrayList<Double> concatenatedStarts = new ArrayList<Double>();
		ArrayList<Double> concatenatedStops = new ArrayList<Double>();
		ArrayList<Double> concatenatedSpeeds = new ArrayList<Double>();
		
		SpeedTable concatenatedTable;
		
		double START, STOP, SPEED;
		
		//For ranges where base has been broken out, use base rates for drawing instead of total rates
		double[] speedsForDrawing = originalTable.speeds;
		// For base-rate tables, bases replaces speeds for drawing, and the returned table carries
		// those values in its speeds field.
		if (originalTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
			speedsForDrawing = originalTable.bases;
		}
		
		//Set concatenated data to original
		for (int entry = 0; entry < originalTable.numEntries; entry++) {
			START = originalTable.starts[entry];
			STOP = originalTable.stops[entry];
			SPEED = speedsForDrawing[entry];
			
			//A 0-0 range ends the table; on a PrecisionLink the open range runs to 360
			if (STOP == 0 && START == 0) {
				if (entry == 0) {
					concatenatedStarts.add(START);
					if (this.isPrecisionLink()) {
						concatenatedStops.add(360.0);
					} else {
						concatenatedStops.add(STOP);
					}
					concatenatedSpeeds.add(SPEED);
				} else if (this.isPrecisionLink() && originalTable.stops[entry-1] == 0.0) {
					// The entry-1 index matches the list because every earlier entry added exactly
					// one element. On a PrecisionLink, a preceding stop of 0 is read as the end of
					// the circle.
					concatenatedStops.set(entry-1, 360.0);
				}
				break;
			}
			
			concatenatedStarts.add(START);
			concatenatedStops.add(STOP);
			concatenatedSpeeds.add(SPEED);
		}

		ArrayList<Double> updatedStarts = new ArrayList<Double>();
		ArrayList<Double> updatedStops = new ArrayList<Double>();
		ArrayList<Double> updatedSpeeds = new ArrayList<Double>();
		//Clip the ranges to the pivot bounds when the sweep is (nearly) a full circle or (nearly) empty
		if (Math.abs(pivotMax - pivotMin) >= 359.0 || Math.abs(pivotMax - pivotMin) <= 1.0) {
			for (int entry = 0; entry < concatenatedStarts.size(); entry++) {
				double entryStart = concatenatedStarts.get(entry);
				double entryStop = concatenatedStops.get(entry);
				double entrySpeed = concatenatedSpeeds.get(entry);
				
				boolean startInRange, stopInRange;
				startInRange = pivotMax < pivotMin ? (entryStart >= pivotMin || entryStart <= pivotMax) : (entryStart >= pivotMin && entryStart <= pivotMax);
				stopInRange = pivotMax < pivotMin ? (entryStop >= pivotMin || entryStop <= pivotMax) :(entryStop >= pivotMin && entryStop <= pivotMax);
				//Neither end is in range
				if (!startInRange && !stopInRange) {
					// If both ends lie past the same bound, the range is outside the sweep and is
					// dropped. Otherwise it covers the whole sweep and becomes pivotMin to
					// pivotMax.
					if (entryStart > pivotMax && entryStop > pivotMax) {
						//do nothing
					} else if (entryStart < pivotMin && entryStop < pivotMin) {
						//do nothing
					} else {
						updatedStarts.add(pivotMin);
						updatedStops.add(pivotMax);
						updatedSpeeds.add(entrySpeed);
					}
				} else if (startInRange && !stopInRange) {
					//Split it!
					updatedStarts.add(entryStart);
					updatedStops.add(pivotMax);
					updatedSpeeds.add(entrySpeed);
				} else if (!startInRange && stopInRange) {
					//Split it!
					updatedStarts.add(pivotMin);
					updatedStops.add(entryStop); 
					updatedSpeeds.add(entrySpeed);
				} else {
					//Keep the range as is unless it wraps across the gap between max and min
					if ((entryStart <= pivotMax && entryStop <= pivotMax) || (entryStart >= pivotMin && entryStop >= pivotMin)) {
						updatedStarts.add(entryStart);
						updatedStops.add(entryStop);
						updatedSpeeds.add(entrySpeed);
					} else {
						updatedStarts.add(entryStart);
						updatedStops.add(pivotMax);
						updatedSpeeds.add(entrySpeed);
						updatedStarts.add(pivotMin);
						updatedStops.add(entryStop);
						updatedSpeeds.add(entrySpeed);
					}
				}
			}
			concatenatedStarts = updatedStarts;
			concatenatedStops = updatedStops;
			concatenatedSpeeds = updatedSpeeds;
		}
		
		//Copy original
		concatenatedTable = originalTable.copy();
		
		//Updating final table information
		double[] rangeStarts = new double[concatenatedStarts.size()];
		double[] rangeStops = new double[concatenatedStarts.size()];
		double[] rangeSpeeds = new double[concatenatedStarts.size()];
		
		for (int entry = 0; entry < concatenatedStarts.size(); entry++) {
			rangeStarts[entry] = concatenatedStarts.get(entry);
			rangeStops[entry] = concatenatedStops.get(entry);
			rangeSpeeds[entry] = concatenatedSpeeds.get(entry);
		}
		
		concatenatedTable.starts = rangeStarts;
		concatenatedTable.stops = rangeStops;
		concatenatedTable.speeds = rangeSpeeds;
		
		return concatenatedTable;
	}
}
// end PivotController
