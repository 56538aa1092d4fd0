/*
 * Draws the summary widget for a ValleyPumpController: status text, system mode, a glance graphic
 * and, for basic controllers, a pump image with a speed figure. setUnitandTempUnit stores the
 * controller pair and calls initView, which picks one of two layouts by model, inflates it into
 * this view, looks up the children and calls setupView. The glance graphic is bound to the
 * temporary controller, while the labels read the current one.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Pump;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.views.GlanceGraphicView;

public class PumpControllerWidgetView extends WidgetView {
    public ValleyPumpController thisValleyPumpController;
    public ValleyPumpController tempValleyPumpController;

    public TextView statusLabel;
    public TextView systemModeLabel;
    public TextView speedLabel;
    public TextView vfdLabel;
    public ImageView pumpImageView;
    public GlanceGraphicView glanceGraphicView;
    public LinearLayout pumpLayout;
    public LinearLayout statusLayout;

    public PumpControllerWidgetView(Context context) {
        super(context);
    }

    public PumpControllerWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnitandTempUnit(ValleyPumpController thisUnit, ValleyPumpController tempUnit) {
        this.thisValleyPumpController = thisUnit;
        this.tempValleyPumpController = tempUnit;
        initView(mContext);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        // Basic controllers (neither enhanced nor pro) get the layout that has the pump image,
        // speed and VFD labels. setupView repeats this test to decide whether to fill those
        // children.
        if (!thisValleyPumpController.isEnhanced() && !thisValleyPumpController.isPro()) {
            layoutResourceID = R.layout.view_pump_controller_widget;
        } else {
            layoutResourceID = R.layout.view_pump_controller_widget_2;
        }

        if (layoutResourceID != -1) {
            View newView = View.inflate(context, layoutResourceID, this);

            statusLayout = newView.findViewById(R.id.status_layout);
            pumpLayout = newView.findViewById(R.id.pump_layout);

            statusLabel = newView.findViewById(R.id.status_label);
            systemModeLabel = newView.findViewById(R.id.system_mode_label);
            speedLabel = newView.findViewById(R.id.speed_label);
            vfdLabel = newView.findViewById(R.id.vfd_label);
            glanceGraphicView = newView.findViewById(R.id.glance_graphic_view);
            pumpImageView = newView.findViewById(R.id.pump_image_view);

            setupView();
        }
    }

    public void setupView() {
        // The graphic draws tempValleyPumpController rather than thisValleyPumpController. Its own
        // status label is hidden while statusLabel below shows the status.
        glanceGraphicView.thisUnit = tempValleyPumpController;
        glanceGraphicView.hideStatusLabel = true;
        statusLabel.setText(thisValleyPumpController.getPumpPressureStatusString(thisValleyPumpController.getDisplayStatus()));
        systemModeLabel.setText(thisValleyPumpController.systemMode.toString(mContext));

        if (!thisValleyPumpController.isEnhanced() && !thisValleyPumpController.isPro()) {
            // Only the first pump is shown. With an empty list, the image falls back to the off
            // drawing and the speed to 0%.
            if (thisValleyPumpController.pumps.size() > 0) {
                Pump thisPump = thisValleyPumpController.pumps.get(0);
                if (thisPump.getRunning()) {
                    pumpImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pump_on_large));
                } else {
                    pumpImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pump_off_large));
                }
                // The int cast truncates toward zero, so a speed of 57.9 shows as 57%.
                String speedLabelText = (int) thisPump.getSpeed() + "%";
                speedLabel.setText(speedLabelText);
            } else {
                pumpImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pump_off_large));
                speedLabel.setText("0%");
            }
            vfdLabel.setText(mContext.getString(R.string.vfd_title));
        }
    }
}
