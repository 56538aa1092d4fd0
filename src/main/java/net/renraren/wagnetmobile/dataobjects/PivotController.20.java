package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;

/**
 * Draws the overlay bitmaps for a pivot. Every bitmap is 1024x1024 px and centred on (512, 512). A
 * CIRCLE unit draws angular sectors with 0° at the top, running clockwise. Any other lateral type
 * draws from cornerCoords instead.
 */
public abstract class PivotController extends Unit {
	
	public double stopAtAngle;
	public boolean stopAngleEnabled;
	public boolean showAngleIndicators;	
	public double pivotLength;
	
	// VRI stuff
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
	public boolean lateralInverseFlag;
	
	// lateral map stuff
	public Location[] cornerCoords = {
		new Location("NW"),
		new Location("NE"),
		new Location("SE"),
		new Location("SW")
	}; // all corner coords

	/**
	 * Angle 0 maps to the top and 90 to the right, because the angle is offset by 90 and
	 * subtracted from the centre. The 256 px radius matches the middle-half circle of the map
	 * overlay.
	 */
	public void drawAngleIndicators(Canvas canvas)
	{
		if (lateral != RenraRenApplication.lateralType.CIRCLE)
			return;
		float x = 512;
		float y = 512;
		float radiusMeters = 256;
		Paint fillPaint = new Paint();
		Paint smallFont = new Paint();
		int radPos;

		double graphicalMin = getGraphicalMin();
		double graphicalMax = getGraphicalMax();

		// Equal limits mean an unrestricted pivot. The same rule is repeated in every method
		// below.
		if (graphicalMin == graphicalMax)
		{
			// if they are equal, it's a full circle
			graphicalMin = 0;
			graphicalMax = 360;
		}

		// first draw the small indicator lines
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStrokeWidth(5);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);

		smallFont.setFlags(Paint.ANTI_ALIAS_FLAG);
		smallFont.setStyle(Paint.Style.FILL);
		smallFont.setColor(Color.WHITE);
		smallFont.setTextSize(40);

