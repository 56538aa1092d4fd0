/*
 * Inflates the load-control layout and fills its title, info text and schedule button with fixed
 * string resources. Both constructors call initView directly, which inflates the layout and then
 * runs setupView on the found views.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

public class LoadControlWidgetView extends WidgetView {

    public TextView titleLabel;
    public TextView infoLabel;
    public Button scheduleButton;

    public LoadControlWidgetView(Context context) {
        super(context);
        initView(context);
    }

    public LoadControlWidgetView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public void initView(Context context) {
        super.initView(context);

        this.layoutResourceID = R.layout.view_load_control_widget;

        if (layoutResourceID != -1) {
            View loadControlWidgetView = View.inflate(context, layoutResourceID, this);
            titleLabel = loadControlWidgetView.findViewById(R.id.title_label);
            infoLabel = loadControlWidgetView.findViewById(R.id.info_label);
            scheduleButton = loadControlWidgetView.findViewById(R.id.schedule_button);
        }
        setupView();
    }

    /**
     * Sets fixed resource texts only; no unit data is read.
     */
    public void setupView() {
        titleLabel.setText(mContext.getString(R.string.twelve_hour_override_title));
        infoLabel.setText(R.string.twelve_hour_override_info_text);
        scheduleButton.setText(mContext.getString(R.string.schedule_title));

    }

    /**
     * Writes a debug log line and changes nothing else.
     */
    public void scheduleButtonPressed() {
        Log.d("LoadControlWidgetView", "Schedule Load Control Override");
    }
}
