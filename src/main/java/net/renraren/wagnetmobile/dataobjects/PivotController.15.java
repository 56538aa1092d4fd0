package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import java.util.ArrayList;

/**
 * Abstract unit that holds pivot state and draws it as a glance graphic. Some branches cast this
 * to a subclass after checking its type.
 */
public abstract class PivotController extends Unit {
    /**
     * The endgun stroke as a fraction of the graphic's max radius; 60 gives 3.75, truncated to 3.
     */
    public static double GLANCE_ENDGUN_STROKE_WIDTH = 1.0/16.0;
    public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF;
    /**
     * Endgun tables are drawn only when their index equals this value.
     */
    public int activeEndgunTable;
    public EndgunTable[] endgunTables;
    public boolean hasEndgunControl;
    public boolean stopAngleEnabled;
    public boolean roadAngleEnabled;
    public double stopAtAngle;
    /**
     * Reverses the direction arrow for laterals only.
     */
    public boolean lateralInverseFlag;
    public boolean wfpFlag;
    public double currDistance;
    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    public int activeEndgun2Table;
    public EndgunTable[] endgun2Tables;
    public boolean hasEndgun2Control;

    public int activeEndgun3Table;
    public int activeEndgun4Table;

    @Override
    public void drawGlanceGraphic(View v, Canvas canvas) {
        // Draws across the whole view with no offset.
        drawGlanceGraphic(canvas, v.getWidth(), v.getHeight(), 0,0);
    }