		for (radPos = 0; radPos < 360; radPos += 10)
		{
			boolean inRange;

			// A wrapping range: min 300 and max 60 includes ticks 300..350 and 0..60.
			if (graphicalMax < graphicalMin)
			{
				inRange = (radPos >= graphicalMin) || (radPos <= graphicalMax);
			}
			else
			{
				inRange = (radPos >= graphicalMin) && (radPos <= graphicalMax);
			}
			if (inRange)
			{
				// Ticks at the four cardinal angles start at 0.7 r rather than 0.85 r, so they
				// draw longer. All ticks end at 0.98 r.
				double startMult = (radPos == 0) || (radPos == 90) || (radPos == 180) || (radPos == 270) ? 0.7 : 0.85;

				float startx = (float)(x - (startMult * radiusMeters) * Math.cos(Math.toRadians(radPos + 90)));
				float starty = (float)(y - (startMult * radiusMeters) * Math.sin(Math.toRadians(radPos + 90)));
				float stopx = (float)(x - (0.98 * radiusMeters) * Math.cos(Math.toRadians(radPos + 90)));
				float stopy = (float)(y - (0.98 * radiusMeters) * Math.sin(Math.toRadians(radPos + 90)));

				canvas.drawLine(startx, starty, stopx, stopy, fillPaint);

				// now draw text for every 30 degrees
				if (radPos % 30 == 0)
				{
					String labelString = "";
					Rect bounds = new Rect();
					int strWidth;
					int strHeight;
					float offsetx;
					float offsety;
					double stringx;
					double stringy;

					int adjustedReading = radPos;
					if (this instanceof TrackerSP)
					{
						TrackerSP tracker = (TrackerSP)this;
						// Labels show readings relative to panelZero. Adding 360 keeps the result
						// non-negative for panelZero up to 360. Example: tick 30 with panelZero 90
						// gives 300°.
						adjustedReading = (int)(radPos - tracker.panelZero + 360.0) % 360;
					}
					labelString = adjustedReading + "°";

					smallFont.getTextBounds(labelString, 0, labelString.length(), bounds);
					strHeight = bounds.height();
					strWidth = bounds.width();

					// Labels sit at 1.1 r. At 0° and 180° they are centred horizontally. On the
					// right half they start at the point, and on the left half they end at it.
					if ((radPos == 0) || (radPos == 180))
					{
						offsetx = 512 - strWidth * 0.5f;
						offsety = (float)(512 + 1.1f * radiusMeters * Math.sin((radPos - 90) * RenraRenApplication.DEG2RAD) - 0.5f * strHeight + (radPos == 180 ? (0.05f * radiusMeters) : - (0.05f * radiusMeters)));
					}
					else if (radPos < 180)
					{
						offsetx = (float)(512 + 1.1f * radiusMeters * Math.cos((radPos - 90) * RenraRenApplication.DEG2RAD) - (0.05f * radiusMeters));
						offsety = (float)(512 + 1.1f * radiusMeters * Math.sin((radPos - 90) * RenraRenApplication.DEG2RAD) - (0.5f * strHeight));
					}
					else
					{
						offsetx = (float)(512 + 1.1f * radiusMeters * Math.cos((radPos - 90) * RenraRenApplication.DEG2RAD) + (0.05f * radiusMeters) - strWidth);
						offsety = (float)(512 + 1.1f * radiusMeters * Math.sin((radPos - 90) * RenraRenApplication.DEG2RAD) - (0.5f * strHeight));
					}

					stringx = offsetx;
					// drawText takes the baseline, so the top edge found above is moved down by
					// the text height.
					stringy = offsety + strHeight;

					canvas.drawText(labelString, (float)stringx, (float)stringy, smallFont);
				}
			}
		}
	}
	
	// draw the angle editor 1024x1024 bitmap for the index of the marker being moved
	public Bitmap drawAngleEditorOverlayBitmap()
	{
		float radius = 512;
		double directionDouble;
		
		if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD)
		{
			directionDouble = 1.0;
		}
		else if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
		{
			directionDouble = -1.0;
		}
		else
		{
			directionDouble = 0.0;
		}
		
		if ((lateral != RenraRenApplication.lateralType.CIRCLE) && lateralInverseFlag)
		{
			directionDouble = -directionDouble;
		}

		Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		if (lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			double graphicalMin = getGraphicalMin();
			double graphicalMax = getGraphicalMax();
			double totalAngle;

			if (graphicalMin == graphicalMax)
			{
				graphicalMin = 0;
				graphicalMax = 360;
			}

			// Example: min 300 and max 60 gives -240, which is normalised to a 120° sweep. A
			// difference of 359 counts as a full circle.
			totalAngle = graphicalMax - graphicalMin;

			// a range of 359 or 360 degrees is drawn as a full circle
			if ((totalAngle == 360) || (totalAngle == 359))
				totalAngle = 360;
			else
				totalAngle = (totalAngle + 360) % 360;
			
			RectF rect = new RectF();
			rect.set(radius - radius, radius - radius, radius + radius, radius + radius);

			Paint fillPaint = new Paint();
			fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Color.argb(153, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
			// Android arcs start at 3 o'clock. Subtracting 90 puts 0° at the top.
			canvas.drawArc(rect, (float)(graphicalMin - 90), (float)totalAngle, true, fillPaint);
			
			// pivot angle stuff
			if (hasValidPivotAngle())
				drawPivotLineAtAngle(canvas, getPivotAngle(), radius, radius, radius, directionDouble, Color.BLACK);
		}
		else
		{
			// compute lateral map coordinates
			double LatLo = getMaxLatitude();
			double LonLo = getMinLongitude();
			double totalLatMeters = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			double totalLonMeters = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
			
			Location c0 = cornerCoords[0];
			Location c1 = cornerCoords[1];
			Location c2 = cornerCoords[2];
			Location c3 = cornerCoords[3];
	
			float xpos0 = (float)((c0.getLongitude() - LonLo) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
			float ypos0 = (float)(-(c0.getLatitude() - LatLo) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			float xpos1 = (float)((c1.getLongitude() - LonLo) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
			float ypos1 = (float)(-(c1.getLatitude() - LatLo) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			float xpos2 = (float)((c2.getLongitude() - LonLo) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
			float ypos2 = (float)(-(c2.getLatitude() - LatLo) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			float xpos3 = (float)((c3.getLongitude() - LonLo) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
			float ypos3 = (float)(-(c3.getLatitude() - LatLo) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			
			// if the northwest and southwest corners are both at x = 0, offset the southwest corner a little
			if ((xpos0 == 0) && (xpos3 == 0))
				xpos3 = (float)0.1;
			
			float scale;
			
			// The larger extent is fitted to 512 px, half the bitmap. Example: 400 m gives 1.28
			// px/m. Both extents being zero would make the scale infinite.
			if (totalLatMeters > totalLonMeters)
				scale = (float)((1024 / 2.0) / totalLatMeters);
			else
				scale = (float)((1024 / 2.0) / totalLonMeters);
			
			xpos0 *= scale;
			ypos0 *= scale;
			xpos1 *= scale;
			ypos1 *= scale;
			xpos2 *= scale;
			ypos2 *= scale;
			xpos3 *= scale;
			ypos3 *= scale;
			
			Path path = new Path();
			path.moveTo(xpos0, ypos0);
			path.lineTo(xpos1, ypos1);
			path.lineTo(xpos2, ypos2);
			path.lineTo(xpos3, ypos3);
			path.close();
			RectF rect = new RectF();
			path.computeBounds(rect, true);
			// Centres the outline's bounding box in the bitmap.
			path.offset((1024 / 2.0f) - rect.centerX(), (1024 / 2.0f) - rect.centerY());
			
			Paint paint = new Paint();		
			paint.setStyle(Paint.Style.FILL);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.argb(153, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));		
						
			canvas.drawPath(path, paint);
		}

		return (bitmap);
	}
	
	// draw a single pivot line overlay bitmap
	public void drawPivotLineOverlayBitmap(Canvas canvas, double angle, int color, int direction)
	{
		float radius = 512;
		
		// Restores the state left by the previous call before saving again. The caller must
		// already have a save pending, or restore underflows.
		canvas.restore();
		canvas.save();

		if (lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			if (this instanceof TrackerSP)
			{
				TrackerSP tracker = (TrackerSP)this;
				// Java % keeps the sign, so a negative sum stays negative.
				angle = (angle + tracker.panelZero) % 360.0;
			}
			
			drawPivotLineAtAngle(canvas, angle, radius, radius, radius, direction, color);
		}
		else
		{
			drawLateralLineAtDistance(canvas, angle, color);
		}
	}

	// draw a single endgun section overlay bitmap
	public void drawEndgunLineOverlayBitmap(Canvas canvas, double angle1, double angle2, int color)
	{
		float radius = 512;
		
		canvas.restore();
		canvas.save();

		// A one-entry table, so the shared table drawing code can draw a single section.
		EndgunTable endgunTable = new EndgunTable(context, 1, 1);
		
		endgunTable.starts[0] = angle1;
		endgunTable.stops[0] = angle2;
		
		if (this instanceof TrackerSP)
		{
			TrackerSP tracker = (TrackerSP)this;
			
			if (angle1 != angle2)
			{
				endgunTable.starts[0] = (angle1 + tracker.panelZero) % 360.0;
				endgunTable.stops[0] = (angle2 + tracker.panelZero) % 360.0;
			}
		}
		
		if (lateral == RenraRenApplication.lateralType.CIRCLE)
			drawEndgunTable(canvas, endgunTable, radius, radius, (int)(radius - 32), 64, color);
		else
			drawLateralEndgunTableOverlayBitmap(canvas, color, endgunTable, 0);
	}
		
	// draw a single bitmap for the map overlay of one section
	public void drawPivotSectionOverlayBitmap(Canvas canvas, double angle1, double angle2, int color)
	{
		canvas.restore();
		canvas.save();

		if (lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			RectF rect = new RectF();
			float radius = 1024;
			
			rect.set(0, 0, radius, radius);

			Paint paint = new Paint();	
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			
			if (this instanceof TrackerSP)
			{
				TrackerSP tracker = (TrackerSP)this;
				
				if (angle1 != angle2)
				{
					angle1 = (angle1 + tracker.panelZero) % 360.0;
					angle2 = (angle2 + tracker.panelZero) % 360.0;
				}
			}
			
			float offsetAngle1 = (float)(angle1 - 90);
			float offsetAngle2 = (float)(angle2 - 90);
			
			// Equal angles draw nothing. Example: 350→20 gives (20-350+360)%360 = 30° of sweep.
			if (offsetAngle1 != offsetAngle2)
				canvas.drawArc(rect, offsetAngle1, (offsetAngle2 - offsetAngle1 + 360) % 360, true, paint);
		}
		else
		{	
			SpeedTable sectionTable = new SpeedTable(context, 1, 1);
			
			sectionTable.starts[0] = angle1;
			sectionTable.stops[0] = angle2;
			
			drawLateralSpeedTableOverlayBitmap(canvas, color, sectionTable, false);
		}
	}
		
	// draw all VRI ranges onto one bitmap map overlay
	public Bitmap drawZoneVRITableOverlayBitmap(ZoneVRITable theTable)
	{
		// Defaults to the map-overlay layout, which uses the middle half of the bitmap.
		return drawZoneVRITableOverlayBitmap(theTable, true);
	}
	
	public Bitmap drawZoneVRITableOverlayBitmap(ZoneVRITable theTable, boolean forMapOverlay)
	{
		final int mapSize = 1024;
		// For any non-CIRCLE type this returns null after allocating the bitmap, so callers must
		// handle null.
		Bitmap bitmap = Bitmap.createBitmap(mapSize, mapSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (lateral != RenraRenApplication.lateralType.CIRCLE)
			return (null);

		double graphicalMin = getGraphicalMin();
		double graphicalMax = getGraphicalMax();

		if (graphicalMin == graphicalMax)
		{
			graphicalMin = 0;
			graphicalMax = 360;
		}
		
		// paint the base circle with translucent light gray first
		Paint theOverlayPaint = new Paint();

		theOverlayPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		theOverlayPaint.setStyle(Paint.Style.FILL);
		theOverlayPaint.setColor(Color.argb(128, 230, 230, 230));

		float radiusStart = (float)(graphicalMin - 90.0);

		// a range of 359 or 360 degrees is drawn as a full circle
		float radiusSweepAngle = 360;
		double graphicalRange = graphicalMax - graphicalMin;

		if ((graphicalRange != 359.0) && (graphicalRange != 360.0))
			radiusSweepAngle = (float)((graphicalRange + 360.0) % 360.0);
		
		RectF largeRect = new RectF();
		
		if (forMapOverlay)
		{
			// map overlay: use the middle half of the bitmap
			largeRect.set((float)(mapSize / 4.0f), (float)(mapSize / 4.0f), (float)((mapSize * 3) / 4.0f), (float)((mapSize * 3) / 4.0f));
		}
		else
		{
			// otherwise fill the whole bitmap
			largeRect.set(0, 0, mapSize, mapSize);
		}

		// radius of the base circle in pixels, used to scale zone distances
		double baseRadius = largeRect.width() / 2.0;

		// draw base circle
		canvas.drawArc(largeRect, radiusStart, radiusSweepAngle, true, theOverlayPaint);

		// we have at least one range in this table, so draw it now
		if (theTable != null)
		{
			ZoneVRITable displayTable = (ZoneVRITable)getSpeedTableForDisplay(theTable, graphicalMin, graphicalMax);
			// Both rect layouts are centred here.
			double centerX = 512;
			double centerY = 512;

			canvas.save();

			float sweepAngle, thickness, midRadius;
			RectF velocityRect = new RectF();

			for (int rangeCount = 0; rangeCount < displayTable.starts.length; rangeCount++)
			{
				// drawArc takes float angles
				float rangeStartAngle = (float)(displayTable.starts[rangeCount] - 90);
				float rangeStopAngle = (float)(displayTable.stops[rangeCount] - 90);
				float startDistance = (float)(displayTable.startDistances[rangeCount]);
				float stopDistance = (float)(displayTable.stopDistances[rangeCount]);
				double applicatonRate = displayTable.bases[rangeCount];
				
				// Resets the canvas to the state saved before the loop on every range. The save
				// above keeps the first restore balanced.
				canvas.restore();
				canvas.save();

				// skip empty zones and zones reaching past the end of the pivot
				if ((rangeStartAngle == rangeStopAngle) || ((startDistance > pivotLength) || (stopDistance > pivotLength)))
				{
					continue;
				}

				// find the thickness of the arc line (e.g. ribbon width) we need to draw
				thickness = (float)(Math.abs(stopDistance - startDistance) * (baseRadius / pivotLength));

				// find the middle radius of the arc
				midRadius = (float)(((startDistance + stopDistance) / 2.0) * (baseRadius / pivotLength));
				// Turned into a diameter here, then halved again when building the rect.
				midRadius *= 2;

				// set the base circle so that our large arc draws correctly
				velocityRect.set((float)(centerX - (midRadius / 2.0)), (float)(centerY - (midRadius / 2.0)), (float)(centerX + (midRadius / 2.0)), (float)(centerY + (midRadius / 2.0)));			

				sweepAngle = (rangeStopAngle - rangeStartAngle + 360) % 360;

				theOverlayPaint.setStyle(Paint.Style.STROKE);
				theOverlayPaint.setStrokeWidth(thickness);

				// #00000000 parses to 0. An unset or transparent colour falls back to a colour
				// taken from the rate on a 0–100 scale.
				if ((displayTable.colors[rangeCount] != 0) && (displayTable.colors[rangeCount] != Color.parseColor("#00000000"))) 
				{
					theOverlayPaint.setColor(displayTable.colors[rangeCount]);
				}
				else
				{
					double lowerRate = 0;
					double upperRate = 100;
					
					theOverlayPaint.setColor(getColorForSpeedValue(applicatonRate, lowerRate, upperRate, true));
				}
				canvas.drawArc(velocityRect, rangeStartAngle, sweepAngle, false, theOverlayPaint);
			}
		}

		if (showAngleIndicators)
		{	
			drawAngleIndicators(canvas);
		}
		
		return (bitmap);
	}
	
	public Bitmap drawSISOverlayBitmap()
	{
		float radiusMeters = 512;
		// lnWidth is 112 px and sedgeWidth is 84 px. The red line drawn over the white one leaves
		// a 14 px white border on each side.
		float lnWidth = 0.875f * radiusMeters / 4.0f;
		float sedgeWidth = radiusMeters / 4.0f * 0.65625f;
		int size = 1024;
		
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// lateral: draw the stop position as a line across the field
		if (lateral != RenraRenApplication.lateralType.CIRCLE)
		{
			// The line runs from 49.92 to 974.08 px. Its position is base + 924.16 * value / 100,
			// so the lateral position value is read as 0–100 percent.
			float snakeLen = 0.95f * radiusMeters;
			RectF bitmapRegion = new RectF();
			
			// desired size
			bitmapRegion.set(0, 0, 1024, 1024);
			
			if (stopAngleEnabled)
			{
				Paint paint = new Paint();
				
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.argb(128, 230, 230, 230));
				
				// paint background
				canvas.drawRect(bitmapRegion, paint);
	
				// draw the line, red is sedge and white is ln
				if (lateral == RenraRenApplication.lateralType.LATERAL_NS)
				{
					float baseLat = radiusMeters - snakeLen * 0.95f;
					int latPos = (int)((baseLat) + snakeLen * 1.9f * (getLateralPositionValue(stopAtAngle) / 100.0));
						
					paint.setStyle(Paint.Style.STROKE);
					paint.setShader(null);
					
					// first draw LN
					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(lnWidth);
					paint.setStrokeCap(Paint.Cap.ROUND);
					canvas.drawLine(baseLat, latPos, radiusMeters + snakeLen * 0.95f, latPos, paint);
	
					// now draw sedge
					paint.setColor(Color.RED);
					paint.setStrokeWidth(sedgeWidth);
					paint.setStrokeCap(Paint.Cap.ROUND);
					canvas.drawLine(baseLat, latPos, radiusMeters + snakeLen * 0.95f, latPos, paint);
				}
				else
				{
					float baseLongPos = radiusMeters - snakeLen * 0.95f;
					int longPos = (int)((baseLongPos) + snakeLen * 1.9f * (getLateralPositionValue(stopAtAngle) / 100.0));
			
					paint.setStyle(Paint.Style.STROKE);
					paint.setShader(null);
					
					// first draw LN
					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(lnWidth);
					paint.setStrokeCap(Paint.Cap.ROUND);
					canvas.drawLine(longPos, baseLongPos, longPos, radiusMeters + snakeLen * 0.95f, paint);
	
					// now draw sedge
					paint.setColor(Color.RED);
					paint.setStrokeWidth(sedgeWidth);
					paint.setStrokeCap(Paint.Cap.ROUND);
					canvas.drawLine(longPos, baseLongPos, longPos, radiusMeters + snakeLen * 0.95f, paint);
				}
			}
		}
		else
		{
			double graphicalMax = getGraphicalMax();
			double graphicalMin = getGraphicalMin();
			
			if (graphicalMin == graphicalMax)
			{
				graphicalMin = 0;
				graphicalMax = 360;
			}

			RectF bitmapRegion = new RectF();
			
			// desired size
			bitmapRegion.set(0, 0, size, size);
			
			// paint the base circle with translucent light gray
			Paint theOverlayPaint = new Paint();
			float radiusStart = (float)(graphicalMin - 90.0);
	
			// a range of 359 or 360 degrees is drawn as a full circle
			float radiusSweepAngle = 360;
			double graphicalRange = graphicalMax - graphicalMin;
	
			if ((graphicalRange != 359.0) && (graphicalRange != 360.0))
				radiusSweepAngle = (float)((graphicalRange + 360.0) % 360.0);
	
			theOverlayPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			theOverlayPaint.setStyle(Paint.Style.FILL);
			theOverlayPaint.setColor(Color.argb(128, 230, 230, 230));

			// draw base circle
			canvas.drawArc(bitmapRegion, radiusStart, radiusSweepAngle, true, theOverlayPaint);
	
			float stopAtFloat = (float)(getStopAtAngle());

			if (stopAngleEnabled)
			{
				// Direction 0 is passed for the stop line.
				drawPivotLineAtAngle(canvas, stopAtFloat, radiusMeters, radiusMeters, radiusMeters, 0.0, Color.RED);
			}
		}
		
		return (bitmap);
	}
}
