/*
 * Specialises DeviceView for serial units. initView runs DeviceView's setup and then hides the
 * fragment's pivot map widget. On its first call, setupAdapter creates a SerialDeviceAdapter and
 * wires the pending command view to that adapter's thisSerialUnit and tempSerialUnit. It also
 * gives the pending command adapter to the fragment, builds the cell bank and attaches the adapter
 * to the device list.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import net.renraren.wagnetmobile.adapters.SerialDeviceAdapter;
import net.renraren.wagnetmobile.fragments.DeviceFragment;

public class SerialDeviceView extends DeviceView {
    // standard initializers
    public SerialDeviceView(Context context) {
        super(context);
    }

    public SerialDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SerialDeviceView(Context context, DeviceFragment parent) {
        super(context, parent);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        // hide the map widget for serial units
        deviceFragment.pivotMapWidgetView.setVisibility(View.GONE);
    }
    @Override
    public void setupAdapter() {
        // Only the first call builds and wires the adapter; later calls just reattach the existing
        // one.
        if(this.deviceAdapter == null) {
            this.deviceAdapter = new SerialDeviceAdapter((Activity) mContext, this.deviceFragment);
            pendingCommandView.initView(this.mContext, ((SerialDeviceAdapter) this.deviceAdapter).thisSerialUnit, ((SerialDeviceAdapter) this.deviceAdapter).tempSerialUnit);
            // INVISIBLE hides the view but keeps its space in the layout.
            if (this.deviceFragment.showPendingCommandView == false) pendingCommandView.setVisibility(View.INVISIBLE);
            this.deviceFragment.pendingCommandAdapter = pendingCommandView.pendingCommandAdapter;
            ((SerialDeviceAdapter) this.deviceAdapter).createCellBank();
            deviceList.setAdapter(this.deviceAdapter);
        } else {
            deviceList.setAdapter(this.deviceAdapter);
        }

        // Bottom padding of 75dp converted to pixels, for example 150px on a screen with density
        // 2.0.
        deviceList.setPadding(0, 0, 0, getDIP(75));

        // regardless of change, reload the list
        this.deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Converts a dp value to pixels despite the parameter name; the fraction is truncated toward
     * zero.
     */
    public int getDIP(int pixels) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, getResources().getDisplayMetrics());
    }
}
