/*
 * Wraps a GrainBinView that shows the application's current unit. initView inflates the container,
 * takes the unit from RenraRenApplication, which must be a SerialUnit for the cast, and hands it
 * to the inner view.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class GrainBinContainerView extends LinearLayout {

    public Context mContext;
    public GrainBinView grainBinView;

    public GrainBinContainerView(Context context) {
        super(context);
        initView(context);
    }

    public GrainBinContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View thisView = View.inflate(context, R.layout.view_grain_bin_container, this);
        grainBinView = (GrainBinView)thisView.findViewById(R.id.grain_bin_view);
        SerialUnit thisUnit = (SerialUnit)((RenraRenApplication) mContext.getApplicationContext()).getCurrentUnit();
        // setUnit comes before initLayout, so the unit is already in place when the inner layout
        // is set up.
        grainBinView.setUnit(thisUnit);
        grainBinView.initLayout(mContext);

    }
}
