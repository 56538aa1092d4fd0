/*
 * Paints a graphic from the PivotController onto its button face instead of text. onSizeChanged
 * records the view size. onDraw picks an overlay from thisTable's type, or from the SIS flags when
 * there is no table, asks the controller to draw it, then scales it to 90% of the view and draws
 * it with a 5% margin. Nothing is drawn until thisUnit is set.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.ZoneVRITable;

public class TableGraphicButton extends AppCompatButton {
    /**
     * Controller that draws the overlays; onDraw returns early while it is null.
     */
    public PivotController thisUnit;
    /**
     * When null, the SIS flags choose between SIS, dual SIS and direction-table overlays;
     * otherwise the table's type picks the overlay.
     */
    public PivotTable thisTable;
    /**
     * Checked before drawDualSIS, so when both are true only the SIS overlay is drawn.
     */
    public boolean drawSIS = false;
    public boolean drawDualSIS = false;

    /**
     * Size from the last onSizeChanged, used for the placeholder bitmap and the scaling.
     */
    public int viewWidth;
    public int viewHeight;
    public boolean shouldDrawTable = true;
    /**
     * Passed only to the speed-table drawing.
     */
    public boolean sizeToGlanceGraphic = false;

    // standard initializers
    public TableGraphicButton(Context context) {
        super(context);
        // Empty text so no label is drawn over the graphic.
        setText("");
    }

    public TableGraphicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Skips drawing in the layout editor preview.
        if (isInEditMode()) return;
        if (thisUnit == null) return;
        if (shouldDrawTable == false) return;

        // Blank view-sized bitmap; each matching branch replaces it, and a table of an unmatched
        // type leaves this blank one to be drawn.
        Bitmap overlayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

        // Turns angle indicators off on the shared controller before drawing; the flag stays off
        // afterwards.
        thisUnit.showAngleIndicators = false;
        if (thisTable == null) {
            if (drawSIS) {
                overlayBitmap = thisUnit.drawSISOverlayBitmap();
            } else if (drawDualSIS) {
                overlayBitmap = thisUnit.drawDualSISOverlayBitmap();
            } else {
                overlayBitmap = thisUnit.drawDirectionTableOverlayBitmap();
            }
        } else if (thisTable instanceof ZoneVRITable) {
            overlayBitmap = thisUnit.drawZoneVRITableOverlayBitmap((ZoneVRITable) this.thisTable, false);
        } else if (thisTable instanceof VFDTable) {
            overlayBitmap = thisUnit.drawVFDTableOverlayBitmap((VFDTable) this.thisTable, false);
        } else if (thisTable instanceof SpeedTable) {
            overlayBitmap = thisUnit.drawSpeedTableOverlayBitmap((SpeedTable) this.thisTable, false, false, -1, sizeToGlanceGraphic);
        } else if (thisTable instanceof EndgunTable) {
            overlayBitmap = thisUnit.drawEndgunTableOverlayBitmap((EndgunTable)this.thisTable, false);
        }
        // An empty or missing overlay draws nothing.
        if (overlayBitmap == null ||
                overlayBitmap.getWidth() == 0 ||
                overlayBitmap.getHeight() == 0) {
            return;
        }

        // Example: a 200x100 view gives a 180x90 bitmap drawn at (10, 5), leaving 10px left and
        // right and 5px top and bottom.
        overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, (int) (viewWidth * 0.9f), (int) (viewHeight * 0.9f), true);

        // scaled to 90% of the view and centered with a 5% margin
        canvas.drawBitmap(overlayBitmap, (int) (viewWidth * 0.05f), (int) (viewHeight * 0.05f), null);
    }
}
