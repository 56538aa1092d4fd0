/*
 * Hands its canvas to the assigned unit, which does the actual drawing; nothing is drawn while
 * thisUnit is null or while the view is shown in the layout editor.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;

public class GlanceGraphicView extends View {
    public Unit thisUnit;
    public boolean hideStatusLabel;
    private int mPkSensorDropResourceId = -1;

    public GlanceGraphicView(Context context) {
        super(context);
    }

    public GlanceGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlanceGraphicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the drawable resource id that is passed to the PK drawing (it stays -1 until set),
     * then invalidates so the next draw uses it.
     */
    public void setPkSensorDrop(int resourceId) {
        mPkSensorDropResourceId = resourceId;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        // Valley pump controllers are checked first, so they use their own drawing with
        // hideStatusLabel even if a PK analog flag is set. Otherwise either PK flag selects the PK
        // drawing with the stored resource id, and every other unit gets the standard graphic.
        if (thisUnit != null) {
            // Draw Valley Controller Glance View
            if (thisUnit.isValleyPumpController()) {
                ValleyPumpController vpc = (ValleyPumpController) thisUnit;
                vpc.drawGlanceGraphic(this, canvas, hideStatusLabel);
            }
            // Draw PK analog View
            else if (thisUnit.isPkAnalog1 || thisUnit.isPkAnalog2) {
                thisUnit.drawPKGlanceGraphic(this, canvas, mPkSensorDropResourceId);
            }
            // Draw standard View
            else {
                thisUnit.drawGlanceGraphic(this, canvas);
            }
        }
    }

}
