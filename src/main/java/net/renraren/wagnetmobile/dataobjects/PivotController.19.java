package net.renraren.wagnetmobile.dataobjects;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;

public abstract class PivotController extends Unit {
    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    public boolean lateralInverseFlag;
    /**
     * travelDistance is in the same units as a lateral table's starts and stops, and the Field
     * Commander images scale it to the full 1024 pixels.
     */
    public double travelDistance; // Lateral only
    
    public boolean showAngleIndicators;
    
    /**
     * The corners are indexed in the order NW, NE, SE, SW, and the drawing code reads them by
     * these indices.
     */
    public Location[] cornerCoords = new Location[] { new Location("NW"),
            new Location("NE"), new Location("SE"), new Location("SW") };

    
    /**
     * Returns a new 1024x1024 ARGB bitmap with the table painted for the unit's layout. A circle
     * unit gets an arc, either centered at half size for a hosted map overlay or filling the
     * bitmap. A lateral overlay gets the field quadrilateral, and the other lateral cases get a
     * full-bitmap strip.
     */
    public Bitmap drawVFDTableOverlayBitmap(VFDTable vfdTable, boolean isHostedMapOverlay) {
        int bitmap_width = 1024;
        int bitmap_height = 1024;
        
        Bitmap bitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Round unit: draw the covered arc of the unit
        if (lateral == RenraRenApplication.lateralType.CIRCLE){
            
            double graphicalMin = getGraphicalMin();
            double graphicalMax = getGraphicalMax();
            double startAngle = graphicalMin;
            double stopAngle = graphicalMax;
            // Equal limits mean the unit covers the whole circle.
            if (graphicalMin == graphicalMax) {
                // For a full unit, it looks better to use 0 - 360.
                startAngle = 0;
                stopAngle = 360;
            }

            RectF ovalRectF = new RectF();
            
            if (isHostedMapOverlay) {
                // A 512-pixel circle is half the bitmap, the same fraction a lateral field's
                // longer side gets in the overlay.
                float interiorDiameter = 512;
                float center = bitmap_width/2;
                float exteriorRadius = interiorDiameter/2;
                ovalRectF.set(center - exteriorRadius, center - exteriorRadius, center + exteriorRadius, center + exteriorRadius);
            } else {
                // the entire bitmap for the Field Commander 
                ovalRectF.set(0,0,bitmap_width, bitmap_height);
            }

            double pivotSpanDegrees = stopAngle - startAngle;
            float pivotSpan;
            // NOTE: Added degenerate case for pivots turning 359 or 360 degrees
            if (pivotSpanDegrees != 359.0d && pivotSpanDegrees != 360.0d) {
                // Wraps spans that cross north into the 0..360 range. For example, start 300 and
                // stop 60 give -240, and (-240 + 360) % 360 = 120 degrees. Spans of 359 and 360
                // skip the modulo, because 360 % 360 would be 0 and draw nothing.
                pivotSpan = (float) ((pivotSpanDegrees + 360.0d) % 360.0d);
            } else {
                pivotSpan = 360.0f;
            }

            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            
            // Paint the covered area gray.
            paint.setColor(Color.argb(128, 230, 230, 230));
            // drawArc measures 0 degrees at east and sweeps clockwise, while startAngle counts
            // from north. So a start of 0 becomes -90, which is straight up on the bitmap.
            canvas.drawArc(ovalRectF, (float) (startAngle - 90.0), pivotSpan, true, paint);

            if (vfdTable != null) {
                VFDTable unReversedVfdTable = getVFDTableForDisplay(vfdTable, startAngle, stopAngle);
                int shouldBreakAt = unReversedVfdTable.starts.length;
                // The start value has 0 degrees pointing north but drawArc has
                // 0 degrees pointing east, so we need to offset by 90.
                float from = 0;
                float to = 0;
                double freq = 0;
                
                canvas.save();
                
                for (int i = 0; i < shouldBreakAt; i++) {
                    from = (float) (unReversedVfdTable.starts[i] - 90);
                    to = (float) (unReversedVfdTable.stops[i] - 90);
                    freq = unReversedVfdTable.frequencies[i];
       
                    // Each segment starts from the canvas state saved before the loop. The first
                    // pass restores the save made just above.
                    canvas.restore();
                    canvas.save();
                    
                    // Entries with equal start and stop are not drawn.
                    if (from == to) {
                        continue;
                    }

                    float degrees = (float) to - (float) from;
                    // Wraps segments that cross north. For example, starts 350 and stops 10 become
                    // 260 and -80, and (-80 - 260 + 360) % 360 = 20 degrees.
                    degrees = (degrees + 360.0f) % 360.0f;
                    paint.setColor(getColorForSpeedValue(freq, vfdTable.getMinFrequency(), vfdTable.getMaxFrequency(),
                            false));
                    canvas.drawArc(ovalRectF, (float) (from), degrees, true, paint);

                }

            }
            
            if (showAngleIndicators) {
                drawAngleIndicators(canvas);
            }
            
        } else if (isHostedMapOverlay)
        { // lateral map overlay
            // Draw the field quadrilateral from the corner coordinates. Corners are
            // measured in meters from the north-west extreme of the field and scaled
            // so that the longer side spans half of the bitmap.
            double minLatitude = getMinLatitude();
            double maxLatitude = getMaxLatitude();
            double minLongitude = getMinLongitude();
            double maxLongitude = getMaxLongitude();
            // Meters per degree of longitude depend on latitude. The field's maximum latitude is
            // used for every corner.
            double metersPerDegreeLongitude = RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude);
            double fieldHeight = Math.abs((maxLatitude - minLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            double fieldWidth = Math.abs((maxLongitude - minLongitude) * metersPerDegreeLongitude);
            
            Location northWest = cornerCoords[0];
            Location northEast = cornerCoords[1];
            Location southEast = cornerCoords[2];
            Location southWest = cornerCoords[3];
            // x is measured in meters east of the field's minimum longitude.
            float nwX = (float) ((northWest.getLongitude() - minLongitude) * metersPerDegreeLongitude);
            // Bitmap y grows downward while latitude grows north, so the difference is negated. A
            // corner at maxLatitude lands at y = 0.
            float nwY = (float) (-(northWest.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float neX = (float) ((northEast.getLongitude() - minLongitude) * metersPerDegreeLongitude);
            float neY = (float) (-(northEast.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float seX = (float) ((southEast.getLongitude() - minLongitude) * metersPerDegreeLongitude);
            float seY = (float) (-(southEast.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float swX = (float) ((southWest.getLongitude() - minLongitude) * metersPerDegreeLongitude);
            float swY = (float) (-(southWest.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            
            double scale;
            if (fieldHeight > fieldWidth) {
                // The longer side spans half the bitmap. For example, a field 400 m wide and 250 m
                // high gives 512 / 400 = 1.28 pixels per meter.
                scale = (bitmap_width / 2.0F) / fieldHeight;
            } else {
                scale = (bitmap_width / 2.0F) / fieldWidth;
            }
            float pixelsPerMeter = (float) scale;
            // corners from meters to pixels
            nwX *= pixelsPerMeter;
            nwY *= pixelsPerMeter;
            neX *= pixelsPerMeter;
            neY *= pixelsPerMeter;
            seX *= pixelsPerMeter;
            seY *= pixelsPerMeter;
            swX *= pixelsPerMeter;
            swY *= pixelsPerMeter;
            
            Path fieldPath = new Path();
            fieldPath.moveTo(nwX, nwY);
            fieldPath.lineTo(neX, neY);
            fieldPath.lineTo(seX, seY);
            fieldPath.lineTo(swX, swY);
            fieldPath.close();
            RectF fieldBounds = new RectF();
            fieldPath.computeBounds(fieldBounds, true);
            // center the field in the bitmap
            float center = bitmap_width / 2.0F;
            // Moves the center of the field's bounds to pixel (512, 512).
            fieldPath.offset(center - fieldBounds.centerX(), center - fieldBounds.centerY());
            
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.argb(128, 230, 230, 230));
            canvas.drawPath(fieldPath, paint);
            // Clipping to the field keeps band corners that land outside the quadrilateral from
            // being painted. The path is already offset, so the clip matches what was drawn.
            canvas.clipPath(fieldPath);
            
            if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                // Positions run along the line from the middle of the north edge to the middle of the south edge.
                float northMidY = (nwY + neY) / 2.0F;
                float northMidX = (nwX + neX) / 2.0F;
                float southMidY = (swY + seY) / 2.0F;
                float southMidX = (swX + seX) / 2.0F;
                // Slopes are dy/dx in pixel coordinates. A vertical edge makes dx zero, so every
                // slope passes through eliminateInfinities before it is used.
                float westSlope = RenraRenApplication.eliminateInfinities((swY - nwY) / (swX - nwX));
                float eastSlope = RenraRenApplication.eliminateInfinities((seY - neY) / (seX - neX));
                float northSlope = RenraRenApplication.eliminateInfinities((neY - nwY) / (neX - nwX));
                canvas.save();
                // vfdTable must be non-null in the lateral branches; only the circle branch checks
                // for null.
                for (int i = 0; i < vfdTable.starts.length; i++) {
                    float from = (float) vfdTable.starts[i];
                    float to = (float) vfdTable.stops[i];
                    double freq = vfdTable.frequencies[i];
                    if (from == to) {
                        continue;
                    }
                    
                    // getLateralPositionValue is divided by 100 and used as the fraction of the
                    // way along the center line, where 0 is the north midpoint.
                    float startFraction = (float) (getLateralPositionValue(from) / 100.0);
                    float centerDy = southMidY - northMidY;
                    float startCenterY = northMidY + startFraction * centerDy;
                    float centerDx = southMidX - northMidX;
                    float startCenterX = northMidX + startFraction * centerDx;
                    float westFactor = 1.0F / (westSlope - northSlope);
                    float westOffset = westSlope * nwX;
                    // a line through the center point parallel to the north edge meets the west edge here
                    float startWestX = westFactor * (startCenterY - northSlope * startCenterX + westOffset - nwY);
                    float startWestY = (startWestX - nwX) * westSlope + nwY;
                    float startSlope = (startCenterY - startWestY) / (startCenterX - startWestX);
                    float eastOffset = eastSlope * neX - neY;
                    // and is extended to the east edge
                    float startEastX = 1.0F / (eastSlope - startSlope) * (eastOffset - startSlope * startWestX + startWestY);
                    
                    float stopFraction = (float) (getLateralPositionValue(to) / 100.0);
                    float stopCenterY = northMidY + centerDy * stopFraction;
                    float stopCenterX = northMidX + stopFraction * centerDx;
                    float stopWestX = westFactor * (stopCenterY - northSlope * stopCenterX + westOffset - nwY);
                    float stopWestY = (stopWestX - nwX) * westSlope + nwY;
                    float stopSlope = (stopCenterY - stopWestY) / (stopCenterX - stopWestX);
                    float stopEastX = 1.0F / (eastSlope - stopSlope) * (eastOffset - stopSlope * stopWestX + stopWestY);
                    
                    paint.setColor(getColorForSpeedValue(freq,
                            vfdTable.getMinFrequency(), vfdTable.getMaxFrequency(), false));
                    Path bandPath = new Path();
                    bandPath.moveTo(startWestX, startWestY);
                    bandPath.lineTo(startEastX, startSlope * (startEastX - startWestX) + startWestY);
                    bandPath.lineTo(stopEastX, stopSlope * (stopEastX - stopWestX) + stopWestY);
                    bandPath.lineTo(stopWestX, stopWestY);
                    bandPath.close();
                    // Band corners come from the unshifted corner values. They need the same
                    // offset as the field path to line up with it.
                    bandPath.offset(center - fieldBounds.centerX(), center - fieldBounds.centerY());
                    canvas.drawPath(bandPath, paint);
                }
            } else {
                // Positions run along the line from the middle of the west edge to the middle of the east edge.
                float westMidY = (nwY + swY) / 2.0F;
                float westMidX = (nwX + swX) / 2.0F;
                float eastMidY = (neY + seY) / 2.0F;
                float eastMidX = (neX + seX) / 2.0F;
                float southSlope = RenraRenApplication.eliminateInfinities((seY - swY) / (seX - swX));
                float northSlope = RenraRenApplication.eliminateInfinities((neY - nwY) / (neX - nwX));
                float negatedWestSlope = RenraRenApplication.eliminateInfinities(-(swY - nwY) / (swX - nwX));
                canvas.save();
                for (int i = 0; i < vfdTable.starts.length; i++) {
                    float from = (float) vfdTable.starts[i];
                    float to = (float) vfdTable.stops[i];
                    double freq = vfdTable.frequencies[i];
                    if (from == to) {
                        continue;
                    }
                    
                    float startFraction = (float) (getLateralPositionValue(from) / 100.0);
                    float centerDy = eastMidY - westMidY;
                    float startCenterY = westMidY + startFraction * centerDy;
                    float centerDx = eastMidX - westMidX;
                    float startCenterX = westMidX + startFraction * centerDx;
                    float southFactor = 1.0F / (southSlope + negatedWestSlope);
                    float southOffset = southSlope * swX;
                    // a line through the center point parallel to the west edge meets the south edge here
                    float startSouthX = southFactor * (startCenterY + negatedWestSlope * startCenterX + southOffset - swY);
                    float startSouthY = (startSouthX - swX) * southSlope + swY;
                    float startSlope = (startCenterY - startSouthY) / (startCenterX - startSouthX);
                    float northOffset = northSlope * nwX - nwY;
                    // and is extended to the north edge
                    float startNorthX = 1.0F / (northSlope - startSlope) * (northOffset - startSlope * startSouthX + startSouthY);
                    
                    float stopFraction = (float) (getLateralPositionValue(to) / 100.0);
                    float stopCenterY = westMidY + centerDy * stopFraction;
                    float stopCenterX = westMidX + stopFraction * centerDx;
                    float stopSouthX = (negatedWestSlope * stopCenterX + stopCenterY + southOffset - swY) * southFactor;
                    float stopSouthY = (stopSouthX - swX) * southSlope + swY;
                    float stopSlope = (stopCenterY - stopSouthY) / (stopCenterX - stopSouthX);
                    float stopNorthX = 1.0F / (northSlope - stopSlope) * (northOffset - stopSlope * stopSouthX + stopSouthY);
                    
                    paint.setColor(getColorForSpeedValue(freq,
                            vfdTable.getMinFrequency(), vfdTable.getMaxFrequency(), false));
                    Path bandPath = new Path();
                    bandPath.moveTo(startSouthX, startSouthY);
                    bandPath.lineTo(startNorthX, startSlope * (startNorthX - startSouthX) + startSouthY);
                    bandPath.lineTo(stopNorthX, stopSlope * (stopNorthX - stopSouthX) + stopSouthY);
                    bandPath.lineTo(stopSouthX, stopSouthY);
                    bandPath.close();
                    bandPath.offset(center - fieldBounds.centerX(), center - fieldBounds.centerY());
                    canvas.drawPath(bandPath, paint);
                }
            }
            
        } else if (lateral == RenraRenApplication.lateralType.LATERAL_NS)
        { // lateral_NS, Field Commander VFD Table Image
            int bmheight = 1024;
            int bmwidth = 1024;
            
            // halfWidth is 512, so the rectangle covers the full width, 0..1024.
            int halfWidth = (int) (1.0 * bmwidth / 2.0);
            float left = (bmwidth / 2) - halfWidth;
            float right = (bmwidth / 2) + halfWidth;
            float top = 0;
            float bottom = bmheight;
            // Fill the rectangle with a semi-transparent red color.
            RectF fillRect = new RectF(left, top, right, bottom);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x88FF0000);

            canvas.drawRect(fillRect, paint);

            // Without a travel distance the table cannot be scaled.
            if (travelDistance <= 0.0) {
                return bitmap;
            }
            
            // layout the table according to lateral distance traveled.
            canvas.save();
            for (int i = 0; i < vfdTable.starts.length; i++) {
                float from = (float) vfdTable.starts[i];
                float to = (float) vfdTable.stops[i];
                double freq = vfdTable.frequencies[i];
                canvas.restore();
                canvas.save();
                if (from == to) {
                    continue;
                }
                
                // Table positions are scaled so that travelDistance fills the bitmap height. For
                // example, from = 100 with travelDistance = 400 puts the top at 256 px, truncated
                // to an int.
                double top_of_rectangle_float = from / travelDistance
                                * (double) bmheight;
                int top_of_rectangle = (int) top_of_rectangle_float;
                double bottom_of_rectangle_float = to / travelDistance * (double) bmheight;
                int bottom_of_rectangle = (int) bottom_of_rectangle_float;
                
                RectF colorRectF = new RectF(left, top_of_rectangle, right, bottom_of_rectangle);

                paint.setColor(getColorForSpeedValue(freq,
                        vfdTable.getMinFrequency(), vfdTable.getMaxFrequency(), false));
                canvas.drawRect(colorRectF, paint);
            }
            
        } else
        { // lateral_EW, Field Commander VFD Table Image
            int bmheight = 1024;
            int bmwidth = 1024;
            
            // halfHeight is 512, so the rectangle covers the full height.
            int halfHeight = (int) (1.0 * bmheight / 2.0);
            float left = 0;
            float right = bmwidth;
            float top = (bmheight / 2) - halfHeight;
            float bottom = (bmheight / 2) + halfHeight;
            
            // Fill the rectangle with a semi-transparent red color.
            RectF fillRect = new RectF(left, top, right, bottom);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x88FF0000);
    
            canvas.drawRect(fillRect, paint);
    
            // Without a travel distance the table cannot be scaled.
            if (travelDistance <= 0.0) {
                return bitmap;
            }
            
            // layout the table according to lateral distance traveled.
            canvas.save();
            for (int i = 0; i < vfdTable.starts.length; i++) {
                float from = (float) vfdTable.starts[i];
                float to = (float) vfdTable.stops[i];
                double freq = vfdTable.frequencies[i];
                canvas.restore();
                canvas.save();
                if (from == to) {
                    continue;
                }
               
                // Same scaling as the north-south case, but along the bitmap width.
                int left_of_rectangle = (int) (from / travelDistance
                                * (double) bmwidth);
 
                int right_of_rectangle = (int) (to / travelDistance * (double) bmwidth);
          
                RectF colorRectF = new RectF(left_of_rectangle, top, right_of_rectangle, bottom);
    
                paint.setColor(getColorForSpeedValue(freq,
                        vfdTable.getMinFrequency(), vfdTable.getMaxFrequency(), false));
                canvas.drawRect(colorRectF, paint);
    
            }
            
        }

        return bitmap;
    }
    
    
    public void drawLateralEndgunTableInRect(EndgunTable egT, int position, int alpha, RectF rect, Canvas canvas){
        if (this.lateral == lateral.CIRCLE)
            // only care about lateral units
            return;
        
        // tables 4 and 5 are drawn from a fresh table of the same type
        EndgunTable displayTable = egT; 
        // For tables 4 and 5, only the type is taken from egT. Table 4 also gets travelDistance as
        // its first stop. Everything else comes from the new table.
        if (egT.index == 4)
        {
            displayTable = new EndgunTable(this.context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE,4);
            displayTable.type = egT.type;
            displayTable.stops[0] = travelDistance;
        }
        else if (egT.index == 5)
        {
            displayTable = new EndgunTable(this.context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE,5);
            displayTable.type = egT.type;
        }
        
        int width = (int) rect.width();
        int height = (int) rect.height(); 
        // Each endgun line is width/16 thick, and position selects its lane. For example, width
        // 320 gives 20 px lines. Lane 2 on the left side is then drawn at rect.left + 10 + 40.
        int vertex_size = width/16;  

        int color = getColorForEndgunType(displayTable.type, alpha);
  
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(vertex_size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // With round caps, a line ending exactly at the rect edge would spill half its stroke
        // width outside.
        float vertexOffset = vertex_size / 2.0f; // keeps the rounded line ends inside the rect

        if (lateral == RenraRenApplication.lateralType.LATERAL_NS){
            
            float lateralPos; // position of line along the non-lateral axis
            
            // Side 1 is drawn on the left unless lateralInverseFlag is set, which swaps the sides.
            if ((lateralInverseFlag && displayTable.lateralSide == 0) || (!lateralInverseFlag && displayTable.lateralSide == 1) ){
                // left side
                lateralPos = rect.left + vertexOffset + (vertex_size * position);
            } else 
            {
                // right side
                lateralPos = width - vertexOffset + rect.left - (vertex_size * position) ;
            }
            
            for (int i = 0; i < displayTable.starts.length; i++) {
                float from = (float) displayTable.starts[i];
                float to = (float) displayTable.stops[i];
                
                // Empty entries, where start equals stop, are not drawn.
                if (from == to)
                    continue;
                
                double startFraction = getLateralPositionValue(from)/100;
                double stopFraction = getLateralPositionValue(to)/100;
                
                // Positions span the height minus one stroke width, so the caps stay inside. For
                // example, height 400, offset 10 and fraction 0.5 give 0.5 * 380 + 10 = 200 before
                // rect.top is added.
                float startPos = (float)(startFraction*(height-vertexOffset*2.0)) + vertexOffset;
                float stopPos = (float)(stopFraction*(height-vertexOffset*2.0)) + vertexOffset;  
                
                startPos += rect.top;
                stopPos += rect.top;
                
                canvas.drawLine(lateralPos, startPos , lateralPos, stopPos,  paint);                     
            }   
        } else 
        {    
            float lateralPos; // position of line along the non-lateral axis
            
            if ((lateralInverseFlag && displayTable.lateralSide == 0) || (!lateralInverseFlag && displayTable.lateralSide == 1) ){
                // bottom side
                lateralPos = height - vertexOffset + rect.top - (vertex_size * position) ;
            } else 
            {
                // top side
                lateralPos = rect.top + vertexOffset + (vertex_size * position);
            }
        
            for (int i = 0; i < displayTable.starts.length; i++) {
                float from = (float) displayTable.starts[i];
                float to = (float) displayTable.stops[i];
                
                if (from == to)
                    continue;
                
                double startFraction = getLateralPositionValue(from)/100;
                double stopFraction = getLateralPositionValue(to)/100;
                
                // Same mapping along the width for east-west units.
                float startPos = (float)(startFraction*(width-vertexOffset*2.0)) + vertexOffset;
                float stopPos = (float)(stopFraction*(width-vertexOffset*2.0)) + vertexOffset;
                
                startPos += rect.left;
                stopPos += rect.left;
                
                canvas.drawLine(startPos, lateralPos, stopPos, lateralPos, paint);                        
            }  
        }
    }

}
