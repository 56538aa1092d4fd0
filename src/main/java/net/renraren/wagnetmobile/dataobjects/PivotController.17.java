package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.util.TypedValue;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import net.renraren.wagnetmobile.R;

/**
 * Base for pivot and lateral units. It draws map marker icons and the speed and endgun overlays
 * onto fixed 1024 px square bitmaps, branching on lateral.
 */
abstract public class PivotController extends Unit
{
    /**
     * This is a fraction of the graphic's smallest dimension. At 512 px it gives a 32 px stroke
     * (512 * 0.0625).
     */
    public static double GLANCE_ENDGUN_STROKE_WIDTH = 0.0625;

    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    public Location cornerCoords[] = { new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW") };
    public double travelDistance;
    public boolean lateralInverseFlag;
    public boolean showAngleIndicators;

    @Override
    public BitmapDescriptor getMarkerIcon(double zoomLevel, String text)
    {
        // zoomed out - default marker icon
        if (!shouldShowMarkerForZoomLevel(zoomLevel))
            return BitmapDescriptorFactory.fromBitmap(getScaledBitmap(R.drawable.default_map_marker_red, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_DEFAULT, context.getResources().getDisplayMetrics())));

        return getMarkerIcon(text);
    }

    @Override
    public BitmapDescriptor getMarkerIcon(String text)
    {

        // The text band is one third of the pin height. The bitmap grows by that band so the pin
        // keeps its full size underneath.
        double newHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_CUSTOM, context.getResources().getDisplayMetrics());
        double textHeight = 0.0;
        if (text != null) {
            textHeight = newHeight / (double)3.0;
        }

        Bitmap unscaledBmp = getScaledBitmap(R.drawable.custom_pin, newHeight);
        double width = unscaledBmp.getWidth();
        double height = unscaledBmp.getHeight();

        Bitmap bmp = Bitmap.createBitmap((int)width, (int)(height + textHeight), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        if (text != null) {
            Paint blue = new Paint();
            blue.setStyle(Paint.Style.FILL);
            blue.setFlags(Paint.ANTI_ALIAS_FLAG);
            blue.setColor(context.getResources().getColor(R.color.agsense_pump_blue_color));
            c.drawRect(0, 0, (int) width, (int) textHeight, blue);

            Paint white = new Paint();
            white.setFlags(Paint.ANTI_ALIAS_FLAG);
            white.setStyle(Paint.Style.FILL);
            white.setColor(Color.WHITE);
            white.setTextAlign(Paint.Align.CENTER);
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11.0f, context.getResources().getDisplayMetrics());
            white.setTextSize((int) textSize);
            //Position the text
            Rect bounds = new Rect();
            white.getTextBounds(text, 0, text.length(), bounds);
            // The baseline sits at (bounds height + band height) / 2, which centres the glyphs in
            // the band. With a 30 px band and 10 px text, the baseline is at y = 20.
            c.drawText(text, (float) (width / 2.0), (float) ((bounds.height() + textHeight) / 2.0), white);
        }

        // The pin is offset by textHeight so it starts just below the band. With no text the
        // offset is 0.
        c.drawBitmap(unscaledBmp, 0, (int)textHeight, null);