    /**
     * Draws into a viewW by viewH box shifted by the offsets. CIRCLE gives a pie, LATERAL_NS a
     * square with horizontal position lines, and any other type a square with vertical ones.
     * Without data, only the status background is drawn.
     */
    public void drawGlanceGraphic(Canvas canvas, float viewW, float viewH, float offsetX, float offsetY){
        canvas.save();

        // The graphic is sized by the shorter half-side so it fits the view. A 200x120 view gives
        // maxradius 60 and an endgun stroke of 3 (3.75 truncated); below 16 the stroke is 0.
        float maxradius = Math.min(viewH/2, viewW/2);
        int centerX = (int) (viewW/2.0+offsetX);
        int centerY = (int) (viewH/2.0+offsetY);
        int endgunStrokeWidth = (int) (maxradius*GLANCE_ENDGUN_STROKE_WIDTH);
        int auxStrokeWidth = (int) (maxradius*GLANCE_ENDGUN_STROKE_WIDTH);
        float radius = getPivotGraphicRadius(maxradius, endgunStrokeWidth);
        int color;
        double pivotAng;
        boolean dirIsSet = false;
        // pivotAng is a direction sign: 1 forward, -1 reverse and 0 otherwise. It scales every
        // arrow offset.
        if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
            pivotAng = 1;
            dirIsSet = true;
        } else if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            pivotAng = -1;
            dirIsSet = true;
        } else {
            pivotAng = 0;
        }
        // The inverse flag flips direction only for laterals, never for the circle.
        if (lateral != RenraRenApplication.lateralType.CIRCLE && lateralInverseFlag) {
            pivotAng = -pivotAng;
        }

        // stroke = radius*7/32, arrowWidth = radius*21/128, and arrowHeight is half their
        // difference, radius*7/256. With radius 64 these are 14, 10.5 and 1.75.
        float stroke = radius*(7.0f/8.0f)/4f;
        float arrowWidth = radius / 4f * (21f/32f);
        float arrowHeight = ((stroke - arrowWidth) * 0.5f);
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            double ang = getGraphicalMin(), max = getGraphicalMax();
            // Equal limits draw the whole circle starting at 0.
            if (ang == max) {
                ang = 0.0;
                max = 360.0;
            }
            // A wrapped range is brought into 0..360: min 300 and max 60 give -240, then 120, a
            // wedge crossing 0.
            double deg = max - ang;
            // a span of 359 or 360 degrees is drawn as the full circle
            if (deg == 359 || deg == 360) {
                deg = 360;
            } else {
                deg = (deg + 360) % 360;
            }
            RectF rectf = new RectF();
            rectf.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(getStatusShader(viewH));
            // Android measures arc angles clockwise from 3 o'clock, and subtracting 90 moves 0 to
            // 12 o'clock. useCenter true fills a pie wedge.
            canvas.drawArc(rectf, (float) (ang - 90.0), (float) deg, true, paint);
            // Everything after this point needs data, so only the background is left.
            if (!dataIsAvailable) {
                return;
            }
            RectF rectf2 = new RectF();
            // TrackerSP, CommanderVP and IconLink read pumpState through a TrackerSP cast, so they
            // must be TrackerSP instances. PrecisionLink uses its own pumpState, and other units
            // use pressure > 0. Water is never shown while behind, but wfpFlag alone still draws
            // it.
            boolean showPivotWaterPumpList
                    = (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink() ? ((TrackerSP) this).pumpState
                    : this.isPrecisionLink() ? ((PrecisionLink) this).pumpState
                    : pressure() > 0.0) && !this.behind;
            if (showPivotWaterPumpList || wfpFlag) {
                int waterSize = (int) (radius * 0.5);
                // These units show a smaller wedge while pressure is zero. With radius 64 it
                // shrinks from 32 to 16.
                if ((this.isPrecisionLink() || this.isTrackerSP() || this.isCommanderVP() || this.isIconLink())
                        && pressure() == 0.0) {
                    waterSize = waterSize / 2;
                }
                rectf2.set(centerX - waterSize, centerY - waterSize, centerX + waterSize, centerY + waterSize);
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.argb(128, Color.red(Color.BLUE), Color.green(Color.BLUE), Color.blue(Color.BLUE)));
                canvas.drawArc(rectf2, (float) (ang - 90.0), (float) deg, true, p);
                // useCenter false draws only white arcs: one on the wedge edge and one at three
                // stroke widths. With waterSize 32 the stroke is 6.4 and the inner ring radius
                // 19.2.
                if (wfpFlag) {
                    canvas.save();
                    float w = waterSize / 5f;
                    p.setStyle(Paint.Style.STROKE);
                    p.setColor(Color.WHITE);
                    p.setStrokeWidth(w);
                    canvas.drawArc(rectf2, (float) (ang - 90.0), (float) deg, false, p);
                    RectF rectl = new RectF(centerX - w * 3, centerY - w * 3, centerX + w * 3, centerY + w * 3);
                    canvas.drawArc(rectl, (float) (ang - 90.0), (float) deg, false, p);
                    canvas.restore();
                }
            }
            EndgunTable endgunTable = getCurrentEndgunTable();
            // A table is drawn only when the current table's index equals the matching active
            // index. A null current table draws nothing.
            if (endgunTable != null && endgunTable.index == activeEndgunTable) {
                endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, 1.0);
                // Endgun rings are bands one stroke wide: endgun 1 just inside the edge, then
                // endgun 2, 3 and 4 stacked outward. The offsets use int division, so with a
                // stroke of 3 they are -1, +1, +4 and +7.
                drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius - endgunStrokeWidth / 2), endgunStrokeWidth, color);
            }

            endgunTable = getCurrentEndgun2Table();
            if (endgunTable != null && endgunTable.index == activeEndgun2Table) {
                endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, 1.0);
                drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius + endgunStrokeWidth / 2), endgunStrokeWidth, color);
            }
            endgunTable = getCurrentEndgun3Table();
            if (endgunTable != null && endgunTable.index == activeEndgun3Table) {
                endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3, 1.0);
                drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius + 3 * endgunStrokeWidth / 2), endgunStrokeWidth, color);
            }
            endgunTable = getCurrentEndgun4Table();
            if (endgunTable != null && endgunTable.index == activeEndgun4Table) {
                endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4, 1.0);
                drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius + 5 * endgunStrokeWidth / 2), endgunStrokeWidth, color);
            }
            if (this.isCommanderVP() || this.isIconLink()) {
                CommanderVP cvp = ((CommanderVP) this);
                endgunTable = cvp.getCurrentAuxRelay1Table();
                if (endgunTable != null && endgunTable.index == cvp.activeAuxRelay1Table) {
                    endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                    color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1, 1.0);
                    // Aux relay bands sit at radius minus 3 and 2 aux stroke widths, inside endgun
                    // 1's band.
                    drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius - 3 * auxStrokeWidth), auxStrokeWidth, color);
                }

                endgunTable = cvp.getCurrentAuxRelay2Table();
                if (endgunTable != null && endgunTable.index == cvp.activeAuxRelay2Table) {
                    endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                    color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2, 1.0);
                    drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius - 2 * auxStrokeWidth), auxStrokeWidth, color);
                }
            }

            paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            if (roadAngleEnabled) {
                //draw road angle line.
                float roadWidth = 0.1f * radius;
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeWidth(roadWidth);
                // Dashes are radius/11 long with gaps 1.5 times that. IDLE draws them in the
                // darker grey.
                paint.setPathEffect(new DashPathEffect(new float[]{radius /11f , 0.13636364f * radius}, 0));
                paint.setColor(0xffdfdfdf);
                if (status == RenraRenApplication.pivotStatus.IDLE) {
                    paint.setColor(0xff9b9b9b);
                }
                // Subtracting cos and sin of angle+90 gives x = centerX + r*sin(angle) and y =
                // centerY - r*cos(angle), so 0 points up and angles grow clockwise, matching the
                // arc. The end is pulled in by half the stroke width so the round cap stays inside
                // the circle.
                canvas.drawLine(centerX, centerY, (float) (centerX - (radius - roadWidth / 2)
                        * Math.cos(Math.toRadians(getRoadAngle() + 90))), (float) (centerY - (radius - roadWidth / 2)
                        * Math.sin(Math.toRadians(getRoadAngle() + 90))), paint);
            }
            // Direction angles are drawn only on PRO service with gotable 0 and angles not
            // disabled. A negative angle draws no line.
            if (this.isFieldCommander() && service == RenraRenApplication.serviceType.PRO) {
                if (((FieldCommander) this).gotable == 0
                        && ((FieldCommander) this).directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                    if (((FieldCommander) this).fwdAngle >= 0) {
                        drawPivotLineAtAngle(canvas, ((FieldCommander) this).fwdAngle, centerX, centerY, radius, 1, 0xffffff00);
                    }
                    if (((FieldCommander) this).revAngle >= 0) {
                        drawPivotLineAtAngle(canvas, ((FieldCommander) this).revAngle, centerX, centerY, radius, -1, 0xffffff00);
                    }
                }
            } else if (this.isIconLink() && ((IconLink) this).directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                if (((IconLink) this).getFwdAngle() >= 0) {
                    drawPivotLineAtAngle(canvas, ((IconLink) this).getFwdAngle(), centerX, centerY, radius, 1, 0xffffff00);
                }
                if (((IconLink) this).getRevAngle() >= 0) {
                    drawPivotLineAtAngle(canvas, ((IconLink) this).getRevAngle(), centerX, centerY, radius, -1, 0xffffff00);
                }
            }
            // The stop line is passed direction 0, unlike the direction lines.
            if (stopAngleEnabled) {
                //draw stop angle line.
                drawPivotLineAtAngle(canvas, getStopAtAngle(), centerX, centerY, radius, 0, 0xffff0000);
            }
            if (isFieldCommander()) {
                if (((FieldCommander) this).dualSISEnabled) {
                    drawPivotLineAtAngle(canvas, ((FieldCommander) this).dualSISAngle, centerX, centerY, radius, 0, 0xffff0000);
                    drawPivotLineAtAngle(canvas, ((FieldCommander) this).dualSISAngle2, centerX, centerY, radius, 0, 0xffff0000);
                }
            } else if (isIconLink()) {
                if (((IconLink) this).dualSISEnabled) {
                    drawPivotLineAtAngle(canvas, ((IconLink) this).dualSISAngle, centerX, centerY, radius, 0, 0xffff0000);
                    drawPivotLineAtAngle(canvas, ((IconLink) this).dualSISAngle2, centerX, centerY, radius, 0, 0xffff0000);
                }
            }
            // The pivot arm is drawn last so it lies over every other line. It is skipped when the
            // angle is not valid.
            if (hasValidPivotAngle()) {
                drawPivotLineAtAngle(canvas, getPivotAngle(), centerX, centerY, radius, pivotAng, 0xff000000);
            }
        } else if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(getStatusShader(viewH));
            RectF r1 = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawRect(r1, paint);
            if (!dataIsAvailable) {
                return;
            }
            // Unlike the circle, this layout has no PrecisionLink case. Unlike the east-west
            // layout, it ignores status.
            boolean showPivotWaterPumpList
                    = (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink() ? ((TrackerSP) this).pumpState
                    : pressure() > 0.0) && !this.behind;
            if (showPivotWaterPumpList || wfpFlag) {
                paint.setShader(null);
                paint.setColor(Color.BLUE);
                // The water band runs the full square height and is 7 endgun stroke widths wide.
                float l = radius * 2.0f;
                float w = endgunStrokeWidth * 7.0f;
                float waterLeft = centerX - w * 0.5f;
                float waterTop = centerY - l * 0.5f;
                canvas.drawRect(new RectF(waterLeft, waterTop, waterLeft + w, waterTop + l), paint);
                if (wfpFlag) {
                    canvas.save();
                    w /= 7f;
                    paint.setColor(Color.WHITE);
                    // Stripes 0, 2, 4 and 6 are painted white, leaving 3 blue stripes between 4
                    // white ones.
                    for (int i = 0; i < 7; i += 2) {
                        canvas.drawRect(new RectF(waterLeft + i * w, waterTop, waterLeft + (i + 1) * w, waterTop + l), paint);
                    }
                    canvas.restore();
                }

            }

            // Only tables matching the active index are kept, and lateralSide 0 goes left while
            // any other value goes right. endgunTables must be non-null whenever hasEndgunControl
            // is set.
            ArrayList<EndgunTable> left = new ArrayList<>(), right = new ArrayList<>();
            if (hasEndgunControl) {
                for (int i = 0; i < endgunTables.length; i++) {
                    if (endgunTables[i].index == activeEndgunTable) {
                        if (endgunTables[i].lateralSide==0)
                            left.add(endgunTables[i]);
                        else
                            right.add(endgunTables[i]);
                    }
                }
            }
            if (hasEndgun2Control) {
                if (endgun2Tables!=null){
                    for (int i = 0; i < endgun2Tables.length; i++) {
                        if (endgun2Tables[i].index == activeEndgun2Table) {
                            if (endgun2Tables[i].lateralSide==0)
                                left.add(endgun2Tables[i]);
                            else
                                right.add(endgun2Tables[i]);
                        }
                    }
                }
            }
            // Tables are placed in reverse order, so the last one added gets slot 0. For left =
            // [E1, E2], E2 takes slot 0 and E1 slot 1.
            for (int i=0; i < left.size(); i++){
                drawLateralEndgunTableInRect(left.get(left.size()-1-i),i, 255, r1, canvas);
            }
            for (int i=0; i < right.size(); i++){
                drawLateralEndgunTableInRect(right.get(right.size()-1-i),i, 255, r1, canvas);
            }

            // A percent of 0..100 maps across 95% of the half-size on each side of center. With
            // radius 100 and centerY 150, 0 gives 55, 50 gives 150 and 100 gives 245. The result
            // is truncated to int.
            if (stopAngleEnabled) {
                float halfWidth = radius * 0.95f;
                double portStart = centerY - halfWidth;
                double portLength = radius * 1.9f;
                double lateralPercent = getLateralPositionValue(stopAtAngle)/100;

                float portEnd = (int) (portStart + portLength * lateralPercent);
                paint.setStyle(Paint.Style.STROKE);
                paint.setShader(null);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(stroke);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // Drawing the white line wide and then red over it leaves a white edge of
                // arrowHeight on each side, so this order must be kept.
                canvas.drawLine(centerX - halfWidth, portEnd,
                        centerX + halfWidth, portEnd, paint);
                paint.setColor(Color.RED);
                paint.setStrokeWidth(arrowWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(centerX - halfWidth, portEnd,
                        centerX + halfWidth, portEnd, paint);

            }

            if (isFieldCommander() || isIconLink()) {
                boolean dualSISEnabled = false;
                double d1 = 0.0, d2 = 0.0;
                if (this.isFieldCommander()) {
                    dualSISEnabled = ((FieldCommander) this).dualSISEnabled;
                    d1 = ((FieldCommander) this).dualSISAngle;
                    d2 = ((FieldCommander) this).dualSISAngle2;
                } else if (this.isIconLink()) {
                    dualSISEnabled = ((IconLink) this).dualSISEnabled;
                    d1 = ((IconLink) this).dualSISAngle;
                    d2 = ((IconLink) this).dualSISAngle2;
                }
                if (dualSISEnabled) {
                    //draw dual SIS lines.
                    float halfWidth = radius * 0.95f;
                    double portStart = centerY - halfWidth;
                    double portLength = radius * 1.9f;
                    double lateralPercent = getLateralPositionValue(d1)/100;
                    float portEnd = (int) (portStart + portLength * lateralPercent);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(stroke);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(centerX - halfWidth, portEnd,
                            centerX + halfWidth, portEnd, paint);
                    paint.setColor(Color.RED);
                    paint.setStrokeWidth(arrowWidth);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(centerX - halfWidth, portEnd,
                            centerX + halfWidth, portEnd, paint);
                    lateralPercent = getLateralPositionValue(d2)/100;
                    portEnd = (int) (portStart + portLength * lateralPercent);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(stroke);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(centerX - halfWidth, portEnd,
                            centerX + halfWidth, portEnd, paint);
                    paint.setColor(Color.RED);
                    paint.setStrokeWidth(arrowWidth);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(centerX - halfWidth, portEnd,
                            centerX + halfWidth, portEnd, paint);
                }
            }

            double portStart = centerY - radius * 0.95f;
            double portLength = radius * 1.9f;
            double lateralPercent = (getLateralPositionValue(currDistance) / 100);
            int portOffset = (int) (portStart + portLength * lateralPercent);

            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            // The white line goes first, the in-range arrow second, then the black line over its
            // base; the out-of-range arrow is drawn last.
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(centerX-(radius * 0.95f), portOffset,
                    centerX+(radius * 0.95f), portOffset, paint);

            // Calculate the arrow position and draw the perpendicular arrow.
            float arrowStartY = (float) (portOffset + pivotAng * (arrowWidth*1.6f+arrowHeight));
            // The arrow goes on the side of the position line that pivotAng points to. If its far
            // edge (1.6 arrow widths plus arrowHeight past the line) would leave the square, the
            // arrow is drawn by the block after the black line instead. With no known direction,
            // dirIsSet is false and no arrow is drawn.
            boolean arrowExceedsBounds = dirIsSet && (arrowStartY < centerY-radius || arrowStartY > centerY+radius);
            if (dirIsSet && !arrowExceedsBounds) {
                float w = arrowWidth * 1.5f;
                float ll = portOffset;
                float ul = centerX - w - arrowHeight;
                w = centerX + w + arrowHeight;
                // The base lies on the line and the tip lies 1.6 arrow widths toward the travel
                // direction, so the black line drawn next covers the base. With radius 64 the tip
                // is 16.8 from the line and the half-width is 1.5*10.5+1.75 = 17.5.
                float arrowTipY = (float) (portOffset + pivotAng * arrowWidth * 1.6f);
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(ul, ll);
                path.lineTo(w, ll);
                path.lineTo(centerX, arrowTipY);
                path.lineTo(ul, ll);
                path.close();
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(0xFF000000);
                canvas.drawPath(path, p);
                p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.WHITE);
                p.setStrokeWidth(arrowHeight);
                canvas.drawPath(path, p);
            }

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(arrowWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(centerX-(radius * 0.95f), portOffset,
                    centerX+(radius * 0.95f), portOffset, paint);

            if (arrowExceedsBounds) {
                float w = arrowWidth * 1.5f;
                // Near the edge the arrow moves behind the line. Its base is 2.3 arrow widths back
                // and its tip is 2*arrowHeight+0.5*arrowWidth back, so it still points in the
                // travel direction, toward the line. With radius 64 the base is 24.15 from the
                // line and the tip 8.75.
                float ll = (float) (portOffset - pivotAng * 2.3f*arrowWidth);
                float ul = centerX - w - arrowHeight;
                w = centerX + w + arrowHeight;
                float arrowTipY = (float) (portOffset - pivotAng * (2 * arrowHeight + arrowWidth * 0.5f));
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(ul, ll);
                path.lineTo(w, ll);
                path.lineTo(centerX, arrowTipY);
                path.lineTo(ul, ll);
                path.close();
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(0xFF000000);
                canvas.drawPath(path, p);
                p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.WHITE);
                p.setStrokeWidth(arrowHeight);
                canvas.drawPath(path, p);
            }
        } else {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(getStatusShader(viewH));
            RectF r1 = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawRect(r1, paint);
            if (!dataIsAvailable) {
                return;
            }
            // This layout also hides water while status is OFF.
            boolean showPivotWaterPumpList
                    = (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink()
                    ? ((TrackerSP) this).pumpState && this.status != RenraRenApplication.pivotStatus.OFF
                    : pressure() > 0.0 && this.status != RenraRenApplication.pivotStatus.OFF) && !this.behind;
            if (showPivotWaterPumpList || wfpFlag) {
                paint.setShader(null);
                paint.setColor(Color.BLUE);
                // The band is horizontal here: full square width and 7 stroke widths high.
                float w = radius * 2.0f;
                float h = endgunStrokeWidth * 7.0f;
                float waterLeft = centerX - w * 0.5f;
                float waterTop = centerY - h * 0.5f;
                canvas.drawRect(new RectF(waterLeft, waterTop, waterLeft + w, waterTop + h), paint);
                if (wfpFlag) {
                    canvas.save();
                    h /= 7f;
                    paint.setColor(Color.WHITE);
                    // Horizontal stripes 0, 2, 4 and 6 are painted white.
                    for (int i = 0; i < 7; i += 2) {
                        canvas.drawRect(new RectF(waterLeft, waterTop + i * h, waterLeft + w, waterTop + (i + 1) * h), paint);
                    }
                    canvas.restore();
                }

            }

            ArrayList<EndgunTable> left = new ArrayList<>(), right = new ArrayList<>();
            if (hasEndgunControl) {
                for (int i = 0; i < endgunTables.length; i++) {
                    if (endgunTables[i].index == activeEndgunTable) {
                        if (endgunTables[i].lateralSide==0)
                            left.add(endgunTables[i]);
                        else
                            right.add(endgunTables[i]);
                    }
                }
            }
            // endgun2Tables must be non-null whenever hasEndgun2Control is set, as this loop reads
            // it directly.
            if (hasEndgun2Control) {
                for (int i = 0; i < endgun2Tables.length; i++) {
                    if (endgun2Tables[i].index == activeEndgun2Table) {
                        if (endgun2Tables[i].lateralSide==0)
                            left.add(endgun2Tables[i]);
                        else
                            right.add(endgun2Tables[i]);
                    }
                }
            }
            for (int i=0; i < left.size(); i++){
                drawLateralEndgunTableInRect(left.get(left.size()-1-i),i, 255, r1, canvas);
            }
            for (int i=0; i < right.size(); i++){
                drawLateralEndgunTableInRect(right.get(right.size()-1-i),i, 255, r1, canvas);
            }

            // This uses the same 0..100 mapping as the north-south layout, from left to right.
            if (stopAngleEnabled) {
                float halfHeight = radius * 0.95f;
                double portStart = centerX - halfHeight;
                double portLength = radius * 1.9f;
                double lateralPercent = (getLateralPositionValue(stopAtAngle) / 100);
                float portEnd = (int) (portStart + portLength * lateralPercent);
                paint.setStyle(Paint.Style.STROKE);
                paint.setShader(null);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(stroke);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);
                paint.setColor(Color.RED);
                paint.setStrokeWidth(arrowWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);

            }
            if (isFieldCommander() || isIconLink()) {
                boolean dualSISEnabled = false;
                double d1 = 0.0, d2 = 0.0;
                if (this.isFieldCommander()) {
                    dualSISEnabled = ((FieldCommander) this).dualSISEnabled;
                    d1 = ((FieldCommander) this).dualSISAngle;
                    d2 = ((FieldCommander) this).dualSISAngle2;
                } else if (this.isIconLink()) {
                    dualSISEnabled = ((IconLink) this).dualSISEnabled;
                    d1 = ((IconLink) this).dualSISAngle;
                    d2 = ((IconLink) this).dualSISAngle2;
                }
                if (dualSISEnabled) {
                    //draw dual SIS lines.
                    float halfHeight = radius * 0.95f;
                    double portStart = centerX - halfHeight;
                    double portLength = radius * 1.9f;
                    double lateralPercent = (getLateralPositionValue(d1) / 100);
                    float portEnd = (int) (portStart + portLength * lateralPercent);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(stroke);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);
                    paint.setColor(Color.RED);
                    paint.setStrokeWidth(arrowWidth);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);
                    lateralPercent = (getLateralPositionValue(d2) / 100);
                    portEnd = (int) (portStart + portLength * lateralPercent);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(stroke);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);
                    paint.setColor(Color.RED);
                    paint.setStrokeWidth(arrowWidth);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);
                }
            }

            double portStart = centerX - radius * 0.95f;
            double portLength = radius * 1.9f;
            double lateralPercent = ((double)getLateralPositionValue(currDistance) / 100);
            int portOffset = (int) (portStart + portLength * lateralPercent);
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
            float topY = centerY-(radius*0.95f);
            float bottomY = centerY+(radius*0.95f);
            canvas.drawLine(portOffset, topY,
                    portOffset, bottomY, paint);

            // Calculate the arrow position and draw the perpendicular arrow.
            float arrowStartX = (float) (portOffset + pivotAng * (arrowWidth*1.6f+arrowHeight));
            boolean arrowExceedsBounds = dirIsSet && (arrowStartX < centerX-radius || arrowStartX > centerX+radius);
            if (dirIsSet && !arrowExceedsBounds) {
                float w = arrowWidth * 1.5f;
                float ll = portOffset;
                float ul = centerY-w-arrowHeight;
                w = centerY+w+arrowHeight;
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(ll, ul);
                path.lineTo(ll, w);
                // Here the tip is arrowStartX itself, so it lies 1.6 arrow widths plus arrowHeight
                // from the line.
                path.lineTo(arrowStartX, centerY);
                path.lineTo(ll, ul);
                path.close();
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(0xFF000000);
                canvas.drawPath(path, p);
                p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.WHITE);
                p.setStrokeWidth(arrowHeight);
                canvas.drawPath(path, p);
            }

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(arrowWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(portOffset,  topY,
                    portOffset, bottomY, paint);

            if (arrowExceedsBounds) {
                // This is the same behind-the-line placement as the north-south layout, mirrored
                // onto the x axis.
                float ll = (float) (portOffset - pivotAng * 2.3f*arrowWidth);
                float w = arrowWidth * 1.5f;
                float ul = centerY-w-arrowHeight;
                w = centerY+w+arrowHeight;
                float arrowTipX = (float) (portOffset - pivotAng * (2 * arrowHeight + arrowWidth * 0.5f));
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(ll, ul);
                path.lineTo(ll, w);
                path.lineTo(arrowTipX, centerY);
                path.lineTo(ll, ul);
                path.close();
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(0xFF000000);
                canvas.drawPath(path, p);
                p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.WHITE);
                p.setStrokeWidth(arrowHeight);
                canvas.drawPath(path, p);
            }
        }
    }

    /**
     * Uses zoom 0.0 and true as defaults.
     */
    public Bitmap drawOverlayBitmap(){
        return drawOverlayBitmap(0.0,true);
    }
    public Bitmap drawOverlayBitmap(double zoom){
        return drawOverlayBitmap(zoom,true);
    }

}
