package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.utils;

/**
 * Base for pivot and lateral units. It keeps their endgun, stop angle and lateral geometry
 * settings and renders their status overlay.
 */
public abstract class PivotController extends Unit {

    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    public int activeEndgunTable;
    public int activeEndgun2Table;
    public int activeEndgun3Table;
    public int activeEndgun4Table;

    public boolean stopAngleEnabled;
    public double stopAtAngle;
    public boolean roadAngleEnabled;

    public boolean wfpFlag;
    public double currDistance;
    /**
     * Corners are kept in NW, NE, SE, SW order. The lateral drawing relies on this: 1–2 is the
     * north edge, 4–3 the south, 1–4 the west and 2–3 the east.
     */
    public Location[] cornerCoords = {new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW")};
    public boolean lateralInverseFlag;

    public boolean hasEndgunControl;
    public boolean hasEndgun2Control;
    public boolean hasEndgun3Control;
    public boolean hasEndgun4Control;

    /**
     * Draws the overlay of the unit: a circle pivot with its endgun tables, road, direction, stop and
     * dual SIS lines, or a lateral with its endgun tables and run arrow.
     */
    public Bitmap drawOverlayBitmap(double zoom, boolean forMap) {

        int widthInt;
        int heightInt;

        // The RAM string may use a comma as its decimal separator, so it is normalised before
        // parsing. Any failure here falls back to the same resource size.
        try {
            if (Double.parseDouble(utils.getTotalRAM().replace(",", ".")) <= 4.0) {
                widthInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
                heightInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
            } else {
                widthInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
                heightInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
            }
        } catch (Exception e ) {
            widthInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
            heightInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
        }

        // Laterals always use the larger resource size, whatever the RAM check chose.
        if (lateral != RenraRenApplication.lateralType.CIRCLE) {
            widthInt = context.getResources().getInteger(R.integer.width_height_1024_bitmap);
            heightInt = context.getResources().getInteger(R.integer.width_height_1024_bitmap);
        }

        // Integer division, e.g. a 640 px width gives arcLineDistance 32, circleLineDistance 20
        // and halfEdge 320.
        int arcLineDistance = widthInt / 20;
        int circleLineDistance = widthInt / 32;
        int halfEdge = widthInt / 2;
        float circleRadius = halfEdge;

        // Shrink the pivot circle so the outer endgun rings still fit in the bitmap
        float radius;
        // Endgun rings are centred at radius − arcLineDistance/2 (table 1), + 1/2 (table 2), + 3/2
        // (table 3) and + 5/2 (table 4). Shrinking keeps radius plus one arcLineDistance per outer
        // ring equal to halfEdge. For example, arcLineDistance 32 and halfEdge 320 with four
        // endguns give radius 224, with ring 4 centred at 304. Table 1 lies inside the edge, so it
        // never shrinks the circle.
        if (hasEndgun4Control) {
            radius = halfEdge - arcLineDistance * 3;
        } else if (hasEndgun3Control) {
            radius = halfEdge - arcLineDistance * 2;
        } else if (hasEndgun2Control) {
            radius = halfEdge - arcLineDistance;
        } else {
            radius = circleRadius;
        }
        int halfHeight = heightInt / 2;

        // Forward gives +1 and reverse −1. Any other status gives 0 and hides the lateral run
        // arrow. The sign is flipped only for laterals with lateralInverseFlag; circles are never
        // flipped.
        double directionValue;
        boolean showDirection;
        if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
            directionValue = 1.0;
            showDirection = true;
        } else if (getDirectionForDisplay() != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            directionValue = 0.0;
            showDirection = false;
        } else {
            directionValue = -1.0;
            showDirection = true;
        }
        double directionFactor = lateral != RenraRenApplication.lateralType.CIRCLE && lateralInverseFlag
                ? -directionValue : directionValue;

        Bitmap overlay = Bitmap.createBitmap(widthInt, heightInt, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);


        if (lateral == RenraRenApplication.lateralType.CIRCLE) {


            double startAngle;
            double endAngle;
            startAngle = getGraphicalMin();
            endAngle  = getGraphicalMax();

            if (startAngle == endAngle) {
                startAngle = 0;
                endAngle = 360;
            }
            double sweepAngle = endAngle - startAngle;

            // A sweep of 359 or 360 degrees is drawn as a full circle, and any other difference is
            // wrapped into 0..360. For example, min 300 and max 30 give −270, which becomes a 90
            // degree sweep clockwise from 300.
            if (sweepAngle != 359.0 && sweepAngle != 360.0) {
                sweepAngle = (360.0 + sweepAngle) % 360.0;
            } else {
                sweepAngle = 360.0;
            }

            RectF rectf = new RectF();
            rectf.set(circleRadius - radius, halfHeight - radius, circleRadius + radius, halfHeight + radius);

            Paint p = new Paint();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);

            p.setColor(getStatusColor(true, zoom));

            // Canvas arcs start at 3 o'clock and sweep clockwise. Subtracting 90 makes angle 0
            // point north, so angles behave like compass bearings. useCenter true fills a pie
            // wedge.
            canvas.drawArc(rectf, (float) (startAngle - 90.0), (float) sweepAngle, true,  p);


            boolean pumping;

            // This cast is also used for CommanderVP and IconLink units, so those must be
            // TrackerSP subtypes or it throws ClassCastException. A unit that is behind never
            // counts as pumping.
            if (isTrackerSP() || isCommanderVP() || isIconLink()) {
                pumping = ((TrackerSP) this).pumpState && !behind;
            } else if (isPrecisionLink()) {
                pumping = ((PrecisionLink) this).pumpState && !behind;
            } else {
                pumping = pressure() > 0 && !behind;
            }


            if (pumping || wfpFlag) {
                RectF pumprectf = new RectF();

                // Radius of the pump indicator
                int pumpradius = (int) (radius * 0.4);

                if ((isPrecisionLink() || isTrackerSP() || isCommanderVP() || isIconLink()) && pressure() == 0.0) {
                    pumpradius = pumpradius / 2;
                }

                pumprectf.set(halfEdge - pumpradius, halfHeight - pumpradius, halfEdge + pumpradius, halfHeight + pumpradius);

                if (wfpFlag) {
                    canvas.save();

                    // Five concentric stroked arcs, each f wide, centred on the pivot. Ring k has
                    // radius k·f, so the outermost reaches 0.8·pumpradius. Rings 2 and 4 are
                    // half-transparent white, and the rest are half-transparent blue.
                    float f = pumpradius/5f;


                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(f);
                    for(int k = 0; k < 5; k++){
                        if(k%2 ==0 && k !=0) {
                            p.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.WHITE), android.graphics.Color.green(Color.WHITE), android.graphics.Color.blue(Color.WHITE)));
                        }else {
                            p.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));
                        }
                        canvas.drawArc(new RectF(circleRadius -(k*f), halfHeight -(k*f), circleRadius +(k*f), halfHeight +(k*f)), (float) (startAngle - 90.0), (float) sweepAngle, false, p);

                    }

                    canvas.restore();

                } else {
                    p = new Paint();
                    p.setFlags(Paint.ANTI_ALIAS_FLAG);
                    p.setStyle(Paint.Style.FILL);


                    p.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));



                    canvas.drawArc(pumprectf, (float) (startAngle - 90.0), (float) sweepAngle, true, p);
                }

            }


            EndgunTable endgunTable = getCurrentEndgunTable();
            RenraRenApplication.pivotTableType ptType;
            // A table is drawn only when it is the current one and its index matches the active
            // index. ptType only picks the colour.
            if (endgunTable != null && endgunTable.index == activeEndgunTable) {
                ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
                EndgunTable eTable = getEndgunTableForDisplay(endgunTable, startAngle, endAngle);
                    drawEndgunTable(canvas, eTable, circleRadius, halfHeight, (int) (radius - (arcLineDistance / 2)),
                    arcLineDistance, getColorForEndgunType(ptType, zoom));
            }

            EndgunTable endgunTable2 = getCurrentEndgun2Table();
            if (endgunTable2 != null && endgunTable2.index == activeEndgun2Table) {
                ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
                EndgunTable eTable2;
                eTable2 = getEndgunTableForDisplay(endgunTable2, startAngle, endAngle);
                    drawEndgunTable(canvas, eTable2, circleRadius, halfHeight, (int) ((radius) + (arcLineDistance / 2)), arcLineDistance,
                    getColorForEndgunType(ptType, zoom));
            }

            EndgunTable endgunTable3 = getCurrentEndgun3Table();
            if (endgunTable3 != null && endgunTable3.index == activeEndgun3Table) {
                ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
                EndgunTable eTable3;
                eTable3 = getEndgunTableForDisplay(endgunTable3, startAngle, endAngle);
                    drawEndgunTable(canvas, eTable3, circleRadius, halfHeight, (int) ((radius) + ((3 * arcLineDistance) / 2)),
                    arcLineDistance, getColorForEndgunType(ptType, zoom));
            }

            EndgunTable endgunTable4 = getCurrentEndgun4Table();
            if (endgunTable4 != null && endgunTable4.index == activeEndgun4Table) {
                ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
                EndgunTable eTable4;
                eTable4 = getEndgunTableForDisplay(endgunTable4, startAngle, endAngle);
                    drawEndgunTable(canvas, eTable4, circleRadius, halfHeight, (int) ((radius) + ((5 * arcLineDistance) / 2)),
                    arcLineDistance, getColorForEndgunType(ptType, zoom));
            }

            if (isCommanderVP() || isIconLink()) {

                // IconLink units are cast to CommanderVP here as well, so the same subtype rule
                // applies.
                CommanderVP commanderVP = (CommanderVP) this;

                EndgunTable auxRelayTable1 = commanderVP.getCurrentAuxRelay1Table();
                if (auxRelayTable1 != null && auxRelayTable1.index == commanderVP.activeAuxRelay1Table) {
                    ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;

                    EndgunTable auxRelayDisplayTable1;
                    auxRelayDisplayTable1 = getEndgunTableForDisplay(auxRelayTable1, startAngle, endAngle);

                    // Aux relay rings sit inside the pivot edge at radius − 3 and − 2
                    // circleLineDistance, using the narrower circleLineDistance as their width.
                    drawEndgunTable(canvas, auxRelayDisplayTable1, circleRadius, halfHeight,
                            (int) (radius - (3 * circleLineDistance)), circleLineDistance,
                            getColorForEndgunType(ptType, zoom));
                }

                EndgunTable auxRelayTable2 = commanderVP.getCurrentAuxRelay2Table();
                if (auxRelayTable2 != null && auxRelayTable2.index == commanderVP.activeAuxRelay2Table) {
                    ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;

                    EndgunTable auxRelayDisplayTable2;
                    auxRelayDisplayTable2 = getEndgunTableForDisplay(auxRelayTable2, startAngle, endAngle);

                    drawEndgunTable(canvas, auxRelayDisplayTable2, circleRadius, halfHeight,
                            (int) (radius - (2 * circleLineDistance)), circleLineDistance,
                            getColorForEndgunType(ptType, zoom));
                }

            }



            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            if (roadAngleEnabled) {

                // The stroke is 10% of the pivot radius, and the dashes are radius/11 on and
                // 1.5·radius/11 off. Round caps lengthen each dash by one stroke width. For
                // example, radius 224 gives a 22.4 px stroke, 20.4 px dashes (about 42.8 visible)
                // and 30.5 px gaps (about 8.1 visible).
                float roadLineWidth = (0.10f) * radius;
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeWidth(roadLineWidth);
                paint.setPathEffect(new DashPathEffect(new float[]{radius/11f, 0.13636364f * radius}, 0));
                paint.setColor(0xffdfdfdf);

                // Expanding the +90 and the subtraction gives x = cx + r·sin(a) and y = cy −
                // r·cos(a), so 0 points up and 90 points right. For example, a road angle of 90
                // ends at (cx + r, cy). r stops half a stroke short of the pivot radius so the
                // round cap stays inside the circle.
                double x1d = radius - (roadLineWidth / 2);
                double x2d = circleRadius;
                double x3d = x1d * Math.cos(Math.toRadians(getRoadAngle() + 90));
                double x4d = x2d - x3d;
                float x5 = (float) x4d;

                double y1d = radius - (roadLineWidth / 2);
                double y2d = halfHeight;
                double y3d = y1d * Math.sin(Math.toRadians(getRoadAngle() + 90));
                double y4d = y2d - y3d;
                float y5 = (float) y4d;

                canvas.drawLine(circleRadius, halfHeight, x5, y5, paint);

            }

            // FieldCommander direction lines need PRO service and gotable 0, while IconLink only
            // needs direction angles enabled. A negative angle draws no line.
            if (isFieldCommander() && service == RenraRenApplication.serviceType.PRO) {
                FieldCommander fieldCommander = (FieldCommander) this;
                if (fieldCommander.gotable == 0) {
                    if (fieldCommander.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                        if (fieldCommander.fwdAngle >= 0.0) {
                            drawPivotLineAtAngle(canvas, fieldCommander.fwdAngle, circleRadius, halfHeight, radius, 1.0, Color.YELLOW);
                        }
                        if (fieldCommander.revAngle >= 0.0) {
                            drawPivotLineAtAngle(canvas, fieldCommander.revAngle, circleRadius, halfHeight, radius, -1.0, Color.YELLOW);
                        }
                    }
                }
            } else {
                if (isIconLink()) {
                    IconLink iconLink = (IconLink) this;
                    if (iconLink.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                        if (iconLink.getFwdAngle() >= 0.0) {
                            drawPivotLineAtAngle(canvas, iconLink.getFwdAngle(), circleRadius, halfHeight, radius, 1.0, Color.YELLOW);
                        }
                        if (iconLink.getRevAngle() >= 0.0) {
                            drawPivotLineAtAngle(canvas, iconLink.getRevAngle(), circleRadius, halfHeight, radius, -1.0, Color.YELLOW);
                        }
                    }
                }
            }

            // Stop and dual SIS lines pass a direction factor of 0, unlike the yellow forward (+1)
            // and reverse (−1) lines.
            if (stopAngleEnabled) {
                drawPivotLineAtAngle(canvas, getStopAtAngle(), circleRadius, halfHeight, radius, 0.0, Color.RED);
            }

            if (isFieldCommander()) {
                FieldCommander fieldCommander = (FieldCommander) this;
                if (fieldCommander.dualSISEnabled) {
                    drawPivotLineAtAngle(canvas, fieldCommander.dualSISAngle, circleRadius, halfHeight, radius, 0.0, Color.RED);
                    drawPivotLineAtAngle(canvas, fieldCommander.dualSISAngle2, circleRadius, halfHeight, radius, 0.0, Color.RED);
                }
            } else {
                if (isIconLink()) {
                    IconLink iconLink = (IconLink) this;
                    if (iconLink.dualSISEnabled) {
                        drawPivotLineAtAngle(canvas, iconLink.dualSISAngle, circleRadius, halfHeight, radius, 0.0, Color.RED);
                        drawPivotLineAtAngle(canvas, iconLink.dualSISAngle2, circleRadius, halfHeight, radius, 0.0, Color.RED);
                    }
                }
            }

            // Drawn last, so the current pivot position sits on top of every other mark.
            if (hasValidPivotAngle()) {
                drawPivotLineAtAngle(canvas, getPivotAngle(), circleRadius, halfHeight, radius, directionFactor, Color.BLACK);
            }

        }

        else {

            double maxLat = getMaxLatitude();
            double minLat = getMinLatitude();
            double minLong = getMinLongitude();
            // Field extent in metres. Every longitude conversion here uses the maximum latitude.
            double latMetersDelta = Math.abs((maxLat - minLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            double longMetersDelta = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float x1, x2, x3, x4, y1, y2, y3, y4;
            float px1, px2, px3, px4, py1, py2, py3, py4;

            Location c1 = cornerCoords[0];
            Location c2 = cornerCoords[1];
            Location c3 = cornerCoords[2];
            Location c4 = cornerCoords[3];

            // x grows east from the minimum longitude and y grows south from the maximum latitude,
            // matching the canvas axes. A corner on the north edge gets y 0.
            x1 = (float) ((c1.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            y1 = (float) (-1 * (c1.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            x2 = (float) ((c2.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            y2 = (float) (-1 * (c2.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            x3 = (float) ((c3.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            y3 = (float) (-1 * (c3.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            x4 = (float) ((c4.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            y4 = (float) (-1 * (c4.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

            // When corners NW and SW both sit on the minimum longitude, px4 − px1 would be zero,
            // and the west-edge slope (l1 north-south, l3 east-west) would divide by zero. Nudging
            // x4 by 0.1 m keeps that divisor nonzero.
            if ((x1 == 0) && (x4 == 0))
                x4 = 0.1f;

            // The longer side fills half the bitmap edge. For example, 400 m north-south and 100 m
            // east-west on a 1000 px bitmap give 1.25 px/m, a 500 by 125 px field.
            float scale;
            if (latMetersDelta > longMetersDelta)
                scale = (float) (heightInt / 2.0f / latMetersDelta);
            else
                scale = (float) (widthInt / 2.0f / longMetersDelta);

            px1 = x1 * scale;
            py1 = y1 * scale;
            px2 = x2 * scale;
            py2 = y2 * scale;
            px3 = x3 * scale;
            py3 = y3 * scale;
            px4 = x4 * scale;
            py4 = y4 * scale;



            Path path = new Path();
            path.moveTo(px1, py1);
            path.lineTo(px2, py2);
            path.lineTo(px3, py3);
            path.lineTo(px4, py4);
            path.close();

            RectF pathRect = new RectF();
            path.computeBounds(pathRect, true);
            // Centres the field. Every later lateral path gets the same pathRect offset so it
            // lines up with this shape.
            path.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());


            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Map overlays use the flat status colour, and other views use a shader sized to the
            // bitmap height.
            if (forMap) {
                paint.setColor(getStatusColor(true, zoom));
            } else {
                paint.setShader(getStatusShader((float) heightInt));
            }
            canvas.drawPath(path, paint);

            boolean pumping;

            if (isTrackerSP() || isCommanderVP() || isIconLink()) {
                pumping = ((TrackerSP) this).pumpState && !behind;
            } else {
                pumping = pressure() > 0 && !behind;
            }

            // Slider (lateral position) as a fraction of the run
            float lateralDisplayCenterPoint = (float) (this.getLateralPositionValue(this.currDistance) / 100);

            // The next few lines draw the endguns associated with the lateral ...
            EndgunTable endgunTable;
            boolean leftTableDrawn = false;
            boolean rightTableDrawn = false;

            // Table 1 always takes slot 0 and marks its side as used. lateralSide 0 counts as
            // right. Table 2 takes slot 1 only when it is on the same side as table 1.
            if (hasEndgunControl) {
                endgunTable = getCurrentEndgunTable();
                if (endgunTable != null) {
                    if (endgunTable.lateralSide == 0)
                        rightTableDrawn = true;
                    else
                        leftTableDrawn = true;
                    drawLateralEndgunTableOverlayBitmap(canvas, getColorForEndgunType(endgunTable.type, zoom), endgunTable, 0);
                }

            }

            if (hasEndgun2Control) {
                endgunTable = getCurrentEndgun2Table();
                if (endgunTable != null) {
                    boolean rightTable;
                    if (endgunTable.lateralSide == 0) {
                        rightTable = rightTableDrawn;
                    } else {
                        rightTable = leftTableDrawn;
                    }
                    drawLateralEndgunTableOverlayBitmap(canvas, getColorForEndgunType(endgunTable.type, zoom), endgunTable, rightTable ? 1 : 0);
                }

            }

            // The pump band covers the middle half of the north and south edges (25% to 75%) along
            // the full run.
            if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                if (pumping || wfpFlag) {
                    float x_1 = (float) (px1 + (0.25 * (px2 - px1)));
                    float y_1 = (float) (py1 + (0.25 * (py2 - py1)));
                    float x_2 = (float) (px1 + (0.75 * (px2 - px1)));
                    float y_2 = (float) (py1 + (0.75 * (py2 - py1)));
                    float x_3 = (float) (px4 + (0.75 * (px3 - px4)));
                    float y_3 = (float) (py4 + (0.75 * (py3 - py4)));
                    float x_4 = (float) (px4 + (0.25 * (px3 - px4)));
                    float y_4 = (float) (py4 + (0.25 * (py3 - py4)));

                    Path p = new Path();
                    p.moveTo(x_1, y_1);
                    p.lineTo(x_2, y_2);
                    p.lineTo(x_3, y_3);
                    p.lineTo(x_4, y_4);
                    p.close();

                    RectF pumpRect = new RectF();
                    p.computeBounds(pumpRect, true);
                    p.offset(widthInt / 2.0f - pumpRect.centerX(), heightInt / 2.0f - pumpRect.centerY());

                    if (wfpFlag) {
                        canvas.save();

                        double spanX1 = x_2 - x_1, spanY1 = y_2 - y_1, spanX2 = x_3 - x_4, spanY2 = y_3 - y_4;
                        double currx1 = x_1, curry1 = y_1, currx2 = x_4, curry2 = y_4, delx1 = spanX1 / 7, dely1 = spanY1 / 7, delx2 = spanX2 / 7, dely2 = spanY2 / 7;

                        // Seven strips split the band across its width, alternating
                        // half-transparent white (even k) and blue.
                        for (int k = 0; k < 7; k++) {
                            Path pp = new Path();


                            paint = new Paint();
                            if (k % 2 == 0) {
                                paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.WHITE), android.graphics.Color.green(Color.WHITE), android.graphics.Color.blue(Color.WHITE)));
                            } else {
                                paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));
                            }


                            pp.moveTo((float) (currx1 + (k * delx1)), (float) (curry1 + (k * dely1)));
                            pp.lineTo((float) (currx1 + ((k + 1) * delx1)), (float) (curry1 + ((k + 1) * dely1)));
                            pp.lineTo((float) (currx2 + ((k + 1) * delx2)), (float) (curry2 + ((k + 1) * dely2)));
                            pp.lineTo((float) (currx2 + (k * delx2)), (float) (curry2 + (k * dely2)));
                            pp.close();

                            RectF clepsydraRect = new RectF();
                            pp.computeBounds(clepsydraRect, true);
                            pp.offset(widthInt / 2.0f - pumpRect.centerX(), heightInt / 2.0f - clepsydraRect.centerY());

                            paint.setStyle(Paint.Style.FILL);
                            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                            paint.setShader(null);
                            canvas.drawPath(pp, paint);

                        }
                        canvas.restore();

                    } else {
                        paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        paint.setShader(null);
                        paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));
                        canvas.drawPath(p, paint);
                    }
                }


//==ARROW==

            // Arrow size follows the lateral's length on the map and is fixed otherwise
            double mscale = 25000 / latMetersDelta;
            // sWidth is 72% of mscale, and cWidth is 0.707 of the remainder. For example, a 500 m
            // run gives mscale 50, sWidth 36 and cWidth about 9.9.
            double width =0.72 * mscale;
            double cWidth = (mscale - width) * 0.707;
            double sWidth = width;

            if (!forMap) {
                // Off the map, sizes follow the bitmap width. For example, 1000 px gives mscale
                // 87.5, sWidth 63 and cWidth 12.25.
                mscale = (widthInt * 0.125) * 0.7;
                width = (widthInt * 0.09) * 0.7;
                cWidth = (mscale - width) * 0.5;
                sWidth = width;
            }

            // Keeps the bar's round cap inside the bitmap. For example, mscale 50 on a 1000 px
            // height allows 0.025 to 0.975.
            float lateralPoint = Math.max(lateralDisplayCenterPoint, (float) (mscale / 2) / heightInt);
            lateralPoint = Math.min((float) (heightInt - (mscale / 2)) / heightInt, lateralPoint);

            // The slider point interpolates between the midpoints of the north and south edges. l1
            // is the west edge slope, l2 the east edge and l3 the north edge.
            float cx = (px1 + px2) / 2;
            float cy = (py1 + py2) / 2;
            float midx = (px3 + px4) / 2;
            float midy = (py3 + py4) / 2;
            float pointy = cy + lateralPoint * (midy - cy);     //pointy
            float pointx = cx + lateralPoint * (midx - cx);     //pointx
            float l1 = (py4 - py1) / (px4 - px1);
            float l2 = (py3 - py2) / (px3 - px2);
            // A vertical edge makes one of these slopes infinite, so each slope goes through
            // eliminateInfinities before it enters the intersection formulas below.
            l1 = RenraRenApplication.eliminateInfinities(l1);
            l2 = RenraRenApplication.eliminateInfinities(l2);

            float l3 = RenraRenApplication.eliminateInfinities((py2 - py1) / (px2 - px1));

            // footX, footY is the point on the l1 line reached from the slider point along the l3 direction;
            // dx, dy span from there across to the l2 line
            float footX = (1 / (l1 - l3)) * (pointy - l3 * pointx + l1 * px1 - py1);
            float footY = (l1 * (footX - px1)) + py1;
            float slope = (pointy - footY) / (pointx - footX);
            // Same solve against the east edge, which runs through corner 2 with slope l2, using
            // the line from the foot through the slider. Subtracting footX turns the crossing x
            // into a horizontal span, and dy is that span times the slope.
            float dx = (1 / (l2 - slope)) * (l2 * px2 - py2 - slope * footX + footY) - footX;
            float dy = (slope * dx) + footY - footY;
            float length = (float) Math.sqrt((dx * dx) + (dy * dy));
            // The bar is built horizontally at the origin and then rotated by this angle, so it
            // lies across the field along the slider line. Its length is the west-to-east span at
            // that point.
            float angle = (float) Math.atan2(dy, dx);

            Matrix matrix = new Matrix();

            float temp = (float) (angle * (180 / Math.PI));

            matrix.postRotate(temp, 0, 0);

            /* Draw Stop At Angle */
            if (stopAngleEnabled)
                drawLateralLineAtDistance(canvas, stopAtAngle, Color.RED);

            /* Draw Dual SIS Angle */
            if (isFieldCommander() || isIconLink()) {
                boolean dualSISEnabled = false;
                double dualSISAngle = 0.0d, dualSISAngle2 = 0.0d;
                if (isFieldCommander()) {
                    FieldCommander fieldCommander = (FieldCommander) this;
                    dualSISEnabled = fieldCommander.dualSISEnabled;
                    dualSISAngle = fieldCommander.dualSISAngle;
                    dualSISAngle2 = fieldCommander.dualSISAngle2;
                } else if (isIconLink()) {
                    IconLink iconLink = (IconLink) this;
                    dualSISEnabled = iconLink.dualSISEnabled;
                    dualSISAngle = iconLink.dualSISAngle;
                    dualSISAngle2 = iconLink.dualSISAngle2;
                }

                if (dualSISEnabled) {
                    if (dualSISAngle >= 0.0) {
                        drawLateralLineAtDistance(canvas, dualSISAngle, Color.RED);
                    }
                    if (dualSISAngle2 >= 0.0) {
                        drawLateralLineAtDistance(canvas, dualSISAngle2, Color.RED);
                    }
                }
            }

            // paint may still carry the status shader from the field fill, so clearing it lets the
            // plain colours show. A white stroke of width mscale under a black one of sWidth
            // leaves a white border of (mscale − sWidth)/2 on each side.
            paint.setShader(null);
            paint.setColor(0xffffffff);
            paint.setStrokeWidth((float) mscale);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);

            Path pp = new Path();
            pp.moveTo(-length / 2, 0);
            pp.lineTo(length / 2, 0);

            pp.transform(matrix);
            pp.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
            pp.offset(pointx, pointy);

            canvas.drawPath(pp, paint);

            // When the arrow tip would leave the bitmap, the arrow is drawn on the other side of the line
            float heading = (float) (pointy + (sWidth * 1.6f + cWidth) * directionFactor);
            boolean headingOffBitmap = showDirection
                    && (heading < halfHeight - heightInt / 2.0f || heading > halfHeight + heightInt / 2.0f);

            // The arrow in its normal place is drawn before the black bar, so the bar covers its
            // base. Its tip lies on the side given by directionFactor. A black fill plus a white
            // stroke of (mscale − sWidth)/2 gives it an outline.
            if (showDirection && !headingOffBitmap) {

                Path arw = new Path();
                arw.setFillType(Path.FillType.EVEN_ODD);
                arw.moveTo(1 * (float) (-1.5*sWidth - cWidth), 0);
                arw.lineTo(1 * (float) (1.5*sWidth + cWidth), 0);
                arw.lineTo((float) (0), (float) (directionFactor * 1.6f * sWidth + cWidth));
                arw.lineTo(1 * (float) (-1.5*sWidth - cWidth), 0);
                arw.close();
                arw.transform(matrix);
                arw.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
                arw.offset(pointx, pointy);

                Paint wireStyle;
                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.FILL);
                wireStyle.setColor(Color.BLACK);
                canvas.drawPath(arw, wireStyle);


                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.STROKE);
                wireStyle.setColor(Color.WHITE);
                wireStyle.setStrokeWidth((float) ((mscale - sWidth) * 0.5));
                canvas.drawPath(arw, wireStyle);
            }

            paint.setColor(android.graphics.Color.BLACK);
            paint.setStrokeWidth((float) (sWidth));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);


            canvas.drawPath(pp, paint);

            // The off-bitmap arrow has a tip without cWidth and is moved back 2.3·sWidth against
            // the direction, which leaves it behind the bar. It is drawn after the bar so it stays
            // visible.
            if (headingOffBitmap) {
                Path arw = new Path();
                arw.setFillType(Path.FillType.EVEN_ODD);
                arw.moveTo( 1*(float) (-1.5*sWidth - cWidth), 0);
                arw.lineTo( 1 * (float) (1.5*sWidth + cWidth), 0);
                arw.lineTo((float) (0), (float) (directionFactor * 1.6f * sWidth));
                arw.lineTo( 1*(float) (-1.5*sWidth - cWidth), 0);
                arw.close();

                arw.offset(0, (float) (-directionFactor * 2.3f * sWidth));
                arw.transform(matrix);
                arw.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
                arw.offset(pointx, pointy);

                Paint wireStyle;
                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.FILL);
                wireStyle.setColor(Color.BLACK);
                canvas.drawPath(arw, wireStyle);


                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.STROKE);
                wireStyle.setColor(Color.WHITE);
                wireStyle.setStrokeWidth((float) ((mscale - sWidth) * 0.5));
                canvas.drawPath(arw, wireStyle);
            }
            } else {
                // East-west lateral
                if (pumping || wfpFlag) {
                    float x_1 = (float) (px1 + (0.25 * (px4 - px1)));
                    float y_1 = (float) (py1 + (0.25 * (py4 - py1)));
                    float x_2 = (float) (px1 + (0.75 * (px4 - px1)));
                    float y_2 = (float) (py1 + (0.75 * (py4 - py1)));
                    float x_3 = (float) (px2 + (0.75 * (px3 - px2)));
                    float y_3 = (float) (py2 + (0.75 * (py3 - py2)));
                    float x_4 = (float) (px2 + (0.25 * (px3 - px2)));
                    float y_4 = (float) (py2 + (0.25 * (py3 - py2)));

                    Path p = new Path();
                    p.moveTo(x_1, y_1);
                    p.lineTo(x_4, y_4);
                    p.lineTo(x_3, y_3);
                    p.lineTo(x_2, y_2);
                    p.close();

                    RectF pumpRect = new RectF();
                    p.computeBounds(pumpRect, true);
                    p.offset(widthInt / 2.0f - pumpRect.centerX(), heightInt / 2.0f - pumpRect.centerY());

                    if (wfpFlag) {
                        canvas.save();

                        double spanX1 = x_2 - x_1, spanY1 = y_2 - y_1, spanX2 = x_3 - x_4, spanY2 = y_3 - y_4;
                        double currx1 = x_1, curry1 = y_1, currx2 = x_4, curry2 = y_4, delx1 = spanX1 / 7, dely1 = spanY1 / 7, delx2 = spanX2 / 7, dely2 = spanY2 / 7;

                        for (int k = 0; k < 7; k++) {
                            Path pp = new Path();


                            paint = new Paint();
                            if (k % 2 == 0) {
                                paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.WHITE), android.graphics.Color.green(Color.WHITE), android.graphics.Color.blue(Color.WHITE)));
                            } else {
                                paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));
                            }


                            pp.moveTo((float) (currx1 + (k * delx1)), (float) (curry1 + (k * dely1)));
                            pp.lineTo((float) (currx2 + (k * delx2)), (float) (curry2 + (k * dely2)));
                            pp.lineTo((float) (currx2 + ((k + 1) * delx2)), (float) (curry2 + ((k + 1) * dely2)));
                            pp.lineTo((float) (currx1 + ((k + 1) * delx1)), (float) (curry1 + ((k + 1) * dely1)));
                            pp.close();

                            RectF clepsydraRect = new RectF();
                            pp.computeBounds(clepsydraRect, true);
                            pp.offset(widthInt / 2.0f - clepsydraRect.centerX(), heightInt / 2.0f - pumpRect.centerY());

                            paint.setStyle(Paint.Style.FILL);
                            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                            paint.setShader(null);
                            canvas.drawPath(pp, paint);

                        }
                        canvas.restore();

                    } else {
                        paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        paint.setShader(null);
                        paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));
                        canvas.drawPath(p, paint);
                    }
                }

            // Arrow size follows the lateral's length on the map and is fixed otherwise
            double mscale = 25000 / longMetersDelta;
            double width = 0.72 * mscale;
            double cWidth = (mscale - width) * 0.707;
            double sWidth = width;

            // Off the map, sizes follow the bitmap width, as in the north-south case.
            if (!forMap) {
                mscale = (widthInt * 0.125) * 0.7;
                width = (widthInt * 0.09) * 0.7;
                cWidth = (mscale - width) * 0.5;
                sWidth = width;
            }

            // Clamped against the width here, since an east-west run lies along x.
            float lateralPoint = Math.max(lateralDisplayCenterPoint, (float) (mscale / 2) / widthInt);
            lateralPoint = Math.min((float) (widthInt - (mscale / 2)) / widthInt, lateralPoint);

            // Here the slider interpolates between the west and east edge midpoints. l1 is the
            // south edge slope, l2 the north edge, and l3 the negated west edge slope.
            float cx = (px1 + px4) / 2;
            float cy = (py1 + py4) / 2;
            float midx = (px2 + px3) / 2;
            float midy = (py2 + py3) / 2;
            float pointy = cy + lateralPoint * (midy - cy);     //pointy
            float pointx = cx + lateralPoint * (midx - cx);     //pointx
            float l1 = (py3 - py4) / (px3 - px4);
            float l2 = (py2 - py1) / (px2 - px1);
            l1 = RenraRenApplication.eliminateInfinities(l1);
            l2 = RenraRenApplication.eliminateInfinities(l2);

            float l3 = RenraRenApplication.eliminateInfinities(-(py4 - py1) / (px4 - px1));

            // footX, footY is the point on the l1 line reached from the slider point;
            // dx, dy span from there across to the l2 line
            float footX = (1 / (l1 + l3)) * (l3 * pointx + pointy + l1 * px4 - py4);
            float footY = (l1 * (footX - px4)) + py4;
            float slope = (pointy - footY) / (pointx - footX);
            // Crossing with the north edge through corner 1, slope l2. As above, dx is the span
            // from the foot and dy is the matching rise.
            float dx = (1 / (l2 - slope)) * (l2 * px1 - py1 - slope * footX + footY) - footX;
            float dy = (slope * dx) + footY - footY;
            float length = (float) Math.sqrt((dx * dx) + (dy * dy));
            // atan2(−dx, dy) measures the span against the vertical axis, because this bar is
            // built vertically before rotation.
            float angle = (float) Math.atan2(-dx, dy);

            float temp = (float) (angle * (180 / Math.PI));
            // With the inverse flag, a negative rotation is turned by half a turn, so the rotation
            // always ends up between 0 and 180 degrees.
            if (temp < 0 && lateralInverseFlag) {
                temp = temp + 180;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(temp, 0, 0);

            /* Draw Stop At Angle */
            if (stopAngleEnabled)
                drawLateralLineAtDistance(canvas, stopAtAngle, Color.RED);

            /* Draw Dual SIS Angle */
            if (isFieldCommander() || isIconLink()) {
                boolean dualSISEnabled = false;
                double dualSISAngle = 0.0d, dualSISAngle2 = 0.0d;
                if (isFieldCommander()) {
                    FieldCommander fieldCommander = (FieldCommander) this;
                    dualSISEnabled = fieldCommander.dualSISEnabled;
                    dualSISAngle = fieldCommander.dualSISAngle;
                    dualSISAngle2 = fieldCommander.dualSISAngle2;
                } else if (isIconLink()) {
                    IconLink iconLink = (IconLink) this;
                    dualSISEnabled = iconLink.dualSISEnabled;
                    dualSISAngle = iconLink.dualSISAngle;
                    dualSISAngle2 = iconLink.dualSISAngle2;
                }

                if (dualSISEnabled) {
                    if (dualSISAngle >= 0.0) {
                        drawLateralLineAtDistance(canvas, dualSISAngle, Color.RED);
                    }
                    if (dualSISAngle2 >= 0.0) {
                        drawLateralLineAtDistance(canvas, dualSISAngle2, Color.RED);
                    }
                }
            }

            paint.setShader(null);
            paint.setColor(0xffffffff);
            paint.setStrokeWidth((float) mscale);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);

            Path pp = new Path();
            pp.moveTo(0, -length / 2);
            pp.lineTo(0, length / 2);

            pp.transform(matrix);
            pp.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
            pp.offset(pointx, pointy);

            canvas.drawPath(pp, paint);

            // When the arrow tip would leave the bitmap, the arrow is drawn on the other side of the line
            float heading = (float) (pointx + (sWidth * 1.6f + cWidth) * directionFactor);
            boolean headingOffBitmap = showDirection
                    && (heading < circleRadius - widthInt / 2.0f || heading > circleRadius + widthInt / 2.0f);

            if (showDirection && !headingOffBitmap) {

                Path arw = new Path();
                arw.setFillType(Path.FillType.EVEN_ODD);
                arw.moveTo(0, (float) (-1.5 * sWidth - cWidth));
                arw.lineTo(0, (float) (1.5 * sWidth + cWidth));
                // Before rotation the tip lies along x at −directionFactor·1.6·sWidth.
                arw.lineTo((float) -(directionFactor * 1.6f * sWidth), 0);
                arw.lineTo(0, (float) (-1.5 * sWidth - cWidth));
                arw.close();
                arw.transform(matrix);
                arw.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
                arw.offset(pointx, pointy);

                Paint wireStyle;
                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.FILL);
                wireStyle.setColor(Color.BLACK);
                canvas.drawPath(arw, wireStyle);


                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.STROKE);
                wireStyle.setColor(Color.WHITE);
                wireStyle.setStrokeWidth((float) ((mscale - sWidth) * 0.5));
                canvas.drawPath(arw, wireStyle);
            }

            paint.setColor(android.graphics.Color.BLACK);
            paint.setStrokeWidth((float) (sWidth));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);


            canvas.drawPath(pp, paint);

            if (headingOffBitmap) {
                Path arw = new Path();
                arw.setFillType(Path.FillType.EVEN_ODD);
                arw.moveTo(0, (float) (-1.5 * sWidth - cWidth));
                arw.lineTo(0, (float) (1.5 * sWidth + cWidth));
                arw.lineTo((float) (-directionFactor * 1.6f * sWidth), 0);
                arw.lineTo(0, (float) (-1.5 * sWidth - cWidth));
                arw.close();

                // Moved back along x, opposite to the tip, so it sits behind the bar. It is drawn
                // after the bar.
                arw.offset((float) (2.3f * directionFactor * sWidth), 0);
                arw.transform(matrix);
                arw.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
                arw.offset(pointx, pointy);

                Paint wireStyle;
                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.FILL);
                wireStyle.setColor(Color.BLACK);
                canvas.drawPath(arw, wireStyle);


                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.STROKE);
                wireStyle.setColor(Color.WHITE);
                wireStyle.setStrokeWidth((float) ((mscale - sWidth) * 0.5));
                canvas.drawPath(arw, wireStyle);
            }
            }
        }
      // Each call allocates a new bitmap. At ARGB_8888 that is 4 bytes per pixel, e.g. 1000×1000
      // is about 4 MB.
      return overlay;
    }

}
