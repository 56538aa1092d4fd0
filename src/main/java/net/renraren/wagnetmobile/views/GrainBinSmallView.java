/*
 * Compact wrapper around a GrainBinView; the inner view stays unconfigured until setUnit is
 * called.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;

public class GrainBinSmallView extends LinearLayout {

    public Context mContext;
    public GrainBinView grainBinView;
    public SerialUnit thisUnit;

    public GrainBinSmallView(Context context) {
        super(context);
        initView(context);
    }

    public GrainBinSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        View.inflate(context, R.layout.view_grain_bin_small, this);

        grainBinView = (GrainBinView)findViewById(R.id.grainBinView1);
    }

    /**
     * Sets the unit and turns off touch on the gradient view before initLayout runs. It then shows
     * the gradient and hides the top layout and reading label, leaving a display-only bin.
     * initView must have run first, which every constructor ensures.
     */
    public void setUnit(SerialUnit unit) {
        thisUnit = unit;
        grainBinView.setUnit(unit);
        grainBinView.canTouchGradientView = false;
        grainBinView.initLayout(mContext);
        grainBinView.showGradientView();
        grainBinView.mTopLayout.setVisibility(View.INVISIBLE);
        grainBinView.mReadingLabel.setVisibility(View.INVISIBLE);

    }
}