        // The glance graphic is a square 90% of the pin width, inset 5% from the left and top.
        // With width 100 it is 90 x 90 at (5, 5 + textHeight).
        float miniGraphicWidth = (float)(0.90f * width);
        float miniGraphicHeight = miniGraphicWidth;
        float pivotGraphicLeft = (float)(0.05f * width);
        float pivotGraphicTop = (float)(0.05f * width + textHeight);
        drawGlanceGraphic(c, miniGraphicWidth, miniGraphicHeight, pivotGraphicLeft, pivotGraphicTop);
        return BitmapDescriptorFactory.fromBitmap(bmp);
    }

    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable displayTable)
    {
        return drawSpeedTableOverlayBitmap(displayTable, true, true, -1);
    }

    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable displayTable, boolean mapFlag)
    {
        return drawSpeedTableOverlayBitmap(displayTable, mapFlag, true, -1);
    }

    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable displayTable, boolean mapFlag, boolean bResize, int color)
    {
        return drawSpeedTableOverlayBitmap(displayTable, mapFlag, bResize, color, false);
    }

    /**
     * Always returns a 1024 x 1024 bitmap. mapFlag chooses geo-aligned map layout over a plain
     * diagram. sizeToGlanceGraphic shrinks the drawn area to the glance graphic radius.
     * displayTable is dereferenced below on every path, so it must not be null.
     */
    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable displayTable, boolean mapFlag, boolean bResize, int color, boolean sizeToGlanceGraphic)
    {
        int BITMAP_DIM = 1024;
        Bitmap bitmap = Bitmap.createBitmap(BITMAP_DIM, BITMAP_DIM, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int minDimension = 512;
        // The radius is computed for a 512 px graphic with a 32 px endgun stroke.
        float pivotGraphicRadius = getPivotGraphicRadius(minDimension, (int)(minDimension * GLANCE_ENDGUN_STROKE_WIDTH));

        boolean bApplyBaseRate = (displayTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE);

        if (lateral != RenraRenApplication.lateralType.CIRCLE) {
            if (mapFlag)
            {
                drawLateralSpeedTableOverlayBitmap(canvas, color, displayTable, bResize);
            }
            else if (lateral == RenraRenApplication.lateralType.LATERAL_NS) // non-map lateral file
            {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.argb(128, 230, 230, 230));
                int width, height;
                if (sizeToGlanceGraphic) {
                    width = height = (int)pivotGraphicRadius;
                } else {
                    width = BITMAP_DIM; height = BITMAP_DIM;
                }
                // The strip is centred horizontally in the bitmap and is width pixels wide. With
                // width 1024 it spans 0 to 1024.
                int centralWidth = (int)(width * 1 / 2);
                float left_f = BITMAP_DIM / 2 - centralWidth;
                float right_f = BITMAP_DIM / 2 + centralWidth;
                float top_f = 0 ;
                float bot_f = height;
                canvas.drawRect(new RectF(left_f, top_f, right_f, bot_f), paint);

                // A non-positive travelDistance would make the start/stop ratios below divide by
                // zero or flip sign. In that case only the background is returned.
                if (this.travelDistance <= 0) {
                    return bitmap;
                }

                // The first save here balances the restore at the top of each iteration. Each
                // segment then starts from the same canvas state.
                canvas.save();

                for (int i = 0; i < displayTable.starts.length; i++) {

                    float start_f = (float) displayTable.starts[i];
                    float stop_f = (float) displayTable.stops[i];
                    double rate = displayTable.speeds[i];

                    canvas.restore();
                    canvas.save();

                    if (start_f == stop_f)
                        continue; //this takes care of 0 length

                    RectF rectF;
                    if (lateralInverseFlag) {// bottom to top
                        // With the inverse flag, distance is measured up from the bottom. With
                        // height 1024, travel 400 and start 100, the edge lands at 1024 - 256 =
                        // 768.
                        rectF = new RectF(left_f, height - (int)(height * ((double) start_f / (double) this.travelDistance)), right_f, height - (int)(height * ((double) stop_f / (double) this.travelDistance)));
                    } else { // top to bottom
                        rectF = new RectF(left_f, (int)(height * (((double) start_f / (double) this.travelDistance))), right_f, (int)(height * (((double) stop_f / (double) this.travelDistance))));
                    }
                    // The colour is scaled between the table's own minimum and maximum speeds.
                    paint.setColor(getColorForSpeedValue(rate, displayTable.getMinSpeed(), displayTable.getMaxSpeed(), bApplyBaseRate));

                    canvas.drawRect(rectF, paint);
                }
            } else { // non-map lat file
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(0x88FF0000);

                int width, height;
                if (sizeToGlanceGraphic) {
                    width = height = (int)pivotGraphicRadius;
                } else {
                    width = BITMAP_DIM; height = BITMAP_DIM;
                }
                // This band is centred vertically and runs left to right across width pixels.
                int centralHeight = (int)(height * 1 / 2);
                float top_f = BITMAP_DIM / 2 - centralHeight;
                float bot_f = BITMAP_DIM / 2 + centralHeight;
                float left_f = 0;
                float right_f = width;
                canvas.drawRect(new RectF(left_f, top_f, right_f, bot_f), paint);

                if (this.travelDistance <= 0) {
                    return bitmap;
                }

                canvas.save();

                for (int i = 0; i < displayTable.starts.length; i++) {

                    float start_f = (float) displayTable.starts[i];
                    float stop_f = (float) displayTable.stops[i];
                    double rate = displayTable.speeds[i];

                    canvas.restore();
                    canvas.save();

                    if (start_f == stop_f)
                        continue; //this takes care of 0 length

                    RectF rectF;
                    if (lateralInverseFlag) {// rtl
                        // With the inverse flag, distance is measured from the right edge. With
                        // width 1024, travel 400 and start 100, the edge lands at 1024 - 256 =
                        // 768.
                        rectF = new RectF(width - (int)(width * ((double) start_f / (double) this.travelDistance)), top_f, width - (int)(width * ((double) stop_f / (double) this.travelDistance)), bot_f);
                    } else { //ltr
                        rectF = new RectF((int)(width * (((double) start_f / (double) this.travelDistance))), top_f, (int)(width * (((double) stop_f / (double) this.travelDistance))), bot_f);
                    }
                    paint.setColor(getColorForSpeedValue(rate, displayTable.getMinSpeed(), displayTable.getMaxSpeed(), bApplyBaseRate));
                    canvas.drawRect(rectF, paint);
                }
            }
        }
        else {
            double start = getGraphicalMin();
            double stop = getGraphicalMax();

            // Equal minimum and maximum angles are treated as a full circle rather than an empty
            // arc.
            if (start == stop) {
                start = 0;
                stop = 360;
            }

            int upSize = BITMAP_DIM;
            int downSize = BITMAP_DIM;
            if (sizeToGlanceGraphic) {
                upSize = downSize = (int)pivotGraphicRadius;
            }
            RectF rectF = new RectF();
            if (mapFlag) {
                // On the map, the circle covers only the central half of the bitmap. For 1024 that
                // is 256 to 768.
                rectF.set(upSize/4, downSize/4, upSize*3/4, downSize*3/4);
            } else {
                rectF.set(0, 0, upSize, downSize);
            }

            double sweep = stop - start;
            // A span of 359 or 360 degrees is drawn as a full circle
            float sweepAngle;
            if (sweep == 359 || sweep == 360)
            {
                sweepAngle = 360;
            }
            else
            {
                // This normalises the sweep to 0..360 when the range wraps past north. Start 300
                // and stop 60 give -240, which becomes 120.
                sweepAngle = (float) ((sweep + 360) % 360);
            }

            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(128, 230, 230, 230));
            // Table angles have 0 pointing up, but Canvas arcs start at 3 o'clock. Both run
            // clockwise, so subtracting 90 aligns them.
            canvas.drawArc(rectF, (float) (start - 90), sweepAngle, true, paint);

            if (displayTable != null) {
                SpeedTable arcTable = displayTable;
                // Auxiliary tables are drawn as they are. Other types are passed through
                // getSpeedTableForDisplay with the graphical start and stop.
                if (displayTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                    arcTable = getSpeedTableForDisplay(displayTable, start, stop);
                }

                canvas.save();
                // arc angles are in degrees, 0 pointing up
                for (int i = 0; i < arcTable.starts.length; i++) {

                    float startf = (float) (arcTable.starts[i] - 90);
                    float stopf = (float) (arcTable.stops[i] - 90);
                    double rate = arcTable.speeds[i];
                    // When base rates are present, they replace the speed as the value that picks
                    // the colour.
                    if (arcTable.hasBaseRate) {
                        rate = arcTable.bases[i];
                    }

                    canvas.restore();
                    canvas.save();

                    float swpAngle;
                    if (startf == stopf)   //this takes care of 0deg
                        continue;
                    else
                        swpAngle = (float) ((stopf - startf + 360) % 360);

                    // The colour range comes from displayTable, not arcTable, so it follows the
                    // table that was passed in.
                    paint.setColor(getColorForSpeedValue(rate, displayTable.getMinSpeed(), displayTable.getMaxSpeed(), bApplyBaseRate));
                    canvas.drawArc(rectF, (float) (startf), swpAngle, true, paint);

                }
            }

            if (showAngleIndicators) {
                drawAngleIndicators(canvas);
            }
        }
        return bitmap;
    }

    public Bitmap drawEndgunTableOverlayBitmap(EndgunTable displayTable)
    {
        return drawEndgunTableOverlayBitmap(displayTable, true);
    }

    public Bitmap drawEndgunTableOverlayBitmap(EndgunTable displayTable, boolean mapFlag)
    {
        // Map overlays use half the radius and half the stroke. This matches the circle occupying
        // the central half of the bitmap.
        int endgunStrokeWidth = (mapFlag ? 32 : 64);

        float endgunRadius = (mapFlag ? 256 : 512);

        int BITMAP_DIM = 1024;
        Bitmap bitmap = Bitmap.createBitmap(BITMAP_DIM,BITMAP_DIM, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if(lateral != RenraRenApplication.lateralType.CIRCLE) {

            EndgunTable lateralDisplayTable = displayTable;
            // Tables with index 4 or 5 are replaced by fresh tables of the standard size that keep
            // only the source type. Index 4 also gets its first stop set to travelDistance.
            if(displayTable.index == 4){
                lateralDisplayTable = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4);
                lateralDisplayTable.stops[0] = this.travelDistance;
                lateralDisplayTable.type = displayTable.type;
            }
            else if(displayTable.index == 5){
                lateralDisplayTable = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5);
                lateralDisplayTable.type = displayTable.type;
            }
            if(mapFlag) {
                double minLatitude = getMinLatitude();
                double maxLatitude = getMaxLatitude();
                double minLongitude = getMinLongitude();
                double maxLongitude = getMaxLongitude();

                // The longitude span is scaled at the maximum latitude. The corner positions below
                // use the same factor, so they stay consistent.
                double latSpanMeters = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
                double lonSpanMeters = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

                Location NW = cornerCoords[0];
                Location NE = cornerCoords[1];
                Location SE = cornerCoords[2];
                Location SW = cornerCoords[3];

                //find x and y by finding lon and lat respectively
                float NWy = (float) ((NW.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
                // x is metres south of the northern edge and y is metres east of the western edge.
                // The path is built as (y, x), so north is at the top.
                float NWx = (float) (-(NW.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

                float NEy = (float) ((NE.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
                float NEx = (float) (-(NE.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

                float SEy = (float) ((SE.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
                float SEx = (float) (-(SE.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

                float SWy = (float) ((SW.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
                float SWx = (float) (-(SW.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);


                // The larger span is scaled to half the bitmap, 512 px. Spans of 400 m and 300 m
                // give 1.28 px per metre.
                float scaleFactor = (latSpanMeters > lonSpanMeters) ? (float)(BITMAP_DIM / 2.0f / latSpanMeters) : (float)(BITMAP_DIM / 2.0f / lonSpanMeters);

                //scale up or down
                NWx *= scaleFactor;
                NWy *= scaleFactor;
                NEx *= scaleFactor;
                NEy *= scaleFactor;
                SEx *= scaleFactor;
                SEy *= scaleFactor;
                SWx *= scaleFactor;
                SWy *= scaleFactor;

                Path fieldPath = new Path();
                fieldPath.moveTo((float) NWy, (float) NWx);
                fieldPath.lineTo((float) NEy, (float) NEx);
                fieldPath.lineTo((float) SEy, (float) SEx);
                fieldPath.lineTo((float) SWy, (float) SWx);
                fieldPath.close();

                RectF rect = new RectF();
                fieldPath.computeBounds(rect, true);

                float xy_offset = (float)BITMAP_DIM/2.0f;
                // The field outline is centred in the bitmap regardless of where its corners fall.
                fieldPath.offset(xy_offset - rect.centerX(), xy_offset - rect.centerY());

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.argb(128, 230, 230, 230));

                canvas.drawPath(fieldPath, paint);

                drawLateralEndgunTableOverlayBitmap(canvas, getColorForEndgunType(lateralDisplayTable.type, 0), lateralDisplayTable, 0);
            }
            else {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.argb(128, 230, 230, 230));
                int centralWidth = (int)(BITMAP_DIM * 1 / 2);
                float left_f = BITMAP_DIM / 2 - centralWidth;
                float right_f = BITMAP_DIM / 2 + centralWidth;
                float top_f = 0;
                float bot_f = BITMAP_DIM;
                RectF rect = new RectF(left_f, top_f, right_f, bot_f);
                canvas.drawRect(rect, paint);
                // Without a positive travelDistance, only the background is drawn.
                if (this.travelDistance <= 0) {
                    return bitmap;
                }
                drawLateralEndgunTableInRect(lateralDisplayTable, 0, 127, rect, canvas);
            }
        }
        else
        {
            double pivot_min = getGraphicalMin();
            double pivot_max = getGraphicalMax();

            if (pivot_min == pivot_max) {
                pivot_min = 0;
                pivot_max = 360;
            }

            double sweep = pivot_max - pivot_min;
            // A span of 359 or 360 degrees is drawn as a full circle
            double pivotSpan = ((sweep == 359 || sweep == 360) ? 360 : ((sweep + 360) % 360));
            RectF rectF = new RectF();

            if (mapFlag)
            {
                rectF.set(BITMAP_DIM/4, BITMAP_DIM/4, BITMAP_DIM*3/4, BITMAP_DIM*3/4);
            }
            else
            {
                rectF.set(0, 0, BITMAP_DIM, BITMAP_DIM);
            }

            // draw background
            Paint backgroundPaint = new Paint();
            backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(Color.argb(128, 230, 230, 230));
            canvas.drawArc(rectF, (float) (pivot_min - 90), (float) pivotSpan, true, backgroundPaint);

            // Here the indicators are drawn before the endgun ring, so the ring paints over them.
            if (showAngleIndicators) {
                drawAngleIndicators(canvas);
            }

            // A null table yields only the background and indicators.
            if (displayTable == null)
                return bitmap;

            // The colour is taken from the table's type before the table is replaced below.
            int color = getColorForEndgunType(displayTable.type, 127);

            displayTable = getEndgunTableForDisplay(displayTable, pivot_min, pivot_max);

            canvas.save();

            // The ring is centred at half its stroke inside endgunRadius, so its outer edge lands
            // on endgunRadius. On the map, 256 - 16 = 240, spanning 224 to 256. Off the map, 512 -
            // 32 = 480, with the outer edge at the bitmap edge.
            drawEndgunTable(canvas, displayTable, BITMAP_DIM / 2, BITMAP_DIM / 2, (int)(endgunRadius - endgunStrokeWidth / 2), endgunStrokeWidth, color);

        }
        return bitmap;
    }

}
