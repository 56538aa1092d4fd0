/*
 * Inflates the glance layout into this view and keeps its content container and label so callers
 * can fill them. All three constructors run the same initView.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

public class SimpleSensorGlanceView extends LinearLayout {
    public Context mContext;

    public LinearLayout contentLayout;
    public TextView label;

    // standard initializers
    public SimpleSensorGlanceView(Context context) {
        super(context);
        initView(context);
    }

    public SimpleSensorGlanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimpleSensorGlanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Adds nothing to LinearLayout's own drawing.
        super.onDraw(canvas);
    }

    public void initView(Context context) {
        mContext = context;

        // Attaches the layout's children under this view, so the lookups below search them.
        View.inflate(context, R.layout.view_simple_sensor_glance, this);

        contentLayout = (LinearLayout)this.findViewById(R.id.content_layout);
        // Looked up on this view directly, which finds the same inflated children.
        label = (TextView)findViewById(R.id.textView);
    }
}
